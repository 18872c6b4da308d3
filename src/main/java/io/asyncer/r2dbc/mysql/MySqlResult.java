/*
 * Counts the rows of a MySQL result stream and reports them with the fetch time to the active
 * trace. toResult wires a row-counting handler into the message flux and shares its counter with
 * the result. map takes the pending SQL step from the thread's trace context and, when the mapped
 * flux ends, reports the row count and elapsed milliseconds. Without OperatorUtils on the
 * classpath, toResult falls back to OriginMethod.call().
 */
package io.asyncer.r2dbc.mysql;

import io.asyncer.r2dbc.mysql.codec.Codecs;
import io.asyncer.r2dbc.mysql.internal.util.OperatorUtils;
import io.asyncer.r2dbc.mysql.message.server.RowMessage;
import io.asyncer.r2dbc.mysql.message.server.ServerMessage;
import io.netty.util.ReferenceCounted;
import io.r2dbc.spi.Result;
import io.r2dbc.spi.Row;
import io.r2dbc.spi.RowMetadata;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.SynchronousSink;
import reactor.util.annotation.Nullable;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.TxSql;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.ref.INT;
import valvadex.lang.step.SqlStepX;

@Weaving
public class MySqlResult {

	@Weaving
	private static final class MySqlSegments implements BiConsumer<ServerMessage, SynchronousSink<Result.Segment>> {

		/**
		 * This is the same INT object as the owning result's rs_count, so increments here are what
		 * map reports.
		 */
		INT count = new INT();

		private MySqlSegments(boolean binary, Codecs codecs, ConnectionContext context,
				@Nullable String generatedKeyName) {
		}

		@Override
		public void accept(ServerMessage message, SynchronousSink<Result.Segment> sink) {
			if (message instanceof RowMessage) {
				count.value++;
			}
			OriginMethod.call();
		}
	}

	INT rs_count = new INT();
	TraceContext ctx;
	long rs_stime;
	SqlStepX sqlStepX;

	private static final Consumer<ReferenceCounted> RELEASE = ReferenceCounted::release;
	private final Flux<Result.Segment> segments;

	private MySqlResult(Flux<Result.Segment> segments) {
		this.segments = segments;
	}

	public <T> Flux<T> map(BiFunction<Row, RowMetadata, ? extends T> f) {
		ctx = TraceContextManager.getLocalContext();
		if (ctx != null) {
			rs_stime = System.nanoTime();

			// Takes the pending step and clears it on the context, so a later result on the same
			// context does not report it again.
			sqlStepX = ctx.rs_async_sql;
			ctx.rs_async_sql = null;
		}

		Flux<T> out = (Flux<T>) OriginMethod.call();
		return out.doFinally(signalType -> {
			if (sqlStepX != null) {
				// Integer division to milliseconds, so 2,500,000 ns elapsed gives 2.
				int ftime = (int) ((System.nanoTime() - rs_stime) / 1000000L);
				TxSql.fetch(ctx, sqlStepX.dbc, sqlStepX.hash, rs_count.value, ftime);
			}
		});

	}

	static boolean isSafe = false;

	static {
		try {
			// A probe only: if the class cannot load, isSafe stays false and every toResult call
			// takes the fallback path.
			Class.forName("io.asyncer.r2dbc.mysql.internal.util.OperatorUtils");
			isSafe = true;
		} catch (Throwable t) {
			isSafe = false;
			Logger.println(t.getMessage());
			Logger.println("io.asyncer", "io.asyncer-1.0.2 Failed to collect ResultSet.");
		}
	}

	static MySqlResult toResult(boolean binary, Codecs codecs, ConnectionContext context,
			@Nullable String generatedKeyName, Flux<ServerMessage> messages) {

		try {
			if (isSafe) {
				MySqlSegments seg = new MySqlSegments(binary, codecs, context, generatedKeyName);
				// Reference-counted messages discarded after cancellation are released before they
				// reach the counting handler.
				MySqlResult out = new MySqlResult(OperatorUtils.discardOnCancel(messages)
						.doOnDiscard(ReferenceCounted.class, RELEASE).handle(seg));
				out.rs_count = seg.count;
				return out;
			}
		} catch (Throwable e) {
		}
		return (MySqlResult) OriginMethod.call();
	}

}
