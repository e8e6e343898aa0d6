// Stand-in for the datasqill platform's transformation answer: only what DsModLoadFlatFile and the start use.
package de.softquadrat.datasqill.modules;

import java.util.List;

/**
 * The answer a module gives to a request.
 */
public class datasqillTransformationAnswer {
	private final long requestId;
	private int errorCode;
	private final String programName;
	private String errorMessage;
	private long rowsProcessed;
	private List<datasqillStatistic> statistics;
	// the module passes -1, null, null: kept as given
	private final long reservedNumber;
	private final Object reservedObject;
	private final Object reservedDetail;

	/**
	 * @param requestId Id of the answered request
	 * @param errorCode 0 or a negative error code
	 * @param programName Name of the module
	 * @param errorMessage Error message or null
	 * @param rowsProcessed Rows processed
	 * @param statistics Statistics or null
	 * @param reservedNumber Kept as given
	 * @param reservedObject Kept as given
	 * @param reservedDetail Kept as given
	 */
	public datasqillTransformationAnswer(long requestId, int errorCode, String programName, String errorMessage,
			long rowsProcessed, List<datasqillStatistic> statistics, long reservedNumber, Object reservedObject,
			Object reservedDetail) {
		this.requestId = requestId;
		this.errorCode = errorCode;
		this.programName = programName;
		this.errorMessage = errorMessage;
		this.rowsProcessed = rowsProcessed;
		this.statistics = statistics;
		this.reservedNumber = reservedNumber;
		this.reservedObject = reservedObject;
		this.reservedDetail = reservedDetail;
	}

	/** @return 0 or a negative error code */
	public int getErrorCode() {
		return errorCode;
	}

	/** @param errorCode 0 or a negative error code */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** @return Error message or null */
	public String getErrorMessage() {
		return errorMessage;
	}

	/** @param errorMessage Error message */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/** @return Rows processed */
	public long getRowsProcessed() {
		return rowsProcessed;
	}

	/** @param rowsProcessed Rows processed */
	public void setRowsProcessed(long rowsProcessed) {
		this.rowsProcessed = rowsProcessed;
	}

	/** @return Statistics or null */
	public List<datasqillStatistic> getStatistics() {
		return statistics;
	}

	/** @param statistics Statistics */
	public void setStatistics(List<datasqillStatistic> statistics) {
		this.statistics = statistics;
	}
}
