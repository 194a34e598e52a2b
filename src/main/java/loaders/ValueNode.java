package loaders;

/** One value in a ValueHolder's chain; kind says which helper made it. */
public class ValueNode {
    public final int kind;
    /**
     * Null on the last node; ValueHolder.toString stops walking there.
     */
    public ValueNode next;
    public Object value;

    public ValueNode(int kind) {
        this.kind = kind;
    }
}
