// Stand-in for the datasqill platform's transformation request: only what DsModLoadFlatFile uses.
package de.softquadrat.datasqill.modules;

import java.util.List;

import de.softquadrat.datasqill.entity.validate.Action;
import de.softquadrat.datasqill.entity.variable.Variable;

/**
 * A request the datasqill server hands to a module.
 */
public class datasqillTransformationRequest {
	private final long requestId;
	private final String command;
	private final Action action;
	private final List<Variable> variables;

	/**
	 * @param requestId Id of the request
	 * @param command "Run" loads; any other command only validates
	 * @param action The action to carry out
	 * @param variables The request's variables
	 */
	public datasqillTransformationRequest(long requestId, String command, Action action, List<Variable> variables) {
		this.requestId = requestId;
		this.command = command;
		this.action = action;
		this.variables = variables;
	}

	/** @return Id of the request */
	public long getRequestId() {
		return requestId;
	}

	/** @return The command */
	public String getCommand() {
		return command;
	}

	/** @return The action, or null */
	public Action getAction() {
		return action;
	}

	/** @return The request's variables */
	public List<Variable> getVariables() {
		return variables;
	}
}
