// Stand-in for the belnofen R2DBC driver's message of one row.
package io.belnofen.r2dbc.mysql.message.server;

public class RowMessage implements ServerMessage {
}
