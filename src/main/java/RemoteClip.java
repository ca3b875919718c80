/*
 * Starts the Remote Clip server: it parses options into local settings, builds the local clipboard
 * by reflection, and gives it a locator for this host and port. It then links a MetaProtocol to
 * the clipboard in both directions, optionally installs the GUI, and starts listening. Last, it
 * joins a clipboard group, using the -add locators or else the saved group. The host and port
 * options must be stored in Global during parsing, because the locator is built from Global
 * afterwards. The clipboard also needs its locator and protocol before listening begins, so remote
 * connections find it fully wired.
 */
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

import rcm.util.Debug;

/**
 *
 * The application class.  Parses the command line, starts up the UI,
 * and runs the app.
 */
public abstract class RemoteClip {

    /**
     * Application entry point.
     */
    public static void main(String[] argv) throws Exception {
        boolean showGUI = true;
        Vector remoteServers = new Vector();
        String clipboardClass = "JavaClipboard";
        Locator locator = null;

        // parse args
        for (int i = 0; i < argv.length; i++) {
            // Every argument must be an option; any other argument goes to usage, which exits.
            if (argv[i].startsWith("-")) {
                String opt = argv[i].substring(1);
                if (opt.equals("debug"))
                    Global.setDebug(Debug.VERBOSE);
                else if (opt.equalsIgnoreCase("class")) {
                    // The pre-increment consumes the next argument as the value; when none is
                    // left, usage exits before argv[i] is read past the end.
                    if (++i >= argv.length) usage();
                    clipboardClass = argv[i];
                } else if (opt.equals("host")) {
                    if (++i >= argv.length) usage();
                    Global.setLocalHost(argv[i]);
                } else if (opt.equals("port")) {
                    if (++i >= argv.length) usage();
                    // A non-numeric port makes parseInt throw NumberFormatException, which escapes
                    // main.
                    Global.setLocalPort(Integer.parseInt(argv[i]));
                } else if (opt.equals("keystore")) {
                    if (++i >= argv.length) usage();
                    Encryption.setKeystoreFile(new File(argv[i]));
                } else if (opt.equals("nogui"))
                    showGUI = false;
                else if (opt.equals("tty")) {
                    showGUI = false;
                    // Options apply in order, so a -class after -tty replaces TTYClipboard, and a
                    // -tty after -class replaces the -class choice.
                    clipboardClass = "TTYClipboard";
                } else if (opt.equals("v") || opt.equals("version")) {
                    System.err.println("Remote Clip v" + Global.VERSION);
                    // Printing the version also ends the program with status -1.
                    System.exit(-1);
                } else if (opt.equals("add")) {
                    if (++i >= argv.length) usage();
                    // The option may repeat; each value is parsed into its own Locator.
                    remoteServers.addElement(new Locator(argv[i]));
                } else {
                    usage();
                }
            } else {
                usage();
            }
        }

        // make clipboard
        SynchronizedClipboard clipboard = makeClipboard(clipboardClass);

        // make locator
        locator = new Locator(Locator.DEFAULT_PROTOCOL,
                              Global.getLocalHost(),
                              Global.getLocalPort());
        // The locator uses the default protocol and the host and port held by Global, which -host
        // and -port set above.
        clipboard.setLocator(locator);

        // make protocol
        Global.debug("making clipboard protocol");
        MetaProtocol protocol = new MetaProtocol();
        protocol.setSynchronizedClipboard(clipboard);
        // The protocol and the clipboard each hold a reference to the other.
        clipboard.setProtocol(protocol);

        // make UI
        if (showGUI)
            Global.setUI(new GUI(clipboard, locator, protocol));
        // The UI is read back from Global, so later status calls use the same object whether or
        // not the GUI was installed.
        UI ui = Global.getUI();
        ui.reportStatus("Loading. Please wait...");
        ui.setHourglass(true);

        // listen for connections
        Global.debug("listening for remote connections");
        try {
            // If listening fails, the error is reported and shown, and the program exits with -1.
            protocol.listen();
        } catch (Exception ex) {
            Global.report(ex);
            ui.popupError("Can't listen for remote connections.\n" +
                          "Remote Clip will exit.");
            System.exit(-1);
        }

        // join clipboard group
        if (!remoteServers.isEmpty()) {
            Global.debug("joining clipboard group from command line");
            for (Enumeration e = remoteServers.elements(); e.hasMoreElements(); )
                clipboard.add((Locator) e.nextElement());
        } else {
            Global.debug("restoring saved clipboard group");
            clipboard.restoreGroup();
        }

        // go!
        ui.setHourglass(false);
        ui.reportStatus("Ready.");
    }

    /**
     * Make the clipboard.
     * @param clipboardClass the class name, possibly followed by a '-' suffix;
     *        in that case the whole string is passed to the constructor
     */
    static SynchronizedClipboard makeClipboard(String clipboardClass) throws Exception {
        Global.debug("making local clipboard " + clipboardClass);
        // Only the first '-' splits the string. For example, "Foo-bar" loads class Foo and calls
        // its String constructor with the whole "Foo-bar".
        int pos = clipboardClass.indexOf('-');
        Class c;
        SynchronizedClipboard clipboard;
        if (pos != -1) {
            String className = clipboardClass.substring(0, pos);
            c = Class.forName(className);
            Class[] formalParams = { String.class };
            Constructor cons = c.getConstructor(formalParams);
            Object[] actualParams = { clipboardClass };
            clipboard = (SynchronizedClipboard) cons.newInstance(actualParams);
        } else {
            c = Class.forName(clipboardClass);
            // Without a '-', the class needs a public no-argument constructor. A missing class or
            // constructor, or a class that is not a SynchronizedClipboard, throws out to main.
            clipboard = (SynchronizedClipboard) c.getConstructor().newInstance();
        }
        return clipboard;
    }

    /**
     * Display usage and exit.
     */
    private static void usage() {
        // The rmis and serial lines appear only when Encryption or Serial reports support.
        System.err.println(
            "Usage: rclip [options]\n\n" +
            "    -add <clipboard>\n" +
            "       Add a host to the clipboard group.\n" +
            "       Any number of -add options can be listed.\n" +
            "       <clipboard> is one of:\n\n" +
            "       rmi:<hostname>[:<port>]\n" +
            "              unencrypted RMI on <hostname>/<port>\n\n" +
            (Encryption.isSupported() ?
            "       rmis:<hostname>[:<port>]\n" +
            "              encrypted RMI on <hostname>/<port>\n\n" : "") +
            (Serial.isSupported() ?
            "       serial:<serial port>\n" +
            "              Palm Pilot on <serial port>\n\n" : "") +
            "    -debug            show debugging output\n" +
            "    -class <class>    use clipboard class <class>\n" +
            "    -host <host>      use <host> as localhost name\n" +
            "    -port <port>      listen for connections on <port>\n" +
            "    -nogui            don't show window\n" +
            "    -tty              don't use X clipboard or show window\n" +
            "    -v                display version number\n");
        // Usage never returns to its callers, so the argument loops can treat a call to it as the
        // end of parsing.
        System.exit(-1);
    }

}
