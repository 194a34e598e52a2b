/*
 * Keeps a reference to one Future of any result type.
 */
package media

import java.util.concurrent.Future

class FutureHolder(val future: Future<*>)
