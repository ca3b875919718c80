package rcm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Configuration properties kept in a file in the user's home directory.
 * The file is read when the Config is made, and written by save().
 */
public class Config extends Properties {
    File file;

    /**
     * @param name the file's name in the home directory, such as ".rclip"
     */
    public Config(String name) {
	file = new File(getHomeDirectory(), name);
	if (file.exists()) {
	    try {
		InputStream in = new FileInputStream(file);
		load(in);
		in.close();
	    } catch (IOException e) {
		System.err.println("Can't read " + file + ": " + e);
	    }
	}
    }

    /**
     * Writes the properties to the file; an error is printed, not thrown.
     */
    public synchronized void save() {
	try {
	    OutputStream out = new FileOutputStream(file);
	    store(out, null);
	    out.close();
	} catch (IOException e) {
	    System.err.println("Can't save " + file + ": " + e);
	}
    }

    /**
     * The user's home directory (the user.home system property).
     */
    public static File getHomeDirectory() {
	return new File(System.getProperty("user.home"));
    }
}
