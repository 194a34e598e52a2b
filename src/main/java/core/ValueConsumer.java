/*
 * Single-method callback that receives one value of any type.
 */
package core;

public interface ValueConsumer {
    void accept(Object value);
}
