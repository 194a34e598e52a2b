/*
 * Holds one Stream for a callback to act on.
 */
package streams

import net.Stream

class StreamCallback(val stream: Stream)
