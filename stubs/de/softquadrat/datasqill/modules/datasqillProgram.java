// Stand-in for the datasqill platform's module interface: only what DsModLoadFlatFile uses.
package de.softquadrat.datasqill.modules;

import java.util.List;

import de.softquadrat.datasqill.entity.variable.Variable;

/**
 * A module that the datasqill server starts with a transformation request.
 */
public interface datasqillProgram {
	/**
	 * Carries out the request.
	 *
	 * @param request The transformation request
	 * @return The answer to the request
	 */
	datasqillTransformationAnswer execute(datasqillTransformationRequest request);

	/**
	 * Hands over the variables of the request.
	 *
	 * @param request The transformation request
	 * @return The request's variables
	 */
	default List<Variable> getVariableManager(datasqillTransformationRequest request) {
		return request.getVariables();
	}
}
