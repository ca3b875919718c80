import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import rcm.progress.BasicProgressGenerator;
import rcm.progress.ProgressListener;

/**
 * A FileList is a list of files, which can be copied and
 * deleted.
 */
public class FileList implements Serializable {
    static final long serialVersionUID = -653239533042926902L;

    /**
     * names and files are kept parallel: element i of names is the last path component of file i.
     */
    Vector names = new Vector();
    Vector files = new Vector();

    public void add(String filename) throws IOException {
	add(new File(filename));
    }

    /**
     * Missing files are rejected before anything is added. Duplicates are not checked and are
     * added again.
     */
    public void add(File file) throws IOException {
	if (!file.exists()) {
	    throw new FileNotFoundException(file.toString());
	}
	if (!file.isAbsolute()) {
	    // Relative paths won't work on remote systems
	    file = new File(file.getAbsolutePath());
	}
	files.addElement(file);
	names.addElement(file.getName());
    }

    /**
     * Gets the names of the files in this object.
     */
    public String[] getNames() {
	int n = length();
	String[] namesArray = new String[n];
	for (int i = 0; i < n; i++) {
	    namesArray[i] = names.elementAt(i).toString();	    
	}
        return namesArray;
    }

    /**
     * Get the absolute pathnames of the files in this object.
     */
    public String[] getPathnames() {
	int n = length();
        String[] names = new String[n];
	for (int i = 0; i < n; i++) {
	    names[i] = ((File)files.elementAt(i)).getAbsolutePath();
	}
        return names;
    }

    /**
     * isEmpty returns true if this list contains no files.
     */
    public boolean isEmpty() {
	return files.isEmpty();
    }

    /**
     * length returns the number of files in this list.
     *
     * @see #isEmpty
     */
    public int length() {
	return files.size();
    }

    /**
     * copy copies the files in this object to the target directory.
     */
    public void copy(String directory) throws IOException {
	copy(directory, null);
    }

    /**
     * copy copies the files in this object to the target directory
     * and notifies the ProgressListener.
     */
    public void copy(String directory, ProgressListener listener)
	throws IOException
    {
	// One buffer is shared by every file copied in this call, including the contents of
	// subdirectories.
	byte[] buffer = new byte[BUFFER_SIZE];
	BasicProgressGenerator gen = new BasicProgressGenerator(this);
	if (listener != null)
	    gen.addProgressListener(listener);
	
	// Ensure directory ends with a separator
	if (directory == null)
	    directory = ".";
	else if (directory.length() > 0
		 && !directory.endsWith("/")
		 && !directory.endsWith(File.separator))
	    directory = directory + File.separator;
	// A null directory means the current directory, and an empty string is kept as it is.
	// Otherwise a separator is appended when missing.
	File targetDir = new File(directory);

	Enumeration e = files.elements();
	while (e.hasMoreElements()) {
	    copyFile((File)e.nextElement(), targetDir, buffer, gen);
	}
    }

    private void copyFile(File contents, File targetDir,
			  byte[] buffer, BasicProgressGenerator gen)
	throws IOException
    {
	// The target keeps only the source's last name component. An existing file with that name is
	// truncated and overwritten by FileOutputStream.
	File target = new File(targetDir, contents.getName());
	if (contents.isDirectory()) {
	    // A directory counts as one unit of progress. Its children are then copied recursively
	    // into the new directory.
	    gen.fireStartProgress(target.toString(), 1);
	    target.mkdir();
	    gen.fireDoneProgress();
	    String[] subfiles = contents.list();
	    for (int i = 0; subfiles != null && i < subfiles.length; i++)
		copyFile(new File(contents, subfiles[i]), target, buffer, gen);
	}
	else {
	    // Ceiling division gives the expected number of buffer-sized reads. For example, a
	    // 256000-byte file with the 102400-byte buffer gives 3, and an empty file gives 0.
	    int reads = (int)((contents.length() + buffer.length - 1) / buffer.length);
	    gen.fireStartProgress(target.toString(), reads);
	    InputStream in = new FileInputStream(contents);
	    try {
		OutputStream out = new FileOutputStream(target);
		try {
		    for (int read; (read = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, read);
			// Progress advances once per read call. A read may return fewer bytes than the
			// buffer, so the count can exceed the estimate.
			gen.fireAddProgress(1);
		    }
		} finally {
		    out.close();
		}
	    } finally {
		in.close();
	    }
	    gen.fireDoneProgress();
	}
    }

    /**
     * 100 KB, that is 102400 bytes per read.
     */
    protected static final int BUFFER_SIZE = 100 * 1024;

    /**
     * delete removes the files associated with this object and
     * its directory contents.
     */
    public void delete() {
	Enumeration e = files.elements();
	while (e.hasMoreElements()) {
	    deleteFile((File)e.nextElement());
	}
    }

    /**
     * deleteFile removes the file, recursively deleting subfiles,
     * including its subdirectories and their contents.
     */
    public void deleteFile(File f) {
	// Children are deleted before their directory, because File.delete only removes empty
	// directories.
	if (f.isDirectory()) {
	    String[] subfiles = f.list();
	    for (int i = 0; subfiles != null && i < subfiles.length; i++) {
		deleteFile(new File(f, subfiles[i]));
	    }
	}
	f.delete();
    }

    public FileList() {
    }

    public FileList(String f[]) throws IOException {
        for (int i = 0; i < f.length; i++) {
            add(f[i]);
	}
    }
}
