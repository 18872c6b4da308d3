// Stand-in for the agent's text registry: dbc urls under their hashes, and the resets of caches.
package valvadex.agent.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataTextAgent {

	public static final Map<String, Runnable> resets = new ConcurrentHashMap<>();
	public static final Map<Integer, String> dbcs = new ConcurrentHashMap<>();

	public static void dbc(int hash, String url) {
		dbcs.put(hash, url);
	}
}
