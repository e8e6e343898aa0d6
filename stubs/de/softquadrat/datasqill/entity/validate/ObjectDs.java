// Stand-in for the datasqill platform's object description: only what DsModLoadFlatFile uses.
package de.softquadrat.datasqill.entity.validate;

/**
 * A source or target object of an action: a database table (type 1) or a flat file (type 7).
 */
public class ObjectDs {
	private final long sqtsObjectTypeId;
	private final Long serverId;
	private final String objectOwner;
	private final String objectName;

	/**
	 * @param sqtsObjectTypeId Object type id
	 * @param serverId Server id, for a table the id of its database
	 * @param objectOwner A table's schema, a flat file's directory
	 * @param objectName A table's name, a flat file's name pattern
	 */
	public ObjectDs(long sqtsObjectTypeId, Long serverId, String objectOwner, String objectName) {
		this.sqtsObjectTypeId = sqtsObjectTypeId;
		this.serverId = serverId;
		this.objectOwner = objectOwner;
		this.objectName = objectName;
	}

	/** @return Object type id */
	public long getSqtsObjectTypeId() {
		return sqtsObjectTypeId;
	}

	/** @return Server id */
	public Long getServerId() {
		return serverId;
	}

	/** @return Schema or directory */
	public String getObjectOwner() {
		return objectOwner;
	}

	/** @return Table name or file name pattern */
	public String getObjectName() {
		return objectName;
	}
}
