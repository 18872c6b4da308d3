package valvadex.spring3;

public class WeaveConf {
	/**
	 * Logs an SQL step that is recorded after its trace has closed.
	 */
	public static boolean debug_r2dbc_async_fail_trace_log = false;
}
