// Stand-in for the belnofen R2DBC driver's connection context.
package io.belnofen.r2dbc.mysql;

public class ConnectionContext {

	private final int connectionId;

	public ConnectionContext(int connectionId) {
		this.connectionId = connectionId;
	}
}
