/*
 * Drives DsModLoadFlatFile against CSV files written into a JUnit temporary folder and checks the
 * rows it leaves in the in-memory H2 table PERSON. Each test starts from a freshly created PERSON
 * table and an empty in subfolder. Requests are example/load.properties with FileDirectory pointed
 * at the temporary folder and single keys overridden. Most tests call execute and assert the
 * answer's error code; one runs main and reads the printed answer.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.softquadrat.datasqill.modules.datasqillProgramStart;
import de.softquadrat.datasqill.modules.datasqillTransformationAnswer;

/**
 * Tests of the module, loading CSV files from a temporary folder into an in-memory H2 table.
 */
class DsModLoadFlatFileTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the setup, the
	 * module's own connection and rows() all see the same data.
	 */
	private static final String URL = "jdbc:h2:mem:flat;DB_CLOSE_DELAY=-1";

	@TempDir
	Path dir;

	@BeforeEach
	void createTable() throws Exception {
		// The module's connection is opened from the system property dsproxy.<id>.url, and id 1
		// must name the same H2 database the assertions query.
		System.setProperty("dsproxy.1.url", URL);
		// Dropping first keeps tests independent, since the database outlives each test.
		sql("DROP TABLE IF EXISTS PERSON; CREATE TABLE PERSON (ID INT, NAME VARCHAR(100), FILENAME VARCHAR(200))");
		// Sources name the directory in relative to FileDirectory, and a source pointing at a
		// missing directory is refused, so it has to exist.
		Files.createDirectories(dir.resolve("in"));
	}

	private void sql(String statement) throws Exception {
		try (Connection con = DriverManager.getConnection(URL); Statement stmt = con.createStatement()) {
			stmt.execute(statement);
		}
	}

	private List<String> rows() throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection con = DriverManager.getConnection(URL); Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT ID, NAME, FILENAME FROM PERSON ORDER BY ID")) {
			while (rs.next()) {
				// Each row becomes "ID NAME FILENAME", e.g. "1 Ada a.csv", so the file a row came
				// from is checked too.
				rows.add(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3));
			}
		}
		return rows;
	}

	private void write(String name, String content) throws Exception {
		Files.writeString(dir.resolve("in").resolve(name), content);
	}

	/** The example's request, reading from the temporary folder, with the given keys set (or removed where null). */
	private Properties request(String... settings) throws Exception {
		Properties properties = new Properties();
		// A relative path, so the tests must run with the project root as working directory.
		try (Reader reader = Files.newBufferedReader(Paths.get("example/load.properties"))) {
			properties.load(reader);
		}
		properties.setProperty("variable.FileDirectory", dir.toString());
		// settings holds key/value pairs, so its length must be even or settings[i + 1] runs past
		// the end.
		for (int i = 0; i < settings.length; i += 2) {
			// A null value drops the key, letting a test remove a required entry such as action.
			if (settings[i + 1] == null) {
				properties.remove(settings[i]);
			} else {
				properties.setProperty(settings[i], settings[i + 1]);
			}
		}
		return properties;
	}

	private datasqillTransformationAnswer execute(String... settings) throws Exception {
		// Goes through datasqillProgramStart.request so keys are parsed exactly as main parses
		// them.
		return new DsModLoadFlatFile().execute(datasqillProgramStart.request(request(settings)));
	}

	@Test
	void loadsMatchingFilesInBatchesThroughMain() throws Exception {
		write("a.csv", "id;name\n1;Ada\n2;Grace\n3;Linus\n4;Edsger\n");
		write("b.csv", "id;name\n5;Alan\n");
		write("it's.csv", "id;name\n6;Barbara\n");
		// Same content as a CSV but not expected in the result: only names matching the source
		// pattern are loaded.
		write("c.txt", "id;name\n6;Other\n");
		Path requestFile = dir.resolve("load.properties");
		try (Writer writer = Files.newBufferedWriter(requestFile)) {
			// Write Size 2 splits a.csv's four rows into two batches of two; all six rows must
			// still arrive.
			request("attribute.Write Size", "2").store(writer, null);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Restored in finally so a failing run does not leave System.out redirected for later
		// tests.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			DsModLoadFlatFile.main(new String[] { requestFile.toString() });
		} finally {
			System.setOut(out);
		}
		assertEquals(List.of("1 Ada a.csv", "2 Grace a.csv", "3 Linus a.csv", "4 Edsger a.csv", "5 Alan b.csv", "6 Barbara it's.csv"), rows());
		String answer = printed.toString(StandardCharsets.UTF_8);
		assertTrue(answer.contains("error code: 0") && answer.contains("rows processed: 6"), answer);
	}

	@Test
	void selectsFilesByRegularExpression() throws Exception {
		write("a.csv", "id;name\n1;Ada\n");
		write("ab.csv", "id;name\n2;Grace\n");
		// ab.csv does not match a+\.csv, so only Ada is expected.
		assertEquals(0, execute("attribute.RegExp for Filename", "Y", "source.1", "7,0,in,a+\\.csv").getErrorCode());
		assertEquals(List.of("1 Ada a.csv"), rows());
		// [a is an unclosed character class and cannot compile; the test expects -106.
		assertEquals(-106, execute("attribute.RegExp for Filename", "Y", "source.1", "7,0,in,[a").getErrorCode());
	}

	@Test
	void readsTabDelimitedFileInItsCharset() throws Exception {
		// The bytes are ISO-8859-1, so ü survives only if the module reads with that charset.
		Files.write(dir.resolve("in/a.csv"), "id\tname\n1\tJürgen\n".getBytes(Charset.forName("ISO-8859-1")));
		// The delimiter is given as backslash followed by t, and the row is only split right if
		// that means a tab.
		assertEquals(0, execute("attribute.Delimiter", "\\t", "attribute.Charset", "ISO-8859-1").getErrorCode());
		assertEquals(List.of("1 Jürgen a.csv"), rows());
	}

	@Test
	void emptiesTargetBeforeLoading() throws Exception {
		// Row 9 from old.csv must be gone afterwards, which shows the table is emptied first.
		sql("INSERT INTO PERSON VALUES (9, 'Old', 'old.csv')");
		write("a.csv", "id;name\n1;Ada\n");
		assertEquals(0, execute("attribute.Truncate Before", "Y").getErrorCode());
		assertEquals(List.of("1 Ada a.csv"), rows());
	}

	@Test
	void archivesGoodFileAndRollsBackFileWithBadRows() throws Exception {
		write("good.csv", "id;name\n1;Ada\n");
		write("bad.csv", "id;name\n2;Grace\n3\n");
		// bad.csv's row "3" has no name; even with Write Size 1, Grace from the same file is
		// expected to be absent afterwards.
		datasqillTransformationAnswer answer = execute("attribute.Archive File", "Y", "attribute.Write Size", "1");
		assertEquals(-110, answer.getErrorCode());
		assertEquals(List.of("1 Ada good.csv"), rows());
		assertTrue(Files.exists(dir.resolve("archive/in/good.csv")));
		assertFalse(Files.exists(dir.resolve("in/good.csv")));
		assertTrue(Files.exists(dir.resolve("in/bad.csv")));
		Files.delete(dir.resolve("in/bad.csv"));
		write("again.csv", "id;name\n4;Alan\n");
		// A directory already standing at the archive target blocks the move; the test then
		// expects no row of again.csv and the file left in place.
		Files.createDirectories(dir.resolve("archive/in/again.csv/taken"));
		assertEquals(-106, execute("attribute.Archive File", "Y").getErrorCode());
		assertEquals(List.of("1 Ada good.csv"), rows());
		assertTrue(Files.exists(dir.resolve("in/again.csv")));
	}

	@Test
	void dryRunWritesNothing() throws Exception {
		write("a.csv", "id;name\n1;Ada\n");
		assertEquals(0, execute("attribute.Dry Run", "Y").getErrorCode());
		assertEquals(List.of(), rows());
	}

	@Test
	void defineOnlyValidatesStatement() throws Exception {
		write("a.csv", "id;name\n1;Ada\n");
		assertEquals(0, execute("command", "Define").getErrorCode());
		assertEquals(List.of(), rows());
		// H2 stores unquoted names in upper case, so the prepare error for the unknown column
		// mentions MISSING.
		datasqillTransformationAnswer answer = execute("command", "Define", "variable.Template",
				"INSERT INTO ${target_table} (id, name, missing) VALUES (${target_values?join(\", \")})");
		assertEquals(-1, answer.getErrorCode());
		assertTrue(answer.getErrorMessage().contains("MISSING"), answer.getErrorMessage());
	}

	@Test
	void refusesIncompleteRequests() throws Exception {
		// Each call breaks one part of the example request; no action key gives -101 while an
		// empty one gives -102.
		assertEquals(-101, execute("action", null).getErrorCode());
		assertEquals(-102, execute("action", "").getErrorCode());
		assertEquals(-102, execute("target.1", null).getErrorCode());
		assertEquals(-103, execute("source.2", "7,0,in,*.txt").getErrorCode());
		assertEquals(-104, execute("source.1", "1,1,PUBLIC,OTHER").getErrorCode());
		assertEquals(-105, execute("variable.Template", null).getErrorCode());
		assertEquals(-102, execute("source.1", "7,0,missing,*.csv").getErrorCode());
		assertEquals(-203, execute("action", ":{id}\n:{name}").getErrorCode());
		assertEquals(-204, execute("action", ":{id}\n:{x}\n${filename}").getErrorCode());
	}
}
