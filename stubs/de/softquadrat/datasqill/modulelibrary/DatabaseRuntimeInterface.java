// Stand-in for the datasqill platform's database runtime library: only what DsModLoadFlatFile uses.
package de.softquadrat.datasqill.modulelibrary;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import de.datasqill.dsproxy.DsProxyConnection;
import de.softquadrat.datasqill.entity.validate.ObjectDs;
import de.softquadrat.datasqill.modules.datasqillTransformationAnswer;

/**
 * Database tasks that modules share.
 */
public class DatabaseRuntimeInterface {
	/**
	 * Deletes every row of a table inside the open transaction.
	 *
	 * @param dbCon Database connection
	 * @param condition The module passes null
	 * @param schema Schema as stored in the metadata
	 * @param table Table as stored in the metadata
	 * @throws SQLException The delete failed
	 */
	public static void dbDelete(DsProxyConnection dbCon, String condition, String schema, String table) throws SQLException {
		execute(dbCon, "DELETE FROM " + dbCon.identifierToQuoted(schema) + "." + dbCon.identifierToQuoted(table));
	}

	/**
	 * Runs the database's ANALYZE for a table.
	 *
	 * @param dbCon Database connection
	 * @param schema Schema as stored in the metadata
	 * @param table Table as stored in the metadata
	 * @throws SQLException The analyse failed
	 */
	public static void dbAnalyse(DsProxyConnection dbCon, String schema, String table) throws SQLException {
		execute(dbCon, "ANALYZE TABLE " + dbCon.identifierToQuoted(schema) + "." + dbCon.identifierToQuoted(table));
	}

	/**
	 * The rights live in datasqill's repository, which the stand-in does not have: does nothing.
	 *
	 * @param targets Target objects
	 * @param dbCon Database connection
	 * @param define Whether the action is being defined
	 */
	public static void applyObjectRights(List<ObjectDs> targets, DsProxyConnection dbCon, boolean define) {
	}

	/**
	 * The statistics live in datasqill's repository, which the stand-in does not have: does nothing.
	 *
	 * @param dbCon Database connection
	 * @param answer Answer to add the statistics to
	 */
	public static void addDatabaseStatistics(DsProxyConnection dbCon, datasqillTransformationAnswer answer) {
	}

	private static void execute(DsProxyConnection dbCon, String sql) throws SQLException {
		try (PreparedStatement stmt = dbCon.prepareStatement(sql)) {
			stmt.execute();
		}
	}
}
