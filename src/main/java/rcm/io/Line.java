package rcm.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes lines of text on a stream that carries other data
 * after them, such as an object stream or a certificate.  Lines are
 * read byte by byte, so nothing after the line is consumed.
 */
public abstract class Line {
    /**
     * Reads a line ended by a newline, which is dropped with a carriage
     * return before it.
     * @param max the most characters the line may have
     * @throws EOFException if the stream ends before the newline
     * @throws IOException if the line is longer than max
     */
    public static String readLine(InputStream in, int max) throws IOException {
	StringBuffer line = new StringBuffer();
	for (int c; (c = in.read()) != '\n'; ) {
	    if (c == -1)
		throw new EOFException("connection closed");
	    if (line.length() >= max)
		throw new IOException("line too long");
	    line.append((char) c);
	}
	int n = line.length();
	if (n > 0 && line.charAt(n - 1) == '\r')
	    line.setLength(n - 1);
	return line.toString();
    }

    /**
     * Writes the line and a newline, and flushes the stream.
     */
    public static void writeLine(OutputStream out, String line) throws IOException {
	out.write((line + "\n").getBytes("ISO-8859-1"));
	out.flush();
    }
}
