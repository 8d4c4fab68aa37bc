/*
 * Reads account naming and password rules from an XML config into four category lists: password,
 * username, user group and role name. parse() loads the document through ConfigParser and walks
 * the "rule" children of each category element. For each rule, the text of its type node selects a
 * regular-expression, dictionary or string-match setting. addRule then fills in the name and the
 * two error messages and files the setting under its category. settingsByCategory exposes the four
 * lists by category name, and allRuleLoaded reports whether every category received at least one
 * rule.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.AccountInfoRuleDictionaryExpressionSetting;
import com.torrerio.server.config.AccountInfoRuleRegularExpressionSetting;
import com.torrerio.server.config.AccountInfoRuleSetting;
import com.torrerio.server.config.AccountInfoRuleStringMatchExpressionSetting;
import com.torrerio.server.config.ConditionType;
import com.torrerio.server.config.DictionaryExpression;
import com.torrerio.server.config.StringMatchExpression;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 账户信息配置信息读取类
 */
public class AccountInfoRuleConfigParser extends ConfigParser {

    /**
     * Each list is filled only by addRule and is never cleared, so calling parse() twice adds
     * every rule a second time.
     */
    private List<AccountInfoRuleSetting> passwordRules = new ArrayList<>();
    private List<AccountInfoRuleSetting> usernameRules = new ArrayList<>();
    private List<AccountInfoRuleSetting> usergroupRules = new ArrayList<>();
    private List<AccountInfoRuleSetting> rolenameRules = new ArrayList<>();
    /**
     * Holds the same list objects as the fields above, so rules added after an entry is put still
     * show up through it.
     */
    private Map<String, List<AccountInfoRuleSetting>> settingsByCategory = new HashMap<>();

    public AccountInfoRuleConfigParser(File accountInfoRuleConfigFile) {
        super(accountInfoRuleConfigFile);
    }

    public AccountInfoRuleConfigParser(InputStream configInputStream, String configName) {
        super(configInputStream, configName);
    }

    @Override
    public void parse() throws InvalidConfigException {
        // Parsing depends entirely on loadDocument from ConfigParser, which reads the file or
        // stream given to the constructor.
        Document document = loadDocument();
        parseDocument(document);
    }

    private void parseDocument(Document document) {
        // Categories are read in a fixed order (password, username, user group, role name), and
        // within a category rules keep their document order.
        Node accountInfoRulesNode = document.getDocumentElement();
        Node[] passwordRuleNode = XMLTool.getChildNodes(XMLTool.getChildNode(accountInfoRulesNode, "passwordRules"), "rule");
        parseRuleNodes(passwordRuleNode, "passwordRules");
        Node[] usernameRuleNode = XMLTool.getChildNodes(XMLTool.getChildNode(accountInfoRulesNode, "usernameRules"), "rule");
        parseRuleNodes(usernameRuleNode, "usernameRules");
        Node[] usergroupRuleNode = XMLTool.getChildNodes(XMLTool.getChildNode(accountInfoRulesNode, "usergroupRules"), "rule");
        parseRuleNodes(usergroupRuleNode, "usergroupRules");
        Node[] rolenameRuleNode = XMLTool.getChildNodes(XMLTool.getChildNode(accountInfoRulesNode, "rolenameRules"), "rule");
        parseRuleNodes(rolenameRuleNode, "rolenameRules");
    }

