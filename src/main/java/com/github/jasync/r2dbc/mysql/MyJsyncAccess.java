/*
 * Turns a jasync MySQL connection into an integer connection id and renders bound SQL parameters
 * as text for tracing. getDBC hashes a URL built from the factory's host, port and database,
 * registers the URL text and caches the hash per connection; other inputs or any failure get one
 * fixed fallback id. A reset hook clears both caches.
 */
package com.github.jasync.r2dbc.mysql;

import com.github.jasync.sql.db.Configuration;
import com.github.jasync.sql.db.mysql.pool.MySQLConnectionFactory;

import java.lang.reflect.Array;
import java.util.Map;

import valvadex.agent.conf.ConfTrace;
import valvadex.agent.data.DataTextAgent;
import valvadex.util.HashUtil;
import valvadex.util.IntIntLinkedMap;

public class MyJsyncAccess {
	/**
	 * Keyed by the identity hash of the underlying connection and capped at 1000 entries; a stored
	 * value of 0 is read as no entry.
	 */
	static IntIntLinkedMap map = new IntIntLinkedMap().setMax(1000);
	static int mysql_jasync = 0;

	static {
		// The reset callback zeroes the fallback id and empties the map, so ids are rebuilt and
		// registered again on next use.
		DataTextAgent.resets.put("com.github.jasync.r2dbc.mysql", new Runnable() {
			@Override
			public void run() {
				mysql_jasync = 0;
				map.clear();
			}
		});
	}

	public static int getDBC(Object c) {
		if (c instanceof JasyncClientConnection) {
			try {
				JasyncClientConnection rc = (JasyncClientConnection) c;
				MySQLConnectionFactory fac = rc._factory();

				int conId = System.identityHashCode(rc._conn());
				int dbc_hash = map.get(conId);
				if (dbc_hash != 0)
					return dbc_hash;

				Configuration config = fac.getConfiguration();

				String url = "r2dbcs:mysql://" + config.getHost() + ":" + config.getPort() + "/" + config.getDatabase();

				dbc_hash = HashUtil.hash(url);

				DataTextAgent.dbc(dbc_hash, url);
				map.put(conId, dbc_hash);
				return dbc_hash;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		// Reached for non-jasync inputs and after any exception above; the fallback hash is
		// computed and registered once, then reused.
		if (mysql_jasync != 0) {
			return mysql_jasync;
		}
		String url = "r2dbcs:mysql://jasync";
		int dbc_hash = HashUtil.hash(url);
		DataTextAgent.dbc(dbc_hash, url);
		mysql_jasync = dbc_hash;
		return mysql_jasync;
	}
	

	public static String toParamString(Map<Integer, Object> pmap) {
		if (pmap == null)
			return null;

		// Keys are read as 0..size-1, so {0:"ab",1:5} gives 'ab',5, and a missing index prints
		// null.
		int sz = pmap.size();

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sz; i++) {
			Object value = pmap.get(i);
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(to(value));
		}
		return sb.toString();
	}

	private static String to(Object param) {
		if (param == null) {
			return "null";
		}

		if (param instanceof String) {
			String text = (String) param;
			if (text.length() > ConfTrace.trace_sql_param_length) {
				text = text.substring(0, ConfTrace.trace_sql_param_length);
			}
			return "'" + text + "'";
		}
		if (param instanceof Number) {
			return param.toString();
		}
		String text;
		if (param.getClass().isArray()) {
			text = "array[" + Array.getLength(param) + "]";
		} else {
			text = param.getClass().getSimpleName();
		}
		return text;
	}

}
