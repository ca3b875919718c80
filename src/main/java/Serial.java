/**
 * Tells whether serial ports can be used on this machine: the serial-port
 * library must be present and its native part must load.
 *
 * @see SerialProtocol
 */
public abstract class Serial {

    /**
     * True only if the serial-port library loads on this platform.
     */
    static Boolean supported = null;

    /**
     * Returns true if serial ports are supported on this platform.
     */
    static public boolean isSupported() {
	// The answer is cached after the first check. Loading the library's port class loads its
	// native library, which fails on a platform it was not built for.
	if (supported == null) {
	    try {
		Class.forName("com.fazecast.jSerialComm.SerialPort");
		supported = Boolean.TRUE;
	    }
	    catch (Throwable e) {
		Global.report(e);
		supported = Boolean.FALSE;
	    }
	}
	return supported.booleanValue();
    }
}
