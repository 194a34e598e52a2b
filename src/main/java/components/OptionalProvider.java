package components;

import inject.ValueProvider;

/** A value that may be provided later, once; the handler waits for it. */
public class OptionalProvider {
    /**
     * A sentinel compared by identity, so null can be a provided value.
     */
    public static final Object NOT_PROVIDED = new Object();

    public interface Handler {
        void handle(ValueProvider provider);
    }

    /**
     * Volatile, so a value set on one thread is seen by readers on others.
     */
    public volatile Object delegate = NOT_PROVIDED;
    public Handler handler;

    public OptionalProvider(Handler handler) {
        this.handler = handler;
    }
}
