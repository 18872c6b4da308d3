/*
 * Resolves a dbc hash for a MySQL client. For a ReactorNettyClient it builds a URL from the remote
 * socket address, registers it through DataTextAgent.dbc and caches it per connection context.
 * Other clients, or any failure in that path, get one fixed URL hash that is registered on first
 * use. The reset hook clears both caches.
 */
package io.asyncer.r2dbc.mysql.client;

import io.asyncer.r2dbc.mysql.ConnectionContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import reactor.netty.Connection;

import valvadex.agent.data.DataTextAgent;
import valvadex.util.HashUtil;
import valvadex.util.IntIntLinkedMap;

public class WeaveClientAccess {
	/**
	 * Maps a connection context's identity hash to its dbc hash, holding at most 1000 entries. A
	 * value of 0 means not cached.
	 */
	static IntIntLinkedMap map = new IntIntLinkedMap().setMax(1000);
	static int mysql_r2dbc = 0;

	static {
		// The reset clears both caches, so ids are registered again through DataTextAgent.dbc on
		// next use.
		DataTextAgent.resets.put("io.asyncer.r2dbc.mysql.client", new Runnable() {
			@Override
			public void run() {
				mysql_r2dbc = 0;
				map.clear();
			}
		});
	}

	public static int getDBC(Client client) {
		if (client instanceof ReactorNettyClient) {
			try {
				ReactorNettyClient rnc = (ReactorNettyClient) client;
				ConnectionContext connectionContext = rnc._connContext();
				// The context's identity hash is the cache key, so contexts with equal hashes
				// share one entry.
				int conId = System.identityHashCode(connectionContext);
				int dbc_hash = map.get(conId);
				if (dbc_hash != 0)
					return dbc_hash;

				Connection conn = rnc._conn();
				InetSocketAddress address = (InetSocketAddress) conn.channel().remoteAddress();
				InetAddress inetAddress = address.getAddress();

				String url;
				if (inetAddress instanceof Inet4Address) {
					url = "r2dbcs:mysql://" + inetAddress.getHostAddress() + ":" + address.getPort();
				} else {
					url = "r2dbcs:mysql://" + address;
				}

				dbc_hash = HashUtil.hash(url);

				DataTextAgent.dbc(dbc_hash, url);
				map.put(conId, dbc_hash);
				return dbc_hash;
			} catch (Throwable e) {
			}
		}

		if (mysql_r2dbc != 0) {
			return mysql_r2dbc;
		}
		String url = "r2dbcs:mysql://io.asyncer";
		int dbc_hash = HashUtil.hash(url);
		DataTextAgent.dbc(dbc_hash, url);
		mysql_r2dbc = dbc_hash;
		return mysql_r2dbc;
	}

}
