// Stand-in for the agent's transaction start and end; an ended transaction prints with its steps.
package valvadex.agent.api.trace;

import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class TxTrace {

	public static TraceContext startTx(String name) {
		if (TraceContextManager.getLocalContext() != null)
			return null;
		TraceContext ctx = new TraceContext();
		ctx.name = name;
		TraceContextManager.local.set(ctx);
		return ctx;
	}

	public static void endTx(TraceContext ctx, Throwable thr) {
		if (ctx == null || ctx.closed)
			return;
		ctx.closed = true;
		if (TraceContextManager.getLocalContext() == ctx)
			TraceContextManager.local.remove();
		System.out.println("tx " + ctx.txid + " " + ctx.name + " mtid=" + ctx.mtid + " caller=" + ctx.mcaller_txid
				+ "/" + ctx.mcaller_stepId + " " + ctx.getElapsedTime() + " ms");
		for (String step : ctx.profile)
			System.out.println("  " + step);
	}
}
