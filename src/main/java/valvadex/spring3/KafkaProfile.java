package valvadex.spring3;

import java.util.concurrent.ThreadLocalRandom;

import org.apache.kafka.common.header.Headers;

import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

public class KafkaProfile {

	/**
	 * Puts this thread's trace into the record's headers: its mtid (its txid where mtid is 0), its
	 * txid and a new step id, which is returned. Without a trace nothing is added and 0 is returned.
	 */
	public static long sendKafkaHeader(Headers headers) {
		TraceContext ctx = TraceContextManager.getLocalContext();
		if (ctx == null)
			return 0;
		long stepId = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
		headers.add("valvadex_mtid", Long.toString(ctx.mtid == 0 ? ctx.txid : ctx.mtid).getBytes());
		headers.add("valvadex_caller_txid", Long.toString(ctx.txid).getBytes());
		headers.add("valvadex_caller_stepid", Long.toString(stepId).getBytes());
		return stepId;
	}

}
