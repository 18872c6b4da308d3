/*
 * Checks that WeaveClientAccess.getDBC derives a dbc url from a ReactorNettyClient's remote socket
 * address, caches the id until its package reset runs, falls back to a fixed url for other
 * clients, and brackets IPv6 hosts.
 */
package io.asyncer.r2dbc.mysql.client;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import io.asyncer.r2dbc.mysql.HostExample;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import reactor.netty.Connection;
import reactor.netty.DisposableServer;
import reactor.netty.tcp.TcpClient;
import reactor.netty.tcp.TcpServer;

import valvadex.agent.data.DataTextAgent;

class WeaveClientAccessTest {

	@Test
	void getDBCFromRemoteAddressCachedUntilReset() {
		DisposableServer server = TcpServer.create().host("127.0.0.1").port(0).bindNow();
		Connection conn = TcpClient.create().host("127.0.0.1").port(server.port()).connectNow();
		ReactorNettyClient client = HostExample.client(conn);
		int dbc = WeaveClientAccess.getDBC(client);
		// The registry stays empty after the second call, showing the id came from the cache.
		DataTextAgent.dbcs.clear();
		assertEquals(dbc, WeaveClientAccess.getDBC(client));
		assertTrue(DataTextAgent.dbcs.isEmpty());
		// After the reset the url is registered again under the same id.
		DataTextAgent.resets.get("io.asyncer.r2dbc.mysql.client").run();
		assertEquals(dbc, WeaveClientAccess.getDBC(client));
		assertEquals("r2dbcs:mysql://127.0.0.1:" + server.port(), DataTextAgent.dbcs.get(dbc));
		assertEquals("r2dbcs:mysql://io.asyncer", DataTextAgent.dbcs.get(WeaveClientAccess.getDBC(mock(Client.class))));
		conn.disposeNow();
		server.disposeNow();
	}

	@Test
	void getDBCOfIpv6PrintsAddress() {
		// Deep stubs let channel().remoteAddress() be set without opening a socket.
		Connection conn = mock(Connection.class, RETURNS_DEEP_STUBS);
		when(conn.channel().remoteAddress()).thenReturn(new InetSocketAddress("::1", 3306));
		int dbc = WeaveClientAccess.getDBC(HostExample.client(conn));
		// The IPv6 loopback appears bracketed and fully expanded, followed by port 3306.
		assertEquals("r2dbcs:mysql:///[0:0:0:0:0:0:0:1]:3306", DataTextAgent.dbcs.get(dbc));
	}
}
