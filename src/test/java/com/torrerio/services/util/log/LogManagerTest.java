/*
 * Checks that LogManager, built from a log4j properties file whose FFilter appender points at a
 * temporary log, counts and pages that log's records newest first, applies filters to both the
 * count and the pages, and writes config changes back to the properties file. The @Before method
 * writes a fresh log and config for each test, so tests share no files. The log holds four
 * timestamped records, and the ERROR record is followed by two lines of stack trace. Each test
 * reads or rewrites the same config file that was passed to createInstance.
 */
package com.torrerio.services.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File config;

    private LogManager logManager;

    /**
     * Every count, page and config call in these tests passes this one parameter.
     */
    private final LogConfigParam system = new LogConfigParam("system");

    @Before
    public void writeLogAndConfig() throws Exception {
        // Six lines give four records: the exception line and the tab-indented "at" line have no
        // timestamp, so the tests expect them inside the ERROR record's stack trace rather than
        // counted.
        File log = tmp.newFile("iserver.log");
        Files.write(log.toPath(), Arrays.asList(
                "2026-12-17 01:00:00,123 INFO - server started",
                "2026-12-17 01:00:01,000 ERROR - request failed",
                "java.lang.IllegalStateException: boom",
                "\tat a.b.C.d(C.java:1)",
                "2026-12-17 01:00:02,000 INFO - OPERATION -user admin logged in",
                "2026-12-17 01:00:03,500 WARN - disk almost full"), StandardCharsets.UTF_8);
        config = tmp.newFile("log4j.properties");
        Files.write(config.toPath(), Arrays.asList(
                "# logging",
                "log4j.rootCategory=INFO, CONSOLE, FFilter",
                "log4j.appender.CONSOLE.Threshold=WARN",
                "log4j.appender.FFilter.Threshold=INFO",
                "log4j.appender.FFilter.MaxFileSize=5MB",
                "log4j.appender.FFilter.File=" + log.getPath().replace('\\', '/')), StandardCharsets.UTF_8);
        // The LogManager keeps this path, so later tests that overwrite or delete the file change
        // what it reads next.
        logManager = LogManager.createInstance(config.getPath());
    }

    @Test
    public void recordsAreReadNewestFirstPageByPageWithTheirStackTraces() {
        assertEquals(4, logManager.getRecordsCount(system));

        List<LogRecord> firstPage = logManager.getRecords(system, 0, 2);
        assertEquals(2, firstPage.size());
        // The parsed message keeps a trailing blank, so every expected message here ends with a
        // space.
        assertEquals("disk almost full ", firstPage.get(0).message);
        assertEquals(Level.WARN, firstPage.get(0).logLevel);
        assertEquals("2026-12-17 01:00:03", firstPage.get(0).date);
        // Operation records are stored without their "OPERATION -" prefix.
        assertEquals("user admin logged in ", firstPage.get(1).message);

        // Start index 2 with count 2 skips the two newest records and returns the ERROR record,
        // then the oldest INFO record.
        List<LogRecord> secondPage = logManager.getRecords(system, 2, 2);
        assertEquals(2, secondPage.size());
        LogRecord failure = secondPage.get(0);
        assertEquals(Level.ERROR, failure.logLevel);
        assertTrue(failure.stackTrace, failure.stackTrace.contains("IllegalStateException: boom"));
        assertEquals("server started ", secondPage.get(1).message);
    }

    @Test
    public void filtersDropRecordsFromCountAndPages() {
        LogFilterCollection filters = new LogFilterCollection();
        // The expected count of 1 shows that a record is dropped when its filter returns true: the
        // three non-ERROR records return true and are removed, and only "request failed" remains.
        filters.addFilter(record -> record.logLevel != Level.ERROR);
        logManager.setLogFilters(filters);

        assertEquals(1, logManager.getRecordsCount(system));
        List<LogRecord> records = logManager.getRecords(system, 0, 10);
        assertEquals(1, records.size());
        assertEquals("request failed ", records.get(0).message);
    }

    @Test
    public void updatedConfigIsWrittenToThePropertiesFile() {
        LogConfig logConfig = logManager.getLogConfig(system);
        assertEquals("INFO", logConfig.fileLevel);
        assertEquals(5, logConfig.maxFileSize);

        // maxFileSize is a number of megabytes: "5MB" in the file reads back as 5, and 10 is
        // expected to be written back the same way.
        logConfig.fileLevel = "DEBUG";
        logConfig.maxFileSize = 10;
        logManager.updateConfig(logConfig);

        LogConfig updated = logManager.getLogConfig(system);
        assertEquals("DEBUG", updated.fileLevel);
        assertEquals(10, updated.maxFileSize);
        // consoleLevel was not touched, so reading WARN after the update shows that the write kept
        // the CONSOLE threshold.
        assertEquals("WARN", updated.consoleLevel);
    }

    @Test
    public void stackTraceOfAFilteredRecordIsNotGivenToAnotherRecord() {
        LogFilterCollection filters = new LogFilterCollection();
        // This is the reverse of the filter above: the ERROR record is dropped, and the three
        // others must come back without the dropped record's stack-trace lines attached to the
        // oldest record.
        filters.addFilter(record -> record.logLevel == Level.ERROR);
        logManager.setLogFilters(filters);

        List<LogRecord> records = logManager.getRecords(system, 0, 10);
        assertEquals(3, records.size());
        LogRecord started = records.get(2);
        assertEquals("server started ", started.message);
        assertEquals("", started.stackTrace);
    }

    @Test
    public void configIsWrittenWhenRootCategoryHasNoAppenderList() throws Exception {
        // The config is rewritten after the LogManager was created, with a root category that has
        // a level but no appender list, so the update has to cope with that form.
        Files.write(config.toPath(), Arrays.asList(
                "log4j.rootCategory=INFO",
                "log4j.appender.FFilter.Threshold=INFO"), StandardCharsets.UTF_8);
        LogConfig logConfig = logManager.getLogConfig(system);
        logConfig.fileLevel = "DEBUG";
        logManager.updateConfig(logConfig);

        assertEquals("DEBUG", logManager.getLogConfig(system).fileLevel);
        // The written root category line is expected to end in a bare "\n".
        assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
                .contains("log4j.rootCategory=DEBUG\n"));
    }

    @Test(expected = IllegalStateException.class)
    public void aConfigThatCannotBeReadIsReportedInsteadOfDropped() {
        LogConfig logConfig = logManager.getLogConfig(system);
        // Putting a directory where the config file was means the file can no longer be read, and
        // updateConfig is expected to throw IllegalStateException instead of silently writing
        // nothing.
        assertTrue(config.delete() && config.mkdir());
        logManager.updateConfig(logConfig);
    }
}
