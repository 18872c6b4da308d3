// Stand-in for the belnofen R2DBC driver's reactive operators.
package io.belnofen.r2dbc.mysql.internal.util;

import org.reactivestreams.Subscription;

import reactor.core.CoreSubscriber;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Operators;
import reactor.util.context.Context;

public class OperatorUtils {

	/**
	 * Passes items on. Once its subscriber cancels, it still reads the source to the end and hands
	 * each item left to the discard hook.
	 */
	public static <T> Flux<T> discardOnCancel(Flux<? extends T> source) {
		return new Flux<T>() {
			@Override
			public void subscribe(CoreSubscriber<? super T> actual) {
				source.subscribe(new CoreSubscriber<T>() {
					volatile boolean cancelled;

					@Override
					public Context currentContext() {
						return actual.currentContext();
					}

					@Override
					public void onSubscribe(Subscription s) {
						actual.onSubscribe(new Subscription() {
							@Override
							public void request(long n) {
								s.request(n);
							}

							@Override
							public void cancel() {
								cancelled = true;
								s.request(Long.MAX_VALUE);
							}
						});
					}

					@Override
					public void onNext(T t) {
						if (cancelled)
							Operators.onDiscard(t, actual.currentContext());
						else
							actual.onNext(t);
					}

					@Override
					public void onError(Throwable t) {
						if (!cancelled)
							actual.onError(t);
					}

					@Override
					public void onComplete() {
						if (!cancelled)
							actual.onComplete();
					}
				});
			}
		};
	}
}
