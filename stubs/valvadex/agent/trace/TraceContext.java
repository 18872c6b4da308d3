// Stand-in for the agent's transaction: its ids, the async SQL step and the steps it recorded.
package valvadex.agent.trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import valvadex.lang.step.SqlStepX;

public class TraceContext {

	public String name;
	public final long txid = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
	public long mtid;
	public long mcaller_txid;
	public long mcaller_stepId;
	public boolean closed;
	public SqlStepX rs_async_sql;
	public long rs_async_stime;
	public final List<String> profile = new CopyOnWriteArrayList<>();
	private final long startTime = System.currentTimeMillis();

	public long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}
}
