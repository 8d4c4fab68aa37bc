/*
 * Wraps HTTP responses for encryption. handle and after do nothing; the work happens in
 * getHttpServletResponse. That method wraps the response in an EncryptResponseWrapper when the
 * request URI matches a work key that has a service-data cipher. init reads the server Config from
 * the servlet context and, when a security setting is present, obtains the work-key mapping
 * singleton so it is initialized before any request arrives.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.Config;
import com.torrerio.services.util.EncryptResponseWrapper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.WorkKeyToServiceTypeConfigImpl;
import com.torrerio.services.util.encryption.Cipher;
import com.torrerio.services.util.encryption.EncryptionManager;
import com.torrerio.services.util.encryption.EncryptionScenario;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;

public class EncryptHandler extends AbstractHandler {

    private Config config;

    protected static final LocLogger logger = LogUtil.getLocLogger(EncryptHandler.class);

    @Override
    public void init(FilterConfig filterConfig) {
        Object attribute = filterConfig.getServletContext().getAttribute("com.torrerio.serverconfig");
        // A missing attribute, or one of another type, is treated as having no config.
        this.config = attribute instanceof Config ? (Config) attribute : null;

        // Without a config or a security setting, eager initialization of the mapping is skipped;
        // getHttpServletResponse still obtains it lazily.
        if ((this.config != null ? this.config.getSecuritySetting() : null) == null) {
            return;
        }
        // initializes the work key mapping
        WorkKeyToServiceTypeConfigImpl.getInstance();
    }

    @Override
    public void handle(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // doNothing
    }

    public HttpServletResponse getHttpServletResponse(HttpServletRequest request, HttpServletResponse response) {
        Optional<Cipher> serviceDataCipher;
        HttpServletResponse servletResponse = response;
        String requestURI = request.getRequestURI();
        // The work key is chosen by matching the request URI; with no match, the original response
        // is returned untouched.
        Optional<String> matchedWorkKey = WorkKeyToServiceTypeConfigImpl.getInstance().getMatchedWorkKey(requestURI);
        if (!matchedWorkKey.isPresent()) {
            return servletResponse;
        }
        Optional<Cipher> cipher = EncryptionManager.getInstance()
                .getCipher(matchedWorkKey.get(), EncryptionScenario.ServiceData);
        // A work key without a cipher for the ServiceData scenario also leaves the response
        // unwrapped.
        if (!cipher.isPresent()) {
            return servletResponse;
        }
        serviceDataCipher = cipher;
        // The cipher is known to be present at this point, so orElse(null) always yields the
        // cipher itself.
        servletResponse = new EncryptResponseWrapper(servletResponse, serviceDataCipher.orElse(null));
        return servletResponse;
    }

    public void after(HttpServletRequest req, HttpServletResponse res) {
        //doNothing
    }
}
