// Stand-in for the vallelor async MySQL client's connection settings.
package com.github.vallelor.sql.db;

public class Configuration {

	private final String host;
	private final int port;
	private final String database;

	public Configuration(String host, int port, String database) {
		this.host = host;
		this.port = port;
		this.database = database;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getDatabase() {
		return database;
	}
}
