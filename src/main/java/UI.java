/**
 * The user interface of Remote Clip: the window (GUI) or the terminal
 * (TTYUI).
 *
 * @see Global#getUI()
 */
public interface UI {
    /**
     * Shows a short message on what the program is doing.
     */
    void reportStatus(String message);

    /**
     * Shows that the program is busy, or no longer busy.
     */
    void setHourglass(boolean hourglass);

    /**
     * Shows an error to the user.
     */
    void popupError(String message);

    /**
     * Asks the user a yes/no question; returns true for yes.
     */
    boolean authorize(String message);

    /**
     * Shows the fingerprint of this machine's certificate.
     */
    void setFingerprint(String fingerprint);

    /**
     * Called whenever members join or leave the clipboard group.
     */
    void groupChanged();

    /**
     * Called with the MIME type of new clipboard contents.
     */
    void setMimeType(String mimeType);
}