    private void parseRuleNodes(Node[] ruleNodes, String ruleCategory) {
        // The category string passed in is what addRule uses to choose the target list.
        for (int i = 0; i < ruleNodes.length; i++) {
            Node typeNode = XMLTool.getChildNode(ruleNodes[i], "type");
            Node nameNode = XMLTool.getChildNode(ruleNodes[i], "name");
            Node expressionNode = XMLTool.getChildNode(ruleNodes[i], "expression");
            Node zhErrMsgNode = XMLTool.getChildNode(ruleNodes[i], "zhErrMsg");
            Node enErrMsgNode = XMLTool.getChildNode(ruleNodes[i], "enErrMsg");

            // One setting of each kind is built for every rule, but only the one matching the type
            // text is stored.
            AccountInfoRuleRegularExpressionSetting regularExpressionSetting = new AccountInfoRuleRegularExpressionSetting();
            AccountInfoRuleDictionaryExpressionSetting dictionaryExpressionSetting = new AccountInfoRuleDictionaryExpressionSetting();
            dictionaryExpressionSetting.expression = new DictionaryExpression();
            AccountInfoRuleStringMatchExpressionSetting stringMatchExpressionSetting = new AccountInfoRuleStringMatchExpressionSetting();
            stringMatchExpressionSetting.expression = new StringMatchExpression();

            // Type matching is exact and case-sensitive; a rule whose type is not
            // "regularExpression", "dictionary" or "StringMatch" is skipped without error.
            if (typeNode.getTextContent().equals("regularExpression")) {
                regularExpressionSetting.expression = expressionNode.getTextContent();
                addRule(regularExpressionSetting, nameNode, zhErrMsgNode, enErrMsgNode, ruleCategory);
            } else if (typeNode.getTextContent().equals("dictionary")) {
                // Every "dictionary" child under the expression adds one entry, in document order.
                Node[] dicNode = XMLTool.getChildNodes(expressionNode, "dictionary");
                for (int j = 0; j < dicNode.length; j++) {
                    dictionaryExpressionSetting.expression.dictionary.add(dicNode[j].getTextContent());
                }
                Node conditionNode = XMLTool.getChildNode(expressionNode, "condition");
                dictionaryExpressionSetting.expression.condition = conditionNode.getTextContent();
                // Only the text before the first comma is compared; for example,
                // "notcontainscontinuouschars,4" selects NOTCONTAINSCONTINUOUSCHARS. A condition
                // without a comma selects no condition type.
                if (dictionaryExpressionSetting.expression.condition.startsWith("notcontainscontinuouschars,")) {
                    dictionaryExpressionSetting.expression.conditionType = ConditionType.NOTCONTAINSCONTINUOUSCHARS;
                }

                addRule(dictionaryExpressionSetting, nameNode, zhErrMsgNode, enErrMsgNode, ruleCategory);
            } else if (typeNode.getTextContent().equals("StringMatch")) {
                // The full condition text is kept, while the condition type is set only for an
                // exact match of the one known value.
                Node conditionNode = XMLTool.getChildNode(expressionNode, "condition");
                stringMatchExpressionSetting.expression.condition = conditionNode.getTextContent();
                if (conditionNode.getTextContent().equals("notcontainsextraparamsandreverse")) {
                    stringMatchExpressionSetting.expression.conditionType = ConditionType.NOTCONTAINSEXTRAPARAMSANDREVERSE;
                }
                Node paramContentNode = XMLTool.getChildNode(expressionNode, "paramContent");
                // The parameter content is read as is.
                stringMatchExpressionSetting.expression.paramContent = paramContentNode.getTextContent();

                addRule(stringMatchExpressionSetting, nameNode, zhErrMsgNode, enErrMsgNode, ruleCategory);
            }

            // These puts run once per rule, so the map is filled once any category has at least
            // one rule; if no category has a rule, the map stays empty.
            settingsByCategory.put("passwordRules", passwordRules);
            settingsByCategory.put("usernameRules", usernameRules);
            settingsByCategory.put("usergroupRules", usergroupRules);
            settingsByCategory.put("rolenameRules", rolenameRules);
        }
    }

    private void addRule(AccountInfoRuleSetting accountInfoRuleSetting, Node nameNode, Node zhErrMsgNode, Node enErrMsgNode, String ruleCategory) {
        // Name and both error messages are copied from the node text before the setting is stored.
        accountInfoRuleSetting.name = nameNode.getTextContent();
        accountInfoRuleSetting.zhErrMsg = zhErrMsgNode.getTextContent();
        accountInfoRuleSetting.enErrMsg = enErrMsgNode.getTextContent();
        // The category name selects the list, and a name other than the four known ones stores
        // nothing.
        if (ruleCategory.equals("passwordRules")) {
            passwordRules.add(accountInfoRuleSetting);
        } else if (ruleCategory.equals("usernameRules")) {
            usernameRules.add(accountInfoRuleSetting);
        } else if (ruleCategory.equals("usergroupRules")) {
            usergroupRules.add(accountInfoRuleSetting);
        } else if (ruleCategory.equals("rolenameRules")) {
            rolenameRules.add(accountInfoRuleSetting);
        }
    }

    public boolean allRuleLoaded() {
        // False if any single category has no rules, even when the other three are filled.
        return CollectionUtils.isNotEmpty(usernameRules) && CollectionUtils.isNotEmpty(passwordRules) &&
                CollectionUtils.isNotEmpty(usergroupRules) && CollectionUtils.isNotEmpty(rolenameRules);
    }

    public Map<String, List<AccountInfoRuleSetting>> getAccountInfoRuleSettings() {
        return settingsByCategory;
    }
}
