// Stand-in for the datasqill platform's FreeMarker variable manager: only what DsModLoadFlatFile uses.
package de.softquadrat.datasqill.variables;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.softquadrat.datasqill.entity.variable.Variable;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

/**
 * Holds variables by name and renders templates over them with FreeMarker.
 */
public class FmVariableManager {
	private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_34);
	static {
		CONFIGURATION.setNumberFormat("computer");
	}

	private final Map<String, Variable> variables = new LinkedHashMap<>();

	/**
	 * @param variables Variables to copy
	 */
	public FmVariableManager(List<Variable> variables) {
		variables.forEach(this::addVariable);
	}

	/**
	 * Adds a variable, replacing one of the same name.
	 *
	 * @param variable The variable
	 */
	public void addVariable(Variable variable) {
		variables.put(variable.getVariableName(), variable);
	}

	/**
	 * @param name Variable name
	 * @return The variable, or null where there is none
	 */
	public Variable findVariable(String name) {
		return variables.get(name);
	}

	/**
	 * Renders a text with FreeMarker over the variables.
	 *
	 * @param text The template text
	 * @return The rendered text
	 * @throws IOException Template could not be read
	 * @throws TemplateException Template could not be rendered
	 */
	public String processTemplate(String text) throws IOException, TemplateException {
		Map<String, Object> model = new LinkedHashMap<>();
		variables.forEach((name, variable) -> model.put(name, variable.getVariableValue()));
		StringWriter out = new StringWriter();
		new Template("template", text, CONFIGURATION).process(model, out);
		return out.toString();
	}
}
