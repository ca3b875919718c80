/*
 * Implements rcopy: it collects non-option arguments as file names into a FileList and picks a
 * clipboard locator. It then opens that clipboard through MetaProtocol and sets its contents to a
 * ConstantTransferable holding the list, with no owner. Without -clipboard, it contacts localhost
 * using rmis when encryption is both supported and required locally, otherwise rmi. Parsing must
 * finish before the empty-list check, so a missing file list ends in usage.
 */
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.IOException;

import rcm.util.Debug;

/**
 * The remote copy program rcopy.  Asks a Remote Clip server to
 * copy a list of files to the clipboard.
 */
public abstract class RemoteCopy {

    /**
     * Application entry point.
     */
    public static void main(String[] argv) throws Exception {
        FileList files = new FileList();
        Locator locator = null;

        // parse args
        for (int i = 0; i < argv.length; i++) {
            if (argv[i].startsWith("-")) {
                String opt = argv[i].substring(1);
                if (opt.equals("debug"))
                    Global.setDebug(Debug.VERBOSE);
                else if (opt.equals("clipboard")) {
                    if (++i >= argv.length) usage();
                    locator = new Locator(argv[i]);
                } else if (opt.equals("keystore")) {
                    if (++i >= argv.length) usage();
                    Encryption.setKeystoreFile(new File(argv[i]));
                } else if (opt.equals("v") || opt.equals("version")) {
                    System.err.println("Remote Clip v" + Global.VERSION);
                    System.exit(-1);
                } else {
                    usage();
                }
            } else {
                // Arguments that do not start with '-' are file names and may appear anywhere
                // among the options.
                files.add(argv[i]);
            }
        }

        // default to the clipboard on this machine
        if (locator == null) {
            // For example, with encryption supported but not required locally, the locator is
            // "rmi:localhost".
            String protocol = (Encryption.isSupported() && Encryption.isRequiredLocally()) ?
                              "rmis:" : "rmi:";
            locator = new Locator(protocol + "localhost");
        }

        // check file list
        if (files.isEmpty()) usage();

        // make clipboard
        Protocol protocol = new MetaProtocol();
        Clipboard clipboard;
        try {
            clipboard = protocol.open(locator);
        } catch (IOException e) {
            // The full exception is reported only in debug mode; otherwise only the message and a
            // hint are printed, and main returns.
            if (Global.getDebug().isEnabled()) Global.report(e);
            System.err.println(e + "\nIs Remote Clip running on this machine? " +
                               "Start it by running 'rclip'.");
            return;
        }

        // copy to remote clipboard
        clipboard.setContents(new ConstantTransferable(files), null);
    }

    /**
     * Display usage and exit.
     */
    private static void usage() {
        System.err.println(
            "Usage: rcopy [options] files\n\n" +
            "    files       files to copy to clipboard\n\n" +
            "    -clipboard <protocol>:<hostname>[:<port>]\n" +
            "              contact clipboard on <hostname>/<port>\n" +
            "              using <protocol>.  Choices for <protocol>:\n" +
            "                 rmi     unencrypted RMI\n" +
            "                 rmis    encrypted RMI\n" +
            "              e.g. -clipboard rmi:blowfish\n\n" +
            "    -debug            show debugging output\n" +
            "    -v                display version number\n");
        // Exits with -1 even when usage follows a missing option value.
        System.exit(-1);
    }

}
