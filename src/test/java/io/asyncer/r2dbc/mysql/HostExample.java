/*
 * Runs several woven paths once on one traced thread: a jasync statement, an r2dbc result fetch,
 * two Kafka sends (one from another thread) and a dbc lookup over a live socket. It then ends the
 * trace and prints the second record's headers and the registered dbc urls. client() and field()
 * are shared with the tests.
 */
package io.asyncer.r2dbc.mysql;

import com.github.jasync.r2dbc.mysql.Bindings;
import com.github.jasync.r2dbc.mysql.JasyncClientConnection;
import com.github.jasync.r2dbc.mysql.JasyncStatement;
import com.github.jasync.sql.db.Configuration;
import com.github.jasync.sql.db.mysql.pool.MySQLConnectionFactory;

import io.asyncer.r2dbc.mysql.client.ReactorNettyClient;
import io.asyncer.r2dbc.mysql.client.WeaveClientAccess;
import io.asyncer.r2dbc.mysql.message.server.RowMessage;
import io.asyncer.r2dbc.mysql.message.server.ServerMessage;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Header;
import org.mockito.Mockito;

import reactor.core.publisher.Flux;
import reactor.netty.Connection;
import reactor.netty.DisposableServer;
import reactor.netty.tcp.TcpClient;
import reactor.netty.tcp.TcpServer;

import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.trace.TraceContext;

/**
 * Does the agent's part: original bodies, and the fields that the drivers' constructors set.
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		// Started before any woven call, since each path checks for a trace bound to the thread.
		TraceContext ctx = TxTrace.startTx("HostExample");

		String sql = "SELECT * FROM item WHERE id = ? AND name = ?";
		JasyncClientConnection client = new JasyncClientConnection(Mockito.mock(com.github.jasync.sql.db.Connection.class),
				new MySQLConnectionFactory(new Configuration("user", "localhost", 3306, null, "shop")));
		// Must be built after startTx, because the statement captures the thread's trace when
		// constructed.
		JasyncStatement statement = new JasyncStatement(client, sql);
		Bindings bindings = new Bindings();
		bindings.current().put(0, 42);
		bindings.current().put(1, "apple");
		// The statement's constructor body is empty, so the fields execute() reads are filled by
		// reflection.
		field(JasyncStatement.class, "clientSupplier").set(statement, client);
		field(JasyncStatement.class, "sql").set(statement, sql);
		field(JasyncStatement.class, "bindings").set(statement, bindings);
		// execute() looks up its original body under its own method name; an empty Flux completes
		// at once.
		OriginMethod.origins.put("execute", Flux::empty);
		Flux.from(statement.execute()).blockLast();

		// Two row messages around one other server message; MySqlResultTest expects such a stream
		// to count two rows.
		MySqlResult result = MySqlResult.toResult(false, null, null, null, Flux.just(Mockito.mock(RowMessage.class),
				new ServerMessage() {
				}, Mockito.mock(RowMessage.class)));
		Flux<?> segments = (Flux<?>) field(MySqlResult.class, "segments").get(result);
		// map() is given the result's own segments flux as its original body, so the fetch can be
		// recorded against the SQL step execute() left on the trace.
		OriginMethod.origins.put("map", () -> segments);
		result.map((row, metadata) -> row).blockLast();

		// CALLS_REAL_METHODS runs the woven send() on a mock, with no real producer or broker.
		KafkaProducer<String, String> producer = Mockito.mock(KafkaProducer.class, Mockito.CALLS_REAL_METHODS);
		OriginMethod.origins.put("send", () -> CompletableFuture
				.completedFuture(new RecordMetadata(new TopicPartition("orders", 0), 0, 0, 0, 0, 0)));
		// Sent on the traced thread, where KafkaProducerTest expects a call step tied to the
		// header step id.
		producer.send(new ProducerRecord<>("orders", "id", "42"), null);
		// Built on the traced thread so it copies this trace's ids before being sent from a thread
		// with no trace.
		ProducerRecord<String, String> record = new ProducerRecord<>("orders", "id", "43");
		// supplyAsync runs send on a common-pool thread; KafkaProducerTest expects that path to
		// return a MyFuture carrying a new linked trace.
		Future<RecordMetadata> future = CompletableFuture.supplyAsync(() -> producer.send(record, null)).get();
		System.out.println("other-thread send: " + future.getClass().getSimpleName() + " " + future.get());

		// Port 0 lets the system pick a free port; the client connection gives getDBC a real
		// remote address to read.
		DisposableServer server = TcpServer.create().host("127.0.0.1").port(0).bindNow();
		Connection conn = TcpClient.create().host("127.0.0.1").port(server.port()).connectNow();
		// The id is discarded; the url it registers shows in the dbc listing printed at the end.
		WeaveClientAccess.getDBC(client(conn));
		conn.disposeNow();
		server.disposeNow();

		TxTrace.endTx(ctx, null);
		for (Header header : record.headers())
			System.out.println("header " + header.key() + "=" + new String(header.value()));
		DataTextAgent.dbcs.forEach((hash, url) -> System.out.println("dbc " + hash + " " + url));
	}

	/**
	 * Built through the real constructor so the connection and context fields are set, with real
	 * methods so _conn() returns them.
	 */
	public static ReactorNettyClient client(Connection conn) {
		return Mockito.mock(ReactorNettyClient.class, Mockito.withSettings()
				.useConstructor(conn, Mockito.mock(ConnectionContext.class)).defaultAnswer(Mockito.CALLS_REAL_METHODS));
	}

	/**
	 * setAccessible lets callers read and write private fields of the woven classes.
	 */
	public static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
