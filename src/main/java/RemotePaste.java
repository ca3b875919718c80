/*
 * Implements rpaste: it parses options for the target directory and clipboard locator, then opens
 * the clipboard through MetaProtocol. It reads the clipboard contents in the files flavor and
 * copies that FileList into the directory, showing progress on stderr. Without -clipboard it uses
 * localhost over rmis or rmi, by the same rule as rcopy. When the clipboard holds no files, it
 * prints a message instead of failing; other IOExceptions from the transfer escape main.
 */
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;

import rcm.progress.StreamProgressBar;
import rcm.util.Debug;

/**
 * The paste application rpaste.  Asks a server to
 * paste a list of files from the clipboard into the
 * current directory or a specified directory.
 */
public abstract class RemotePaste {

    /**
     * Application entry point.
     */
    public static void main(String[] argv) throws Exception {
        String directory = null;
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
                } else if (opt.equals("d")) {
                    if (++i >= argv.length) usage();
                    directory = argv[i];
                } else if (opt.equals("v") || opt.equals("version")) {
                    System.err.println("Remote Clip v" + Global.VERSION);
                    System.exit(-1);
                } else {
                    usage();
                }
            } else {
                // The command takes no positional arguments, so any bare word goes to usage and
                // exits.
                usage();
            }
        }

        // default to the clipboard on this machine
        if (locator == null) {
            String protocol = (Encryption.isSupported() && Encryption.isRequiredLocally()) ?
                              "rmis:" : "rmi:";
            locator = new Locator(protocol + "localhost");
        }

        // ensure directory has trailing slash
        if (directory == null) {
            // The default "." gets no trailing separator; only a -d value is given one below.
            directory = ".";
        } else if (directory.length() > 0 &&
                   !directory.endsWith("/") &&
                   !directory.endsWith(File.separator)) {
            // For example, "-d out" becomes "out" plus File.separator, while "out/" and an empty
            // string stay unchanged.
            directory += File.separator;
        }

        // make clipboard
        Protocol protocol = new MetaProtocol();
        Clipboard clipboard;
        try {
            // An open failure prints a hint and returns normally, without attempting a paste.
            clipboard = protocol.open(locator);
        } catch (IOException e) {
            if (Global.getDebug().isEnabled()) Global.report(e);
            System.err.println(e + "\nIs Remote Clip running on this machine? " +
                               "Start it by running 'rclip'.");
            return;
        }

        // paste files from remote clipboard
        try {
            // The requestor argument is null.
            Transferable contents = clipboard.getContents(null);
            // The cast assumes the files flavor yields a FileList; a clipboard without that flavor
            // goes to the catch below.
            FileList files = (FileList) contents.getTransferData(Flavors.filesFlavor);
            // If the list is a RemoteFileList, copy pulls the files from the sender's socket
            // rather than reading local paths.
            files.copy(directory, new StreamProgressBar(System.err));
        } catch (UnsupportedFlavorException e) {
            System.err.println("No files found on clipboard");
        }
    }

    /**
     * Display usage and exit.
     */
    private static void usage() {
        System.err.println(
            "Usage: rpaste [options]\n\n" +
            "    -d <directory>      paste files into <directory> instead\n" +
            "                        of current directory\n\n" +
            "    -clipboard <protocol>:<hostname>[:<port>]\n" +
            "              contact clipboard on <hostname>/<port>\n" +
            "              using <protocol>.  Choices for <protocol>:\n" +
            "                 rmi     unencrypted RMI\n" +
            "                 rmis    encrypted RMI\n" +
            "              e.g. -clipboard rmi:blowfish\n\n" +
            "    -debug            show debugging output\n" +
            "    -v                display version number\n");
        // Usage always exits, so main never continues with a bad or partial option.
        System.exit(-1);
    }

}
