/*
 * Reads a standard table from an xlsx workbook. resolveCols finds which requested column names
 * appear in the header row of the first sheet. readStandardTable reads the data rows only when
 * every requested column was found, and keys each row by the requested names. Both open the
 * workbook through openExcelReader, which falls back to a read-only package. Failures are logged
 * and returned as null rather than thrown.
 */
package com.torrerio.iobjects.processes.data.datagovernance;

import cn.hutool.core.io.FileUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.xssf.usermodel.XSSFWorkbookFactory;

public class StandardTableUtils {
    private StandardTableUtils() {
    }

    public static Map<String, String> resolveCols(String filePath, List<String> cols) {
        // A missing file, or a name not ending in xlsx (checked case-insensitively and without a
        // dot), gives null.
        if (FileUtil.exist(filePath) && filePath.toLowerCase(Locale.ROOT).endsWith("xlsx")) {
            try (ExcelReader excelReader = openExcelReader(filePath)) {
                // read(0, 0) reads only the first row of the first sheet, which is taken as the
                // header.
                List<List<Object>> rows = excelReader.read(0, 0);
                if (rows.size() < 1) {
                    return null;
                }
                // Non-string header cells, such as numbers or empty cells, are dropped before
                // matching.
                List<String> titles = rows.get(0).stream().filter(String.class::isInstance).map(String.class::cast).collect(Collectors.toList());
                Map<String, String> resultCols = new HashMap<>();
                for (String title : titles) {
                    for (String col : cols) {
                        // Each entry maps a requested name to the header text as it appears in the
                        // sheet; readStandardTable uses that text to look up cells.
                        if (StringUtils.stringEquals(col, title)) {
                            resultCols.put(col, title);
                        }
                    }
                }
                return resultCols;
            } catch (Exception e) {
                LoggerUtils.getLogger(StandardTableUtils.class).error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * If the default reader fails, the file is opened as a read-only package. If that also fails,
     * the first exception is rethrown with the second attached as suppressed.
     */
    private static ExcelReader openExcelReader(String filePath) {
        try {
            return ExcelUtil.getReader(filePath);
        } catch (Exception ex1) {
            OPCPackage pkg = null;
            try {
                pkg = OPCPackage.open(filePath, PackageAccess.READ);
                return new ExcelReader(XSSFWorkbookFactory.createWorkbook(pkg), 0);
            } catch (Exception ex2) {
                if (pkg != null) {
                    // revert closes the package without saving anything back to the file.
                    pkg.revert();
                }
                ex1.addSuppressed(ex2);
                // 只读方式也打开失败时抛出原始异常
            }
            throw ex1;
        }
    }

    public static List<Map<String, Object>> readStandardTable(String filePath, List<String> cols) {
        Map<String, String> resolveCols = resolveCols(filePath, cols);
        // A missing column aborts the read; e.g. three requested columns with only two found gives
        // null. Duplicate names in cols shrink the map and also fail the size check, e.g. [a, a]
        // resolves to one entry against a size of two.
        if (resolveCols == null || resolveCols.size() != cols.size()) {
            return null;
        }
        try (ExcelReader excelReader = openExcelReader(filePath)) {
            // readAll uses the first row as the header and yields one map per following row, keyed
            // by header text.
            List<Map<String, Object>> rows = excelReader.readAll();
            List<Map<String, Object>> resultRows = new ArrayList<>();
            for (Map<String, Object> rawRow : rows) {

                Map<String, Object> resultRow = new HashMap<>();
                for (String col : cols) {
                    // Cells are looked up by the resolved header text but stored under the
                    // requested name; an absent cell becomes a null value.
                    resultRow.put(col, rawRow.get(resolveCols.get(col)));
                }
                resultRows.add(resultRow);
            }
            return resultRows;
        } catch (Exception e) {
            LoggerUtils.getLogger(StandardTableUtils.class).error(e.getMessage(), e);
        }
        return null;
    }

}
