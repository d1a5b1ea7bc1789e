/*
 * Sets app-wide state as the process starts: the static context, the database layer's content
 * resolver and VK SDK initialisation.
 */
package com.raldelix.appplayer

import android.app.Application
import com.raldelix.appplayer.database.BaseDatabaseService
import com.raldelix.appplayer.service.AudioService
import com.vk.sdk.VKSdk

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        BaseDatabaseService.contentResolver = contentResolver
        VKSdk.initialize(this)
    }

    companion object {
        /**
         * Set in onCreate; reading it earlier, also through audioService, throws.
         */
        lateinit var context: Application

        /** The app-wide AudioService, made on first use. */
        val audioService: AudioService by lazy { AudioService(context) }
    }
}
