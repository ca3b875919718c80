import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * A stand-in for the handheld device and its program, which are not here:
 * it sits on the other end of a serial line, such as one end of a
 * pseudo-terminal pair made by
 * <pre>
 *     socat -d -d pty,raw,echo=0 pty,raw,echo=0
 * </pre>
 * while rclip uses the other end (serial:&lt;port&gt;).  It prints each
 * text it receives and sends each line typed on its standard input.  Each
 * text is its UTF-8 bytes followed by one zero byte.
 *
 * Run it with: java stubs/Handheld.java /dev/pts/N
 */
public class Handheld {
    public static void main(String[] argv) throws Exception {
	if (argv.length != 1) {
	    System.err.println("Usage: java stubs/Handheld.java <serial port>");
	    System.exit(-1);
	}
	final InputStream in = new FileInputStream(argv[0]);
	OutputStream out = new FileOutputStream(argv[0]);

	// print what arrives
	Thread reader = new Thread() {
	    public void run() {
		try {
		    ByteArrayOutputStream text = new ByteArrayOutputStream();
		    for (int c; (c = in.read()) != -1; ) {
			if (c != 0)
			    text.write(c);
			else {
			    System.out.println("received: " + text.toString("UTF-8"));
			    text.reset();
			}
		    }
		} catch (IOException e) {
		    System.err.println(e);
		}
		System.exit(0);
	    }
	};
	reader.setDaemon(true);
	reader.start();

	// send what is typed
	BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
	for (String line; (line = stdin.readLine()) != null; ) {
	    out.write(line.getBytes("UTF-8"));
	    out.write(0);
	    out.flush();
	}
	System.exit(0);
    }
}
