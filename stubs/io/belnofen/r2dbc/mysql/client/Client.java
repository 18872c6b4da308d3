// Stand-in for the belnofen R2DBC driver's client of the MySQL server.
package io.belnofen.r2dbc.mysql.client;

public interface Client {
}
