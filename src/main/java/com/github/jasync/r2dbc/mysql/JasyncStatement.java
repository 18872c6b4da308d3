/*
 * Wraps execute so that, if a trace was active when the statement was built, subscribing to the
 * result also records an SQL step with its bound parameters, database id and time on that trace.
 */
package com.github.jasync.r2dbc.mysql;

import com.github.jasync.sql.db.Connection;

import io.r2dbc.spi.Result;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.reactivestreams.Publisher;

import valvadex.agent.Logger;
import valvadex.agent.api.trace.TxSql;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.step.SqlStepX;
import valvadex.spring3.WeaveConf;

@Weaving
public class JasyncStatement {

	private Supplier<Connection> clientSupplier;
	private String sql;
	private Bindings bindings;

	public JasyncStatement(@NotNull Supplier<Connection> clientSupplier, @NotNull String sql) {
	}

	/**
	 * Set during construction, so the trace is the one current then.
	 */
	TraceContext _ctx_ = TraceContextManager.getLocalContext();

	public Publisher<? extends Result> execute() {
		Publisher<? extends Result> out = (Publisher<? extends Result>) OriginMethod.call();
		if (_ctx_ == null)
			return out;
		
		final String fsql = sql;
		final String fparam = MyJsyncAccess.toParamString(bindings.current());
		// Elapsed time runs from here until subscribe returns, not until rows arrive.
		final long stime = _ctx_.getElapsedTime();
		return subscriber -> {
			try {
				out.subscribe(subscriber);
			} finally {
				// In finally so the step is recorded even when subscribe throws; errors while
				// recording are swallowed and never reach the subscriber.
				try {
					long etime = _ctx_.getElapsedTime();
					_ctx_.rs_async_stime = etime;

					if (_ctx_.closed && WeaveConf.debug_r2dbc_async_fail_trace_log) {
						Logger.println("JASYNC", 5, "Trace Closed: " + fsql);
					}
					int dbc = MyJsyncAccess.getDBC(clientSupplier);
					SqlStepX step = TxSql.sql(_ctx_, dbc, fsql, fparam, (int) (etime - stime), null);

					_ctx_.rs_async_sql = step;
				} catch (Throwable e) {
				}
			}
		};
	}

}
