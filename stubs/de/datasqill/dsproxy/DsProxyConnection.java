// Stand-in for the datasqill platform's database proxy connection: only what DsModLoadFlatFile uses.
package de.datasqill.dsproxy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;

/**
 * A JDBC connection to a database known by its id; URL, user and password come from the system
 * properties dsproxy.&lt;id&gt;.url, dsproxy.&lt;id&gt;.user and dsproxy.&lt;id&gt;.password.
 */
public class DsProxyConnection implements AutoCloseable {
	private final Long databaseID;
	private final Connection connection;

	private DsProxyConnection(Long databaseID, Connection connection) {
		this.databaseID = databaseID;
		this.connection = connection;
	}

	/**
	 * Opens a connection with auto-commit off.
	 *
	 * @param databaseID Id of the database
	 * @return The connection
	 * @throws SQLException No URL is set for the id, or the database refuses
	 */
	public static DsProxyConnection createConnection(Long databaseID) throws SQLException {
		String prefix = "dsproxy." + databaseID + ".";
		String url = System.getProperty(prefix + "url");
		if (url == null) {
			throw new SQLException("No database with id " + databaseID + ": system property " + prefix + "url is not set");
		}
		Connection connection = DriverManager.getConnection(url, System.getProperty(prefix + "user", ""),
				System.getProperty(prefix + "password", ""));
		connection.setAutoCommit(false);
		return new DsProxyConnection(databaseID, connection);
	}

	/** @return Id of the database */
	public Long getDatabaseID() {
		return databaseID;
	}

	/**
	 * @param sql The statement
	 * @return The prepared statement
	 * @throws SQLException The database refuses the statement
	 */
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	/** @throws SQLException The commit failed */
	public void commit() throws SQLException {
		connection.commit();
	}

	/** @throws SQLException The rollback failed */
	public void rollback() throws SQLException {
		connection.rollback();
	}

	@Override
	public void close() throws SQLException {
		connection.close();
	}

	/**
	 * The stand-in maps no schema.
	 *
	 * @param schema Schema name
	 * @return The same schema name
	 */
	public String replaceSchema(String schema) {
		return schema;
	}

	/**
	 * @param identifier An unquoted identifier
	 * @return The identifier in the case in which the database stores unquoted names
	 * @throws SQLException Metadata could not be read
	 */
	public String identifierToMetadata(String identifier) throws SQLException {
		if (connection.getMetaData().storesUpperCaseIdentifiers()) {
			return identifier.toUpperCase(Locale.ROOT);
		}
		if (connection.getMetaData().storesLowerCaseIdentifiers()) {
			return identifier.toLowerCase(Locale.ROOT);
		}
		return identifier;
	}

	/**
	 * @param identifier An unquoted identifier
	 * @return The identifier as stored, in the database's identifier quote
	 * @throws SQLException Metadata could not be read
	 */
	public String identifierToQuoted(String identifier) throws SQLException {
		String quote = connection.getMetaData().getIdentifierQuoteString().trim();
		return quote + identifierToMetadata(identifier) + quote;
	}

	/**
	 * @param identifier An identifier
	 * @return The identifier in lower case
	 */
	public String identifierToLower(String identifier) {
		return identifier.toLowerCase(Locale.ROOT);
	}
}
