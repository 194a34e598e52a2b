package scheduling;

/** Something that runs blocks for a context on its own threads. */
public interface BaseDispatcher {
    /**
     * Don't assume block has run when dispatch returns.
     */
    void dispatch(Object context, Runnable block);
}
