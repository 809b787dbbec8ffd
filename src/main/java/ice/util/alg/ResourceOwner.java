package ice.util.alg;

/**
 * An object holding resources that its session releases when it is disposed.
 */
public interface ResourceOwner {

    /**
     * Session.disposeResources calls this for each entry that implements it, and then clears all
     * entries.
     */
    void disposeResources();
}
