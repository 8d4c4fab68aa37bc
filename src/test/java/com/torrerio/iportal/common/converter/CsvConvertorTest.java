/*
 * Feeds resolveCSV an in-memory UTF-8 CSV with one header row and one data row, both separated by
 * semicolons. The header must become the field names and the data row the first record.
 */
package com.torrerio.iportal.common.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.common.commontypes.ResolveParameter;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Reading an uploaded CSV file as a table.
 */
public class CsvConvertorTest {

    @Test
    public void fieldsSplitOnTheGivenSeparator() {
        ResolveParameter parameter = new ResolveParameter();
        parameter.firstRowIsHead = true;
        parameter.separator = ";";
        CommonDataContentInfo content = CsvConvertor.resolveCSV(
                new ByteArrayInputStream("name;x;y\na;1.5;2\n".getBytes(StandardCharsets.UTF_8)), parameter, 0, 10, true);

        assertEquals(Arrays.asList("name", "x", "y"), content.fieldNames);
        // 1.5 and 2 come back as the text that was read, as strings in a String array.
        assertArrayEquals(new String[] {"a", "1.5", "2"}, (String[]) content.records.get(0));
    }
}
