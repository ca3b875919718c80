package rcm.io;

import java.io.File;
import java.io.IOException;

/**
 * A temporary directory for this run of the program, deleted with all it
 * holds by deleteAllTempFiles.
 */
public abstract class TempFile {
    static File tempDirectory;

    /**
     * Returns the path of this run's temporary directory, made on the first call.
     */
    public static synchronized String getTempDirectory() throws IOException {
	if (tempDirectory == null) {
	    File f = File.createTempFile("rclip", "");
	    f.delete();
	    if (!f.mkdir())
		throw new IOException("can't make " + f);
	    tempDirectory = f;
	}
	return tempDirectory.toString();
    }

    /**
     * Deletes the temporary directory and everything in it.
     */
    public static synchronized void deleteAllTempFiles() {
	if (tempDirectory != null)
	    delete(tempDirectory);
	tempDirectory = null;
    }

    static void delete(File f) {
	String[] subfiles = f.list();
	for (int i = 0; subfiles != null && i < subfiles.length; i++)
	    delete(new File(f, subfiles[i]));
	f.delete();
    }
}
