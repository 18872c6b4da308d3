// Stand-in for the agent's open outgoing call: its transaction, its spec and its start.
package valvadex.agent.trace;

import valvadex.agent.api.trace.HttpCallSpec;

public class HttpcContext {

	public TraceContext ctx;
	public HttpCallSpec spec;
	public long stime;
}
