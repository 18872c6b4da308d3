// Stand-in for the agent's log: every line goes to standard error.
package valvadex.agent;

public class Logger {

	public static void println(String msg) {
		System.err.println(msg);
	}

	public static void println(String id, String msg) {
		System.err.println("[" + id + "] " + msg);
	}

	public static void println(String id, int interval, String msg) {
		println(id, msg);
	}
}
