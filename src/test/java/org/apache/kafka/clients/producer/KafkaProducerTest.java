/*
 * Checks the woven KafkaProducer.send. On a traced thread it adds trace headers and a call step
 * under the same step id. On an untraced thread, sending a record built under a trace starts a
 * linked trace. With no trace at all it returns the original future and adds no header.
 */
package org.apache.kafka.clients.producer;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.trace.TraceContext;

class KafkaProducerTest {

	/**
	 * Real methods on a mock run the woven send() without a broker.
	 */
	KafkaProducer<String, String> producer = mock(KafkaProducer.class, CALLS_REAL_METHODS);
	RecordMetadata metadata = mock(RecordMetadata.class);
	Future<RecordMetadata> origin = CompletableFuture.completedFuture(metadata);

	{
		// Instance initializer registers send's original body for each test instance; it always
		// returns the same completed future, so tests can check identity.
		OriginMethod.origins.put("send", () -> origin);
	}

	@Test
	void sendRecordsCallStepWithHeaderStepId() {
		TraceContext ctx = TxTrace.startTx("t");
		ProducerRecord<String, String> record = new ProducerRecord<>("topic", "k", "v");
		assertSame(origin, producer.send(record, null));
		// The step id written to the header must match the one in the call step line.
		String stepId = new String(record.headers().lastHeader("valvadex_caller_stepid").value());
		assertTrue(ctx.profile.get(0).startsWith("call " + ConfTrace.trace_kafka_name_producer + " url=topic step=" + stepId + " "));
		TxTrace.endTx(ctx, null);
	}

	@Test
	void sendOnAnotherThreadStartsLinkedTransaction() throws Exception {
		TraceContext ctx = TxTrace.startTx("t");
		ProducerRecord<String, String> record = new ProducerRecord<>("topic", "k", "v");
		KafkaProducer.MyFuture future = (KafkaProducer.MyFuture) CompletableFuture
				.supplyAsync(() -> producer.send(record, null)).get();
		TraceContext sCtx = future.sCtx;
		assertEquals("[reactor-kafka-scheduler] topic", sCtx.name);
		// The new trace's mtid and caller txid both equal the origin txid, since that trace had no
		// mtid, and its caller step is the record's stepId.
		assertArrayEquals(new long[] { ctx.txid, ctx.txid, record.stepId },
				new long[] { sCtx.mtid, sCtx.mcaller_txid, sCtx.mcaller_stepId });
		assertEquals(1, sCtx.profile.size());
		// The linked trace is still open after send returns.
		assertFalse(sCtx.closed);
		assertSame(metadata, future.get());
		TxTrace.endTx(ctx, null);
	}

	@Test
	void sendOutsideTraceReturnsOriginalWithoutHeader() {
		ProducerRecord<String, String> record = new ProducerRecord<>("topic", "k", "v");
		assertSame(origin, producer.send(record, null));
		assertEquals(0, record.headers().toArray().length);
	}
}
