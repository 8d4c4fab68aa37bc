package com.torrerio.iportal.web.dao.impl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every statement id that the DAOs of groups, departments, directories, messages, applications, reviews, news,
 * feedback, home configs and locale messages call (the literals of their sources, 265 ids) is mapped in the
 * portal's database context, built on a SQLite file in a temporary folder.
 */
public class PortalCommunityStatementsTest {
    private static final String[] DAOS = {"GroupInfoDaoImpl", "DepartmentDaoImpl", "DirectoryInfoDaoImpl", "MessageDaoImpl",
            "ResourceApplyInfoDaoImpl", "CheckInfoDaoImpl", "NewsInfoDaoImpl", "FeedbackInfoDaoImpl", "HomeConfigDaoImpl",
            "LocalesDaoImpl"};
    private static final Pattern ID = Pattern.compile("\"((GroupInfo|Department|DirInfo|Message|ResourceApplyInfo|CheckInfo"
            + "|NewsInfo|FeedbackInfo|HomeConfig|LocaleMessage)\\.\\w+)\"");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyCalledIdIsAMappedStatement() throws Exception {
        List<String> ids = new ArrayList<>();
        for (String dao : DAOS) {
            String source = new String(Files.readAllBytes(new File("002_torrerio/src/main/java/com/torrerio/iportal/web/dao/impl/"
                    + dao + ".java").toPath()), StandardCharsets.UTF_8);
            Matcher matcher = ID.matcher(source);
            while (matcher.find()) {
                if (!ids.contains(matcher.group(1))) {
                    ids.add(matcher.group(1));
                }
            }
        }
        assertEquals(265, ids.size());

        PortalStatements.assertMapped(folder.getRoot(), ids, configuration -> { });
    }
}
