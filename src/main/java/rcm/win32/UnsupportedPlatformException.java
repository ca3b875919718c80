/*
 * Thrown by the TrayIcon constructors when tray support is unavailable.
 */
package rcm.win32;

public class UnsupportedPlatformException extends Exception {
}
