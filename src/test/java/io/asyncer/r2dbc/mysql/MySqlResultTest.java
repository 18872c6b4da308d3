/*
 * Checks the woven MySqlResult: map() turns the SQL step waiting on the trace into one fetch step
 * that counts only row messages, and cancelling the segments flux releases reference-counted
 * messages it discards.
 */
package io.asyncer.r2dbc.mysql;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import io.asyncer.r2dbc.mysql.message.server.RowMessage;
import io.asyncer.r2dbc.mysql.message.server.ServerMessage;
import io.netty.util.ReferenceCounted;

import org.junit.jupiter.api.Test;
import org.reactivestreams.Subscription;

import reactor.core.publisher.Flux;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.trace.TraceContext;
import valvadex.lang.step.SqlStepX;

class MySqlResultTest {

	@Test
	void mapRecordsFetchOfCountedRowsOnce() throws Exception {
		TraceContext ctx = TxTrace.startTx("t");
		// Seeded step with dbc 5 and hash 0 takes the place of the step execute() would leave.
		ctx.rs_async_sql = new SqlStepX();
		ctx.rs_async_sql.dbc = 5;
		MySqlResult result = MySqlResult.toResult(false, null, null, null,
				Flux.just(mock(RowMessage.class), mock(ServerMessage.class), mock(RowMessage.class)));
		Object segments = HostExample.field(MySqlResult.class, "segments").get(result);
		// map() takes its original body by name; here it returns the result's own segments flux.
		OriginMethod.origins.put("map", () -> segments);
		result.map((row, metadata) -> row).blockLast();
		assertNull(ctx.rs_async_sql);
		// Three messages, two of them RowMessage, give rows=2, and the waiting step is cleared
		// once read.
		assertTrue(ctx.profile.get(0).startsWith("fetch dbc=5 hash=0 rows=2 "));
		// No step left now: the second map records no fetch.
		result.map((row, metadata) -> row).blockLast();
		assertEquals(1, ctx.profile.size());
		TxTrace.endTx(ctx, null);
	}

	@Test
	void cancelReleasesDiscardedMessages() throws Exception {
		// The mock also implements ReferenceCounted, so its release() call can be verified.
		ServerMessage message = mock(ServerMessage.class, withSettings().extraInterfaces(ReferenceCounted.class));
		MySqlResult result = MySqlResult.toResult(false, null, null, null, Flux.just(mock(RowMessage.class), message));
		((Flux<?>) HostExample.field(MySqlResult.class, "segments").get(result)).subscribe(null, null, null, Subscription::cancel);
		verify((ReferenceCounted) message).release();
		assertEquals(0, result.rs_count.value);
	}
}
