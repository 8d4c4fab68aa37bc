/*
 * Reads a plain-text log file to count records or return one page of them, applying a set of
 * filters. A line starts a record when it has no "Exception", has more space-separated tokens than
 * there are column names, and its first token parses as a yyyy-MM-dd date. Every other line is a
 * continuation, such as a stack-trace line, and belongs to the record above it. Paging takes two
 * passes: findLineRange maps the ordinal of each kept record to its physical line and picks the
 * page's line range, then getRecords parses only that range. Pages count from the newest record,
 * and the results list newest first.
 */
package com.torrerio.services.util.log;

import com.google.common.collect.Maps;
import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 日志文本解析类，读取日志文件，
 * 根据LogFilterCollection中的过滤条件，解析返回某一页的日志。
 */

public class LogFileParser {

	// 日志文件路径
	private String filePath = null;
	// 级别名称对象集合
	private Map<String, Level> levelsByName = new HashMap<String, Level>();
	// 日志所有列名，必须和日志输出配置中的格式定义一致。
	private String[] columnNames = new String[]{"DATE", "LEVEL", "MESSAGE"};
	// 日志过滤器容器类，封装了具体的过滤器集合。
	private LogFilterCollection filterCollection = new LogFilterCollection();
	/**
	 * Stripped from the start of a parsed message, leaving the text after it.
	 */
	private static final String OPERATION_PREFIX = "OPERATION -";

