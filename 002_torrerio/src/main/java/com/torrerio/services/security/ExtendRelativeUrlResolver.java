/*
 * Adjusts URL resolution for pac4j so that relative targets carry the current request's context
 * path before the base resolver computes the final URL.
 */
package com.torrerio.services.security;

import org.apache.commons.lang3.StringUtils;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.http.url.DefaultUrlResolver;
import org.pac4j.jee.context.JEEContext;

/**
 * 获取带上网关前缀的相对路径
 * 相对地址会在前面加上当前请求的 contextPath，仅当结果不以 http 开头时才设置 completeRelativeUrl = true
 */
public class ExtendRelativeUrlResolver extends DefaultUrlResolver {

  @Override public String compute(String url, WebContext context) {

    String toUrl = url;
    if (context instanceof JEEContext) {
      String requestURI = ((JEEContext) context).getNativeRequest().getContextPath();
      // 当请求地址带上前缀路径时的处理
      if (StringUtils.isNotBlank(requestURI) && !toUrl.startsWith("http://") && !toUrl.startsWith("https://")) {
        toUrl = requestURI.concat(toUrl);
      }
    }
    // This is set on every call before super.compute reads it: true for "/gw/callback", false for
    // any result starting with "http".
    setCompleteRelativeUrl(!toUrl.startsWith("http"));
    return super.compute(toUrl, context);
  }
}
