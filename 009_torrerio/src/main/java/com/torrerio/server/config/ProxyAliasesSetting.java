/*
 * Keeps proxy addresses as one string separated by ";". The setter ignores blank input and the
 * getter turns an unset value into "", so the stored field is always null or non-blank. copy and
 * equality work on that raw field.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 反向代理地址设置类
 */
public class ProxyAliasesSetting implements Serializable {
    private static final long serialVersionUID = 272103738331416172L;
    private String            aliases;

    /**
     * @return 已添加的反向代理地址，以";"进行分隔
     */
    public String getAliases() {
        // Returns "" while nothing has been set, because the field is then null.
        if (StringUtils.isBlank(aliases)) {
            return "";
        }
        return aliases;
    }

    /**
     * 设置反向代理地址，以";"分隔，eg:"http://localhost:8080/iserver;http://localhost:8081/iserver"；空白值被忽略
     * 
     * @param aliases
     */
    public void setAliases(String aliases) {
        // Since blank input is ignored, this setter cannot clear a value: setAliases("a") followed
        // by setAliases("") leaves "a".
        if (StringUtils.isNotBlank(aliases)) {
            this.aliases = aliases;
        }
    }

    public ProxyAliasesSetting copy() {
        ProxyAliasesSetting proxyAliasesSetting = new ProxyAliasesSetting();
        proxyAliasesSetting.aliases = aliases;
        return proxyAliasesSetting;
    }

    @Override
    public boolean equals(Object obj) {
        if (false == obj instanceof ProxyAliasesSetting) {
            return false;
        }
        ProxyAliasesSetting proxyAliasesSetting = (ProxyAliasesSetting) obj;
        // Compares the raw field, so two instances that were never set are equal, with null
        // matching null.
        EqualsBuilder equalsBuilder = new EqualsBuilder().append(this.aliases, proxyAliasesSetting.aliases);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1113, 1115);
        hashCodeBuilder.append(this.aliases);
        return hashCodeBuilder.toHashCode();
    }
}
