package com.torrerio.services.security.captcha.handlers;

import com.torrerio.server.host.webapp.handlers.AbstractHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.security.captcha.rest.CaptchaServiceApplication;
import com.torrerio.services.security.captcha.rest.CaptchaServiceServlet;
import com.torrerio.services.security.captcha.utils.cache.MemoryCacheUtil;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.AbstractApplicationContext;

/**
 * 对 /security/captcha 请求进行处理
 */
public class CaptchaServiceHandler extends AbstractHandler {

    CaptchaServiceServlet servlet;
    AbstractApplicationContext appContext;

    @Override
    public void init(FilterConfig filterConfig) {
        try {
            // A ServletException from initialising the servlet is only logged, so host startup
            // continues. An exception from building the Spring context is not caught here.
            appContext = CaptchaServiceApplication.createApplicationContext();
            servlet = new CaptchaServiceServlet(appContext.getBean("webResourceConfig", ResourceConfig.class));
            servlet.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            logger.warn("init captcha service servlet exception.", e);
        }
    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // Requests outside /security/captcha return without being marked finished, so they are
        // left unhandled by this handler.
        if (!getPathInfo(request).contains("/security/captcha")) {
            return;
        }
        WebAppRequestDispatcher dispatcher = new WebAppRequestDispatcher("/", servlet);
        dispatcher.forward(request, response);
        // 处理完毕，标记之
        setHandleFinished(request);
    }

    @Override
    public void destroy() {
        // These fields may be null if init failed before assigning them. The cache singleton is
        // destroyed either way.
        if (servlet != null) {
            servlet.destroy();
        }
        if (appContext != null) {
            appContext.close();
        }
        MemoryCacheUtil.getInstance().destroy();
    }

}
