/*
 * Holds the RSA key material used to sign internal JWTs. A single eager instance is filled by
 * init, which parses a PKCS#8 private key from a JsonWebTokenSetting, derives the public key from
 * it and wraps that key as an RS256 JSON Web Key. The key id of that JSON Web Key is a SHA-256
 * digest of the encoded public key. Before init runs, the key and setting getters return null,
 * getJwkId returns an empty string and isInitialized is false. JwtUtil.generateJWT reads the
 * private key and key id from here, and it only does so once isInitialized reports true.
 */
package com.torrerio.services.security;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONValidator;
import com.torrerio.server.config.JsonWebTokenSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.RSAEncryptionUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.UUID;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import org.apache.commons.lang3.StringUtils;
import org.jose4j.base64url.Base64Url;
import org.jose4j.jwk.RsaJsonWebKey;
import org.slf4j.cal10n.LocLogger;

/**
 * JSON Web Key
 */
public final class JwkUtil {
    private static ResourceManager resourceManager
            = new ResourceManager("resource.securityManageResources");
    private static LocLogger logger = LogUtil.getLocLogger(JwkUtil.class, resourceManager);
    private static final String sha256Algorithm = "SHA-256";

    /**
     * Created when the class loads; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static JwkUtil instance = new JwkUtil();

    // 配置信息
    private JsonWebTokenSetting jsonWebTokenSetting = null;

    // JWT SIGN KEY
    private PrivateKey privateKey = null;

    // JWT VERIFY KEY
    private PublicKey publicKey = null;

    // JWT 过期时间
    private Integer accessTokenLifespan = null;

    // JSON Web Key
    private RsaJsonWebKey rsaJsonWebKey = null;

    /**
     * Set to true only on the last line of init, after the key fields are assigned, so a call that
     * throws part way leaves it as it was.
     */
    private boolean initialized;

    public static JwkUtil getInstance() {
        return instance;
    }

    private JwkUtil() {

    }

    /**
     * A null setting or a blank private key is rejected with IllegalArgumentException before any
     * field is touched.
     */
    public void init(JsonWebTokenSetting jsonWebTokenSetting) {
        if (jsonWebTokenSetting == null
                || StringUtils.isBlank(jsonWebTokenSetting.pkcs8RsaPrivateKey)) {
            throw new IllegalArgumentException(
                    "The jsonWebTokenSetting configuration in iserver-system.xml is invalid.");
        }

        this.jsonWebTokenSetting = jsonWebTokenSetting;
        privateKey = RSAEncryptionUtil.parseRsaPrivateKey(jsonWebTokenSetting.pkcs8RsaPrivateKey);
        // The public key is derived from the private key, so only the private key has to be
        // configured.
        publicKey = RSAEncryptionUtil.extractPublicKey(privateKey);

        // If no public key could be extracted, no JSON Web Key is built, and getJwkId then yields
        // an empty string unless an earlier call built one.
        if (publicKey != null) {
            rsaJsonWebKey = new RsaJsonWebKey((RSAPublicKey) publicKey);
            // Hashing the encoded public key gives the same key id for the same key across
            // restarts; generateJWT writes this id into the kid header.
            rsaJsonWebKey.setKeyId(computeKeyId(publicKey));
            rsaJsonWebKey.setAlgorithm("RS256");
        }
        // Copied as configured, so it is null when the setting has no lifespan.
        this.accessTokenLifespan = jsonWebTokenSetting.accessTokenLifespan;

        initialized = true;
    }

    /**
     * A blank string, text that fails JSON validation, or a parse that yields null all return
     * quietly and leave the current state unchanged. Only the delegated init can throw.
     */
    public void init(String jsonWebTokenSettingJsonString) {
        if (StringUtils.isNotBlank(jsonWebTokenSettingJsonString)) {
            JSONValidator validator =
                    JSONValidator.from(jsonWebTokenSettingJsonString).setSupportMultiValue(true);
            // accept input holding multiple JSON values
            if (validator.validate()) {
                JsonWebTokenSetting jsonWebTokenSetting =
                        JSON.parseObject(jsonWebTokenSettingJsonString, JsonWebTokenSetting.class);
                if (jsonWebTokenSetting != null) {
                    init(jsonWebTokenSetting);
                }
            }

        }
    }

    public JsonWebTokenSetting getJsonWebTokenSetting() {
        return jsonWebTokenSetting;
    }

    public String getJwkId() {
        return rsaJsonWebKey != null ? rsaJsonWebKey.getKeyId() : "";
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public Integer getAccessTokenLifespan() {
        return accessTokenLifespan;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the Base64url form of the SHA-256 digest of the key's encoding. If SHA-256 is
     * unavailable, it logs the error and falls back to a random UUID, so the id then changes on
     * every init.
     */
    private static String computeKeyId(Key key) {
        try {
            MessageDigest md = MessageDigest.getInstance(sha256Algorithm);
            return Base64Url.encode(md.digest(key.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            logger.debug(e.getMessage(), e);
        }
        return UUID.uuid();
    }
}
