/**
 * A Locatable supports retrieving Locators.
 */
public interface Locatable {

    /**
     * Gets the location of this object.
     */
    public Locator getLocator();
}
