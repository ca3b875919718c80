/**
 * Indicates a class is removable.  Allows callers to
 * remove the class without knowing its type.
 */
public interface Removable {

    /**
     * Do whatever you need to be removed.
     */
    void remove();

}
