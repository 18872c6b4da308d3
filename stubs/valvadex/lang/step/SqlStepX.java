// Stand-in for the agent's SQL step.
package valvadex.lang.step;

public class SqlStepX {

	public int dbc;
	public int hash;
}
