/*
 * Loads rows from one or more CSV files into a single database table through a user-supplied SQL
 * template. execute reads the request attributes, collects matching file names with listFiles,
 * opens the target connection and passes everything to run. run checks the column counts and
 * registers the template variables. It turns each :{name} placeholder into a JDBC parameter mapped
 * to a CSV column or the file name, then loads each file in batches, committing or rolling back
 * per file and archiving files that had no bad rows. The timing fields are shared by both methods:
 * startTime is a moving checkpoint, and each phase adds the nanoseconds elapsed since it to its
 * own counter before resetting it.
 */
import de.datasqill.dsproxy.DsProxyConnection;
import de.softquadrat.datasqill.entity.validate.Action;
import de.softquadrat.datasqill.entity.validate.ObjectDs;
import de.softquadrat.datasqill.entity.variable.Variable;
import de.softquadrat.datasqill.modulelibrary.DatabaseRuntimeInterface;
import de.softquadrat.datasqill.modules.datasqillDBValidate;
import de.softquadrat.datasqill.modules.datasqillProgram;
import de.softquadrat.datasqill.modules.datasqillProgramStart;
import de.softquadrat.datasqill.modules.datasqillStatistic;
import de.softquadrat.datasqill.modules.datasqillTransformationAnswer;
import de.softquadrat.datasqill.modules.datasqillTransformationRequest;
import de.softquadrat.datasqill.variables.FmVariableManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Read data from a flat file (CSV) into a database table.
 */
public class DsModLoadFlatFile implements datasqillProgram {
	private static final Logger LOGGER = Logger.getLogger("de.softquadrat.datasqill.modules");

	/**
	 * Standard main function which simply calls initialize with a reference to the class.
	 *
	 * @param args Command line arguments
	 * @see datasqillProgramStart#init(String[], datasqillProgram)
	 */
	public static void main(String[] args) {
		datasqillProgramStart.init(args, new DsModLoadFlatFile());
	}

	/**
	 * Checkpoint for the timing counters. execute sets it first, and every phase then adds
	 * System.nanoTime() minus this value to its own counter and moves it forward, so phases never
	 * overlap. The counters are instance fields that are not reset in execute, so an instance that
	 * runs more than once keeps adding to them.
	 */
	private long startTime;
	private long writeTime = 0;		// SQL executeBatch time
	private long readTime = 0;		// CSV parser time
	private long convertTime = 0;	// Move, string and variable handling
	private long deleteTime = 0;   // Deleting 
	/**
	 * Counts the files handled, one per entry of the file name set.
	 */
	private long iterations = 0;



	public DsModLoadFlatFile() {
	}

	/**
	 * Print out information on "what" with "where"-Prefix. 
	 *  
	 * @param where Additional information which is printed as prefix
	 * @param what The information which shall be printed out
	 */
	public void printDryRunInfo(String where, String what) {
		// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff. Besides dry-run
		// details, run also uses this for its progress messages in normal runs.
		System.out.println(new Timestamp((new Date()).getTime()) + "-" + where + ": " + what);
	}

