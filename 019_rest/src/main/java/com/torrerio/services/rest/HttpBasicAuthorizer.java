/*
 * Checks HTTP Basic credentials against a classpath properties file of identifier-to-password
 * entries. verify compares the secret in the request's challenge response with the stored value
 * and returns RESULT_VALID or RESULT_INVALID. Any non-valid outcome calls challenge, which sets
 * status 401. The file is opened and parsed again on every verification.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.ResourceManager;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Status;
import org.restlet.security.Verifier;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 *
 * 用此类可以实现，用户名、密码的验证。
 */
public class HttpBasicAuthorizer implements Verifier {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(HttpBasicAuthorizer.class);

    private static ResourceManager resourceManager = new ResourceManager("resource/rest");

    private String realm;
    private ChallengeScheme scheme;
    private String passwordFile;

    public HttpBasicAuthorizer() {
        super();
        realm = "com.torrerio.rest";
        scheme = ChallengeScheme.HTTP_BASIC;
        // The properties file is looked up through the thread's context class loader, not the file
        // system.
        passwordFile = "config/rest/passward.properties";
    }

    /**
     * Protected so subclasses can change the rejection response; here it only sets the status.
     */
    protected void challenge(Response response, boolean stale) {
        // Authorization 是请求头
        // 服务器收到登录请求后,首先检查请求头Authorization的内容，如果用户没有验证过，或者验证过但是已过期，就回复状态码401，并会在应答头WWW-Authenticate中说明认证方式
        // 客户端收到服务器发来的状态码401，就知道这时要验证身份，单击确定后出现登录窗口。认证方式（如Basic认证），
        // 输入帐号密码后，客户端会再次发送登录请求，此时请求头Authorization的内容为用户名和密码用BASE64编码后的字符串
        response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
    }

    @Override
    public int verify(Request request, Response response) {
        int result = RESULT_INVALID;
        // A request without credentials stays RESULT_INVALID and receives the 401.
        if (request.getChallengeResponse() != null) {
            String identifier = request.getChallengeResponse().getIdentifier();
            char[] secret = request.getChallengeResponse().getSecret();
            String temPas = new String(secret);
            String realPas = getCorrectPassward(identifier);
            // The comparison is exact and case-sensitive. A null stored value, for example for an
            // unknown identifier, never matches.
            if (realPas != null && realPas.equals(temPas)) {
                result = RESULT_VALID;
            }
        }
        if (result == RESULT_VALID) {
            logger.debug(resourceManager.getMessage("HttpBasicAuthorizer.verify.authentication.succeeded"));
        } else {
            logger.debug(resourceManager.getMessage("HttpBasicAuthorizer.verify.authentication.failed"));
        }
        if (result != RESULT_VALID) {
            challenge(response, false);
        }
        return result;
    }

    /**
     * Returns null when the identifier is null or empty, is not in the file, or maps to an empty
     * string. If the file is absent, the warning is logged and then load on the null stream
     * throws. The catch logs that error, so null is returned and every verification fails.
     */
    protected String getCorrectPassward(String identifier) {
        String correctPassward = null;
        Properties property = new Properties();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(passwordFile)) {
            if (in == null) {
                logger.warn(resourceManager.getMessage("HttpBasicAuthorizer.getCorrectPassward.argument.identifierInfoFileName.notExist", passwordFile));
            }
            property.load(in);
            if (identifier != null && !identifier.equals("") && property != null && !property.isEmpty()) {
                Object object = property.get(identifier);
                if (object != null) {
                    String temp = (String) object;
                    if (!temp.equals("")) {
                        correctPassward = temp;
                    }
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage());
        }
        return correctPassward;
    }

}
