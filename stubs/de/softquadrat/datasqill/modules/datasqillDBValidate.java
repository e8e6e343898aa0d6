// Stand-in for the datasqill platform's statement validation: only what DsModLoadFlatFile uses.
package de.softquadrat.datasqill.modules;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import de.datasqill.dsproxy.DsProxyConnection;

/**
 * Validates SQL statements against a database.
 */
public class datasqillDBValidate {
	/**
	 * Checks a statement by preparing it; an error is set on the answer.
	 *
	 * @param dbCon Database connection
	 * @param answer Answer that takes the error
	 * @param statement The statement to check
	 */
	public static void validateSQLStatement(DsProxyConnection dbCon, datasqillTransformationAnswer answer, String statement) {
		try (PreparedStatement stmt = dbCon.prepareStatement(statement)) {
			// preparing is the check
		} catch (SQLException e) {
			answer.setErrorCode(-1);
			answer.setErrorMessage(e.getMessage());
		}
	}
}
