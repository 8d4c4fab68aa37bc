/*
 * Overrides the X-Forwarded-Proto request header with a protocol configured for each server name,
 * so code further down the chain sees http or https according to the domain the request arrived
 * on. init fills protoConfigs from filter init parameters and environment variables, then records
 * whether any wildcard entry exists. doFilter wraps each HTTP request so that only reads of that
 * header consult the map. When no protocol is configured for the host, the real header value is
 * returned.
 */
package com.torrerio.iportal.web.proxy.filter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;

/*
 * 按请求域名覆盖 X-Forwarded-Proto 请求头，域名来自 init-param httpsDomain/httpDomain
 * 或环境变量 IPORTAL_PROXY_HTTPS_DOMAIN/IPORTAL_PROXY_HTTP_DOMAIN，多个域名以分号分隔
 */
public class ProxyProtoConfigFilter implements Filter {

    // key: domain,value: protocol ("http" or "https")
    protected Map<String, String> protoConfigs = new HashMap<>();

    private static final String PROTO_HTTP = "http";

    private static final String PROTO_HTTPS = "https";

    private static final String FORWARDED_PROTO_HEADER = "X-Forwarded-Proto".toLowerCase();

    private boolean wildcardEnabled = false;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // web.xml filter配置
        addProtoConfigs(filterConfig.getInitParameter("httpsDomain"), PROTO_HTTPS);
        // 环境变量
        addProtoConfigs(System.getenv("IPORTAL_PROXY_HTTPS_DOMAIN"), PROTO_HTTPS);
        // HTTPS entries are added before HTTP ones, so a domain listed under both ends up mapped
        // to http because the later put replaces the earlier value.
        addProtoConfigs(filterConfig.getInitParameter("httpDomain"), PROTO_HTTP);
        addProtoConfigs(System.getenv("IPORTAL_PROXY_HTTP_DOMAIN"), PROTO_HTTP);

        // The wildcard lookup in getHeader is enabled only when some entry starts with "*." or is
        // exactly "*".
        for (String domain : protoConfigs.keySet()) {
            if (domain.startsWith("*.") || domain.equals("*")) {
                wildcardEnabled = true;
                break;
            }
        }
    }

    /**
     * 配置域名到协议
     */
    private void addProtoConfigs(String domains, String proto) {
        // Each semicolon-separated entry is lowercased to match the lowercased server name but
        // otherwise stored as written, so surrounding spaces become part of the key.
        if (StringUtils.isNotBlank(domains) && StringUtils.isNotBlank(proto)) {
            for (String d : domains.split(";")) {
                protoConfigs.put(d.toLowerCase(), proto);
            }
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest) {
            chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {

                @Override
                public String getHeader(String name) {
                    // Header names are compared case-insensitively, and when no domains are
                    // configured every header passes straight through.
                    if (!protoConfigs.isEmpty() && FORWARDED_PROTO_HEADER.equals(name.toLowerCase())) {
                        String domain = request.getServerName().toLowerCase();
                        String configProto;
                        // An exact host entry takes precedence over a wildcard one.
                        if (protoConfigs.containsKey(domain)) {
                            configProto = protoConfigs.get(domain);
                        } else if (wildcardEnabled) {
                            // Only the first label is replaced, so a.b.example.com looks up
                            // *.b.example.com and not *.example.com; a bare "*" entry matches only
                            // single-label hosts such as localhost.
                            String wildcardDomain = getWildcardDomain(domain);
                            configProto = protoConfigs.get(wildcardDomain);
                        } else {
                            configProto = null;
                        }
                        // The configured protocol wins when it is non-blank; otherwise the
                        // client's own header value is returned, which may be null.
                        return StringUtils.firstNonBlank(configProto, super.getHeader(name));
                    } else {
                        return super.getHeader(name);
                    }
                }
            }, response);
        } else {
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy() {

    }

    // host.example.com -> *.example.com
    protected String getWildcardDomain(String host) {
        // Example: "host.example.com" splits into three labels, the first becomes "*", and the
        // labels rejoin as "*.example.com".
        String[] split = host.split("\\.");
        split[0] = "*";
        return StringUtils.join(split, ".");
    }

}
