/*
 * Holds the backend a remote connection talks to.
 */
package remote

import net.Backend

class RemoteConnection(val datastore: Backend)
