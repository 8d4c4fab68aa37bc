package com.torrerio.services.security.captcha.rest;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.captcha.commontypes.CaptchaConfig;
import com.torrerio.services.security.captcha.commontypes.CaptchaIdentityInfo;
import com.torrerio.services.security.captcha.commontypes.CaptchaResult;
import com.torrerio.services.security.captcha.commontypes.ImageCaptcha;
import com.torrerio.services.security.captcha.commontypes.ImageCaptchaConfig;
import com.torrerio.services.security.captcha.component.CaptchaComponent;
import com.torrerio.services.security.captcha.utils.ImageCaptchaUtils;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * GET /config reports the settings, GET renders a captcha image, and POST checks an answer and
 * returns a ticket. All instances share one Spring context built from the XML below.
 */
@Path("/security/captcha")
public class CaptchaResource {

    private static final ResourceManager resourceManager = new ResourceManager(SecurityResource.class);

    protected Manager manager = Manager.getInstance();
    private static final ApplicationContext SHARED_CONTEXT = new ClassPathXmlApplicationContext(
            "com/torrerio/services/rest/CaptchaServiceJaxrsResourceConfig.xml");
    protected ApplicationContext context = SHARED_CONTEXT;
    protected CaptchaComponent captchaComponent = (CaptchaComponent) context.getBean("imageCaptchaComponent");

    @GET
    @Path("/config")
    public Map<String, Object> getCaptchaConfig() {
        // This cast assumes the component holds an ImageCaptchaConfig. Any other type throws
        // ClassCastException.
        ImageCaptchaConfig config = (ImageCaptchaConfig) captchaComponent.getCaptchaConfig();
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("enable", config.enable);
        // The type is always reported as IMAGE_CAPTCHA, whatever the config holds.
        result.put("captchaType", CaptchaConfig.CaptchaType.IMAGE_CAPTCHA);
        result.put("expireInSeconds", config.expireInSeconds);
        result.put("refreshIntervalInSeconds", config.refreshIntervalInSeconds);
        result.put("height", config.height);
        result.put("length", config.length);
        result.put("width", config.width);

        return result;
    }

    @GET
    public Object getCaptcha(@Context HttpServletRequest request, @Context HttpServletResponse response)
            throws IOException {
        ImageCaptchaConfig config = (ImageCaptchaConfig) captchaComponent.getCaptchaConfig();
        // A null config or a disabled captcha yields 404.
        if (config != null && config.enable) {
            CaptchaIdentityInfo captchaIdentityInfo = getParameters(request);
            String captchaText = (String) captchaComponent.generateCaptcha(captchaIdentityInfo);

            // The image bytes go straight to the response stream, and the empty string returned is
            // the entity. A write failure becomes a 500.
            try (OutputStream os = response.getOutputStream();) {
                ImageCaptchaUtils.outputImage(config.width, config.height, config.noiseRate, os, captchaText);
                response.setStatus(HttpServletResponse.SC_OK);
                return "";
            } catch (IOException e) {
                throw new HttpException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        resourceManager.getMessage(SecurityResource.GENERATE_CAPTCHA_FAILED));
            }
        } else {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND,
                    resourceManager.getMessage(SecurityResource.CAPTCHA_NOT_ENABLED));
        }
    }

    @POST
    public String checkCaptcha(@Context HttpServletRequest request, @Context HttpServletResponse response,
            String checkString) throws IOException {
        // A disabled captcha gives 404 before the body is examined. A null or empty answer gives
        // 400.
        if (!captchaComponent.getCaptchaConfig().enable) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND,
                    resourceManager.getMessage(SecurityResource.CAPTCHA_NOT_ENABLED));
        }

        if (StringUtils.isEmpty(checkString)) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
                    resourceManager.getMessage(SecurityResource.CAPTCHA_INVALID));
        }

        CaptchaIdentityInfo captchaIdentityInfo = getParameters(request);

        // The identity fields come from the same getParameters call that GET passed to
        // generateCaptcha.
        ImageCaptcha captcha = new ImageCaptcha();
        captcha.browserInfo = captchaIdentityInfo.browserInfo;
        captcha.sessionId = captchaIdentityInfo.sessionId;
        captcha.captcha = checkString;

        CaptchaResult result = captchaComponent.checkCaptcha(captcha);
        // On success the response body is the ticket. A wrong answer gives the same 400 message as
        // an empty one.
        if (result.status) {
            return result.ticket;
        } else {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST,
                    resourceManager.getMessage(SecurityResource.CAPTCHA_INVALID));
        }

    }

    /**
     * getSession() creates a session when none exists. A GET without a session therefore starts
     * one, and the client must send its cookie back on POST.
     */
    public CaptchaIdentityInfo getParameters(HttpServletRequest request) {

        CaptchaIdentityInfo result = new CaptchaIdentityInfo();
        HttpSession session = request.getSession();
        if (session == null) {
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "Session does not exist.");
        }
        result.sessionId = session.getId();
        result.browserInfo = request.getRemoteAddr() + "_" + request.getHeader("user-agent");
        return result;
    }

}
