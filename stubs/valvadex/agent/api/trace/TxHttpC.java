// Stand-in for the agent's outgoing-call steps.
package valvadex.agent.api.trace;

import valvadex.agent.trace.HttpcContext;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class TxHttpC {

	public static HttpcContext startHttpCall(HttpCallSpec spec) {
		TraceContext ctx = TraceContextManager.getLocalContext();
		if (ctx == null)
			return null;
		HttpcContext hc = new HttpcContext();
		hc.ctx = ctx;
		hc.spec = spec;
		hc.stime = ctx.getElapsedTime();
		return hc;
	}

	public static void endHttpCall(HttpcContext hc, int status, String msg, Throwable thr) {
		if (hc == null)
			return;
		hc.ctx.profile.add("call " + hc.spec.driver + " url=" + hc.spec.url + " step=" + hc.spec.stepId + " "
				+ (hc.ctx.getElapsedTime() - hc.stime) + " ms");
	}
}
