// Stand-in for the vallelor async MySQL client's connection factory.
package com.github.vallelor.sql.db.mysql.pool;

import com.github.vallelor.sql.db.Configuration;

public class MySQLConnectionFactory {

	private final Configuration configuration;

	public MySQLConnectionFactory(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration getConfiguration() {
		return configuration;
	}
}
