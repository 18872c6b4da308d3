// Stand-in for the agent's bounded int-to-int map, which drops its eldest entry past its max.
package valvadex.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntIntLinkedMap {

	private int max;
	private final LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, Integer> eldest) {
			return max > 0 && size() > max;
		}
	};

	public IntIntLinkedMap setMax(int max) {
		this.max = max;
		return this;
	}

	public synchronized int get(int key) {
		return map.getOrDefault(key, 0);
	}

	public synchronized void put(int key, int value) {
		map.put(key, value);
	}

	public synchronized void clear() {
		map.clear();
	}
}
