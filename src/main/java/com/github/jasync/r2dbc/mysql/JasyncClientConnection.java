/*
 * Pairs a jasync Connection with a MySQLConnectionFactory; get() serves the connection to code
 * that takes this as a Supplier of Connection, while _conn() and _factory() expose both fields
 * directly.
 */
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

	private final Connection jasyncConnection;
	private final MySQLConnectionFactory mySQLConnectionFactory;

	public JasyncClientConnection(Connection jasyncConnection, MySQLConnectionFactory mySQLConnectionFactory) {
		this.jasyncConnection = jasyncConnection;
		this.mySQLConnectionFactory = mySQLConnectionFactory;
	}

	@Override
	public Connection get() {
		return jasyncConnection;
	}

	/**
	 * Returns the same object as get(); the constructor checks neither argument for null.
	 */
	public Connection _conn() {
		return jasyncConnection;
	}

	public MySQLConnectionFactory _factory() {
		return mySQLConnectionFactory;
	}

}
