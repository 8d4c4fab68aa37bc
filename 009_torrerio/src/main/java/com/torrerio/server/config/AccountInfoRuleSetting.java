package com.torrerio.server.config;

/**
 * Common fields for every account info rule. Subclasses add type and expression.
 */
public class AccountInfoRuleSetting {
    public String name;
    public String zhErrMsg;
    public String enErrMsg;
}
