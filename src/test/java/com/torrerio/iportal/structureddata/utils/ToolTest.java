/*
 * Runs a small CSV text through the CSV reader and the column type guesser, and checks which types
 * come out.
 */
package com.torrerio.iportal.structureddata.utils;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.common.converter.CsvConvertor;
import com.torrerio.iportal.web.commontypes.FieldType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Column types guessed from the rows of an uploaded CSV file. */
public class ToolTest {

    /**
     * Turns the text into UTF-8 bytes, takes the first row as the header and a comma as the
     * separator, then hands the parsed records to Tool.resolveFieldTypes.
     */
    private static List<FieldType> columnTypes(String csv) {
        ResolveParameter parameter = new ResolveParameter();
        parameter.firstRowIsHead = true;
        parameter.separator = ",";
        return Tool.resolveFieldTypes(CsvConvertor.resolveCSV(
                new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), parameter, 0, 10, true).records);
    }

    @Test
    public void datesAddressesAndLowerCaseWktAreNotNumbers() {
        // Dashed dates and dotted addresses stay TEXT rather than becoming a number type, and
        // lower-case point(x y) becomes POINT.
        assertEquals(Arrays.asList(FieldType.TEXT, FieldType.TEXT, FieldType.POINT),
                columnTypes("day,host,place\n2021-03-04,10.0.0.1,point(116 39)\n2021-03-05,10.0.0.2,point(117 40)\n"));
        // A header over a single row of empty cells still gives TEXT for both columns.
        assertEquals(Arrays.asList(FieldType.TEXT, FieldType.TEXT), columnTypes("a,b\n,\n"));
    }
}
