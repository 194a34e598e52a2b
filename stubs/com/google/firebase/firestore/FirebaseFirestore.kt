// Stand-in for the Firestore SDK's instance and its server: a() disables the network, l() enables it, j() terminates.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import firestoreclient.QueuedClient

class FirebaseFirestore {
    class ClientProvider {
        var client: QueuedClient? = null

        fun ensureConfigured() {
            if (client == null) client = QueuedClient()
        }
    }

    val k = ClientProvider()

    fun a() = onClient { it.networkEnabled = false }

    fun l() = onClient { it.networkEnabled = true }

    fun j() = onClient { it.terminated = true }

    // Runs on the client's queue; fails once the client is terminated.
    private fun onClient(op: (QueuedClient) -> Unit): Task<Unit> = synchronized(k) {
        k.ensureConfigured()
        val client = k.client!!
        client.asyncQueue.enqueue {
            client.verifyNotTerminated()
            op(client)
        }
    }
}
