/**
 * A Closable supports close operations.
 */
public interface Closable {
    /**
     * Closes this Closable.
     */
    void close();
}
