// Stand-in for the background audio playback service: L the running instance, H whether its notification is shown, g() builds it.
package com.ryanheise.audioservice

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

class AudioService : Service() {
    var H = false

    override fun onCreate() {
        super.onCreate()
        L = this
    }

    override fun onBind(intent: Intent?): IBinder? = null

    fun g(): Notification = Notification.Builder(this, "playback")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .build()

    companion object {
        var L: AudioService? = null
    }
}
