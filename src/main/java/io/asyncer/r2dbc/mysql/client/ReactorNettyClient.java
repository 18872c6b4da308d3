/*
 * Abstract Client that keeps the reactor-netty Connection and ConnectionContext passed to its
 * constructor and returns them unchanged through _conn() and _connContext().
 */
package io.asyncer.r2dbc.mysql.client;

import io.asyncer.r2dbc.mysql.ConnectionContext;

import reactor.netty.Connection;

import valvadex.agent.api.weaving.Weaving;

@Weaving
public abstract class ReactorNettyClient implements Client {

	private final Connection connection;
	private final ConnectionContext context;

	public ReactorNettyClient(Connection connection, ConnectionContext context) {
		this.connection = connection;
		this.context = context;
	}

	public Connection _conn() {
		return connection;
	}

	public ConnectionContext _connContext() {
		return context;
	}

}
