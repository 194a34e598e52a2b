// Stand-in for the Firestore SDK's instance and its server.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import firestoreclient.QueuedClient

/**
 * Built directly here; Firestore gives instances through getInstance().
 */
class FirebaseFirestore {
    class ClientProvider {
        var client: QueuedClient? = null

        fun ensureConfigured() {
            if (client == null) client = QueuedClient()
        }
    }

    val clientProvider = ClientProvider()

    fun disableNetwork() = onClient { it.networkEnabled = false }

    fun enableNetwork() = onClient { it.networkEnabled = true }

    fun terminate() = onClient { it.terminated = true }

    // Runs on the client's queue; fails once the client is terminated.
    private fun onClient(op: (QueuedClient) -> Unit): Task<Unit> = synchronized(clientProvider) {
        clientProvider.ensureConfigured()
        val client = clientProvider.client!!
        client.asyncQueue.enqueue {
            client.verifyNotTerminated()
            op(client)
        }
    }
}
