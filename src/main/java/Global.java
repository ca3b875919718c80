/*
 * Holds process-wide state behind static getters and setters: the configuration loaded from
 * ".rclip", the Debug sink used for logging and error reports, the UI, and the local host and
 * port. The local host and port are filled in once, when the class initializes, from a network
 * lookup and from the "Port" setting.
 */
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import rcm.util.Config;
import rcm.util.Debug;

/**
 * Global is a collection of static variables and utility functions; all
 * global variables should be here.
 */
public abstract class Global {
    static Config config = new Config(".rclip");

    /**
     * Returns the Config object used for configuration parameters.
     */
    public static Config getConfig() {
	return config;
    }

    /**
     * Declared above the static block, and static initializers run in textual order, so logging
     * already works when that block runs.
     */
    static Debug debugObject = Debug.QUIET;

    public static Debug getDebug() {
	return debugObject;
    }

    public static void setDebug(Debug dbg) {
	debugObject = dbg;
    }

    public static void debug(Object obj) {
	debugObject.println(obj);
    }

    public static void debug(String str) {
	debugObject.println(str);
    }

    public static void report(Throwable t) {
	debugObject.report(t);
    }

    static UI ui;

    public static UI getUI() {
	// Falls back to a terminal UI the first time it is needed if none was set.
	if (ui == null)
	    ui = new TTYUI();
	return ui;
    }

    public static void setUI(UI ui) {
	Global.ui = ui;
    }

    public static void reportStatus(String message) {
	ui.reportStatus(message);
    }

    public static void popupError(String message) {
	ui.popupError(message);
    }

    static InetAddress localHost;
    static int localPort;

    static {
	try {
	    localHost = InetAddress.getLocalHost();
	    Global.debug("localhost is " + localHost);
	}
	catch (UnknownHostException e) {
	    Global.report(e);
	}
	// A missing setting yields Locator.DEFAULT_PORT; a non-numeric one makes parseInt throw during
	// class initialization.
	localPort = Integer.parseInt(getConfig().getProperty("Port", String.valueOf(Locator.DEFAULT_PORT)));
    }

    public static InetAddress getLocalHost() {
	return localHost;
    }

    public static void setLocalHost(InetAddress host) {
	localHost = host;
    }

    public static void setLocalHost(String hostname)
	throws UnknownHostException
    {
	localHost = InetAddress.getByName(hostname);
    }

    /**
     * Returns true if the given InetAddress is the local host.
     */
    public static boolean isLocalHost(InetAddress addr) {
	return addr.getHostAddress().equals("127.0.0.1")
	    || addr.equals(Global.getLocalHost());
    }

    public static int getLocalPort() {
	return localPort;
    }

    public static void setLocalPort(int port) {
	localPort = port;
    }

    public static final String VERSION = "3.0";

    public static File getHomeDirectory() {
	return Config.getHomeDirectory();
    }
}
