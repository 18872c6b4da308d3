/*
 * Tests the woven JasyncStatement and MyJsyncAccess: a traced execute() records a SQL step on
 * subscribe, an untraced one returns the original publisher, dbc ids stay cached until the package
 * reset runs, and bound parameters render by fixed rules.
 */
package com.github.jasync.r2dbc.mysql;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.github.jasync.sql.db.Configuration;
import com.github.jasync.sql.db.mysql.pool.MySQLConnectionFactory;

import io.asyncer.r2dbc.mysql.HostExample;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.trace.TraceContext;

class JasyncStatementTest {

	/**
	 * Shared client whose factory config (host h, port 1, database db) is what the dbc url
	 * assertion expects.
	 */
	JasyncClientConnection client = new JasyncClientConnection(mock(com.github.jasync.sql.db.Connection.class),
			new MySQLConnectionFactory(new Configuration("u", "h", 1, null, "db")));

	@Test
	void executeRecordsSqlStepOnSubscribe() throws Exception {
		TraceContext ctx = TxTrace.startTx("t");
		JasyncStatement statement = new JasyncStatement(client, "S");
		Bindings bindings = new Bindings();
		bindings.current().put(0, 7);
		// The statement's constructor body is empty, so the fields execute() reads are set by
		// reflection.
		HostExample.field(JasyncStatement.class, "clientSupplier").set(statement, client);
		HostExample.field(JasyncStatement.class, "sql").set(statement, "S");
		HostExample.field(JasyncStatement.class, "bindings").set(statement, bindings);
		// execute() takes its original body from OriginMethod.origins under its own method name;
		// an empty Flux lets the subscribe return at once.
		OriginMethod.origins.put("execute", Flux::empty);
		Flux.from(statement.execute()).blockLast();
		// The profile line carries the SQL and the one bound value, 7, in brackets.
		assertTrue(ctx.profile.get(0).contains(" [S] [7] "));
		// The step's dbc must equal what getDBC gives for the same client.
		assertEquals(MyJsyncAccess.getDBC(client), ctx.rs_async_sql.dbc);
		TxTrace.endTx(ctx, null);
	}

	@Test
	void executeOutsideTraceReturnsOriginal() {
		Flux<Object> origin = Flux.empty();
		OriginMethod.origins.put("execute", () -> origin);
		// No trace is bound on this thread, so execute() must hand back the very publisher the
		// original body returned.
		assertSame(origin, new JasyncStatement(client, "S").execute());
	}

	@Test
	void getDBCCachesPerConnectionUntilReset() {
		int dbc = MyJsyncAccess.getDBC(client);
		// With the id still cached, the next call does not register the url again, so dbcs stays
		// empty.
		DataTextAgent.dbcs.clear();
		assertEquals(dbc, MyJsyncAccess.getDBC(client));
		assertTrue(DataTextAgent.dbcs.isEmpty());
		// Running the reset registered under the package name drops the cache, so the next call
		// registers the url again under the same id.
		DataTextAgent.resets.get("com.github.jasync.r2dbc.mysql").run();
		assertEquals(dbc, MyJsyncAccess.getDBC(client));
		assertEquals("r2dbcs:mysql://h:1/db", DataTextAgent.dbcs.get(dbc));
		// Any object other than a JasyncClientConnection maps to a fixed fallback url.
		assertEquals("r2dbcs:mysql://jasync", DataTextAgent.dbcs.get(MyJsyncAccess.getDBC(new Object())));
	}

	@Test
	void toParamStringRules() {
		// A value one character past trace_sql_param_length (twenty x then y) is cut to the limit
		// and quoted, a double prints as is, an array as array[length], another object by simple
		// class name, and null as null.
		String text = "x".repeat(ConfTrace.trace_sql_param_length);
		// A HashMap with small Integer keys iterates in key order, so the expected order 0 to 4
		// holds.
		Map<Integer, Object> map = new HashMap<>(Map.of(0, text + "y", 1, 1.5, 2, new int[3], 3, new Object()));
		map.put(4, null);
		assertEquals("'" + text + "',1.5,array[3],Object,null", MyJsyncAccess.toParamString(map));
		assertNull(MyJsyncAccess.toParamString(null));
	}
}
