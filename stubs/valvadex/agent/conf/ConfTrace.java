// Stand-in for the agent's trace settings.
package valvadex.agent.conf;

public class ConfTrace {

	public static int trace_sql_param_length = 20;
	public static String trace_kafka_name_producer = "kafka-producer";
}
