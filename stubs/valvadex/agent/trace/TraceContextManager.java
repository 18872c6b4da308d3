// Stand-in for the agent's binding of a transaction to the thread that runs it.
package valvadex.agent.trace;

public class TraceContextManager {

	public static final ThreadLocal<TraceContext> local = new ThreadLocal<>();

	public static TraceContext getLocalContext() {
		return local.get();
	}
}
