import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import rcm.io.Line;

/**
 * What travels between hosts: protocol lines and file lists.
 */
public class WireTest {

    @Test
    public void aLineLeavesTheDataAfterItOnTheStream() throws Exception {
	InputStream in = new ByteArrayInputStream("100 OK\r\nDATA".getBytes("ISO-8859-1"));
	assertEquals("100 OK", Line.readLine(in, 100));
	assertEquals('D', in.read());
	try {
	    Line.readLine(new ByteArrayInputStream("RCLIP/RMI 3.0\n".getBytes("ISO-8859-1")), 5);
	    fail("a line longer than the limit was read");
	} catch (IOException e) {
	}
    }

    @Test
    public void aRemoteFileListArrivesWhole() throws Exception {
	File src = new File("target/wire-files");
	new File(src, "dir/sub").mkdirs();
	byte[] big = new byte[250000];
	for (int i = 0; i < big.length; i++)
	    big[i] = (byte) i;
	java.nio.file.Files.write(new File(src, "dir/sub/big").toPath(), big);
	java.nio.file.Files.write(new File(src, "f").toPath(), "f".getBytes("UTF-8"));
	FileList list = new FileList(new String[] {src + "/f", src + "/dir"});
	File out = new File("target/wire-out");
	out.mkdirs();

	new RemoteFileList(list).copy(out.toString(), null);
	assertEquals(250000, java.nio.file.Files.readAllBytes(new File(out, "dir/sub/big").toPath()).length);
	assertEquals(big[249999], java.nio.file.Files.readAllBytes(new File(out, "dir/sub/big").toPath())[249999]);
	assertEquals("f", new String(java.nio.file.Files.readAllBytes(new File(out, "f").toPath()), "UTF-8"));
    }
}
