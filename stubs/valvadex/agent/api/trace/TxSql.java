// Stand-in for the agent's SQL and fetch steps.
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;
import valvadex.lang.step.SqlStepX;
import valvadex.util.HashUtil;

public class TxSql {

	public static SqlStepX sql(TraceContext ctx, int dbc, String sql, String param, int elapsed, Throwable thr) {
		SqlStepX step = new SqlStepX();
		step.dbc = dbc;
		step.hash = HashUtil.hash(sql);
		ctx.profile.add("sql dbc=" + dbc + " hash=" + step.hash + " [" + sql + "] [" + param + "] " + elapsed + " ms");
		return step;
	}

	public static void fetch(TraceContext ctx, int dbc, int hash, int count, int time) {
		ctx.profile.add("fetch dbc=" + dbc + " hash=" + hash + " rows=" + count + " " + time + " ms");
	}
}
