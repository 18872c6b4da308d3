// Stand-in for the vallelor async MySQL client's connection.
package com.github.vallelor.sql.db;

public interface Connection {
}
