/*
 * Credential configuration carrying one token name and value pair. Equality and hashing depend
 * only on that pair.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * TokenAsQueryParam 模式配置
 *
 */
public class TokenAsQueryParamConfig extends CredentialConfigBase {

    private static final long serialVersionUID = 5050487625010135324L;
    /**
     * 通过 url param 传递到下游使用的 token 验签数据 key 
     */
    public String tokenName;
    /**
     * 通过 url param 传递到下游使用的 token 验签数据 value
     */
    public String tokenValue;
    
    
    /**
     * This is the only constructor declared here, and it needs both strings. Either may be null,
     * which equals and hashCode both accept.
     */
    public TokenAsQueryParamConfig(String tokenName, String tokenValue) {
        super();
        this.tokenName = tokenName;
        this.tokenValue = tokenValue;
    }


    @Override
    public boolean equals(Object obj) {
        // Exact class check, so a subclass instance is never equal. Fields inherited from
        // CredentialConfigBase are not compared.
        if(obj==null || obj.getClass()!=getClass()){
            return false;
        }
        if(obj==this){
            return true;
        }
        TokenAsQueryParamConfig dest=(TokenAsQueryParamConfig) obj;
        EqualsBuilder equalsBuilder=new EqualsBuilder();
        equalsBuilder.append(tokenName, dest.tokenName)
                     .append(tokenValue, dest.tokenValue);
        return equalsBuilder.isEquals();
    }
    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal configs give equal hash codes.
        HashCodeBuilder hashCodeBuilder=new HashCodeBuilder(2035766509, 2048549379);
        hashCodeBuilder.append(tokenName).append(tokenValue);
        return hashCodeBuilder.toHashCode();
    }
    
}
