/*
 * Holds proxy URI rules as public fields: include and exclude expression lists, a nested LAN white
 * and black list, and denyProxySameDomain. The copy constructor assigns references, so a copy
 * shares the same lists and LanConfig object with its source. equals and hashCode, on both the
 * outer and the nested class, cover every field.
 */
package com.torrerio.server.config;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProxyUriRuleConfig {
    public static final String ROOTALIASNAME = "proxyUriRuleConfig";

    // 白名单，配置表达式
    public List<String> includes;

    // 黑名单，配置表达式
    public List<String> excludes;

    public LanConfig lanConfig;

    public boolean denyProxySameDomain = false;

    public ProxyUriRuleConfig() {

    }

    /**
     * A null config throws NullPointerException on the first field read.
     */
    public ProxyUriRuleConfig(ProxyUriRuleConfig config) {
        this.includes = config.includes;
        this.excludes = config.excludes;
        this.lanConfig = config.lanConfig;
        this.denyProxySameDomain = config.denyProxySameDomain;
    }

    public void setDenyProxySameDomain(boolean denyProxySameDomain) {
        this.denyProxySameDomain = denyProxySameDomain;
    }

    /**
     * Nested LAN rule lists. Its equals and hashCode are used when the outer config compares or
     * hashes lanConfig.
     */
    public static class LanConfig {
        // 白名单，配置表达式
        public List<String> whiteList;

        // 黑名单，配置表达式
        public List<String> blackList;

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(this.whiteList).append(this.blackList).toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj.getClass() != getClass()) {
                return false;
            }
            LanConfig rhs = (LanConfig) obj;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.whiteList, rhs.whiteList).append(this.blackList, rhs.blackList);
            return builder.isEquals();
        }

    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1400000001, 1400000003);
        // ROOTALIASNAME is the same for every instance, so it shifts every hash by the same steps
        // and never separates two configs that equals treats as equal.
        builder.append(ROOTALIASNAME).append(this.includes).append(this.excludes).append(this.denyProxySameDomain).append(this.lanConfig);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        ProxyUriRuleConfig rhs = (ProxyUriRuleConfig) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.includes, rhs.includes).append(this.excludes, rhs.excludes)
                .append(this.denyProxySameDomain, rhs.denyProxySameDomain).append(this.lanConfig, rhs.lanConfig);
        return builder.isEquals();
    }

}
