// Stand-in for the agent's open outgoing call: its transaction, its spec and its start.
package valvadex.agent.trace;

import valvadex.agent.api.trace.HttpCallSpec;

public class HttpcContext {

	public final TraceContext ctx;
	public final HttpCallSpec spec;
	public final long stime;

	public HttpcContext(TraceContext ctx, HttpCallSpec spec) {
		this.ctx = ctx;
		this.spec = spec;
		this.stime = ctx.getElapsedTime();
	}
}
