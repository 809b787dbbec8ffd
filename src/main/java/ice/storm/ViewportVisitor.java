package ice.storm;

/**
 * Visits each viewport of a tree, see {@link Viewport#iterate}.
 */
public interface ViewportVisitor {

    /**
     * Called for each viewport the iteration reaches.
     */
    void visit(Viewport v);
}
