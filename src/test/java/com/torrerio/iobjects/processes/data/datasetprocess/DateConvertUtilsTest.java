package com.torrerio.iobjects.processes.data.datasetprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Date text written into date fields is read loosely: any separators, Chinese date units, PM,
 * and a year given last.
 */
public class DateConvertUtilsTest {

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    @Test
    public void readsLooseDateTexts() throws ParseException {
        assertEquals("2021-03-04 05:06:07", format(DateConvertUtils.toDateTime("2021年3月4日 5时6分7秒")));
        assertEquals("2021-03-04 17:06:07", format(DateConvertUtils.toDateTime("2021/03/04 05:06:07 PM")));
        // a year given last comes first, the two numbers before it are month and day
        assertEquals("2021-04-03 00:00:00", format(DateConvertUtils.toDateTime("04-03-2021")));
        assertNull(DateConvertUtils.toDateTime("null"));
    }

    @Test
    public void refusesADayOutsideTheMonth() {
        try {
            DateConvertUtils.toDateTime("2021-02-29");
            fail("February 2021 has 28 days");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void readsAnIsoDateTimeWithSeparators() throws ParseException {
        assertEquals("2021-03-15 10:20:30", format(DateConvertUtils.toDateTime("2021-03-15T10:20:30")));
    }

    @Test
    public void readsTwelveAmAsMidnight() throws ParseException {
        assertEquals("2021-03-04 00:30:00", format(DateConvertUtils.toDateTime("2021/03/04 12:30:00 AM")));
    }
}
