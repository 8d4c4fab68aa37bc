/*
 * Reads a markdown help page through ImageServiceHelpDocsUtil with the server home pointed into a
 * temporary folder. It checks that one page file holds sections that are each fetched by name.
 */
package com.torrerio.imageservice.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageServiceHelpDocsUtilTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Tool keeps the home as shared static state, so the previous value is saved here and restored
     * after each test.
     */
    private String oldHome;

    @Before
    public void setUp() {
        oldHome = Tool.getIserverHome();
        // The home is temp/a/b while the page sits under temp/support, two levels above it.
        Tool.setIserverHome(new File(temp.getRoot(), "a/b").getAbsolutePath());
    }

    @After
    public void tearDown() {
        Tool.setIserverHome(oldHome);
    }

    /** A page naming an image that has no file beside it keeps the name; the other pages are still found. */
    @Test
    public void imageWithoutFileKeepsItsNameAndOtherPagesLoad() throws Exception {
        File page = new File(temp.getRoot(), "support/imageservice/help/zh/pages/missingimg.md");
        // Writes two sections, each opened by a <!--name--> marker and separated by ****; the
        // first names an image file that is never written.
        FileUtils.writeStringToFile(page, "<!--shown-->see missing.png****<!--later-->plain", StandardCharsets.UTF_8);

        assertEquals("<!--later-->plain", ImageServiceHelpDocsUtil.getMarkDownHelpDoc("zh", "missingimg", "later"));
        assertEquals("<!--shown-->see missing.png", ImageServiceHelpDocsUtil.getMarkDownHelpDoc("zh", "missingimg", "shown"));
    }
}
