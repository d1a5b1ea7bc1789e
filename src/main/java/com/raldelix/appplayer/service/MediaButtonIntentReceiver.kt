/*
 * Turns media button broadcasts into action intents for MusicService and starts the service as a
 * foreground service. Stop, next, previous, play and pause keys are sent at once. Headset hook and
 * play/pause presses are counted instead: each press replaces a delayed handler message, and when
 * that message fires, its count picks toggle pause (1), skip (2) or rewind (3). The counter, the
 * last click time, the handler and the wake lock live in the companion, so they are shared by
 * every receiver instance. The wake lock is held while a message is pending and released once the
 * handler has none left.
 */
package com.raldelix.appplayer.service

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.util.Log
import android.view.KeyEvent
import androidx.core.content.ContextCompat

class MediaButtonIntentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (DEBUG) Log.v(TAG, "Received intent: $intent")
        // The broadcast is aborted only when it was handled and is ordered, so unhandled events
        // still reach other receivers.
        if (handleIntent(context, intent) && isOrderedBroadcast) {
            abortBroadcast()
        }
    }

    companion object {
        val TAG: String = MediaButtonIntentReceiver::class.java.simpleName

        private val DEBUG = false

        private const val MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2
        private const val DOUBLE_CLICK = 400
        /**
         * Kept in the companion so the count survives across onReceive calls on different receiver
         * instances.
         */
        private var mClickCounter = 0
        private var mLastClickTime: Long = 0
        private var wakeLock: PowerManager.WakeLock? = null

        @SuppressLint("HandlerLeak")
        private val mHandler: Handler = @SuppressLint("HandlerLeak")
        /**
         * The no-argument Handler binds to the looper of the thread that first initializes the
         * companion.
         */
        object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_HEADSET_DOUBLE_CLICK_TIMEOUT -> {
                        // arg1 holds the click count as of the last press, because each press
                        // removes the earlier message.
                        val clickCount = msg.arg1
                        if (DEBUG) Log.v(TAG, "Handling headset click, count = $clickCount")
                        val command: String? = when (clickCount) {
                            1 -> "com.raldelix.appplayer.togglepause"
                            2 -> "com.raldelix.appplayer.skip"
                            3 -> "com.raldelix.appplayer.rewind"
                            else -> null
                        }

                        if (command != null) {
                            // obj is the context passed into handleIntent for that press.
                            val context = msg.obj as Context
                            startService(context, command)
                        }
                    }
                }
                // Runs after every message, so the lock is dropped once no click message is left
                // in the queue.
                releaseWakeLockIfHandlerIdle()
            }
        }

        private fun acquireWakeLockAndSendMessage(context: Context, msg: Message, delay: Long) {
            if (wakeLock == null) {
                val appContext = context.applicationContext
                val pm = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Created once and not reference counted, so one release undoes any number of
                // acquire calls.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "RelaxMusicApp:Wakelock headset button")
                wakeLock!!.setReferenceCounted(false)
            }
            if (DEBUG) Log.v(TAG, "Acquiring wake lock and sending " + msg.what)
            // The 10000 ms timeout drops the lock even if it is never released.
            wakeLock!!.acquire(10000)
            mHandler.sendMessageDelayed(msg, delay)
        }

        private fun releaseWakeLockIfHandlerIdle() {
            // A newer press may already have queued its own message, which still needs the device
            // awake.
            if (mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
                if (DEBUG) Log.v(TAG,
                    "Handler still has messages pending, not releasing wake lock")
                return
            }

            if (wakeLock != null) {
                if (DEBUG) Log.v(TAG, "Releasing wake lock")
                wakeLock!!.release()
                wakeLock = null
            }
        }

        private fun startService(context: Context, command: String) {
            val intent = Intent(context, MusicService::class.java)
            intent.action = command
            try {
                // Any exception is swallowed, so the command is then dropped.
                ContextCompat.startForegroundService(context, intent)
            } catch (e: Exception) {
            }
        }

        fun handleIntent(context: Context, intent: Intent): Boolean {
            val intentAction = intent.action
            if (Intent.ACTION_MEDIA_BUTTON != intentAction) {
                return false
            }

            val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                ?: return false

            val keycode = event.keyCode
            val action = event.action
            // Falls back to the wall clock when the event carries no timestamp.
            val eventtime =
                if (event.eventTime != 0L) event.eventTime else System.currentTimeMillis()

            var command: String? = null
            if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
                command = "com.raldelix.appplayer.stop"
            } else if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                command = "com.raldelix.appplayer.skip"
            } else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                command = "com.raldelix.appplayer.rewind"
            } else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                command = "com.raldelix.appplayer.play"
            } else if (keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                command = "com.raldelix.appplayer.pause"
            } else if (keycode == KeyEvent.KEYCODE_HEADSETHOOK || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                command = "com.raldelix.appplayer.togglepause"
            }

            if (command != null) {
                // Only the first key-down is acted on; key-ups and auto-repeats fall through and
                // return false.
                if (action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    if (keycode == KeyEvent.KEYCODE_HEADSETHOOK || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        // Example: presses at 1000 and 1300 are 300 apart, under 400, so the count
                        // goes to 2. A press at 1800 comes 500 after 1300 and resets the count,
                        // then becomes 1.
                        if (eventtime - mLastClickTime >= DOUBLE_CLICK) {
                            mClickCounter = 0
                        }

                        mClickCounter++
                        if (DEBUG) Log.v(TAG, "Got headset click, count = $mClickCounter")
                        // Removing the pending message means only the latest press's count is ever
                        // delivered.
                        mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)

                        val msg = mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT,
                            mClickCounter,
                            0,
                            context)

                        // The third press is sent with no delay and resets the counter, so rewind
                        // fires at once instead of waiting for more presses.
                        val delay: Long = if (mClickCounter < 3) DOUBLE_CLICK.toLong() else 0
                        if (mClickCounter >= 3) {
                            mClickCounter = 0
                        }
                        mLastClickTime = eventtime

                        acquireWakeLockAndSendMessage(context, msg, delay)
                    } else {
                        // The other mapped keys bypass counting and the wake lock.
                        startService(context, command)
                    }
                    return true
                }
            }

            return false
        }
    }

}
