import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;

/**
 * A Locator is a representation of the network location
 * of some object.
 */
public class Locator implements Serializable {
    static final long serialVersionUID = 8775070821837646192L;

    public static final int SECURE_RMI = 0;
    public static final int RMI = 1;
    public static final int SERIAL = 2;
    public static final int NPROTOCOLS = 3;
    public static final String[] PROTOCOL_PREFIX = {
	"rmis:",
	"rmi:",
	"serial:"
    };
    /**
     * Fixed when the class initializes, based on whether the SSL socket class can be loaded.
     */
    public static final int DEFAULT_PROTOCOL =
	Encryption.isSupported() ? SECURE_RMI : RMI;
    public static final int DEFAULT_PORT = 9494;

    int protocol;
    String host;
    String ipaddr;
    transient InetAddress addr;
    int port;

    public int getProtocol() {
	return protocol;
    }

    public String getHostName() {
	return host;
    }

    public InetAddress getAddress() throws IOException {
	// Resolves once and caches the result, preferring the stored IP text over the host name.
	if (addr == null)
	    addr = InetAddress.getByName((ipaddr != null) ? ipaddr : host);
	return addr;
    }

    public int getPort() {
	return port;
    }

    public String toString() {
	switch (protocol) {
	case SECURE_RMI:
	case RMI:
	    return PROTOCOL_PREFIX[protocol]
		+ getHostNameAndAddress()
		+ ":" + port;
	case SERIAL:
	    return PROTOCOL_PREFIX[protocol] + host;
	default:
	    return "unknown";
	}
    }

    public String getHostNameAndAddress() {
	if (addr != null)
	    return host + "/" + addr.getHostAddress();
	else if (ipaddr != null)
	    return host + "/" + ipaddr;
	else
	    return host;
    }

    public String getHumanName() {
	switch (protocol) {
	case SECURE_RMI:
	    return getRMIName();
	case RMI:
	    return getRMIName() + " (unencrypted)";
	case SERIAL:
	    return host + " (serial port)";
	default:
	    return toString();
	}
    }

    String getRMIName() {
	StringBuffer result = new StringBuffer();
	if (host != null)
	    result.append(host.toLowerCase());
	else if (addr != null)
	    result.append(addr.getHostAddress());
	else if (ipaddr != null)
	    result.append(ipaddr);
	// The default port is left out, so host "PC" on port 9494 gives "pc", while on port 9000 it
	// gives "pc:9000".
	if (port != DEFAULT_PORT) {
	    result.append(':');
	    result.append(port);
	}
	return result.toString();
    }

    public boolean equals(Object obj) {
	if (!(obj instanceof Locator))
	    return false;
	Locator loc = (Locator)obj;
	// Protocol and port must match, and then any one address form suffices: equal resolved
	// addresses, this ipaddr matching the other's ipaddr or host, or this host matching the
	// other's host ignoring case or matching its ipaddr.
	return protocol == loc.protocol
	    && port == loc.port
	    && ((addr != null && loc.addr != null && addr.equals(loc.addr))
		|| (ipaddr != null && (ipaddr.equals(loc.ipaddr) || ipaddr.equals(loc.host)))
		|| (host != null && (host.equalsIgnoreCase(loc.host) || host.equals(loc.ipaddr))));
    }

    public Locator(int protocol, InetAddress addr, int port) {
	this.protocol = protocol;
	this.host = addr.getHostName();
	this.addr = addr;
	this.port = port;
    }

    public Locator(String spec) {
	// A spec with no known prefix gets the default protocol.
	protocol = DEFAULT_PROTOCOL;
	for (int i = 0; i < PROTOCOL_PREFIX.length; i++)
	    if (spec.startsWith(PROTOCOL_PREFIX[i])) {
		protocol = i;
		spec = spec.substring(PROTOCOL_PREFIX[i].length());
		break;
	    }
	if (protocol == SERIAL) {
	    host = spec;
	    return;
	}
	if (spec.startsWith("//"))
	    spec = spec.substring(2);
	port = DEFAULT_PORT;
	int colon = spec.indexOf(':');
	if (colon != -1) {
	    port = Integer.parseInt(spec.substring(colon + 1));
	    spec = spec.substring(0, colon);
	}
	int slash = spec.indexOf('/');
	if (slash != -1) {
	    ipaddr = spec.substring(slash + 1);
	    spec = spec.substring(0, slash);
	}
	// An empty remainder leaves host null.
	if (spec.length() > 0)
	    host = spec;
    }

}
