/*
 * Drives a system tray icon through native methods and exposes it as an AWT component. The
 * constructor runs only if the platform check and library load succeeded. Setters call native code
 * only when the value changes, and dispose hides the icon before destroying it. Click reports
 * become MOUSE_CLICKED events on the system queue, which reach listeners added with
 * addMouseListener.
 */
package rcm.win32;

public class TrayIcon extends java.awt.Component {

    private int internal;
    private String tooltip;
    private boolean visible;
    /**
     * True only when os.name starts with Windows; the static block below clears it if the library
     * fails to load.
     */
    static boolean supported = System.getProperty("os.name").startsWith("Windows");

    static {
        if (supported) {
            try {
                System.loadLibrary("TrayIcon");
            } catch (Throwable t) {
                t.printStackTrace();
                supported = false;
            }
        }
    }

    /**
     * regardless if invisible, create the icon...
     **/
    public TrayIcon() throws UnsupportedPlatformException {
        if (!supported) throw new UnsupportedPlatformException();
        create();
    }

    public void setVisible(boolean visible) {
        // Equal values skip the native call; visible starts false, so setVisible(false) on a new
        // icon does nothing.
        if (visible != this.visible) {
            this.visible = visible;
            changeVisibility();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTooltip(String tooltip) {
        // Compares references, not contents: setTooltip("a") then setTooltip(new String("a"))
        // still calls changeTooltip.
        if (tooltip != this.tooltip) {
            this.tooltip = tooltip;
            changeTooltip();
        }
    }

    public String getTooltip() {
        return tooltip;
    }

    public TrayIcon(String tooltip) throws UnsupportedPlatformException {
        this();
        setTooltip(tooltip);
    }

    public void dispose() {
        // Going through setVisible means changeVisibility runs only if the icon was shown, and it
        // runs before destroy.
        setVisible(false);
        destroy();
    }

    //
    // various native methods
    //
    private native void create();

    private native void destroy();

    private native void changeVisibility();

    private native void changeTooltip();

    //
    // glue logic methods
    //

    private void internalMouseClicked(boolean right, boolean doubleClick, int x, int y) {
        try {
            // Right clicks map to BUTTON3_MASK and set the popup-trigger flag; a double click
            // gives click count 2.
            java.awt.event.MouseEvent evt = new java.awt.event.MouseEvent(
                    this, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(),
                    (right ? java.awt.event.MouseEvent.BUTTON3_MASK : java.awt.event.MouseEvent.BUTTON1_MASK),
                    x, y,
                    (doubleClick ? 2 : 1),
                    right);
            java.awt.EventQueue q = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
            q.postEvent(evt);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        TrayIcon i = new TrayIcon();
        i.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                System.out.println("clicked " + evt);
            }
        });
        pause("created icon");
        i.setVisible(true);
        pause("showed icon");
        i.setVisible(false);
        pause("hid icon");
        i.setVisible(true);
        pause("showed icon again");
        for (int z = 0; z < args.length; z++) {
            i.setTooltip(args[z]);
            pause("tooltip = " + args[z]);
        }
        i.setTooltip(null);
        pause("set tooltip to null");
        i.dispose();
        pause("destroyed icon");
        System.exit(0);
    }

    /**
     * Blocks until one byte is read from standard input, so each step can be observed.
     */
    static void pause(String what) throws Exception {
        System.out.println(what + ", press return");
        System.in.read();
    }
}
