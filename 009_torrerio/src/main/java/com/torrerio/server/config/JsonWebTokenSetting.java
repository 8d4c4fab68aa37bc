/*
 * Holds the access token lifespan and the private key string as a serializable value. It offers a
 * default lifespan, a copy method, and equals and hashCode over both fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.SensitiveField;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 用户登录 Json Web Tocken 设置
 *
 */
public class JsonWebTokenSetting implements Serializable {

    /**
     * Keeps the serialized form readable across builds as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 2606617357869816045L;
    private static final Integer DEFAULT_ACCESS_TOKEN_LIFESPAN = 600;//10mins
    public Integer accessTokenLifespan;
    @SensitiveField
    public String pkcs8RsaPrivateKey;//json_web_token 私钥pkcs8 base64 编码字符串（无头（PRIVATE KEY）脚）

    /**
     * Only this constructor applies the default lifespan; the key stays null until it is set.
     */
    public JsonWebTokenSetting() {
        this.accessTokenLifespan = DEFAULT_ACCESS_TOKEN_LIFESPAN;
    }


    /**
     * Stores the values as given, including null for either one.
     */
    public JsonWebTokenSetting(Integer accessTokenLifespan, String pkcs8RsaPrivateKey) {
        this.accessTokenLifespan = accessTokenLifespan;
        this.pkcs8RsaPrivateKey = pkcs8RsaPrivateKey;
    }

    /**
     * Both fields hold immutable Integer and String values, so sharing them gives an independent
     * copy.
     */
    public JsonWebTokenSetting copy() {
        return new JsonWebTokenSetting(accessTokenLifespan, pkcs8RsaPrivateKey);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || (obj.getClass() != this.getClass())) {
            return false;
        } else {
            JsonWebTokenSetting other = (JsonWebTokenSetting) obj;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.accessTokenLifespan, other.accessTokenLifespan);
            equalsBuilder.append(this.pkcs8RsaPrivateKey, other.pkcs8RsaPrivateKey);
            return equalsBuilder.isEquals();
        }
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(65537, 165537);
        hashCodeBuilder.append(accessTokenLifespan)
                .append(pkcs8RsaPrivateKey);
        return hashCodeBuilder.toHashCode();
    }
}