	/**
	 * 构造函数。
	 *
	 * @param filePath 日志文本存放路径。
	 * @throws IOException
	 */
	public LogFileParser(String filePath) throws IOException {
		if (filePath == null) {
			throw new IllegalArgumentException(
				ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
					"filePath"));
		}
		this.filePath = filePath;
		// Lookup is case-sensitive, and any other level token parses to a null Level.
		this.levelsByName.put("WARN", Level.WARN);
		this.levelsByName.put("FATAL", Level.FATAL);
		this.levelsByName.put("DEBUG", Level.DEBUG);
		this.levelsByName.put("INFO", Level.INFO);
		this.levelsByName.put("ERROR", Level.ERROR);
	}

	/**
	 * 添加一个或多个输入的过滤器
	 *
	 * @param filters 日志过滤器组合
	 */
	public void addFilters(LogFilterCollection filters) {
		// Filters are appended to the current collection without any duplicate check.
		List<LogFilter> fliterList = filters.listAll();
		for (LogFilter lf : fliterList) {
			this.filterCollection.addFilter(lf);
		}
	}

	/**
	 * 用输入的过滤器替换原有的过滤器集合
	 *
	 * @param filters 日志过滤器组合
	 */
	public void setFilterCollection(LogFilterCollection filters) {
		// The argument is kept by reference, not copied. The previous collection is dropped, not
		// cleared, so the collection an earlier caller passed in keeps its filters.
		this.filterCollection = filters;
	}

	/**
	 * 返回筛选后的日志条数。
	 *
	 * @return 记录数。
	 * @throws IOException
	 */
	public long getRecordsCount() throws IOException {
		InputStreamReader isr = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		String currentLine = null;
		int recordCount = 0;
		try {
			// Only record-start lines that pass the filters are counted, and continuation lines
			// are never counted.
			while ((currentLine = br.readLine()) != null) {
				// 解析一行日志，根据行信息判断是否为日志起始行。
				if (isRecordStart(currentLine, columnNames)) {
					LogRecord record = this.parseRecord(currentLine, columnNames);
					if (!this.isFiltered(record))// 如果没有被过滤掉，记录加一条。
					{
						recordCount++;
					}
				}
			}
		} finally {
			IOUtils.closeQuietly(isr);
			IOUtils.closeQuietly(br);
		}
		return recordCount;
	}

	/**
	 * 返回某一页的日志。
	 *
	 * @param numOfRowOfTop    该页顶端记录序号。
	 * @param maxRecordPerPage 单页最大显示记录数。
	 * @return 日志记录列表。
	 * @throws IOException
	 */
	public List<LogRecord> getRecords(int numOfRowOfTop, int maxRecordPerPage) throws IOException {
		// 首先读取出当前页的日志行起始和终止点，本方法不进行日志解析。
		LogFileLineNums lineNums = this.findLineRange(numOfRowOfTop, maxRecordPerPage);
		List<LogRecord> results = new ArrayList<LogRecord>();
		// findLineRange never returns null. When the page lies past the last record, its range
		// stays 0 to 0, which no 1-based line number can fall in, so the result is empty.
		if (lineNums != null) {
			// 读取起始点间的所有行，进行日志解析。
			InputStreamReader isr = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			try {
				String currentLine = null;
				StringBuilder stackTraceSb = new StringBuilder();
				long startLineNum = lineNums.startLineNum;
				long endLineNum = lineNums.endLineNum;
				long currentLineNum = 0;// 当前行号。
				// While this is true, continuation lines of a filtered-out record are dropped
				// instead of being attached to the previous kept record.
				boolean recordSkipped = false;
				while ((currentLine = br.readLine()) != null) {
					currentLineNum++;
					//只有在本页的起始行到终止行范围内才进行解析
					if (currentLineNum >= startLineNum && currentLineNum <= endLineNum) {
						boolean parseFailed = false;
						// 解析一行日志，根据行信息判断是否为日志起始行。
						if (this.isRecordStart(currentLine, columnNames)) {
							// 将之前遇到的堆栈信息放入当前对象中，目的是找到一页之中的最后一条记录。
							appendStackTrace(results, stackTraceSb);
							stackTraceSb = new StringBuilder();
							LogRecord record = parseRecord(currentLine, columnNames);
							recordSkipped = this.isFiltered(record);
							if (!recordSkipped)// 如果一条记录没有被过滤掉。
							{
								// Inserting at index 0 reverses file order, so the newest record
								// comes first and results.get(0) is always the record read most
								// recently, which appendStackTrace relies on.
								results.add(0, record);
								// Once the page is full, reading continues past endLineNum only to
								// collect the last record's continuation lines, up to the next
								// record start or the end of the file.
								if (results.size() >= maxRecordPerPage) {
									while ((currentLine = br.readLine()) != null) {
										if (this.isRecordStart(currentLine, columnNames)) {
											appendStackTrace(results, stackTraceSb);
											return results;
										}
										stackTraceSb.append(currentLine + "\n");
									}
									// 到达最后一行时，这条记录为最后一条
									appendStackTrace(results, stackTraceSb);
									return results;
								}
							}
						} else if (!parseFailed && !recordSkipped && !results.isEmpty()) {
							// Lines in range before the first kept record are discarded because
							// there is no record yet to attach them to.
							stackTraceSb.append(currentLine + "\n");
						}
					}

				}
				// This handles a range that ends before the page fills, for example on the last
				// page or when filters reject records.
				appendStackTrace(results, stackTraceSb);
			} finally {
				IOUtils.closeQuietly(isr);
				IOUtils.closeQuietly(br);
			}
		}
		return results;
	}

	/**
	 * Appends the collected continuation lines to results.get(0), the record read most recently.
	 */
	private static void appendStackTrace(List<LogRecord> results, StringBuilder sb) {
		// A non-empty buffer implies results is non-empty, since lines are buffered only after a
		// record has been added.
		if (sb.length() > 0) {
			LogRecord previousRecord = results.get(0);
			previousRecord.stackTrace = previousRecord.stackTrace + sb.toString();
		}
	}

	/**
	 * 查找某一页日志记录的起始结束所在行号。
	 *
	 * @param numOfRowOfTop    该页顶端记录序号。
	 * @param maxRecordPerPage 单页最大显示记录数。
	 * @return 起始终止行号信息LogFileLineNums。
	 * @throws IOException
	 */
	private LogFileLineNums findLineRange(int numOfRowOfTop, int maxRecordPerPage) throws IOException {
		InputStreamReader isr = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		String currentLine = null;
		// Keys are 1-based ordinals of kept records, stored as strings, and values are their
		// 1-based physical line numbers.
		Map<String, Integer> lineNumsByRow = Maps.newHashMap();// 筛选后的日志记录与其在日志文本中的行号映射表。
		int currentRow = 0;// 当前筛选后日志的序号。
		int currentLineNum = 0;// 当前日志记录的物理行号。
		try {
			while ((currentLine = br.readLine()) != null) {
				currentLineNum++;
				if (this.isRecordStart(currentLine, columnNames))// 与getRecords中解析日志一样。
				{
					LogRecord record = this.parseRecord(currentLine, columnNames);
					if (!this.isFiltered(record))// 与getRecords中解析日志一样。
					{
						currentRow++;// 筛选后的日志序号加一。
						lineNumsByRow.put(currentRow + "", currentLineNum);
					}
				}
			}
		} finally {
			IOUtils.closeQuietly(isr);
			IOUtils.closeQuietly(br);
		}
		LogFileLineNums lineNums = new LogFileLineNums();
		// numOfRowOfTop counts back from the newest record. With 25 kept records, a top of 10 and
		// a page size of 10, the start index is 25-10-10+1=6 and nextIndex is 16, so the page
		// covers records 6 to 15, ending one line before record 16. When the start index is 0 or
		// less it is clamped to record 1. When the top is at or beyond the record count, the range
		// stays 0 to 0.
		if (numOfRowOfTop < currentRow) {
			long currentIndex = currentRow - numOfRowOfTop - maxRecordPerPage + 1;// 当前页起始日志的序号。
			String strIndex = "1";
			if (currentIndex > 0) {
				strIndex = (currentIndex + "");
			}
			String nextIndex = (currentRow - numOfRowOfTop + 1) + "";// 下一页起始日志的序号。
			long qLineNum = lineNumsByRow.get(strIndex);// 当前页起始日志所在的行号
			long endLineNum = 0;
			// The first page runs to the last physical line, which includes continuation lines
			// after the newest record.
			if (numOfRowOfTop == 0) {// 如果当前是起始页,终止行号为日志行总量
				endLineNum = currentLineNum;
			} else {
				endLineNum = lineNumsByRow.get(nextIndex) - 1;// 一页的终止行号为下一页开始行号再减一
			}
			lineNums.startLineNum = qLineNum;
			lineNums.endLineNum = endLineNum;
		}
		return lineNums;
	}

	/**
	 * 日志起始终止行号信息数据模型。
	 */
	class LogFileLineNums {
		/**
		 * Both are 1-based and inclusive, and 0 in both means there is no page.
		 */
		public long startLineNum;
		public long endLineNum;
	}

	/**
	 * 对一条日志记录，逐个使用预先配置好的过滤条件，判断其是否被过滤掉。
	 *
	 * @param record 一条日志记录。
	 * @return 是否被过滤掉。
	 */
	private boolean isFiltered(LogRecord record) {
		// An empty collection filters nothing. Otherwise the first filter that returns true stops
		// the check.
		boolean filtered = false;
		List<LogFilter> filters = filterCollection.listAll();
		for (LogFilter lf : filters) {
			filtered = lf.filter(record);
			if (filtered) {
				break;
			}
		}
		return filtered;
	}

	/**
	 * 解析一条日志记录。columnNames的顺序即日志文件中日志的顺序。
	 *
	 * @param recordLine   一条日志记录的起始行。
	 * @param columnNames  日志行的组成列名数组。
	 * @return 日志记录信息LogRecord。
	 */
	private LogRecord parseRecord(String recordLine, String[] columnNames) {
		LogRecord record = new LogRecord();
		// Splitting on single spaces yields empty tokens for runs of spaces, and the MESSAGE
		// branch keeps them. After each column, a lone "-" token is skipped as a separator.
		String[] columns = recordLine.split(" ");
		int currColumn = 0;
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i].equals("DATE")) {
				// DATE takes two tokens joined by a space and cuts at the first comma, so a
				// ",millis" suffix on the time is dropped.
				String dateLine = columns[currColumn++] + " " + columns[currColumn++];
				if (dateLine.contains(",")) {
					dateLine = dateLine.substring(0, dateLine.indexOf(','));
				}
				record.date = dateLine;
			} else if (columnNames[i].equals("CLASS")) {
				String classLine = columns[currColumn++];
				// For a token such as "pkg.Cls.m(Cls.java:42)", the line is "42" and the className
				// is "Cls.java". The default columnNames never includes CLASS.
				record.line = classLine.substring(classLine.indexOf(':') + 1, classLine
					.indexOf(')'));
				record.packageName = classLine;
				record.className = classLine.substring(classLine.indexOf('(') + 1, classLine
					.indexOf(':'));
			} else if ("LEVEL".equals(columnNames[i])) {
				String levelLine = columns[currColumn++];
				record.logLevel = this.parseLevel(levelLine);
			} else if ("MESSAGE".equals(columnNames[i])) {
				//MESSAGE没有分隔符" - "
				//多项空格代表一项
				StringBuffer sbMessage = new StringBuffer();
				// Each remaining token is followed by a space, so a non-empty message always ends
				// with a space.
				for (int j = currColumn; j < columns.length; j++) {
					sbMessage.append(columns[j]);
					sbMessage.append(" ");
				}
				String msg = sbMessage.toString();
				// For "OPERATION - saved", the result keeps the leading space, as " saved ".
				if (msg.startsWith(OPERATION_PREFIX)) {
					msg = msg.substring(OPERATION_PREFIX.length());
				}
				record.message = msg;
			}
			// 跳过" - "这类作为分隔符的列
			if (currColumn < columns.length && columns[currColumn].equals("-")) {
				currColumn++;
			}
		}
		return record;
	}

	/**
	 * 将表示日志级别的字符串解析为Level类型的值
	 * @param levelString 日志级别字符串
	 * @return Level类型的值
	 */
	private Level parseLevel(String levelString) {
		return levelsByName.get(levelString);
	}

	/**
	 * 判断一行是否为一条日志记录的起始行。
	 *
	 * @param recordLine  当前待判断行字符串。
	 * @param columnNames 日志行的组成列名数组。
	 * @return 是否为日志记录起始行。
	 */
	private boolean isRecordStart(String recordLine, String[] columnNames) {
		boolean isRecordStart = false;
		// Any line containing "Exception" is treated as a continuation, even if it begins with a
		// date.
		if (recordLine != null && recordLine.indexOf("Exception") == -1)// 异常栈行带有“Exception”。
		{
			String[] columns = recordLine.split(" ");
			// With three column names, this needs at least four tokens.
			if (columns.length > columnNames.length && recordLine.length() >= 10) {
				String dateStr = columns[0];
				// DateFormat.parse(String) only needs a parseable prefix and is lenient by
				// default, so the first token just has to begin with something readable as a date.
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					sf.parse(dateStr);
					isRecordStart = true;
				} catch (ParseException e) {
					isRecordStart = false;
				}
			}
		}
		return isRecordStart;
	}
}
