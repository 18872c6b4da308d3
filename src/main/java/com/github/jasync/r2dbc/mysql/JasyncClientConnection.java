package com.github.jasync.r2dbc.mysql;

import com.github.jasync.sql.db.Connection;
import com.github.jasync.sql.db.mysql.pool.MySQLConnectionFactory;

import java.util.function.Supplier;

import valvadex.agent.api.weaving.Weaving;

/**
 * Statements are given this as their Supplier of Connection.
 */
@Weaving
public class JasyncClientConnection implements Supplier<Connection> {

	private final Connection conn;
	private final MySQLConnectionFactory factory;

	public JasyncClientConnection(Connection conn, MySQLConnectionFactory factory) {
		this.conn = conn;
		this.factory = factory;
	}

	@Override
	public Connection get() {
		return conn;
	}

	public Connection _conn() {
		return conn;
	}

	public MySQLConnectionFactory _factory() {
		return factory;
	}

}
