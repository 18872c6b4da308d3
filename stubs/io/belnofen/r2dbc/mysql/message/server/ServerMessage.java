// Stand-in for the belnofen R2DBC driver's message from the MySQL server.
package io.belnofen.r2dbc.mysql.message.server;

public interface ServerMessage {
}
