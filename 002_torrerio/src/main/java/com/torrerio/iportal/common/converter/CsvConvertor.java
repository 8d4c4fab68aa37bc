/*
 * Turns CSV text into a CommonDataContentInfo holding field names, a window of rows as string
 * arrays and, on request, a total row count. One resolveCSV overload hands an InputStream to
 * Apache Commons CSV. The other pulls lines from a caller's BufferedReader, splits each with
 * parseLine and caps reading at MAX_CSV_READ_SIZE characters. Both write default encoding and
 * separator values into the passed ResolveParameter, shift the window by one when the first row is
 * a header, and wrap IOException in IllegalArgumentException.
 */
package com.torrerio.iportal.common.converter;

import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.io.EmptyInputStream;

public class CsvConvertor {
	private CsvConvertor() {
	}

	/**
	 * The three BOM bytes decode to a single char, so this is compared against a one-char read.
	 */
	public static final char[] UTF8_BOM = new String(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
			StandardCharsets.UTF_8).toCharArray();
	public static final char DEFAULT_QUOTE = '"';
	public static final char DEFAULT_SEPARATOR = ',';

	/**
	 * Keeps records whose index falls in [startLine, endLine); with visitAllRecord every record is
	 * iterated so they can be counted, otherwise iteration stops just past the window.
	 */
	public static CommonDataContentInfo resolveCSV(InputStream content, ResolveParameter parameter, int startLine, int endLine,
			boolean visitAllRecord) {
		// Defaults are written back into parameter, so the caller's object is changed.
		if (StringUtils.isEmpty(parameter.fileEncoding)) {//编码默认UTF-8 其他场景
			parameter.fileEncoding = "UTF-8";
		}
		if (StringUtils.isEmpty(parameter.separator)) {
			parameter.separator = DEFAULT_SEPARATOR + "";
		}

		// Example with a header, startLine 0 and endLine 10: the bounds become 1 and 11 and data
		// records 1 to 10 are kept, so both modes return endLine minus startLine rows.
		endLine = parameter.firstRowIsHead ? endLine + 1 : endLine;//里面都根据firstRowIsHead做了解析处理
		startLine = parameter.firstRowIsHead ? startLine + 1 : startLine;
		CSVFormat csvFormat = parameter.firstRowIsHead ? CSVFormat.DEFAULT.withFirstRecordAsHeader()
				: CSVFormat.DEFAULT;
		CommonDataContentInfo readResult = new CommonDataContentInfo();
		try (InputStreamReader inputStreamReader = new InputStreamReader(content, parameter.fileEncoding);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
			if ("UTF-8".equalsIgnoreCase(parameter.fileEncoding) || "UTF8".equalsIgnoreCase(parameter.fileEncoding)) {
				// mark(1) allows one char to be unread, so a first char that is not the BOM is
				// handed back to the parser.
				bufferedReader.mark(1);
				char[] firstChar = new char[1];
				if (bufferedReader.read(firstChar) > 0) {//首字符不是BOM的话就还原位置
					if (!(Arrays.equals(firstChar, UTF8_BOM))) {
						bufferedReader.reset();
					}
				}
			}

			// Empty lines are kept as records so numbering follows the file; only the first char
			// of separator is used.
			CSVParser parse = new CSVParser(bufferedReader,
					csvFormat.withIgnoreEmptyLines(false).withDelimiter(parameter.separator.charAt(0)));
			readResult.fieldNames = parse.getHeaderNames();
			List<String[]> records = new ArrayList<>();
			// The parser consumes the header itself, so with a header the first data record is
			// numbered 1 to match the shifted bounds.
			int lineNumber = parameter.firstRowIsHead ? 1 : 0;//当前记录的行号
			for (CSVRecord csvRecord : parse) {
				if (!visitAllRecord && lineNumber > endLine) {
					break;
				}
				if (lineNumber >= startLine && lineNumber < endLine) {
					records.add(IterableUtils.toList(csvRecord).toArray(new String[] {}));
				}
				// records is assigned only inside the loop, so input with no records leaves the
				// field as CommonDataContentInfo initialises it.
				readResult.records = records;
				lineNumber++;
			}
			// Without a header, names col0, col1 and so on follow the width of the first kept
			// record; three columns give col0 to col2.
			if (!parameter.firstRowIsHead && CollectionUtils.isNotEmpty(readResult.records)
					&& readResult.records.get(0) instanceof String[]) {
				int size = ((String[]) readResult.records.get(0)).length;
				readResult.fieldNames = new ArrayList<>();
				for (int i = 0; i < size; i++) {
					readResult.fieldNames.add("col" + i);
				}
			}
			if(visitAllRecord) {
				// lineNumber ends one past the last number used, so taking off the header's
				// starting 1 leaves the count of data records.
				readResult.totalRecordCount = parameter.firstRowIsHead ? lineNumber - 1 : lineNumber;
			}
			return readResult;
		} catch (IOException e) {
			throw new IllegalArgumentException("failed to resolve csv file." + e.getMessage(), e);
		}
	}
	/**
	 * Compared with summed line lengths, which count chars, not bytes, and exclude line breaks.
	 */
	public static final Long MAX_CSV_READ_SIZE = 10 * 1024 * 1024L;
	public static final String UTF8_BOM_STR = new String(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
			StandardCharsets.UTF_8);

