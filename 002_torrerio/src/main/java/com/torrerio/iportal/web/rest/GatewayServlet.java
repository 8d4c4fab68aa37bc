/*
 * Proxies portal requests to the search microservice and copies the upstream status and body back
 * to the client. GET requests are turned into a target URL by getMicroUrl and forwarded with the
 * client's Host header and a portal root URL header, and upstream response headers are copied too.
 * POST and PUT each accept one fixed path and require a request token; they are forwarded with
 * their body through forwardRequest. The DAOs are looked up once in init and are used only when
 * building /catalog URLs, to attach the logged-in user's identity, group, department and unhosted
 * root URL data.
 */
package com.torrerio.iportal.web.rest;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.GroupInfoDao;
import com.torrerio.iportal.web.dao.ServiceRootUrlDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.TokenRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.message.BasicHeader;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class GatewayServlet extends HttpServlet {
    private static final long serialVersionUID = 201811151839L;

    /**
     * Set once in init and then shared by every request thread that this servlet instance serves;
     * they are null until init has run.
     */
    private GroupInfoDao groupInfoDao;
    private DepartmentDao departmentDao;
    private ServiceRootUrlDao serviceRootUrlDao;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Beans are fetched by name, so a missing bean name or a bean of another type makes init
        // fail and the servlet never serves.
        ClassPathXmlApplicationContext beanFactory = IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory();
        groupInfoDao = (GroupInfoDao) beanFactory.getBean("groupInfoDao");
        departmentDao = (DepartmentDao) beanFactory.getBean("departmentDao");
        serviceRootUrlDao = (ServiceRootUrlDao) beanFactory.getBean("serviceRootUrlDao");
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // GET carries no body, so null is passed. The target, built by getMicroUrl, is an absolute
        // search-service URL for /catalog paths; for any other path it is the path and query as
        // received.
        HttpUriRequest request = UrlTool.createHttpUriRequest(getMicroUrl(req), (String) null, "GET");
        // The client's Host header is passed upstream in place of the search service's own host.
        request.setHeader(new BasicHeader("Host", req.getHeader("Host")));
        request.setHeader(new BasicHeader("portalRootUrlHeader", new PlaceholderUtils().getDirectoryServicesRootURL(req)));
        // Called with null, whereas forwardRequest passes 60 * 1000.
        HttpClient httpClient = UrlTool.getHttpClient(null);
        HttpResponse response = null;
        ServletOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            response = httpClient.execute(request);
            Header[] allHeaders = response.getAllHeaders();
            if (allHeaders != null) {
                for (Header header : allHeaders) {
                    // Transfer-Encoding and Content-Length describe the upstream framing, which
                    // the container rebuilds when the body is copied below, so passing them on
                    // could contradict what is actually sent.
                    if (!"Transfer-Encoding".equals(header.getName()) && !"Content-Length".equals(header.getName())) {
                        String value = header.getValue();
                        resp.addHeader(header.getName(), value);
                    }
                }
            }
            
            // The status must be set before any body bytes are written, because once the response
            // is committed it can no longer change.
            resp.setStatus(response.getStatusLine().getStatusCode());
            inputStream = response.getEntity().getContent();
            outputStream = resp.getOutputStream();
            
            IOUtils.copy(inputStream, outputStream);
        } catch (Exception e) {
            // Any failure during execute or copy ends here, including a failure after part of the
            // body was sent; in that case the status change has no effect on the committed
            // response.
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // getWriter throws IllegalStateException when getOutputStream was already called, so
            // after a failed copy the message is dropped silently rather than raising a second
            // error.
            try {
                resp.getWriter().println(String.format("Exception message is : %s", RegExUtils.removeAll(e.getMessage(), (Pattern) null)));
            } catch (IOException | IllegalStateException e1) {
            }
        } finally {
            // All three close calls tolerate null, which covers a failure before the stream or
            // response was assigned.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
            HttpClientUtils.closeQuietly(response);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Only a POST to exactly /catalog/access-records.json is forwarded; every other POST path
        // gets 405.
        forwardRequest(request, response, "/catalog/access-records.json", "POST");
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // Only a PUT to exactly /catalog/resourcedocs/heatlevel.json is forwarded; every other PUT
        // path gets 405.
        forwardRequest(request, response, "/catalog/resourcedocs/heatlevel.json", "PUT");
    }

    /**
     * Forwards the whole request body to the search root plus the path. Unlike doGet, it copies no
     * headers in either direction and adds no identity parameters. When the path differs or there
     * is no token, it replies 405 with an empty body, so a missing token is also reported as 405.
     */
    private void forwardRequest(HttpServletRequest request, HttpServletResponse response, String allowedRequest, String requestType) throws IOException {
        String pathInfo = request.getPathInfo();
        // pathInfo excludes the query string, so "/catalog/access-records.json?x=1" still matches,
        // but a trailing slash or another path does not; StringUtils.equals returns false for a
        // null pathInfo instead of throwing.
        if (StringUtils.equals(pathInfo, allowedRequest) && StringUtils.isNotBlank(TokenRequestUtil.getToken(request))) {
            String url = ResourceESMessenger.getInstance().getSearchRoot() + pathInfo;
            // The body is read in full through getReader before the response stream is touched; a
            // body already read as a stream elsewhere cannot be read here.
            HttpUriRequest httpUriRequest = UrlTool.createHttpUriRequest(url, IOUtils.toString(request.getReader()), requestType);
            // 60 * 1000 = 60000 is passed here, while doGet passes null.
            HttpClient httpClient = UrlTool.getHttpClient(60 * 1000);
            HttpResponse httpResponse = null;
            ServletOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                httpResponse = httpClient.execute(httpUriRequest);
                response.setStatus(httpResponse.getStatusLine().getStatusCode());
                inputStream = httpResponse.getEntity().getContent();
                outputStream = response.getOutputStream();
                
                IOUtils.copy(inputStream, outputStream);
            } catch (Exception e) {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                try {
                    response.getWriter().println(String.format("Exception message is : %s", RegExUtils.removeAll(e.getMessage(), (Pattern) null)));
                } catch (IOException | IllegalStateException e1) {
                }
            } finally {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
                HttpClientUtils.closeQuietly(httpResponse);
            }
        } else {
            // No body is written, so the client sees only the status.
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
    }

    /**
     * Builds the upstream URL for doGet. For a /catalog path, the path is prefixed with the search
     * root, client-sent identity parameters are removed, and server-derived ones are appended. For
     * example, with the path /catalog/x.json, the query "q=a&isAdmin=true" and the non-admin user
     * alice, the removal step leaves "q=a" if it drops only isAdmin. The result is then root +
     * "/catalog/x.json?q=a&currentUserName=alice&isAdmin=false&groupIds=...&departmentIds=...".
     */
    protected String getMicroUrl(HttpServletRequest req) {
        String microUrl;
        String pathInfo = req.getPathInfo();
        String queryString = req.getQueryString();
        // A null or blank query becomes "" so the concatenation below never produces the text
        // "null".
        if (StringUtils.isBlank(queryString)) {
            queryString = "";
        }
        microUrl = null;
        // Any path that does not start with /catalog is returned as the path plus "?" plus the
        // original query, with no root prefix and no added parameters.
        if (pathInfo.startsWith("/catalog")) {//转发到资源微服务时加上当前用户信息和所在部门和用户组信息
            String searchRoot = ResourceESMessenger.getInstance().getSearchRoot();
            microUrl = searchRoot;
            pathInfo = microUrl + pathInfo;
            // Whatever values the client sent under these four names are discarded, so only the
            // values computed below from the server-side subject reach the search service.
            queryString = UrlTool.removeQueryStringParam(queryString, "currentUserName");
            queryString = UrlTool.removeQueryStringParam(queryString, "isAdmin");
            queryString = UrlTool.removeQueryStringParam(queryString, "groupIds");
            queryString = UrlTool.removeQueryStringParam(queryString, "departmentIds");
            // The result of the removals is checked for null and reset to "".
            if (queryString == null) {
                queryString = "";
            }
            String currentUserName = getCurrentUserName();
            // Without a logged-in principal, no identity parameters are added at all, not even
            // isAdmin=false.
            if (StringUtils.isNotBlank(currentUserName)) {
                boolean isAdmin = hasAdminRole();
                // The "&" separator is added only when some of the original query remains.
                if (StringUtils.isNotBlank(queryString)) {
                    queryString += "&";
                }
                // Group IDs and readable department IDs are serialized as JSON arrays and then
                // URL-encoded as single parameter values.
                String groupIds = JsonConverter.toJson(groupInfoDao.selectGroupIdsByCurrentUser(currentUserName));
                String departmentIds = JsonConverter.toJson(IportalManagerUtil.getCanReadDepartmentIds(departmentDao, currentUserName));
                queryString += "currentUserName=" + encodeParam(currentUserName) + "&isAdmin=" + isAdmin + "&groupIds=" + encodeParam(groupIds) + "&departmentIds=" + encodeParam(departmentIds);
            }
            // The unhosted root URL IDs are added for every /catalog request, whether or not a
            // user is logged in, as a JSON list of IDs.
            List<ServiceRootUrl> unhostingUrlList = serviceRootUrlDao.selectServiceRootUrlByStatus(ServiceRootUrlStatus.UNHOSTING);
            if(CollectionUtils.isNotEmpty(unhostingUrlList)){
                String urlIds = JsonConverter.toJson(unhostingUrlList.stream().map(url -> url.getId()).collect(Collectors.toList()));
                queryString += "&unhostingServiceRootUrlIds="+urlIds;
            }
        }
        return pathInfo + "?" + queryString;
    }

    /**
     * Returns false when no Shiro subject is bound to the current thread, which happens when the
     * request did not pass through Shiro's filter.
     */
    protected boolean hasAdminRole() {
        
        Subject subject = ThreadContext.getSubject();
        boolean hasAdminRole=false;
        if (subject != null) {
            if(subject.hasRole("ADMIN")){
                hasAdminRole=true;
            }
        }
        return hasAdminRole;
    }

    /**
     * Returns null when there is no subject or when the subject has no principal, that is, for an
     * anonymous request; otherwise it returns the principal's toString.
     */
    protected String getCurrentUserName() {
        String userName = null;
        Subject subject = ThreadContext.getSubject();
        if (subject != null && subject.getPrincipal() != null) {
            userName = subject.getPrincipal().toString();
        }
        return userName;
    }

    /**
     * Each "+" in the encoded output is turned into %20; with form-style encoding, where a space
     * becomes "+" and a literal "+" becomes %2B, "a b" ends up as "a%20b".
     */
    private static String encodeParam(String value) {
        return UrlTool.encodeWithUTF8(value).replace("+", "%20");
    }

}
