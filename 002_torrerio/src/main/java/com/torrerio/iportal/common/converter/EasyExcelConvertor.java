/*
 * Reads every sheet of a workbook or CSV file through EasyExcel into one CommonDataContentInfo per
 * sheet that has data rows. For each sheet, process builds a SheetRowListener, tells EasyExcel
 * which rows form the head and lets the listener collect up to endLine minus startLine rows. It
 * then picks field names, a total row count and a name for that sheet. The listener checks each
 * head and data row with checkSpecialCharacters, so a cell that starts like a formula and is not a
 * number aborts the read with an IllegalStateException.
 */
package com.torrerio.iportal.common.converter;

import com.alibaba.excel.EasyExcelFactory;
import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.read.metadata.ReadSheet;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.util.ConverterUtils;
import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.common.resource.IportalCommonResource;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.cal10n.LocLogger;

public class EasyExcelConvertor {
	private static TypedResourceManager<IportalCommonResource> resourceManager = new TypedResourceManager<IportalCommonResource>(
			IportalCommonResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(EasyExcelConvertor.class);

	private File dataFile;
	private ResolveParameter parameter;
	private Integer startLine;
	private Integer endLine;
	/**
	 * When null, the reader is built without an explicit type or charset, and invokeHead checks
	 * the plain string head.
	 */
	private ExcelTypeEnum excelType = null;

	public EasyExcelConvertor(File dataFile, ResolveParameter parameter, int startLine, int endLine) {
		this.dataFile = dataFile;
		this.parameter = parameter;
		this.startLine = startLine;
		this.endLine = endLine;
	}

	public EasyExcelConvertor(File dataFile, ResolveParameter parameter, int startLine, int endLine, ExcelTypeEnum excelType) {
		this.dataFile = dataFile;
		this.parameter = parameter;
		this.startLine = startLine;
		this.endLine = endLine;
		this.excelType = excelType;
	}

	/**
	 * Rebuilt on each process call and holds only sheets that produced at least one row.
	 */
	List<CommonDataContentInfo> sheetInfos = null;

	public List<CommonDataContentInfo> process() {
		sheetInfos = new ArrayList<>();
		// The file name without its last extension, so data.xlsx gives data.
		String excelName = StringUtils.substringBeforeLast(dataFile.getName(), ".");
		AtomicReference<Charset> charset=new AtomicReference<>(StandardCharsets.UTF_8);
		// Charset.forName throws for an unknown name; the charset reaches the reader only when
		// excelType is set.
		Optional.ofNullable(parameter.fileEncoding).ifPresent(value -> charset.set(Charset.forName(value)));
		try (ExcelReader reader = (excelType==null?
		EasyExcelFactory.read(dataFile).useDefaultListener(false).build():
			EasyExcelFactory.read(dataFile).useDefaultListener(false).excelType(excelType).charset(charset.get()).build())) {
			List<ReadSheet> readSheets = reader.excelExecutor().sheetList();
			for (int sheetNumber = 0; sheetNumber < readSheets.size(); sheetNumber++) {
				// A new listener per sheet keeps heads and rows from carrying over between sheets;
				// maxRows is the window size, so 0 to 10 gives 10.
				SheetRowListener sheetRowListener = new SheetRowListener(endLine - startLine,this.dataFile.getAbsolutePath(),this.excelType);
				ReadSheet readSheet = EasyExcelFactory.readSheet(sheetNumber).registerReadListener(sheetRowListener)
						.headRowNumber(parameter.firstRowIsHead ? startLine + 1 : startLine).build();
				//headRowNumber 之前的行都作为表头
				reader.read(readSheet);
				CommonDataContentInfo content = new CommonDataContentInfo();
				content.records = new ArrayList<>(sheetRowListener.rows);
				if (!CollectionUtils.isEmpty(content.records)) {
					// Without a header, names col0, col1 and so on follow the width of the first
					// row.
					if (!parameter.firstRowIsHead) {
						String[] firstRow = (String[]) content.records.get(0);
						content.fieldNames = new ArrayList<>();
						for (int i = 0; i < firstRow.length; i++) {
							content.fieldNames.add("col" + i);
						}
					} else {
						content.fieldNames = sheetRowListener.headers;
					}
					// For CSV this stays the number of rows actually read, capped at maxRows, not
					// the size of the file.
					content.totalRecordCount = sheetRowListener.totalRows;
					if(ExcelTypeEnum.CSV!=reader.analysisContext().readWorkbookHolder().getExcelType()) {
						// Other types use EasyExcel's approximate row count, minus one for a
						// header; an approximate value of 1 with more rows read falls back to the
						// listener's count.
						Integer readHolderTotalRows = reader.analysisContext().readSheetHolder().getApproximateTotalRowNumber();
						if(readHolderTotalRows==1 && sheetRowListener.totalRows>readHolderTotalRows) {//近似行数为1时使用实际读取的行数
							content.totalRecordCount = sheetRowListener.totalRows;
						}else {	
							content.totalRecordCount = parameter.firstRowIsHead ? readHolderTotalRows - 1 : readHolderTotalRows;
						}
					}
					
					//将每个sheet信息添加到结果集
					content.name = readSheets.get(sheetNumber).getSheetName();
					// The second assignment wins, so a sheet Sheet1 in data.xlsx is named
					// data_Sheet1.
					content.name = excelName + "_"+readSheets.get(sheetNumber).getSheetName();
					
					sheetInfos.add(content);
				}
			}
		}

		// A single sheet with data takes the plain file name instead.
		if (sheetInfos.size() == 1) {
			sheetInfos.get(0).name = excelName;
		}
		return sheetInfos;
	}

	/**
	 * 单元格以=、-、+、@开头且不是数字时拒绝，防止公式被执行
	 * 
	 * @param records
	 */
	private static void checkSpecialCharacters(List<String[]> records) {
		records.forEach(record -> {
			for (String cell : record) {
				if (StringUtils.startsWithAny(cell, "=", "-", "+", "@") && !NumberUtils.isCreatable(cell)) {
					throw new IllegalStateException(
							resourceManager.getMessage(IportalCommonResource.SPECIAL_CHARACTERS_EXIST));
				}
			}
		});
	}

	static void validateRecords(List<String[]> records) {
		checkSpecialCharacters(records);
	}

	/**
	 * Collects string rows for one sheet, stops the read after maxRows rows and keeps the first
	 * head row as headers.
	 */
	private static class SheetRowListener extends AnalysisEventListener<Object> {

		private int maxRows;
		private ExcelTypeEnum excelType;
		private List<String[]> rows = new ArrayList<>();
		private List<String> headers = new ArrayList<>();

		/**
		 * Seeded in hasNext with EasyExcel's approximate row count, then overwritten by each
		 * addRow with the number of rows kept.
		 */
		private Integer totalRows;

		public SheetRowListener(Integer maxRows,String excelFilePath,ExcelTypeEnum excelType) {
			this.maxRows = maxRows;
			this.excelType = excelType;
		}

		/**
		 * The row is added before validation, but a failing check throws out of the read, so
		 * process never uses it.
		 */
		public void addRow(LinkedHashMap<Integer, ReadCellData<?>> datum, AnalysisContext context) {
			ArrayList<Map.Entry<Integer, ReadCellData<?>>> datum_aligned = alignToHeader(datum);
			List<String> dataList = datum_aligned.stream()
					.map(entry -> cellToString(entry, context))
					.collect(Collectors.toList());
			String[] data = dataList.toArray(new String[datum_aligned.size()]);
			rows.add(data);
			EasyExcelConvertor.validateRecords(Collections.singletonList(data));

			this.totalRows = rows.size();
		}

		// Aligns the columns to the headers; columns from the headers size on are discarded
		private ArrayList<Map.Entry<Integer, ReadCellData<?>>> alignToHeader(
				LinkedHashMap<Integer, ReadCellData<?>> datum) {
			// Example with three headers and cells at indexes 0, 2 and 5: the result is a, an
			// empty slot, c, because the loop stops at the first index at or past the header
			// count.
			if (CollectionUtils.isEmpty(this.headers)) {
				return new ArrayList<>(datum.entrySet());
			}

			// Null slots stand for missing cells and become empty strings in cellToString.
			ArrayList<Map.Entry<Integer, ReadCellData<?>>> datum_aligned = new ArrayList<>(this.headers.size());
			for (int i = 0; i < this.headers.size(); i++) {
				datum_aligned.add(null);
			}

			for (Map.Entry<Integer, ReadCellData<?>> column : datum.entrySet()) {
				if (column.getKey() >= this.headers.size()) {
					break;
				} else {
					datum_aligned.set(column.getKey(), column);
				}
			}

			return datum_aligned;
		}

		private static String cellToString(Map.Entry<Integer, ReadCellData<?>> entry, AnalysisContext context) {
			if (entry == null) {
				return "";
			}
			ReadCellData<?> cell = entry.getValue();
			// Formula cells keep their formula text behind =, so checkSpecialCharacters rejects
			// any row that holds one.
			if (cell.getFormulaData() != null) {
				return "=" + cell.getFormulaData().getFormulaValue();
			}
			// Converts through the sheet's converter map with no target type; the result is cast
			// to String, and null becomes empty.
			String stringValue = (String) ConverterUtils.convertToJavaObject(cell,
					null,
					null,
					context.readSheetHolder().converterMap(),
					context,
					context.readRowHolder().getRowIndex(),
					entry.getKey());
			return Optional.ofNullable(stringValue).orElse("");
		}

		@Override
		public void invokeHead(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
			// Only a head row that arrives while headers is still empty fills it; later head rows
			// are checked nowhere else and ignored.
			if (CollectionUtils.isEmpty(headers)) {
				List<String[]> headAsRowData = new ArrayList<>();// 将headers放到headAsRowData

				Map<Integer, String> headString = ConverterUtils.convertToStringMap(headMap, context);
				// For xls and xlsx the head is checked through cellToString, so formula cells show
				// as =...; other types, including a null excelType, are checked on the plain
				// converted strings.
				ActionOnCondition.of(Arrays.asList(ExcelTypeEnum.XLS,ExcelTypeEnum.XLSX).contains(excelType))
						.ifTrue(() -> headAsRowData.add(rowToStrings(headMap, context)))//假如是xls或者xlsx
						.orElse(() -> headAsRowData.add(headString.values().toArray(new String[] {})));//其他类型直接使用转换后的字符串
				validateRecords(headAsRowData);

				headers.addAll(headString.values().stream()
						.map(s -> Optional.ofNullable(s).orElse(""))
						.collect(Collectors.toList()));

			}
		}


		private String[] rowToStrings(Map<Integer, ReadCellData<?>> headMap, AnalysisContext context) {
			List<String> headerValues = new ArrayList<>();
			for (Map.Entry<Integer, ReadCellData<?>> entry : headMap.entrySet()) {
				String cell = cellToString(entry, context);
				headerValues.add(cell);
			}
			return headerValues.stream()
					.map(s -> Optional.ofNullable(s).orElse(""))
					.collect(Collectors.toList())
					.toArray(new String[headerValues.size()]);
		}

		/**
		 * Nothing is finished per sheet; process reads rows and headers directly afterwards.
		 */
		public void doAfterAllAnalysed(AnalysisContext context) {
		}

		@Override
		public boolean hasNext(AnalysisContext context) { // AnalysisEventListener's Overridden method
			if (this.totalRows == null) {
				this.totalRows = context.readSheetHolder().getApproximateTotalRowNumber();
			}
			// Returning false stops EasyExcel reading the sheet, so at most maxRows rows are kept.
			return this.rows.size() < this.maxRows;
		}

		@Override
		public void invoke(Object row, AnalysisContext context) {
			// Rows arrive as a map from column index to cell, which addRow aligns and converts.
			addRow((LinkedHashMap<Integer, ReadCellData<?>>) row, context);
		}
	}

}
