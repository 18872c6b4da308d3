package com.github.vallelor.r2dbc.mysql;

import com.github.vallelor.sql.db.Connection;
import com.github.vallelor.sql.db.mysql.pool.MySQLConnectionFactory;

import java.util.function.Supplier;

import valvadex.agent.api.weaving.Weaving;

/**
 * The driver's client connection, handed to statements as their Supplier of Connection, so
 * MyJsyncAccess.getDBC can reach the factory's configuration through it.
 */
@Weaving
public class VallelorClientConnection implements Supplier<Connection> {

	private final Connection conn;
	private final MySQLConnectionFactory factory;

	public VallelorClientConnection(Connection conn, MySQLConnectionFactory factory) {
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
