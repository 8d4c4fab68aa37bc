/*
 * Accepts a POSTed JSON feature query and forwards it, rewritten, to a JDBC data server's
 * feature-results endpoint. proxyGetFeature requires SQL mode, datasetNames and an attributeFilter
 * that is exactly "data_id = N". It checks the caller's download permission on data item N through
 * getDataItem, hasPermission and getDataItemById. It then narrows the filter and either cleans the
 * caller's field list or fills in a default one. The rewritten JSON is sent through a
 * DefaultHttpProxy whose route uses the host and port from portal settings, with a path taken from
 * an environment variable. A request wrapper and BodyInputStream make the proxy see that path and
 * body instead of the incoming ones.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DatabaseInfo;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalJDBCDataServerConfig;
import com.torrerio.server.host.webapp.handlers.httpproxy.ConnectionManager;
import com.torrerio.server.host.webapp.handlers.httpproxy.DefaultHttpProxy;
import com.torrerio.server.host.webapp.handlers.httpproxy.DefaultUriRoute;
import com.torrerio.server.host.webapp.handlers.httpproxy.MethodProcessor;
import com.torrerio.server.host.webapp.handlers.httpproxy.PostProcessor;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.configuration2.EnvironmentConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/datametainfo/rest/featureResults")
public class IportalDataMetaInfoResource {

    public static final String QUERY_PARAMETER = "queryParameter";
    public static final String FIELDS = "fields";
    public static final String ATTRIBUTE_FILTER = "attributeFilter";

    /**
     * Field names the caller may not request. They are matched after removing whitespace and
     * lower-casing.
     */
    protected List<String> banList = Arrays.asList("connection","datasource_connection");
    /**
     * Added to defaultFieldList when the caller names no fields and the dataset names mention
     * meta_dataset_vector.
     */
    protected List<String> addonFieldsForDatasetVector = Arrays.asList("field_infos","dataset_type","record_count");
    protected List<String> addonFieldsForDatasource = Arrays.asList("file_size","last_modified_time","engine_type");
    protected List<String>  defaultFieldList = Arrays.asList("id", "name", "epsg", "alias", "description", "meta_version");

    ConnectionManager connectionManager = new ConnectionManager(0, true, 50, 50, 5000);
    protected static TypedResourceManager<IPortalResource> resource = new TypedResourceManager<>(IPortalResource.class);

    protected static final LocLogger logger = LogUtil.getLocLogger(IportalDataMetaInfoResource.class, resource);

    /**
     * Matches "data_id", optional whitespace, "=", optional whitespace and a run of digits, as a
     * whole word and in any case. Group 1 captures the digits.
     */
    String dataIdRegex = "\\bdata_id\\s*=\\s*(\\d+)";
    Pattern dataIdPattern = Pattern.compile(dataIdRegex, Pattern.CASE_INSENSITIVE);

    /**
     * Read once per instance at construction. The value is taken from the JDBC_FEATURE_RESULTS_URI
     * environment variable, or the default below if the variable is absent.
     */
    String featureResultsUri = getFeatureResultsUriFromEnv();

    static final String defaultFeatureResultsUri = "/jdbc-data-server/services/datametainfo/rest/data/featureResults.json";

    @Autowired
    protected DataItemComponent dataItemComponent;

    @Autowired
    protected DepartmentComponent departmentComponent;

    protected Manager manager = Manager.getInstance();

    /**
     * The mode check compares with "SQL" exactly and is case-sensitive. Each failed check throws
     * 400 before any lookup or proxying. The queryParameter object is then edited in place, so the
     * later body serialization carries the changes.
     */
    @POST
    public void proxyGetFeature(@Context HttpServletRequest request, @Context HttpServletResponse response, JSONObject parameters){
        if(!"SQL".equals(parameters.get("getFeatureMode"))){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "getFeatureMode must be SQL");
        }
        String datasetNames = parameters.getString("datasetNames");
        if(StringUtils.isBlank(datasetNames)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "datasetNames is required");
        }
        if(parameters.containsKey(QUERY_PARAMETER)){
            JSONObject queryParameter = parameters.getJSONObject(QUERY_PARAMETER);
            if(queryParameter.containsKey(ATTRIBUTE_FILTER)){
                String attributeFilter = queryParameter.getString(ATTRIBUTE_FILTER);
                // A filter with anything besides a single data_id clause yields -1 and is refused.
                Integer dataId = getDataIdByAttributeFilter(attributeFilter);
                if(dataId.intValue() == -1){
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "bad attributeFilter, only supported 'data_id = {id}'");
                }
                // Throws 404 when the item does not exist and 401 when the caller lacks download
                // permission, so the filter is never forwarded for an item the caller cannot
                // reach.
                DataItem dataItem = getDataItem(dataId, getCurrentUser(), IportalDataAuthorizeEntity.DataPermissionType.DOWNLOAD);
                if(dataItemComponent.isDBDataItemType(dataItem.type)){
                    if(datasetNames.toLowerCase().contains("meta_dataset_vector")){
                        DatabaseInfo databaseInfo = dataItemComponent.getDatabaseInfo(dataItem.id, false);
                        // The table restriction is added only when the connection info lists at
                        // least one table. The "name = table_name" clause below is appended in
                        // either case, and it reads the current filter so that it chains after the
                        // restriction. For example, "data_id = 7" with tables roads and rivers
                        // becomes "data_id = 7 and name in ('roads','rivers') and name =
                        // table_name".
                        if (databaseInfo != null && databaseInfo.connectionInfo != null && CollectionUtils.isNotEmpty(databaseInfo.connectionInfo.tableNames)) {
                            String tableNames = "'";
                            tableNames += StringUtils.join(databaseInfo.connectionInfo.tableNames, "','");
                            tableNames += "'";
                            String appendFilter = " and name in (" + tableNames + ")";
                            queryParameter.put(ATTRIBUTE_FILTER, attributeFilter + appendFilter);
                        }
                        queryParameter.put(ATTRIBUTE_FILTER, queryParameter.getString(ATTRIBUTE_FILTER) + " and name = table_name");
                    }
                }

                if(parameters.getJSONObject(QUERY_PARAMETER).containsKey(FIELDS)){
                    // The caller's list is kept, minus names matching banList regardless of case or whitespace.
                    queryParameter.put(FIELDS, queryParameter.getJSONArray(FIELDS).stream().filter(o -> !banList.contains(String.valueOf(o).replaceAll("\\s+", "").toLowerCase(Locale.ROOT))).toArray());
                }else{
                    String datasetNamesLowerCase = datasetNames.toLowerCase();
                    List<String> fieldList = new ArrayList<>(defaultFieldList);
                    // meta_datasource is tested first. A name that contains both markers therefore
                    // gets only the datasource add-ons, giving nine fields in all.
                    if(datasetNamesLowerCase.contains("meta_datasource")){
                        fieldList.addAll(addonFieldsForDatasource);
                    }else if(datasetNamesLowerCase.contains("meta_dataset_vector")){
                        fieldList.addAll(addonFieldsForDatasetVector);
                    }
                    queryParameter.put(FIELDS,fieldList);
                }
            }else{
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "no attributeFilter found");
            }
        }else{
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "no queryParameter found");
        }
        // Resolved before the proxy is built, so a blank URI fails with 400 and no connection is
        // opened.
        String uri = getFeatureResultsUri();

        // Extends the POST processor. It keeps the request built by the parent, but for a
        // DefaultUriRoute it recomputes the target URI and re-attaches the incoming query-string
        // parameters, decoded as UTF-8. If the URI cannot be built, or there is no query string,
        // the parent's URI stays. A non-HTTP request or a blank route gives null.
        MethodProcessor processor = new PostProcessor() {
            @Override
            public HttpRequestBase doRequest(ServletRequest servletRequest) {
                HttpRequestBase httpRequestBase = super.doRequest(servletRequest);
                if(!(servletRequest instanceof HttpServletRequest)){
                    return null;
                }
                HttpServletRequest req = (HttpServletRequest) servletRequest;
                if(getUriRoute() instanceof DefaultUriRoute){
                    DefaultUriRoute route = (DefaultUriRoute) getUriRoute();
                    String uriStr = route.routeUri(req);
                    if (StringUtils.isBlank(uriStr)) {
                        return null;
                    }
                    URI uri = null;
                    if (StringUtils.isNoneEmpty(req.getQueryString())) {
                        List<NameValuePair> parameters = URLEncodedUtils.parse(req.getQueryString(), Charset.forName("utf-8"));
                        URIBuilder uriBuilder;
                        try {
                            uriBuilder = new URIBuilder(uriStr);
                            uri = uriBuilder.addParameters(parameters).build();
                        } catch (URISyntaxException e) {
                            uri = null;
                        }
                    }
                    if (uri != null) {
                        httpRequestBase.setURI(uri);
                    }
                }
                // A fixed Referer header is set on every forwarded request, replacing any Referer
                // the caller sent.
                httpRequestBase.setHeader("Referer", "http://proxy-referer.example:8090/@_proxy");
                return httpRequestBase;
            }
        };
        MutablePair<String, Integer> hostAndPort = getHostAndPort();
        // The route is fixed here so that doRequest above resolves against the JDBC data server
        // host and port rather than the incoming request's host.
        processor.setUriRoute(new DefaultUriRoute(hostAndPort.getLeft(), hostAndPort.getRight()));
        getProxy(processor)
                .execute(new HttpServletRequestWrapper(request){
                    @Override
                    public StringBuffer getRequestURL(){
                        String url = "http://" + this.getServerName() + ":" + this.getServerPort()+uri;
                        return new StringBuffer(url);
                    }

                    @Override
                    public String getScheme() {
                        return super.getScheme();
                    }

                    @Override
                    public String getRequestURI(){
                        return uri;
                    }

                    @Override
                    public BufferedReader getReader() throws IOException {
                        return new BufferedReader(new CharArrayReader(parameters.toJSONString().toCharArray()));
                    }

                    @Override
                    public ServletInputStream getInputStream() throws IOException{
                        return new BodyInputStream(parameters.toJSONString().getBytes(StandardCharsets.UTF_8));
                    }
                }, response, connectionManager);

    }

    /**
     * A new proxy is created for each call and bound to the given processor; being protected, it
     * can be replaced in a subclass.
     */
    protected DefaultHttpProxy getProxy(MethodProcessor processor){
        DefaultHttpProxy proxy = new DefaultHttpProxy();
        proxy.setMethodProcessor(processor);
        return proxy;
    }

    /**
     * Unless the environment lookup is overridden, this fails only when JDBC_FEATURE_RESULTS_URI
     * is present but blank, because the default path is not blank.
     */
    protected String getFeatureResultsUri(){
        if(StringUtils.isBlank(featureResultsUri)){
            logger.warn("featureResultsUrl not set");
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "featureResultsUrl not set");
        }
        return featureResultsUri;
    }

    protected String getFeatureResultsUriFromEnv(){
        EnvironmentConfiguration configuration = new EnvironmentConfiguration();
        return configuration.getString("JDBC_FEATURE_RESULTS_URI", defaultFeatureResultsUri);
    }

    protected MutablePair<String, Integer> getHostAndPort(){
        IportalSettingManager settingManager = IportalSettingManager.getInstance();
        if(settingManager.getIportalSetting() == null
                || settingManager.getIportalSetting().modulesConfig == null
                || settingManager.getIportalSetting().modulesConfig.jdbcDataServerConfig == null){
            return new MutablePair<>("127.0.0.1", 38193);
        }
        try{
            IportalJDBCDataServerConfig configuration = settingManager.getIportalSetting().modulesConfig.jdbcDataServerConfig;
            URL jdbcDataServerUrl = new URL(configuration.serverRootUrl);
            return new MutablePair<>(jdbcDataServerUrl.getHost(), jdbcDataServerUrl.getPort());
        }catch (MalformedURLException ignore){
            logger.warn("read jdbcDataServerUrl from iportal.xml failed");
        }
        return new MutablePair<>("127.0.0.1", 38193);
    }

    /**
     * Adapts a byte array or any InputStream to the ServletInputStream the proxy reads. All reads,
     * skip, mark and reset go straight to the wrapped stream. Only blocking reads are supported,
     * because setting a read listener throws.
     */
    public static class BodyInputStream extends ServletInputStream {
        private final InputStream stream;

        public BodyInputStream(byte[] buff){
            stream = new ByteArrayInputStream(buff);
        }
        public BodyInputStream(InputStream stream){
            this.stream = stream;
        }

        @Override
        public boolean isFinished() {
            return false;
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setReadListener(ReadListener readListener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return stream.read(b, off, len);
        }

        @Override
        public int read(byte[] b) throws IOException {
            return stream.read(b);
        }

        @Override
        public long skip(long n) throws IOException {
            return stream.skip(n);
        }

        @Override
        public int available() throws IOException {
            return stream.available();
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }

        @Override
        public synchronized void mark(int readlimit) {
            stream.mark(readlimit);
        }

        @Override
        public synchronized void reset() throws IOException {
            stream.reset();
        }

        @Override
        public boolean markSupported() {
            return stream.markSupported();
        }
    }

    /**
     * The first match is accepted only if removing the matched text leaves nothing but whitespace.
     * For example, "data_id = 12" gives 12, while "data_id=12 or 1=1" gives -1. A digit run beyond
     * int range makes Integer.valueOf throw NumberFormatException.
     */
    protected Integer getDataIdByAttributeFilter(String attributeFilter) {
        Matcher matcher = dataIdPattern.matcher(attributeFilter);
        if (matcher.find() && StringUtils.isBlank(attributeFilter.replace(matcher.group(), ""))) {
            return Integer.valueOf(matcher.group(1));
        }
        return -1;
    }

    /**
     * The item is looked up before permission is checked, so a missing item gives 404 even to
     * callers who would also fail the permission check.
     */
    protected DataItem getDataItem(Integer dataId, User user, IportalDataAuthorizeEntity.DataPermissionType permissionType) {
        DataItem dataItem = getDataItemById(dataId);
        if (hasPermission(dataId, user, permissionType, "portal:admin:viewData")) {
            return dataItem;
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                resource.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
    }

    /**
     * Direct data permission on the item is enough. Otherwise the Shiro subject must hold the
     * given permission string. When departments are enabled, the item's creator must also be among
     * the users the caller can manage.
     */
    protected boolean hasPermission(Integer dataId, User user, IportalDataAuthorizeEntity.DataPermissionType type, String permission) {
        if (dataItemComponent.hasDataPermissionByUser(dataId, user, type)) {
            return true;
        } else {
            Subject subject = ThreadContext.getSubject();
            boolean enableDepartment = false;
            IportalSettingManager settingManager = IportalSettingManager.getInstance();
            if (settingManager != null && settingManager.getIportalSetting() != null && settingManager.getIportalSetting().departmentSetting != null) {
                enableDepartment = settingManager.getIportalSetting().departmentSetting.enable;
            }
            return subject.isPermitted(permission)
                    && (!enableDepartment
                    || IportalManagerUtil.getCanManagedUserNames(departmentComponent, user.name).contains(dataItemComponent.getDataCreatorName(dataId)));
        }
    }

    protected DataItem getDataItemById(Integer id) {
        DataItem dataItem = dataItemComponent.getDataItemByDataId(id);
        if (dataItem == null)
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        else
            return dataItem;
    }

    /**
     * Gives null when there is no subject, no principal or an empty principal name. Otherwise the
     * user is looked up by the principal's string form.
     */
    protected User getCurrentUser() {
        User user = null;
        String username = null;
        if (ThreadContext.getSubject() != null && ThreadContext.getSubject().getPrincipal() != null) {
            username = ThreadContext.getSubject().getPrincipal().toString();
        }
        if (StringUtils.isNotEmpty(username)) {
            user = manager.getUser(username);
        }
        return user;
    }
}
