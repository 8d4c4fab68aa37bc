/*
 * Extends Shiro's CAS filter to control the response after a successful CAS login. A query
 * parameter after_auth=PostMessage gets an HTML page whose script posts the principal name to the
 * opening or parent window. Otherwise the session's after_auth and redirect_url attributes, or the
 * referer, choose a redirect target. Both paths return false, so Shiro's own success redirect and
 * the filter chain do not continue.
 */
package com.torrerio.services.security;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.cas.CasFilter;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.WebUtils;

/**
 * 扩展处理cas filter
 */
public class ExtendedCasFilter extends CasFilter {

  /**
   * 当鉴权成功的时候的响应
   *
   * 请求参数含 after_auth=PostMessage 时响应 script 脚本，
   * 否则根据 session 里的 after_auth、redirect_url 或 referer 重定向
   *
   * @throws Exception if there is an error processing the request.
   */
  @Override protected boolean onLoginSuccess(final AuthenticationToken token, final Subject subject,
      final ServletRequest request, final ServletResponse response) throws Exception {
    HttpServletRequest httpRequest = (HttpServletRequest) request;
    String queryString = httpRequest.getQueryString();
    // A plain substring test: "x=1&after_auth=PostMessage" matches.
    if (StringUtils.isNotBlank(queryString) && queryString.contains("after_auth=PostMessage")) {
      try (OutputStream out = response.getOutputStream()) {
        // The content type is set before the first write, so it precedes the body.
        response.setContentType(MediaType.TEXT_HTML_TYPE + ";charset=UTF-8");
        out.write(buildPostMessageScript(String.valueOf(subject.getPrincipals().getPrimaryPrincipal()),
            httpRequest.getContextPath()).getBytes(StandardCharsets.UTF_8));
        return false;
      }
    }

    String referer = ShiroUtil.getReferer((HttpServletRequest) request);
    // A missing attribute becomes the text "null". That is not blank but matches neither value, so
    // it falls through to the referer branch.
    String afterAuth = String.valueOf(((HttpServletRequest) request).getSession().getAttribute("after_auth"));
    // Unlike afterAuth, a missing redirect_url stays null.
    String redirectUrl = Objects.toString(((HttpServletRequest) request).getSession().getAttribute("redirect_url"), null);
    // Built from the request scheme, the Host header and the context path.
    String callBackUrl = request.getScheme() + "://" + ((HttpServletRequest) request).getHeader("Host")
        + ((HttpServletRequest) request).getContextPath() + "/authentication/302basedauthenticator/cas/callback";
    String url;
    if (StringUtils.isNotBlank(afterAuth) && StringUtils.equalsIgnoreCase(afterAuth, "PostMessage")) {
      url = callBackUrl;
    } else if (StringUtils.isNotBlank(afterAuth) && StringUtils.equalsIgnoreCase(afterAuth, "Redirect")
        && StringUtils.isNotBlank(redirectUrl)) {
      // The Redirect mode is honoured only when a non-blank redirect_url is stored in the session.
      url = redirectUrl;
    } else {
      if (referer == null) {
        url = request.getScheme() + "://" + ((HttpServletRequest) request).getHeader("Host")
            + ((HttpServletRequest) request).getContextPath() + "/";
      } else {
        String contextPath = ((HttpServletRequest) request).getContextPath();
        int beginIndex = contextPath.length();
        // Drops as many leading characters as the context path has: context path "/gw" and referer
        // "/gw/app" give "/app". An empty context path keeps the referer whole.
        url = referer.substring(beginIndex);
      }
    }
    WebUtils.issueRedirect(request, response, url);
    return false;
  }

  /**
   * 构建post message的 js 内容
   *
   * @param auth 当前登录用户的主体名
   * @param contextPath 当前访问的网关前缀，没有打开窗口时用于重定向
   * @return js 脚本
   */
  private String buildPostMessageScript(String auth, String contextPath) {
    // 插入脚本字符串前转义，防止注入
    String escapedAuth = StringEscapeUtils.escapeEcmaScript(auth);
    StringBuilder scriptBuilder = new StringBuilder();
    scriptBuilder.append("<script>");
    // The target is the opener window, or the parent frame when the page is embedded; otherwise it
    // is false.
    scriptBuilder.append("var target = (opener && opener.window) || (parent != window && parent);");
    scriptBuilder.append("if (target) {");
    scriptBuilder.append(
        "    var message = { type: 'AUTHENTICATION', data: { success: true, user: { name: '" + escapedAuth
            + "', nickname: '" + escapedAuth + "' } } };");
    // The '*' target origin delivers the message to the target window whatever its origin.
    scriptBuilder.append("    target.postMessage(message, '*');");
    scriptBuilder.append("    window.close()");
    scriptBuilder.append("} else {");
    // With no opener or parent, the page navigates to the escaped context path, or to "/" when it
    // is empty.
    scriptBuilder.append(
        "    window.location.href = '"
            + (StringUtils.isEmpty(contextPath) ? "/" : StringEscapeUtils.escapeEcmaScript(contextPath)) + "';");
    scriptBuilder.append("}");
    scriptBuilder.append("</script>");
    return scriptBuilder.toString();
  }
}
