/*
 * Builds the settings screen for the VK account, library sync and the local track cache.
 * invalidateSettings looks up each row by key and attaches click handlers. Most handlers check
 * VKSdk.isLoggedIn() first, then either start DownloadService, open a dialog, or show an auth
 * error toast. Login state reaches the account row through a broadcast receiver on
 * "auth_service.auth_finished", which is registered in invalidateSettings and unregistered in
 * onDestroyView. The cache rows read their summary from PreferenceHelper when the screen is set up
 * and again each time the path dialog closes.
 */
package com.raldelix.appplayer.ui.fragments.settings

import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast

import androidx.preference.Preference

import com.afollestad.materialdialogs.MaterialDialog
import com.raldelix.appplayer.R
import com.raldelix.appplayer.dialogs.AuthDialog
import com.raldelix.appplayer.dialogs.CountMyAudioDialog
import com.raldelix.appplayer.dialogs.ImportCacheAudioDialog
import com.raldelix.appplayer.dialogs.PathDialog
import com.raldelix.appplayer.interfaces.AuthFinishedReceiver
import com.raldelix.appplayer.service.AudioService
import com.raldelix.appplayer.service.DownloadService
import com.raldelix.appplayer.ui.activities.SettingsActivityNew
import com.raldelix.appplayer.util.PreferenceHelper
import com.raldelix.appplayer.util.Util
import com.vk.sdk.VKSdk

