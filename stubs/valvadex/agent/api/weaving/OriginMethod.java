// Stand-in for the agent's call of a woven method's original body: the host puts each body here.
package valvadex.agent.api.weaving;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class OriginMethod {

	public static final Map<String, Supplier<Object>> origins = new ConcurrentHashMap<>();

	public static Object call() {
		String name = StackWalker.getInstance().walk(s -> s.skip(1).findFirst()).get().getMethodName();
		Supplier<Object> origin = origins.get(name);
		return origin == null ? null : origin.get();
	}
}
