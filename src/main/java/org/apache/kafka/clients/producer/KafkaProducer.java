/*
 * Traces Kafka sends as outbound call steps and, when a record carries a caller transaction id, as
 * a separate transaction linked to that caller. send opens the optional transaction, opens a call
 * step named by the topic and closes that step when send returns. The transaction is then ended by
 * MyFuture on get or cancel, or at once if send throws.
 */
package org.apache.kafka.clients.producer;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.kafka.common.header.Headers;

import valvadex.agent.api.trace.HttpCallSpec;
import valvadex.agent.api.trace.TxHttpC;
import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.trace.HttpcContext;
import valvadex.agent.trace.TraceContext;
import valvadex.spring3.KafkaProfile;

@Weaving
public abstract class KafkaProducer<K, V> implements Producer<K, V> {

	public static class MyFuture implements Future<RecordMetadata> {

		Future<RecordMetadata> out;
		TraceContext sCtx;

		public MyFuture(Future<RecordMetadata> out, TraceContext sCtx) {
			this.out = out;
			this.sCtx = sCtx;
		}

		/**
		 * cancel and both get variants end the transaction in finally, whether they succeed or
		 * throw, then drop sCtx so later calls pass null; isDone and isCancelled leave it open.
		 */
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			try {
				return out.cancel(mayInterruptIfRunning);
			} finally {
				TxTrace.endTx(sCtx, null);
				sCtx = null;
			}
		}

		@Override
		public boolean isCancelled() {
			return out.isCancelled();
		}

		@Override
		public boolean isDone() {
			return out.isDone();
		}

		@Override
		public RecordMetadata get() throws InterruptedException, ExecutionException {
			try {

				return out.get();

			} finally {
				TxTrace.endTx(sCtx, null);
				sCtx = null;
			}
		}

		@Override
		public RecordMetadata get(long timeout, TimeUnit unit)
				throws InterruptedException, ExecutionException, TimeoutException {
			try {
				return out.get(timeout, unit);
			} finally {
				TxTrace.endTx(sCtx, null);
				sCtx = null;
			}
		}

	}

	public Future<RecordMetadata> send(ProducerRecord<K, V> record, Callback callback) {

		TraceContext sCtx = null;
		// A txid of 0 means no linked caller; otherwise the record's mtid, txid and stepId are
		// copied so the new transaction points back to it.
		if (record.txid != 0) {
			sCtx = TxTrace.startTx("[reactor-kafka-scheduler] " + record.topic());
			if (sCtx != null) {
				sCtx.mtid = record.mtid;
				sCtx.mcaller_txid = record.txid;
				sCtx.mcaller_stepId = record.stepId;
			}
		}

		Headers header = record.headers();
		String topic = record.topic();
		HttpCallSpec spec = new HttpCallSpec();
		spec.driver = ConfTrace.trace_kafka_name_producer;
		spec.host = "";
		spec.port = 0;
		spec.url = topic;
		// The step id is whatever KafkaProfile.sendKafkaHeader returns for the record's headers.
		spec.stepId = KafkaProfile.sendKafkaHeader(header);

		HttpcContext ctx = TxHttpC.startHttpCall(spec);

		Future<RecordMetadata> out = null;
		try {

			out = (Future<RecordMetadata>) OriginMethod.call();

			// Without a transaction the future is returned unwrapped.
			if (sCtx != null) {
				out = new MyFuture(out, sCtx);
			}
			return out;

		} finally {
			// The call step closes as soon as send() returns or throws, before any broker
			// acknowledgement. A MyFuture ends sCtx itself.
			TxHttpC.endHttpCall(ctx, 0, null, null);
			if (out == null)
				TxTrace.endTx(sCtx, null);
		}
	}

}
