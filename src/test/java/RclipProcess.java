import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A Remote Clip program (rclip, rcopy or rpaste) in a process of its own,
 * for tests: its output is collected, and its standard input answers
 * its questions.
 */
class RclipProcess {
    Process process;
    StringBuffer output = new StringBuffer();

    /**
     * A fresh home directory target/test-homes/NAME whose .rclip holds config.
     */
    static File home(String name, String config) throws IOException {
	File home = new File("target/test-homes", name);
	File[] old = home.listFiles();
	for (int i = 0; old != null && i < old.length; i++)
	    old[i].delete();
	home.mkdirs();
	OutputStream out = new FileOutputStream(new File(home, ".rclip"));
	out.write(config.getBytes("UTF-8"));
	out.close();
	return home;
    }

    /**
     * Starts mainClass with the built classes, in home, on display (null: none).
     */
    RclipProcess(File home, String display, String mainClass, String[] args) throws IOException {
	Vector cmd = new Vector();
	cmd.addElement(System.getProperty("java.home") + "/bin/java");
	cmd.addElement("-cp");
	cmd.addElement("target/classes:target/test-classes:target/lib/*");
	cmd.addElement("-Duser.home=" + home.getAbsolutePath());
	cmd.addElement(mainClass);
	for (int i = 0; i < args.length; i++)
	    cmd.addElement(args[i]);
	String[] cmdArray = new String[cmd.size()];
	cmd.copyInto(cmdArray);
	ProcessBuilder pb = new ProcessBuilder(cmdArray).redirectErrorStream(true);
	pb.environment().remove("DISPLAY");
	if (display != null)
	    pb.environment().put("DISPLAY", display);
	process = pb.start();
	final InputStream in = process.getInputStream();
	new Thread() {
	    public void run() {
		try {
		    for (int c; (c = in.read()) != -1; )
			synchronized (output) {
			    output.append((char) c);
			}
		} catch (IOException e) {
		}
	    }
	}.start();
    }

    /**
     * Waits up to millis until the output holds text; returns whether it does.
     */
    boolean waitFor(String text, long millis) throws InterruptedException {
	long end = System.currentTimeMillis() + millis;
	while (output().indexOf(text) == -1) {
	    if (System.currentTimeMillis() > end)
		return false;
	    Thread.sleep(100);
	}
	return true;
    }

    String output() {
	synchronized (output) {
	    return output.toString();
	}
    }

    /**
     * Writes a line to the process's standard input.
     */
    void answer(String line) throws IOException {
	process.getOutputStream().write((line + "\n").getBytes("UTF-8"));
	process.getOutputStream().flush();
    }

    void destroy() throws InterruptedException {
	process.destroy();
	process.waitFor();
    }
}
