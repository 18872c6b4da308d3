/*
 * Static switch, off by default; when on, JasyncStatement logs SQL recorded after its trace had
 * closed.
 */
package valvadex.spring3;

public class WeaveConf {
	public static boolean debug_r2dbc_async_fail_trace_log = false;
}
