package unnamed;

/**
 * Forms or screens which require cleanup calls, such as deregistering
 * listeners
 */
public interface Disposable {
    abstract void dispose() throws Exception;
}
