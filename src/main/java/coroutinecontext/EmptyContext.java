package coroutinecontext;

/** The context that holds nothing. */
public enum EmptyContext {
    /**
     * The single instance; compare by identity.
     */
    INSTANCE
}
