/*
 * Parses an accountInfoRules document from memory and hands the result to
 * AccountInfoComplianceChecker. The password rules hold a dictionary rule whose condition contains
 * no comma, followed by a regular-expression length rule. Both must be kept. The checker must then
 * accept a long password and refuse a short one with the length rule's English message.
 */
package com.torrerio.server.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.AccountInfoComplianceChecker;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

public class AccountInfoRuleConfigParserTest {

    /**
     * The rule's enErrMsg is its own name, so an English refusal's message names the rule that
     * refused.
     */
    private static String regexRule(String name, String expression) {
        return "<rule><type>regularExpression</type><name>" + name + "</name><expression>" + expression
                + "</expression><zhErrMsg>x</zhErrMsg><enErrMsg>" + name + "</enErrMsg></rule>";
    }

    @Test
    public void aDictionaryConditionWithoutACommaKeepsTheOtherRules() throws Exception {
        String xml = "<accountInfoRules><passwordRules>"
                + "<rule><type>dictionary</type><name>plainDictionary</name><expression>"
                + "<dictionary>abcdefg</dictionary><condition>notcontainscontinuouschars</condition>"
                + "</expression><zhErrMsg>x</zhErrMsg><enErrMsg>plainDictionary</enErrMsg></rule>"
                + regexRule("passwordLength", "\\S{8,255}")
                + "</passwordRules>"
                + "<usernameRules>" + regexRule("defaultLengthSetting", "\\S{0,255}") + "</usernameRules>"
                + "<usergroupRules>" + regexRule("defaultLengthSetting", "\\S{0,255}") + "</usergroupRules>"
                + "<rolenameRules>" + regexRule("defaultLengthSetting", "\\S{0,255}") + "</rolenameRules>"
                + "</accountInfoRules>";
        AccountInfoRuleConfigParser parser = new AccountInfoRuleConfigParser(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "accountInfoComplianceRules.xml");
        parser.parse();
        // A count of 2 means neither rule was dropped: the dictionary rule survives its condition,
        // and the length rule after it is still read.
        assertEquals(2, parser.getAccountInfoRuleSettings().get("passwordRules").size());

        // as the security handler does with the loaded rules
        AccountInfoComplianceChecker checker = new AccountInfoComplianceChecker(parser.getAccountInfoRuleSettings());
        // Ten non-space characters satisfy \S{8,255}; a normal return is the pass.
        checker.checkPassword("Abcdefg1!x", new HashMap<String, String>(), "en");
        try {
            // Five characters fall under the minimum of eight, and with "en" the message is that
            // rule's enErrMsg, passwordLength.
            checker.checkPassword("short", new HashMap<String, String>(), "en");
            fail("a too short password must be refused");
        } catch (HttpException e) {
            assertEquals("passwordLength", e.getMessage());
        }
    }
}
