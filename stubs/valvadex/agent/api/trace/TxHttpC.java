// Stand-in for the agent's outgoing-call steps.
package valvadex.agent.api.trace;

import valvadex.agent.trace.HttpcContext;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class TxHttpC {

	/** Opens the call on this thread's transaction; null without one. */
	public static HttpcContext startHttpCall(HttpCallSpec spec) {
		TraceContext ctx = TraceContextManager.getLocalContext();
		return ctx == null ? null : new HttpcContext(ctx, spec);
	}

	public static void endHttpCall(HttpcContext hc, int status, String msg, Throwable thr) {
		if (hc == null)
			return;
		hc.ctx.profile.add("call " + hc.spec.driver + " url=" + hc.spec.url + " step=" + hc.spec.stepId + " "
				+ (hc.ctx.getElapsedTime() - hc.stime) + " ms" + (thr == null ? "" : " " + thr));
	}
}