	/**
	 * endLine 最大读取大小为 MAX_CSV_READ_SIZE
	 */
	public static CommonDataContentInfo resolveCSV(BufferedReader reader, ResolveParameter parameter, int startLine, int endLine,
			boolean visitAllRecord) {
		if (StringUtils.isEmpty(parameter.fileEncoding)) {//编码默认UTF-8 其他场景
			parameter.fileEncoding = "UTF-8";
		}
		if (StringUtils.isEmpty(parameter.separator)) {
			parameter.separator = DEFAULT_SEPARATOR + "";
		}

		endLine = parameter.firstRowIsHead ? endLine + 1 : endLine;//里面都根据firstRowIsHead做了解析处理
		startLine = parameter.firstRowIsHead ? startLine + 1 : startLine;
		CommonDataContentInfo readResult = new CommonDataContentInfo();
		long readTotalSize = 0;
		// The wrapper reads nothing itself: only readLine is redirected to reader, and closing the
		// wrapper closes the empty stream, so reader stays with the caller.
		try (InputStreamReader inputStreamReader = new InputStreamReader(EmptyInputStream.INSTANCE,
				parameter.fileEncoding);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader) {
					public String readLine() throws IOException {
						return reader.readLine();
					}
				}) {
			String line = null;
			// Empty input skips all of this and returns a result with no fields set.
			if ((line = bufferedReader.readLine()) != null) {
				// 去除BOM
				if (("UTF-8".equalsIgnoreCase(parameter.fileEncoding) || "UTF8".equalsIgnoreCase(parameter.fileEncoding))
						&& line.startsWith(UTF8_BOM_STR)) {
					line = line.replaceFirst(UTF8_BOM_STR, "");
				}
				readTotalSize += line.length();
				List<String[]> records = new ArrayList<>();
				int lineNumber = 0;//0是首行
				if (parameter.firstRowIsHead) {
					// StringUtils.split treats every char of separator as a delimiter, merges
					// adjacent ones and ignores quotes, so a header a,,b gives two names.
					readResult.fieldNames = Arrays.asList(StringUtils.split(line, parameter.separator));
				} else {
					readResult.fieldNames = new ArrayList<>();
					//注意 没有表头数据的直接解析 和 简单分割方法又不同  ","","","","" 会导致错误
					List<String> columns = parseLine(line, parameter.separator.charAt(0), DEFAULT_QUOTE);
					for (int i = 0; i < columns.size(); i++) {
						readResult.fieldNames.add("col" + i);
					}
					// Without a header the first line is itself data, kept only when the window
					// starts at 0.
					if (startLine <= 0) {
						records.add(columns.toArray(new String[columns.size()]));
					}
				}
				lineNumber++;
				//空格解析 另外空行中包含多种空白字符 也破坏了csv规范  解析后列数一致 有的面板展示空行有的面板展示不出空行
				while ((visitAllRecord ||(lineNumber < endLine && readTotalSize <= MAX_CSV_READ_SIZE))
						&& (line = bufferedReader.readLine()) != null) {
					readTotalSize += line.length();
					if (lineNumber >= startLine && lineNumber < endLine) {
						//空行保留为空数组
						if (StringUtils.isNotBlank(line)) {
							// Each physical line is parsed alone, so a quoted value holding a line
							// break lands in two rows.
							List<String> columns = parseLine(line, parseSeparator(parameter.separator), DEFAULT_QUOTE);
							records.add(columns.toArray(new String[columns.size()]));
						} else {
							records.add(new String[0]);
						}
					}
					lineNumber++;
				}
				readResult.records = records;
				if (visitAllRecord) {
					// lineNumber counts every line read, header included, so one is taken off when
					// the first line is a header.
					readResult.totalRecordCount = parameter.firstRowIsHead ? lineNumber - 1 : lineNumber;
				}
			}
			return readResult;
		} catch (IOException e) {
			throw new IllegalArgumentException("failed to resolve csv file." + e.getMessage(), e);
		}
	}

	/**
	 * Empty input falls back to a comma; otherwise the first char is used, and a double quote is
	 * rejected because parseLine would read it as the quote char.
	 */
	private static char parseSeparator(String separatorString) {
		char separator = DEFAULT_SEPARATOR;
		if (StringUtils.isEmpty(separatorString)) {
			return separator;
		} else {//不是空就取首字符
			separator = separatorString.charAt(0);
			if(separator == CsvConvertor.DEFAULT_QUOTE) {
				throw new IllegalArgumentException("separator is not illegal.");
			}
			return separator;
		}
	}

	/**
	 * parse csv line to array
	 * @param line
	 * @param separator
	 * @param quote
	 * @return
	 */
	public static List<String> parseLine(String line, char separator, char quote) {
		List<String> fields = new ArrayList<>();
		if (line == null || line.isEmpty()) {
			return fields;
		}
		StringBuilder currentField = new StringBuilder();
		// matchingQuote marks being inside quotes; hasQuote marks that the current field has
		// already had a quoted part.
		boolean matchingQuote = false;
		boolean filledCharsMeaningLessThanGreaterThanSpaces = false;
		boolean hasQuote = false;
		for (char c : line.toCharArray()) {
			if (matchingQuote) {// 1 inside
				hasQuote = true;

				// 6 inside
				if (c == quote) {
					matchingQuote = false;

					// 7 double quote within quote
					filledCharsMeaningLessThanGreaterThanSpaces = false;
					continue;
				}

				// 3 append data inside
				if (c == '"') {//引号内遇到双引号字符，连续出现时只记录一次
					// in the middle of quoted value: record it as is:
					if (!filledCharsMeaningLessThanGreaterThanSpaces) {
						currentField.append(c);
					}
					filledCharsMeaningLessThanGreaterThanSpaces = true;
				} else {
					currentField.append(c);
				}
			} else {// 1 enter

				// 2 outside
				if (c == quote) {
					matchingQuote = true;
					// Reopening quotes in the same field means a doubled quote, so one literal
					// quote is added: "a""b" enters, reads a, leaves, re-enters adding a quote,
					// reads b and leaves, giving a"b.
					if (hasQuote) {//同一字段再次进入引号时补回一个引号
						currentField.append('"');
					}
					continue;
				}

				// 3 append data (not enclosed in quotes)
				if (c == separator) {//遇到分隔符视为分割完成
					// reached end of column, copy the content of it to the list:
					fields.add(currentField.toString().trim());
					currentField = new StringBuilder();
					hasQuote = false;
					continue;
				}
				// 5 ignore new Line
				if (c == '\r') {
					continue;
				} else if (c == '\n') {
					//换行结束解析
					break;
				}

				// 4 append data inside
				currentField.append(c);
			}
		}
		fields.add(currentField.toString().trim());

		return fields;
	}

}
