// Stand-in for the belnofen R2DBC driver's reactive operators.
package io.belnofen.r2dbc.mysql.internal.util;

import org.reactivestreams.Subscription;

import reactor.core.publisher.BaseSubscriber;
import reactor.core.publisher.Flux;

public class OperatorUtils {

	/** After a cancel, reads the source to its end; the sink hands each item to the discard hook. */
	public static <T> Flux<T> discardOnCancel(Flux<? extends T> source) {
		return Flux.create(sink -> source.subscribe(new BaseSubscriber<T>() {
			@Override
			protected void hookOnSubscribe(Subscription s) {
				sink.onRequest(this::request);
				sink.onCancel(() -> request(Long.MAX_VALUE));
			}

			@Override
			protected void hookOnNext(T t) {
				sink.next(t);
			}

			@Override
			protected void hookOnComplete() {
				sink.complete();
			}

			@Override
			protected void hookOnError(Throwable t) {
				sink.error(t);
			}
		}));
	}
}