class VKSettingsFragment : AbsSettingsFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Null until invalidateSettings finds the "user_logout" row, so every use goes through a safe
     * call.
     */
    internal var userLogout: Preference? = null

    private var cachePath: Preference? = null
    private var cacheClear: Preference? = null
    /**
     * Suffix shown after cache roots that are not app-internal "files" paths.
     */
    private val addPath = "/RelaxPlayer/Tracks"

    /**
     * Reads the stored path fresh on each call, and both cache rows get the same summary. For
     * example, "/storage/emulated/0" is shown as "/storage/emulated/0/RelaxPlayer/Tracks". Calling
     * this before the rows are found does nothing, because both fields are still null.
     */
    internal fun setCachePath() {
        val context = requireContext()
        val cachePath = PreferenceHelper.getInstance(context).cachePath
        // App-internal "files" paths are shown as they are; other roots get the track folder appended
        if (cachePath.contains("files")) {
            this.cachePath?.summary = cachePath
            cacheClear?.summary = cachePath
        } else {
            this.cachePath?.summary = cachePath + addPath
            cacheClear?.summary = cachePath + addPath
        }
    }

    /**
     * Switches the account row between two states. When logged in, it shows the logout title and
     * the saved full name. When logged out, it shows the login title and the account description.
     */
    private fun setVKLogout() {
        if (VKSdk.isLoggedIn()) {
            userLogout?.let {
                it.summary = PreferenceHelper.getInstance(requireActivity()).userFullName
            }
            userLogout?.title = getString(R.string.vk_logout)
        } else {
            userLogout?.title = getString(R.string.log_in)
            userLogout?.summary = getString(R.string.account_vk)
        }
    }

    /**
     * Kept in a field so onDestroyView can unregister the same instance.
     */
    private var authFinishedReceiver: AuthFinishedReceiver? = null

    /**
     * Each !! lookup throws if pref_vkontakte has no row with that key, so the keys here must
     * match the XML.
     */
    override fun invalidateSettings() {
        val sync = findPreference<Preference>("sync")!!
        sync.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                if (VKSdk.isLoggedIn()) {
                    Toast.makeText(requireContext(), R.string.notification_sync_start, Toast.LENGTH_LONG).show()
                    val start = Intent(requireContext(), DownloadService::class.java)
                    // The "sync_all" handler builds the same intent and differs only in its action
                    // string.
                    start.putExtra("user_sync", true)
                    start.action = "start_sync"
                    requireContext().startService(start)
                } else {
                    Toast.makeText(requireContext(), getString(R.string.auth_error), Toast.LENGTH_SHORT).show()
                }
                // Returns true so the click counts as handled, whether or not the user is logged
                // in.
                return true
            }
        }

        val syncAll = findPreference<Preference>("sync_all")!!
        syncAll.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                if (VKSdk.isLoggedIn()) {
                    Toast.makeText(requireContext(), R.string.notification_sync_start, Toast.LENGTH_LONG).show()
                    val startAll = Intent(requireContext(), DownloadService::class.java)
                    startAll.putExtra("user_sync", true)
                    startAll.action = "start_sync_all"
                    requireContext().startService(startAll)
                } else {
                    Toast.makeText(requireContext(), getString(R.string.auth_error), Toast.LENGTH_SHORT).show()
                }
                return true
            }
        }

        val syncCount = findPreference<Preference>("sync_count")!!
        syncCount.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                if (VKSdk.isLoggedIn()) {
                    // Shown through the activity's fragment manager under a fixed tag, as are the
                    // other dialogs on this screen.
                    CountMyAudioDialog().show(requireActivity().supportFragmentManager, "COUNT_MY_AUDIO")
                } else {
                    Toast.makeText(requireContext(), getString(R.string.auth_error), Toast.LENGTH_SHORT).show()
                }
                return true
            }
        }

        val importCache = findPreference<Preference>("import_cache")!!
        importCache.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                if (VKSdk.isLoggedIn()) {
                    ImportCacheAudioDialog().show(requireActivity().supportFragmentManager, "IMPORT_CACHE")
                } else {
                    Toast.makeText(requireContext(), getString(R.string.auth_error), Toast.LENGTH_SHORT).show()
                }
                return true
            }
        }

        userLogout = findPreference("user_logout")!!
        // Sets the row to the current login state right away, instead of waiting for a broadcast.
        setVKLogout()
        userLogout?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                if (VKSdk.isLoggedIn()) {
                    MaterialDialog(requireContext()).show {
                        cornerRadius(16f)
                        title(R.string.vk_logout_dialog)
                        message(R.string.vk_logout_dialog_title)
                        // The row is updated before the logout runs, then a broadcast with user_id
                        // 0 is sent on the same action this fragment's receiver listens for.
                        positiveButton(R.string.yes) {
                            userLogout?.title = getString(R.string.log_in)
                            userLogout?.summary = null
                            Util.vkLogout(requireActivity())
                            requireActivity().sendBroadcast(Intent("auth_service.auth_finished").putExtra("user_id", 0))
                        }
                        negativeButton(R.string.no)
                    }
                } else {
                    // While logged out, the same row acts as the login entry.
                    AuthDialog().show(requireActivity().supportFragmentManager, "auth")
                }
                return true
            }
        }

        cachePath = findPreference("cache_path")!!
        cachePath?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                PathDialog().apply {
                    // Re-reads the path once the dialog closes, so the summaries match whatever is
                    // stored after the user's choice.
                    setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface) {
                            setCachePath()
                        }
                    })
                    show(this@VKSettingsFragment.requireActivity().supportFragmentManager, "PATH_CHOOSE")
                }
                return true
            }
        }

        cacheClear = findPreference("cache_clear")!!
        cacheClear?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                MaterialDialog(requireActivity()).show {
                    cornerRadius(16f)
                    title(text = getString(R.string.pref_cache_clear))
                    message(R.string.clear_cache_dialog_text)
                    positiveButton(R.string.yes) {
                        // Removing the cached audio is handed to AudioService, built on this
                        // fragment's context.
                        AudioService(requireContext()).removeAllCachedAudio()
                    }
                    negativeButton(R.string.no)
                }
                return true
            }
        }

        // Runs only after both cache rows are found. Calling it earlier would leave their
        // summaries unset.
        setCachePath()

        // Login and logout both just refresh the account row, and a cancelled login leaves it
        // unchanged.
        authFinishedReceiver = object : AuthFinishedReceiver() {
            override fun onAuthFinish(userId: Int) {
                setVKLogout()
            }

            override fun onLogoutFinish() {
                setVKLogout()
            }

            override fun onAuthCancel() {}
        }
        // Registered on the host activity with a filter for the one action that the logout handler
        // also sends.
        requireActivity().registerReceiver(authFinishedReceiver, IntentFilter("auth_service.auth_finished"))
    }

    /**
     * Loads the rows that invalidateSettings later looks up by key.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_vkontakte)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in onResume, and also drops the auth receiver if it was
        // created.
        PreferenceHelper.getInstance(requireContext()).unregisterOnSharedPreferenceChangedListener(this)
        authFinishedReceiver?.let { requireContext().unregisterReceiver(it) }
    }

    override fun onResume() {
        super.onResume()
        // Registers again on every resume, while removal happens only when the view is destroyed.
        PreferenceHelper.getInstance(requireContext()).registerOnSharedPreferenceChangedListener(this)
    }

    /**
     * Required by the listener interface, and no preference change triggers any work here.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}

    /**
     * Opens SettingsActivityNew with an extra that names the "audio_engine" section, then finishes
     * the current activity so the new one takes its place.
     */
    fun openAudioEngine() {
        startActivity(Intent(requireContext(), SettingsActivityNew::class.java).apply {
            putExtra("com.raldelix.appplayer.SETTING_MESSAGE", "audio_engine")
        })

        requireActivity().finish()
    }
}
