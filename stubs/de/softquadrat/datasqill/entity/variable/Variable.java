// Stand-in for the datasqill platform's variable: only what DsModLoadFlatFile and FmVariableManager use.
package de.softquadrat.datasqill.entity.variable;

/**
 * A named, typed variable.
 */
public class Variable {
	private final String variableName;
	private final String variableType;
	private final Object variableValue;

	/**
	 * @param variableName Name
	 * @param variableType Type name
	 * @param variableValue Value
	 */
	public Variable(String variableName, String variableType, Object variableValue) {
		this.variableName = variableName;
		this.variableType = variableType;
		this.variableValue = variableValue;
	}

	/** @return Name */
	public String getVariableName() {
		return variableName;
	}

	/** @return Value */
	public Object getVariableValue() {
		return variableValue;
	}
}
