// Stand-in for the datasqill platform's action: only what DsModLoadFlatFile uses.
package de.softquadrat.datasqill.entity.validate;

import java.util.List;
import java.util.Map;

/**
 * An action: its text, its attributes by name, its sources and targets.
 */
public class Action {
	private final String action;
	private final Map<String, String> attributes;
	private final List<ObjectDs> sources;
	private final List<ObjectDs> targets;
	private final long executingHostId;

	/**
	 * @param action The action text
	 * @param attributes Attributes by name
	 * @param sources Source objects
	 * @param targets Target objects
	 * @param executingHostId Id of the executing host
	 */
	public Action(String action, Map<String, String> attributes, List<ObjectDs> sources, List<ObjectDs> targets,
			long executingHostId) {
		this.action = action;
		this.attributes = attributes;
		this.sources = sources;
		this.targets = targets;
		this.executingHostId = executingHostId;
	}

	/** @return The action text */
	public String getAction() {
		return action;
	}

	/**
	 * @param name Attribute name
	 * @param defaultValue Given where the attribute is missing or empty
	 * @return The attribute's text
	 */
	public String getAttributesString(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	/**
	 * @param name Attribute name
	 * @param defaultValue Given where the attribute is missing or empty
	 * @return The attribute's first character
	 */
	public char getAttributesChar(String name, char defaultValue) {
		return getAttributesString(name, String.valueOf(defaultValue)).charAt(0);
	}

	/**
	 * @param name Attribute name
	 * @param defaultValue Given where the attribute is missing or empty
	 * @return The attribute's number
	 */
	public Long getAttributesNumber(String name, Long defaultValue) {
		String value = getAttributesString(name, null);
		return value == null ? defaultValue : Long.valueOf(value.trim());
	}

	/** @return Source objects */
	public List<ObjectDs> getSources() {
		return sources;
	}

	/** @return Target objects */
	public List<ObjectDs> getTargets() {
		return targets;
	}

	/**
	 * @param typeId Object type id, 1 for a database table
	 * @return The one target of that type, or null where there is none or more than one
	 */
	public ObjectDs getSingleTargetObject(long typeId) {
		List<ObjectDs> found = targets.stream().filter(t -> t.getSqtsObjectTypeId() == typeId).toList();
		return found.size() == 1 ? found.get(0) : null;
	}

	/** @return Id of the executing host */
	public long getExecutingHostId() {
		return executingHostId;
	}
}
