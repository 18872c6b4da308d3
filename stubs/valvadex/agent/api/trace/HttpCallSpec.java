// Stand-in for the agent's description of an outgoing call.
package valvadex.agent.api.trace;

public class HttpCallSpec {

	public String driver;
	public String host;
	public int port;
	public String url;
	public long stepId;
}
