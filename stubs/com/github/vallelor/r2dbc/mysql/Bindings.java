// Stand-in for the vallelor R2DBC driver's bound values of a statement.
package com.github.vallelor.r2dbc.mysql;

import java.util.HashMap;
import java.util.Map;

public class Bindings {

	private final Map<Integer, Object> current = new HashMap<>();

	public Map<Integer, Object> current() {
		return current;
	}
}