	/**
	 * Retrieve an ordered list of columns from a select query.
	 *
	 * @param dbCon Database connection instance
	 * @param query Query to get the columns from
	 * @return List of column names
	 * @throws Exception Rethrown exception from internal handling
	 */
	private List<String> getColumns(DsProxyConnection dbCon, String query) throws Exception {
		List<String> res = new ArrayList<>();
		// The statement is only prepared and never executed; its result-set metadata gives the
		// select-list labels in order, so SELECT * yields the table's columns in definition order.
		try (PreparedStatement columnStatement = dbCon.prepareStatement(query)) {
			ResultSetMetaData rsMetaData = columnStatement.getMetaData();
			for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
				res.add(dbCon.identifierToLower(rsMetaData.getColumnLabel(i)));
			}
		}
		return res;
	}

	/**
	 * REPLACE_EXISTING means a file of the same name already in the archive is overwritten.
	 */
	private void moveFile(Path srcFile, Path dstPath) throws IOException {
		Files.move(srcFile,
			dstPath,
			StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Adds the names of matching regular files to fileNames and returns false only when the
	 * pattern does not compile. Matching uses matches(), so the whole name must fit.
	 */
	private boolean listFiles(File directory, String filenamePatternString, boolean isRegularExpression, Set<String> fileNames) {
		if (!isRegularExpression) {
			// turn a wildcard pattern into a quoted regular expression
			filenamePatternString = filenamePatternString.replaceAll("\\*", "\\\\E.*\\\\Q").replaceAll("\\?", "\\\\E.\\\\Q");
			filenamePatternString = "\\Q" + filenamePatternString + "\\E";
			filenamePatternString = filenamePatternString.replace("\\Q\\E", "");
		}
		final Pattern filenamePattern;
		try {
			filenamePattern = Pattern.compile(filenamePatternString);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		// listFiles returns null when the path is not a readable directory; the set is then left
		// unchanged and true is still returned. Subdirectories are excluded by isFile.
		final File[] files = directory.listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return filenamePattern.matcher(f.getName()).matches()	&& f.isFile();
			}
		});
		if (files != null) {
			for (File file : files) {
				fileNames.add(file.getName());
			}
		}
		return true;
	}

	/**
	 * In define mode (isRun false), run validates the expanded statement with NULLs in place of
	 * the placeholders and returns. In run mode it binds CSV fields to the statement and loads
	 * every file in fileNames. Errors are reported through the response's error code and message
	 * rather than by exceptions.
	 */
	private void run(DsProxyConnection dbCon, String actionContent, boolean isRun, String targetSchema,
			String targetTable, Action dsAction, String columnListString, char delimiter, String charset, int writeSize, Long skipFirst, boolean isDryRun,
			Long dryRunSize, String templateText, long requestId, FmVariableManager variableManager,
			datasqillTransformationAnswer response, boolean truncateBefore, String directory,
			String filename, boolean archiveFile, String archiveDirectoryPath, String directoryName, Set<String> fileNames) throws Exception 
	{
		String runMode = "run";
		// The label is "dry-run" only when a real run was requested with the dry-run flag.
		if (isRun&&isDryRun) runMode = "dry-run";
		if (isDryRun) {
			printDryRunInfo(runMode,"filename=" + directory + "/" + filename);
			printDryRunInfo(runMode,"truncateBefore=" + truncateBefore);
			printDryRunInfo(runMode,"delimiter=" + delimiter);
			printDryRunInfo(runMode,"skipFirst=" + skipFirst);
			printDryRunInfo(runMode,"isDryRun=" + isDryRun);
			printDryRunInfo(runMode,"dryRunSize=" + dryRunSize);
		}
		LOGGER.log(Level.FINE, "Entering");
		// Column names are split on commas, and any whitespace around each comma is dropped.
		List<String> columnList = Arrays.asList(columnListString.split("\\s*,\\s*"));
		if (columnList.size() == 0) {
			response.setErrorCode(-201);
			response.setErrorMessage("No columns given");
			return;
		}
		// actionContent holds one line per target column. Its line count must equal the table's
		// column count, and the lines are exposed to the template as target_values.
		List<String> values = Arrays.asList(actionContent.split("\\r?\\n"));
		if (values.size() == 0) {
			response.setErrorCode(-202);
			response.setErrorMessage("No values given");
			return;
		}
		// assign object rights to all target tables when only defining
		if (!isRun) {
			DatabaseRuntimeInterface.applyObjectRights(dsAction.getTargets(), dbCon, true);
		}
		// Quoted identifiers are used in SQL text, while the metadata forms go to dbDelete and
		// dbAnalyse.
		String quotedTable = dbCon.identifierToQuoted(targetTable);
		String quotedSchema = dbCon.identifierToQuoted(targetSchema);
		String targetSchemaMeta =dbCon.identifierToMetadata(targetSchema);
		String targetTableMeta =dbCon.identifierToMetadata(targetTable);

		// get columns of target
		String query = "SELECT * FROM " + quotedSchema + "." + quotedTable;
		List<String> tgtColumns = getColumns(dbCon, query);
		// Example: a five-column table with four content lines fails with -203 and the text "5 vs
		// 4".
		if (tgtColumns.size() != values.size()) {
			response.setErrorCode(-203);
			response.setErrorMessage("Number of columns in target table and number of selected columns from csv is not equal ("
					+ tgtColumns.size() + " vs " + values.size() + " )");
			return;
		}

		// build a replacement as if it was a 'Set' command
		variableManager.addVariable(new Variable("connection_id", "Long", dbCon.getDatabaseID()));
		variableManager.addVariable(new Variable("target_connection_id", "Long", dbCon.getDatabaseID()));
		variableManager.addVariable(new Variable("target_schema", "Object", targetSchema));
		variableManager.addVariable(new Variable("target_table", "Object", targetTable));
		variableManager.addVariable(new Variable("target_columns", "Object", tgtColumns));
		variableManager.addVariable(new Variable("target_values", "Object", values));
		variableManager.addVariable(new Variable("directory", "Object", directory));
		// The placeholder text itself is stored, so :{filename} survives template expansion and is
		// later turned into a bound parameter or, in define mode, NULL.
		variableManager.addVariable(new Variable("filename", "Object", ":{filename}"));
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		variableManager.addVariable(new Variable("load_timestamp", "Object", formatter.format(LocalDateTime.now())));

		// process the template text twice so that nested variables are resolved
		String statement = variableManager.processTemplate(templateText);
		statement = variableManager.processTemplate(statement);
		if (isDryRun) {
			printDryRunInfo(runMode,"columnListString=" + columnListString);
			printDryRunInfo(runMode,"actionContent=" + actionContent);
		}
		// clear all values and put it through dbValidate
		if (!isRun) {
			// Each column placeholder is replaced by NULL so the statement is complete enough for
			// validation without real data.
			for (String columnName : columnList) {
				statement = statement.replace(":{" + columnName + "}", "NULL");
			}
			statement = statement.replace(":{filename}", "NULL");
			datasqillDBValidate.validateSQLStatement(dbCon, response, statement);
			return;
		}
		// optionally empty the target table
		if (!isDryRun&&truncateBefore) {
			// The convert segment is closed before deleting so that the delete time is measured on
			// its own.
			convertTime += System.nanoTime() - startTime;
			startTime = System.nanoTime();
			DatabaseRuntimeInterface.dbDelete(dbCon, null, targetSchemaMeta, targetTableMeta);
			deleteTime += System.nanoTime() - startTime;
			startTime = System.nanoTime();
		}	
		// For each ? in order, holds the 0-based CSV field index, or -1 for the file name.
		List<Integer> sqlVariables = new ArrayList<Integer>();
		// find all variables from the SQL-statement which are of ":{" type
		while (true) {
			// get first ":{"
			int varBegin = statement.indexOf(":{");
			if (varBegin == -1) {
				break;
			}
			// get first "}" which might be the name or possibly beyond the variable
			int varEnd = statement.substring(varBegin).indexOf("}");
			// An unclosed ":{" ends the scan and leaves the rest of the statement as it is.
			if (varEnd < 0) {
				break;
			}
			String varName = statement.substring(varBegin + 2, varBegin + varEnd);
			boolean found = false;
			// The name is matched case-insensitively and the first match wins. A column used twice
			// gets two parameters.
			for (int col = 0; !found&&col < columnList.size(); col++) {
				if (columnList.get(col).equalsIgnoreCase(varName)) {
					sqlVariables.add(col);
					found = true;
				}
			}
			// filename is checked only after the column names, so a CSV column called filename
			// takes precedence.
			if (!found && "filename".equals(varName)) {
				// the file name is bound as a parameter, -1 marks it
				sqlVariables.add(-1);
				found = true;
			}
			if (!found) {
				response.setErrorCode(-204);
				response.setErrorMessage("Cannot find used variable :{" + varName + "}");
				return;
			}
			// Always replacing the leftmost placeholder keeps sqlVariables in the same order as
			// the JDBC parameter positions.
			statement = statement.substring(0, varBegin) + "?" + statement.substring(varBegin + varEnd + 1);
		}
		if (isDryRun) {
			for (int i=0;i<sqlVariables.size();i++)
			{
			 // Parameters and CSV columns are printed 1-based.
			 printDryRunInfo(runMode,"Variable " +(i+1)+" := "+(sqlVariables.get(i) < 0 ? "filename" : "CSV column "+(sqlVariables.get(i)+1)));
			}
		}

		// the CSV parser is rather extensive and handles all sorts of obscure fringe-cases itself
		// as columns might be heavily escaped and separators hidden inside string fields

		int rowsProcessed = 0;
		// rowsTotal sums the rows from all files. rowsProcessed and rowsError are reset for each
		// file, and filesWithErrors counts files that were rolled back.
		int rowsTotal = 0;
		int rowsError = 0;
		int filesWithErrors = 0;
		// With no matching files, nothing is loaded and the run still ends with zero rows,
		// statistics and analyse.
		if (!fileNames.isEmpty()) {
			// HashSet iteration order is unspecified, so files are not loaded in any fixed order.
			for (String fileNameLoad : fileNames) {
				iterations++;
				rowsProcessed = 0;
				rowsError = 0;
				// Each file starts from the unexpanded statement, which is then processed with its
				// own filename variable.
				String statementLoop = statement;
				filename = fileNameLoad;
				printDryRunInfo(runMode, "Processing " + filename);
				variableManager.addVariable(new Variable("filename", "Object", filename));
				statementLoop = variableManager.processTemplate(statementLoop);
 
				try (PreparedStatement stmt = dbCon.prepareStatement(statementLoop)) {
					File csvData = new File(directory + "/" + filename);
					// Commons CSV DEFAULT uses double quotes for quoting, and withTrim strips
					// surrounding whitespace from every field.
					CSVFormat fmt = CSVFormat.DEFAULT.withDelimiter(delimiter).withRecordSeparator("\n").withTrim();
					// An unknown charset name throws, which execute reports as -106.
					Charset cset = Charset.forName(charset);
					convertTime += System.nanoTime() - startTime;
					startTime = System.nanoTime();
					try (CSVParser parser = CSVParser.parse(csvData, cset, fmt)) {
						while (parser.iterator().hasNext()) {
							CSVRecord csvRecord = parser.iterator().next();
							readTime += (System.nanoTime() - startTime);
							startTime = System.nanoTime();
							// Record numbers count CSV records, not physical lines. With skipFirst
							// 1, only record 1, such as a header, is skipped, and it is not
							// counted as an error.
							if (csvRecord.getRecordNumber() <= skipFirst) {
								// record numbers are 1 based
								convertTime += (System.nanoTime() - startTime);
								startTime = System.nanoTime();
								continue;
							}
							// Records with extra fields are accepted and the extra fields are
							// ignored. A record with fewer fields than the Columns list is not
							// bound and marks the file as erroneous.
							if (csvRecord.size() >= columnList.size()) {
								for (int i = 0; i < sqlVariables.size(); i++) {
									// Every parameter is bound as a string, so any type conversion
									// is left to the driver and database.
									stmt.setString(i + 1, sqlVariables.get(i) < 0 ? filename : csvRecord.get(sqlVariables.get(i)));
								}
								stmt.addBatch();
								rowsProcessed++;
								// With writeSize 1000 and 2500 rows, batches run at rows 1000 and
								// 2000, and the last 500 are written after the loop. A writeSize
								// of 0 throws ArithmeticException here.
								if (rowsProcessed % writeSize == 0) {
									convertTime += (System.nanoTime() - startTime);
									startTime = System.nanoTime();
									stmt.executeBatch();
									writeTime += (System.nanoTime() - startTime);
									startTime = System.nanoTime();
									stmt.clearBatch();
								}
							} else {
								rowsError++;
								if (isDryRun) {
									printDryRunInfo(runMode,"Row #" + csvRecord.getRecordNumber() + ": Number of columns in csv file and column list attibute do not match (" + csvRecord.size() + " vs " + columnList.size() + ") ");
								}
							}
							// The limit compares record numbers, including skipped ones, so with
							// skipFirst 1 at most 99 rows are bound.
							if (isDryRun&&csvRecord.getRecordNumber() == dryRunSize) {
								break;
							}
							convertTime += (System.nanoTime() - startTime);
							startTime = System.nanoTime();
						}
						if (rowsProcessed % writeSize != 0) {
							// write the remaining rows of the last batch
							convertTime += (System.nanoTime() - startTime);
							startTime = System.nanoTime();
							stmt.executeBatch();
							writeTime += (System.nanoTime() - startTime);
							startTime = System.nanoTime();
							stmt.clearBatch();
						}
					}
				}
				rowsTotal += rowsProcessed;
				// A file is archived only in a real run when archiving is on, a FileDirectory gave
				// an archive path, and the file had no bad rows.
				if (!isDryRun&&archiveFile&&!archiveDirectoryPath.isEmpty()&&rowsError == 0)
				{
					Path srcFile = Paths.get(directory + "/" + filename);
					Path dstPath;
					
					if (!Files.isDirectory(Paths.get(archiveDirectoryPath + directoryName)))
					{
						dstPath =Files.createDirectories(Paths.get(archiveDirectoryPath + directoryName));
						dstPath = Paths.get(dstPath+"/"+ filename);
					}
					else
					{
						dstPath = Paths.get(archiveDirectoryPath + directoryName + "/" + filename);
					}
						
					try {
						// A failed move returns at once, so files not yet visited are skipped and
						// files already committed stay committed.
						moveFile(srcFile, dstPath);
					} catch (Exception e) {
						e.printStackTrace();
						response.setErrorCode(-106);
						response.setErrorMessage("Unexpected Exception by moving to archieve: " + e.getMessage());
						return;
					}
				}
				if (isDryRun) {
					// Example: dryRunSize 100 and skipFirst 1 print 99.
					printDryRunInfo(runMode,"Tried to insert " + (dryRunSize - skipFirst) + " rows");
					printDryRunInfo(runMode,"Found " + rowsProcessed + " valid rows");
					printDryRunInfo(runMode,"Found " + rowsError + " erroneous rows");
					printDryRunInfo(runMode,"Dry-run finished, nothing is written");
					// A dry run rolls back everything batched for the file.
					dbCon.rollback();
				} else {
					// One bad row discards the whole file, including batches already executed for
					// it.
					if (rowsError != 0) {
						dbCon.rollback();
						filesWithErrors++;
						printDryRunInfo(runMode,"File has " + rowsError + " erroneous row. Loading skipped.");
					} else {
						dbCon.commit();
						printDryRunInfo(runMode,"Rows processed " + rowsProcessed);
					}
				}
			}
		}

		// Any rolled-back file produces -110, and rowsProcessed, statistics and analyse are then
		// skipped.
		if (filesWithErrors != 0) {
			response.setErrorCode(-110);
			response.setErrorMessage(filesWithErrors + " file(s) with errors detected and skipped.");
			return;
		} else {
			response.setRowsProcessed(rowsTotal);
		}
		LOGGER.log(Level.FINE, "Before Statistics");
		DatabaseRuntimeInterface.addDatabaseStatistics(dbCon, response);
		LOGGER.log(Level.FINE, "After Statistics");
		LOGGER.log(Level.FINE, "Before Analyse");
		// Table statistics are refreshed only after a successful load.
		DatabaseRuntimeInterface.dbAnalyse(dbCon, targetSchemaMeta, targetTableMeta);
		LOGGER.log(Level.FINE, "After Analyse");

	}

	/**
	 * Loads the matching flat files of the source into the target table.
	 * 
	 * @see datasqillProgram#execute(datasqillTransformationRequest)
	 */
	@Override
	public datasqillTransformationAnswer execute(datasqillTransformationRequest request) {
		// prepare response with Id of request
		datasqillTransformationAnswer response = new datasqillTransformationAnswer(request.getRequestId(), 0, "DsModLoadFlatFile", null, 0, null, -1, null, null);
		// The response starts with error code 0 and is filled in step by step or replaced by an
		// early error return.
		LOGGER.log(Level.FINE, "Entering with command " + request.getCommand());
		startTime = System.nanoTime();
		// overallTime keeps the start so the whole module duration can be reported.
		long overallTime = startTime;
		try {
			// is it running, is it defining?
			boolean isRun = "Run".equals(request.getCommand());
			// get action reference
			Action dsAction = request.getAction();
			if (dsAction == null) {
				response.setErrorCode(-101);
				response.setErrorMessage("Missing action details in request");
				return response;
			}
			// get action content
			String actionContent = dsAction.getAction();
			// The action text holds the column value lines that run compares to the target
			// columns.
			if (actionContent == null || actionContent.length() == 0) {
				response.setErrorCode(-102);
				response.setErrorMessage("Missing column definition in action");
				return response;
			}
			// get single target for lookups
			ObjectDs target = dsAction.getSingleTargetObject(1);
			if (target == null) {
				response.setErrorCode(-102);
				response.setErrorMessage("Missing target table or too many database targets given");
				return response;
			}
			Long targetDatabaseID = target.getServerId();
			String targetSchema = target.getObjectOwner();
			String targetTable = target.getObjectName();

			// get single source for flatfile
			ObjectDs source = null;
			List<ObjectDs> sourceList = dsAction.getSources();
			if (sourceList != null) {
				for (ObjectDs obj : sourceList) {
					// Only sources whose type id is 7 are used, and exactly one must exist,
					// otherwise -103 or -104 is returned.
					if (obj.getSqtsObjectTypeId() == 7) {
						if (source == null) {
							source = obj;
						} else {
							response.setErrorCode(-103);
							response.setErrorMessage("Not more than one flatfile source allowed");
							return response;
						}
					}
				}
			}
			if (source == null) {
				response.setErrorCode(-104);
				response.setErrorMessage("Missing source flatfile object");
				return response;
			}
			boolean archiveFile = request.getAction().getAttributesChar("Archive File", 'N') == 'Y';

			// prepare variable manager
			FmVariableManager variableManager = new FmVariableManager(getVariableManager(request));
			// identify which directory to get into the template, can be left out or empty
			Variable varDirectory = variableManager.findVariable("FileDirectory");
			String FileDirectory = null;
			if (varDirectory != null) {
				FileDirectory = (String)varDirectory.getVariableValue();
			}
			// home_directory is registered before FileDirectory is expanded, so FileDirectory may
			// refer to it.
			variableManager.addVariable(new Variable("home_directory", "Object", System.getProperty("user.home")));
			String inDirectoryPath;
			// inDirectoryPath is either empty or the expanded FileDirectory with a trailing slash.
			// Without it, directories resolve against the process working directory.
			if (FileDirectory == null||FileDirectory.trim().length() == 0)
				inDirectoryPath = "";
			else
				inDirectoryPath = variableManager.processTemplate(FileDirectory) + "/";
			String archiveDirectoryPath="";
			String directoryName = source.getObjectOwner();
			if (directoryName == null) directoryName ="";
			// An archive path exists only when a FileDirectory is set, so archiving is silently
			// off otherwise.
			if (archiveFile && ! inDirectoryPath.isEmpty())
			{
				archiveDirectoryPath = inDirectoryPath+ "archive/";
			} 

			// The source owner names the subdirectory and the source name is the file name or
			// pattern.
			String directory = inDirectoryPath+ source.getObjectOwner();// TODO: sanitize against directory traversers
			String filename = source.getObjectName(); // TODO: sanitize against directory traversers

			File directorySrc = new File(directory);
			// A missing directory returns -102 before any database work.
			if (!directorySrc.isDirectory()) {
				response.setErrorCode(-102);
				response.setErrorMessage("Directory of source file (\"" + inDirectoryPath + "\" does not exist");
				return response;
			}	
			boolean isRegularExpression = request.getAction().getAttributesChar("RegExp for Filename", 'N') == 'Y';

			Set<String> fileNames = new HashSet<>();
			// Only an uncompilable pattern fails here, and no matching files is not an error.
			if (!listFiles(directorySrc, filename,isRegularExpression, fileNames)) {
				response.setErrorCode(-106);
				response.setErrorMessage("File name pattern violates regular expression");
				return response; 
			}

			boolean truncateBefore = dsAction.getAttributesChar("Truncate Before", 'N') == 'Y';
			String columnList = dsAction.getAttributesString("Columns", "");
			String delimiterAttribute = request.getAction().getAttributesString("Delimiter", ";");
			char delimiter;
			// The two-character text backslash-t means a tab; otherwise the first character is
			// used, and an empty attribute throws and is reported as -106.
			if ("\\t".equals(delimiterAttribute)) {
				delimiter = '\t';
			} else {
				delimiter = delimiterAttribute.charAt(0);
			}
			String charset = request.getAction().getAttributesString("Charset", "UTF-8");
			// The attribute is read as a long and narrowed to int.
			int writeSize = (int) request.getAction().getAttributesNumber("Write Size", 1000L).longValue();
			Long skipFirst = dsAction.getAttributesNumber("Skip First", 0L);
			boolean isDryRun = dsAction.getAttributesChar("Dry Run", 'N') == 'Y';
			// The dry-run row limit is fixed at 100 records.
			Long dryRunSize = 100L;

			Variable var = variableManager.findVariable("Template");
			String templateText = null;
			if (var != null) {
				templateText = (String)var.getVariableValue();
			}
			// A Template variable is required in both define and run mode.
			if (templateText == null || templateText.length() == 0) {
				response.setErrorCode(-105);
				response.setErrorMessage("Missing template");
				return response;
			}

			LOGGER.log(Level.FINE, "Before Open Target DB");
			// open target database
			try (DsProxyConnection dbCon = DsProxyConnection.createConnection(targetDatabaseID)) {
				LOGGER.log(Level.FINE, "After Open Target DB");
				if (dbCon != null) {
					// The schema name is mapped by the connection before it is used in SQL.
					targetSchema = dbCon.replaceSchema(targetSchema);
					// try to get results
					run(dbCon, actionContent, isRun, targetSchema, targetTable, dsAction, columnList, 
						delimiter, charset, writeSize, skipFirst, isDryRun, dryRunSize, templateText,
						request.getRequestId(), variableManager, response, truncateBefore, directory,filename,archiveFile,archiveDirectoryPath,directoryName, fileNames);
				}
			}
			List<datasqillStatistic> statList = new ArrayList<>();
			long hostId = dsAction.getExecutingHostId();
			overallTime = System.nanoTime() - overallTime;
			// The time since the last checkpoint is added to convertTime so the counters cover the
			// whole call.
			convertTime += System.nanoTime() - startTime;
			// Only counters that are not zero are reported.
			if (writeTime != 0) statList.add(new datasqillStatistic(hostId, "write_duration", Long.valueOf(writeTime)));
			if (convertTime != 0) statList.add(new datasqillStatistic(hostId, "convert_duration", Long.valueOf(convertTime)));
			if (deleteTime != 0) statList.add(new datasqillStatistic(hostId, "delete_duration", Long.valueOf(deleteTime)));
			if (overallTime != 0) statList.add(new datasqillStatistic(hostId, "module_duration", Long.valueOf(overallTime)));
			if (iterations != 0) statList.add(new datasqillStatistic(hostId, "iterations", Long.valueOf(iterations)));
			if (readTime != 0) statList.add(new datasqillStatistic(hostId, "read_duration", Long.valueOf(readTime)));
 
			if (statList.size() != 0) {
				response.setStatistics(statList);
			}
		} catch (Exception e) {
			// Any exception, including those thrown inside run, becomes -106 with its message, and
			// no statistics are attached.
			e.printStackTrace();
			response.setErrorCode(-106);
			response.setErrorMessage("Unexpected Exception: " + e.getMessage());
			return response;
		}
		// return result
		return response;
	}
}
