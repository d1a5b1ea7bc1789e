package com.raldelix.appplayer

import android.app.Application
import com.raldelix.appplayer.database.BaseDatabaseService

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        BaseDatabaseService.contentResolver = contentResolver
    }

    companion object {
        lateinit var context: Application
    }
}
