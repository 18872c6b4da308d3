/*
 * Record of a topic, key and value with its own RecordHeaders, which also copies the building
 * thread's trace ids into public fields so a later send on another thread can link back to that
 * trace.
 */
package org.apache.kafka.clients.producer;

import java.util.concurrent.ThreadLocalRandom;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;

import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;

@Weaving
public class ProducerRecord<K, V> {

	private final String topic;
	private final K key;
	private final V value;
	private final Headers headers = new RecordHeaders();

	/**
	 * Taken from the thread's trace when the record is made, for a send on another thread.
	 */
	public long txid;
	public long mtid;
	public long stepId;

	public ProducerRecord(String topic, K key, V value) {
		this.topic = topic;
		this.key = key;
		this.value = value;
		TraceContext ctx = TraceContextManager.getLocalContext();
		if (ctx != null) {
			txid = ctx.txid;
			// mtid falls back to txid when the trace has none, so mtid 0 and txid 77 give 77.
			mtid = ctx.mtid == 0 ? ctx.txid : ctx.mtid;
			// The range starts at 1, so a stepId that was set is never 0; it stays 0 only when no
			// trace was found.
			stepId = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
		}
	}

	public String topic() {
		return topic;
	}

	public Headers headers() {
		return headers;
	}

}
