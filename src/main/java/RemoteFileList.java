import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import rcm.io.TempFile;
import rcm.progress.BasicProgressGenerator;
import rcm.progress.ProgressListener;

/**
 * A list of lazily fetched Files.
 */
public class RemoteFileList extends FileList {

    /**
     * Kept fixed so lists serialized by other peers still deserialize. remoteHost and remotePort
     * travel with the list, while the transient socket and proxy stay behind.
     */
    static final long serialVersionUID = 7696590927778897476L;

    // client's hostname
    String remoteHost;

    // client's port
    int remotePort;

    // our socket
    transient ServerSocket server;

    // if forwarding, client to forward to
    transient RemoteFileList proxy;

    /**
     * Subclass hook.  Used by secure RemoteFileList.
     */
    protected Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
    }

    /**
     * Subclass hook.  Used by secure RemoteFileList.
     */
    protected ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port);
    }

    /**
     * Forward files from remote client to local client.
     */
    private void forward(OutputStream out) throws IOException {
        // Relays the upstream zip stream byte for byte without unpacking it.
        Global.debug("forwarding remote files");
        Socket sock = proxy.openConnection();
        try {
            InputStream in = sock.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int toRead;
            while ((toRead = in.read(buffer, 0, buffer.length)) != -1)
                out.write(buffer, 0, toRead);
        } finally {
            sock.close();
        }
    }

    /**
     * Send files to the client.  Recurse into directories.
     */
    private void send(OutputStream out) throws IOException {
        // make temp buffer
        byte[] buffer = new byte[BUFFER_SIZE];

        // use ZipStream
        ZipOutputStream zout = new ZipOutputStream(out);
        // STORED entries need their size and CRC before putNextEntry, which is why sendFile reads
        // each file twice.
        zout.setMethod(ZipOutputStream.STORED);

        // send each file
        for (Enumeration e = files.elements(); e.hasMoreElements(); )
            sendFile(zout, (File) e.nextElement(), "", buffer);
    }

    /**
     * Sends a single file to the client.  Recurses into
     * directory.
     */
    private void sendFile(ZipOutputStream zout, File f, String prefix,
                          byte[] buffer) throws IOException {
        // Entry names are relative to the listed file. A file "b" inside directory "a" is sent as
        // "a/b".
        String name = prefix + f.getName();
        if (f.isDirectory()) {
            // send this directory
            name += "/";
            ZipEntry entry = new ZipEntry(name);
            // A directory entry ends in "/" and carries no data, so its size and CRC are zero.
            entry.setSize(0);
            entry.setCrc(0);
            zout.putNextEntry(entry);

            // send subfiles
            String[] subfiles = f.list();
            for (int i = 0; subfiles != null && i < subfiles.length; i++)
                sendFile(zout, new File(f, subfiles[i]), name, buffer);

        } else {
            // get filesize and crc
            ZipEntry entry = new ZipEntry(name);
            entry.setSize(f.length());
            Checksum crc = new CRC32();
            CheckedInputStream checkedInput = new CheckedInputStream(new FileInputStream(f), crc);
            try {
                while (checkedInput.read(buffer) != -1);
            } finally {
                checkedInput.close();
            }
            entry.setCrc(crc.getValue());
            zout.putNextEntry(entry);

            // send contents
            int toRead;
            InputStream in = new FileInputStream(f);
            try {
                while ((toRead = in.read(buffer)) != -1)
                    zout.write(buffer, 0, toRead);
            } finally {
                in.close();
            }
        }
    }

    /**
     * Open a connection to the client.
     */
    private Socket openConnection() throws IOException {
        return createSocket(remoteHost, remotePort);
    }

    /**
     * Fetch the remote files from the client.  The files are
     * copied to <tt>directory</tt>.  Overrides the inherited
     * FileList method.
     */
    public void copy(String directory, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];        // temporary buffer
        BasicProgressGenerator gen = new BasicProgressGenerator(this);
        if (listener != null) gen.addProgressListener(listener);

        // ensure directory ends in a slash
        if (directory == null) {
            // Null means the current working directory.
            directory = "";
        } else if (directory.length() > 0 &&
                   !directory.endsWith("/") &&
                   !directory.endsWith(File.separator)) {
            directory += File.separator;
        }

        // entries must stay inside the target directory
        String base = new File(directory.length() > 0 ? directory : ".").getCanonicalPath();
        // The trailing separator stops "/tmp/outx" from passing a prefix check against "/tmp/out".
        if (!base.endsWith(File.separator)) base += File.separator;

        // open the remote stream
        Socket sock = openConnection();
        InputStream in = sock.getInputStream();
        ZipInputStream zin = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File f = new File(directory + entry.getName());
                // Entries whose resolved path leaves the target directory, such as "../x", are
                // skipped and nothing is written for them.
                if (!f.getCanonicalPath().startsWith(base)) {
                    zin.closeEntry();
                    continue;
                }
                if (entry.isDirectory()) {
                    // remake this directory
                    gen.fireStartProgress(f.toString(), 1);
                    f.mkdir();
                    gen.fireDoneProgress();
                } else {
                    // copy contents of this file
                    int toRead;
                    OutputStream out = new FileOutputStream(f);
                    // Sizes are exact because the sender writes STORED entries. Reading stops at
                    // the entry's size. Progress counts buffer-sized steps: a 256000-byte file
                    // with the 102400-byte buffer gives 3 steps, however the reads fall.
                    int credit = (int) entry.getSize();
                    gen.fireStartProgress(f.toString(), (credit + buffer.length - 1) / buffer.length);
                    try {
                        while (credit > 0 && (toRead = zin.read(buffer, 0, Math.min(credit, buffer.length))) != -1) {
                            out.write(buffer, 0, toRead);
                            int steps = (credit + buffer.length - 1) / buffer.length;
                            credit -= toRead;
                            gen.fireAddProgress(steps - (credit + buffer.length - 1) / buffer.length);
                        }
                    } finally {
                        out.close();
                    }
                    gen.fireDoneProgress();
                }
                zin.closeEntry();
            }
        } finally {
            // The zip stream and socket are closed even when writing a file fails.
            zin.close();
            sock.close();
        }
    }

    /**
     * Fetch the remote files from the client to a local directory.
     * Returns a standard FileList that proxies the local directory.
     */
    public FileList makeLocal() throws IOException {
        // copy files to temp directory
        File tempDir = new File(TempFile.getTempDirectory());
        // Files land in the shared temp directory under their top-level names, and the returned
        // list points there.
        copy(tempDir.toString());

        // make new FileList
        FileList fl = new FileList();
        String[] names = getNames();
        for (int i = 0; i < names.length; i++)
            fl.add(new File(tempDir, names[i]));
        return fl;
    }

    /**
     * Default constructor.  For subclasses only.
     */
    public RemoteFileList() {}

    /**
     * Constructor.
     */
    public RemoteFileList(FileList fl) throws IOException {
        // Shares fl's collections instead of copying them.
        files = fl.files;
        names = fl.names;

        // we can proxy things
        if (fl instanceof RemoteFileList) proxy = (RemoteFileList) fl;

        // open server socket
        server = createServerSocket(0);

        // start our thread
        new ServerThread(this).start();

        // capture host and port
        remoteHost = Global.getLocalHost().getHostAddress();
        remotePort = server.getLocalPort();
    }

    /**
     * The class that lives in the background waiting for a client
     * to connect and send the actual files.
     */
    static class ServerThread extends Thread {
        private final RemoteFileList owner;

        public void run() {
            try {
                // Serves one client only. It waits at most 4 minutes, sends once, then closes the
                // server socket, so the list can be fetched a single time. A timeout surfaces as
                // an IOException and is reported.
                owner.server.setSoTimeout(4 * 60 * 1000);      // time out in 4 minutes
                try {
                    Socket client = owner.server.accept();

                    try {
                        // send the files
                        OutputStream out = client.getOutputStream();
                        // A list received from another peer is relayed from that peer; otherwise
                        // the local files are zipped.
                        if (owner.proxy != null) owner.forward(out);
                        else owner.send(out);
                    } finally {
                        client.close();
                    }
                } finally {
                    owner.server.close();
                }
            }
            catch (IOException e) {
                Global.report(e);
            }
        }

        ServerThread(RemoteFileList owner) {
            this.owner = owner;
        }
    }

}
