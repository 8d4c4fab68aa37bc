/*
 * Runs StructureddataComponentImpl.range on one column. A proxy StructureddataDao answers the
 * type, values, minimum, maximum, average and standard deviation from a fixed list. Jenks ranges
 * must follow the three natural groups of nine values. The standard deviation mode on equal values
 * must give one range before the timeout.
 */
package com.torrerio.iportal.structureddata.component.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.structureddata.commontypes.RangeItem;
import com.torrerio.iportal.structureddata.commontypes.RangeMode;
import com.torrerio.iportal.structureddata.dao.StructureddataDao;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.List;

import org.junit.Test;

/** Range statistics of a numeric column of a structured-data table. */
public class StructureddataComponentImplRangeTest {

    /**
     * Jenks is the mode used when the caller names none.
     */
    private static List<RangeItem> range(String columnType, List<Object> values, int rangeCount) throws Exception {
        return range(columnType, values, rangeCount, RangeMode.JENKS);
    }

    private static List<RangeItem> range(String columnType, List<Object> values, int rangeCount, RangeMode mode) throws Exception {
        // Minimum, maximum and average are computed once from the list, so the DAO answers agree
        // with the values it returns.
        DoubleSummaryStatistics stats = values.stream().mapToDouble(v -> ((Number) v).doubleValue()).summaryStatistics();
        StructureddataDao dao = (StructureddataDao) Proxy.newProxyInstance(StructureddataDao.class.getClassLoader(),
                new Class<?>[] {StructureddataDao.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "selectColumnDataType":
                            return columnType;
                        case "selectColumnValues":
                            return values;
                        case "selectMinValue":
                            return stats.getMin();
                        case "selectMaxValue":
                            return stats.getMax();
                        case "selectAverageValue":
                            return stats.getAverage();
                        case "selectStandardDeviationValue":
                            // Population standard deviation, the mean of the squared differences
                            // with no division by n - 1; for 7, 7, 7 it is 0.
                            return Math.sqrt(values.stream().mapToDouble(v -> Math.pow(((Number) v).doubleValue() - stats.getAverage(), 2)).average().getAsDouble());
                        default:
                            // A DAO method that range calls beyond these fails the test, naming
                            // the method.
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
        StructureddataComponentImpl component = new StructureddataComponentImpl();
        // range reads the DAO from this private field, so the field is set by reflection before
        // the call.
        Field field = StructureddataComponentImpl.class.getDeclaredField("structureddataDao");
        field.setAccessible(true);
        field.set(component, dao);
        return component.range("t_data", "population", rangeCount, mode);
    }

    @Test
    public void jenksRangesFollowTheNaturalGroupsOfTheValues() throws Exception {
        // The values form the groups 1 to 3, 10 to 12 and 20 to 22. The expected bounds are 1 to
        // 10, 10 to 20 and 20 to 22, each range starting where the previous one ends.
        List<RangeItem> items = range("int4", new ArrayList<Object>(Arrays.asList(21, 1, 11, 2, 20, 3, 12, 22, 10)), 3);
        assertEquals(3, items.size());
        assertEquals(Arrays.asList(1, 10, 10, 20, 20, 22), Arrays.asList(items.get(0).start, items.get(0).end,
                items.get(1).start, items.get(1).end, items.get(2).start, items.get(2).end));
    }

    @Test(timeout = 10000)
    public void standardDeviationRangeOfEqualValuesIsOneRange() throws Exception {
        // All values are equal, so the standard deviation is 0; the timeout fails the test instead
        // of letting it hang if range never returns.
        List<RangeItem> items = range("int4", new ArrayList<Object>(Arrays.asList(7, 7, 7)), 0, RangeMode.STDDEVIATION);
        assertEquals(1, items.size());
        assertEquals(Arrays.asList(7.0, 7.0), Arrays.asList(items.get(0).start, items.get(0).end));
    }
}
