// Stand-in for the datasqill platform's statistic value: only what DsModLoadFlatFile and the start use.
package de.softquadrat.datasqill.modules;

/**
 * A named statistic value that a module reports.
 */
public class datasqillStatistic {
	private final long hostId;
	private final String name;
	private final Long value;

	/**
	 * @param hostId Id of the executing host
	 * @param name Name of the statistic
	 * @param value Its value
	 */
	public datasqillStatistic(long hostId, String name, Long value) {
		this.hostId = hostId;
		this.name = name;
		this.value = value;
	}

	/** @return Name of the statistic */
	public String getName() {
		return name;
	}

	/** @return Its value */
	public Long getValue() {
		return value;
	}
}
