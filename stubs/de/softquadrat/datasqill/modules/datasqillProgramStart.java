// Stand-in for the datasqill server's start of a module: reads one request from a properties file,
// executes it and prints the answer.
package de.softquadrat.datasqill.modules;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import de.softquadrat.datasqill.entity.validate.Action;
import de.softquadrat.datasqill.entity.validate.ObjectDs;
import de.softquadrat.datasqill.entity.variable.Variable;

/**
 * Starts a module the way the datasqill server does.
 */
public class datasqillProgramStart {
	/**
	 * Reads the request from the properties file named by args[0], executes it and prints the answer.
	 *
	 * @param args Command line arguments
	 * @param program The module
	 */
	public static void init(String[] args, datasqillProgram program) {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
			properties.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		datasqillTransformationAnswer answer = program.execute(request(properties));
		System.out.println("error code: " + answer.getErrorCode());
		System.out.println("error message: " + answer.getErrorMessage());
		System.out.println("rows processed: " + answer.getRowsProcessed());
		if (answer.getStatistics() != null) {
			for (datasqillStatistic statistic : answer.getStatistics()) {
				System.out.println(statistic.getName() + ": " + statistic.getValue());
			}
		}
	}

	/**
	 * Builds a request from properties: id, command, host, action, attribute.&lt;name&gt;, variable.&lt;name&gt;,
	 * and target.N / source.N as "type id,server id,owner,name".
	 *
	 * @param properties The request's properties
	 * @return The request
	 */
	public static datasqillTransformationRequest request(Properties properties) {
		Map<String, String> attributes = new HashMap<>();
		List<Variable> variables = new ArrayList<>();
		List<ObjectDs> sources = new ArrayList<>();
		List<ObjectDs> targets = new ArrayList<>();
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key);
			if (key.startsWith("attribute.")) {
				attributes.put(key.substring("attribute.".length()), value);
			} else if (key.startsWith("variable.")) {
				variables.add(new Variable(key.substring("variable.".length()), "String", value));
			} else if (key.startsWith("source.") || key.startsWith("target.")) {
				String[] parts = value.split(",", 4);
				ObjectDs object = new ObjectDs(Long.parseLong(parts[0].trim()), Long.valueOf(parts[1].trim()), parts[2], parts[3]);
				(key.startsWith("source.") ? sources : targets).add(object);
			}
		}
		Action action = properties.containsKey("action") ? new Action(properties.getProperty("action"), attributes,
				sources, targets, Long.parseLong(properties.getProperty("host", "0"))) : null;
		return new datasqillTransformationRequest(Long.parseLong(properties.getProperty("id", "0")),
				properties.getProperty("command"), action, variables);
	}
}
