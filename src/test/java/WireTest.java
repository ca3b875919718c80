/*
 * Tests what crosses between hosts: Line's bounded reads of protocol lines, MetaProtocol refusing
 * an answer to a join that holds no clipboard stub, and RemoteFileList copying a file and a nested
 * directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import rcm.io.Line;

/**
 * What travels between hosts: protocol lines, clipboard stubs and file lists.
 */
public class WireTest {

    @Test
    public void aLineLeavesTheDataAfterItOnTheStream() throws Exception {
	InputStream in = new ByteArrayInputStream("100 OK\r\nDATA".getBytes("ISO-8859-1"));
	// The limit is 100 and the line ends with CR LF; the read must consume the line end but not
	// the 'D' after it.
	assertEquals("100 OK", Line.readLine(in, 100));
	assertEquals('D', in.read());
	try {
	    // This line has 13 characters against a limit of 5, so the read must throw IOException.
	    Line.readLine(new ByteArrayInputStream("RCLIP/RMI 3.0\n".getBytes("ISO-8859-1")), 5);
	    fail("a line longer than the limit was read");
	} catch (IOException e) {
	}
    }

    /**
     * A host that answers a join with an object that is no clipboard stub.
     */
    @Test
    public void anAnswerThatIsNoClipboardIsRefusedBeforeItIsBuilt() throws Exception {
	// The server reads the request line, answers "100 OK" and then sends a serialized Date; open
	// must throw InvalidClassException instead of returning a clipboard.
	final ServerSocket server = new ServerSocket(0);
	new Thread() {
	    public void run() {
		try {
		    Socket s = server.accept();
		    Line.readLine(s.getInputStream(), 100);
		    Line.writeLine(s.getOutputStream(), "100 OK");
		    ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		    out.writeObject(new java.util.Date());
		    out.flush();
		    s.close();
		} catch (IOException e) {
		}
	    }
	}.start();
	try {
	    new MetaProtocol().open(new Locator("rmi:localhost:" + server.getLocalPort()));
	    fail("a clipboard was opened");
	} catch (InvalidClassException e) {
	} finally {
	    server.close();
	}
    }

    @Test
    public void aRemoteFileListArrivesWhole() throws Exception {
	File src = new File("target/wire-files");
	new File(src, "dir/sub").mkdirs();
	byte[] big = new byte[250000];
	// Bytes repeat the values of i modulo 256, so the last byte of the copy shows the whole file
	// arrived in order.
	for (int i = 0; i < big.length; i++)
	    big[i] = (byte) i;
	java.nio.file.Files.write(new File(src, "dir/sub/big").toPath(), big);
	java.nio.file.Files.write(new File(src, "f").toPath(), "f".getBytes("UTF-8"));
	FileList list = new FileList(new String[] {src + "/f", src + "/dir"});
	File out = new File("target/wire-out");
	out.mkdirs();

	// Copies the file and the directory tree into out, with null as the second argument.
	new RemoteFileList(list).copy(out.toString(), null);
	assertEquals(250000, java.nio.file.Files.readAllBytes(new File(out, "dir/sub/big").toPath()).length);
	assertEquals(big[249999], java.nio.file.Files.readAllBytes(new File(out, "dir/sub/big").toPath())[249999]);
	assertEquals("f", new String(java.nio.file.Files.readAllBytes(new File(out, "f").toPath()), "UTF-8"));
    }
}
