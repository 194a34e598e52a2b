// Stand-in for the background audio playback service: whether its notification was created, and how it is built.
package com.ryanheise.audioservice

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder

class AudioService : Service() {
    var notificationCreated = false

    override fun onBind(intent: Intent?): IBinder? = null

    fun buildNotification(): Notification = Notification.Builder(this, "playback")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .build()
}
