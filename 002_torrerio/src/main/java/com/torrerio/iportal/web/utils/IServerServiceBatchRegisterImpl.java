/*
 * Registers every service listed under an iServer services root in bulk, on worker threads.
 * batchRegister takes the token named by the tokenName query parameter off the root address. It
 * then lists the services visible with that token and, when a token is present, those visible
 * anonymously, and marks each service missing from the anonymous list with the credential id and
 * token. Each service becomes an IServerServiceBatchRegisterTask submitted to a cached thread
 * pool. All tasks share one BatchTaskRate, which is returned without waiting for them.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/*
 * 批量注册 iServer 服务目录下的服务。
 */
public class IServerServiceBatchRegisterImpl extends AbstractServiceBatchRegister {

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(IServerServiceBatchRegisterImpl.class);

//请求这个系统服务的资源 所发布的有权限的服务
    @Override
    public BatchTaskRate batchRegister(BatchRegisterSetting batchRegisterSetting, User user) {
        //url带有token参数的
        String token = "";
        String tokenName = "";
        String query = StringUtils.substringAfter(batchRegisterSetting.rootUrl, "?");
        if (StringUtils.isNotEmpty(query)) {
            //query参数中获取token
            Map<String, ?> urlParameters = HttpUtil.getURLParameters(query,true,true);
            // tokenName names the query parameter that holds the token. For
            // "...?tokenName=token&token=abc", tokenName is "token" and token is "abc", and both
            // parameters are removed from rootUrl.
            tokenName = (String)urlParameters.get("tokenName");
            if (StringUtils.isNotEmpty(tokenName)) {
                token = (String)urlParameters.get(tokenName);
                batchRegisterSetting.rootUrl = removeTokenQueryParam(batchRegisterSetting.rootUrl,tokenName);//把token参数从Url上去掉
            }
        }

        // Only one trailing slash is cut, so that rootUrl + ".json" below forms the listing
        // address.
        if (batchRegisterSetting.rootUrl.endsWith("/")) {
            batchRegisterSetting.rootUrl = StringUtils.substringBeforeLast(batchRegisterSetting.rootUrl, "/");
        }

        // Replaces the requested permissions with a result that also includes the default
        // permission for the registering user.
        batchRegisterSetting.authorizeSetting = IportalPermissionUtils.addDefaultPermission(batchRegisterSetting.authorizeSetting, user.name);
        String servicesJson = null;
        String anonymityServicesJson = null;
        String rootUrl = null;
        //本地服务注册的情况
        if (batchRegisterSetting.isLocal) {
            // For local registration the root comes from the local register and the address in the
            // setting is ignored, but a token parsed from that address is still used.
            rootUrl = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
        } else {
            rootUrl = batchRegisterSetting.rootUrl;
        }

        //获取服务列表，同时判断是否可批量注册
        try {
            //判断服务是否允许访问
            UrlTool.getResourceByUrl(rootUrl + ".csw?REQUEST=GetRecordById", null);
            //获取有权限访问的服务
            servicesJson = UrlTool.getPermitServiceInstance(UrlTool.addOrUpdateUrlParam(rootUrl + ".json", tokenName, token), null);
            //获取匿名服务
            if(StringUtils.isNotEmpty(tokenName) && StringUtils.isNotEmpty(token)) {
                // This request goes without the token, so it lists what anonymous access sees. It
                // is skipped when no token was given, which leaves anonymityServicesJson null.
                anonymityServicesJson = UrlTool.getPermitServiceInstance( rootUrl+ ".json", null);
            }
        } catch (ClientProtocolException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        // 默认为数组
        List<String> anonymityServiceJsons = null;
        JSONArray services=null;
        try {
            services = JSONArray.parseArray(servicesJson);
            if (StringUtils.isNotEmpty(anonymityServicesJson)) {
                JSONArray anonymityServices = JSONArray.parseArray(anonymityServicesJson);
                // Anonymous services are kept as serialized JSON strings and matched against each
                // listed service's toString(). A service counts as anonymous only when both
                // listings serialize it to identical text.
                anonymityServiceJsons = IntStream.range(0, anonymityServices.size()).mapToObj(anonymityServices::getJSONObject).
                        map(JSON::toString).collect(Collectors.toList());
            }
        } catch (JSONException e) {
            // A listing that is not a JSON array is reported as an illegal service address.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_ILLEGAL),
                    e);
        }
        // 获取或创建根服务地址
        ServiceRootUrl serviceRootUrl = serviceInfoComponent.getOrCreateServiceRootUrl(batchRegisterSetting, user);

        // A listing that parses to null returns a rate for zero tasks and starts no threads.
        if (services == null) {
            return new BatchTaskRate(0);
        }
        int count = services.size();
        BatchTaskRate rate = new BatchTaskRate(count);
        if (count > 0) {
            //线程池执行
            ExecutorService executorService = Executors.newCachedThreadPool(new NamedThreadFactory("BatchRegisterServiceTaskExecutor"));

            for (int i = 0; i < services.size(); i++) {
                JSONObject serviceObject = services.getJSONObject(i);
                // Without a token nothing is marked. With one, a service is marked unless the
                // anonymous list contains it, and an empty anonymous list marks every service.
                if (StringUtils.isNotEmpty(tokenName) && StringUtils.isNotEmpty(token)
                        && (CollectionUtils.isEmpty(anonymityServiceJsons) || !anonymityServiceJsons.contains(serviceObject.toString()))) {//对于不是匿名的服务，需要写入credentialId
                    serviceObject.put("credentialId", batchRegisterSetting.credentialId);
                    serviceObject.put("token",token);
                }
                IServerServiceBatchRegisterTask serviceBatchRegisterTask = new IServerServiceBatchRegisterTask(serviceObject, serviceRootUrl,
                        batchRegisterSetting.authorizeSetting, user, batchRegisterSetting.tags);
                serviceBatchRegisterTask.setServiceInfoComponent(serviceInfoComponent);
                serviceBatchRegisterTask.setIsLocal(batchRegisterSetting.isLocal);
                // Every task reports into the same rate object that is returned.
                serviceBatchRegisterTask.setRate(rate);
                executorService.submit(serviceBatchRegisterTask);
            }
            // shutdown lets submitted tasks run to completion, accepts no new ones and does not
            // block, so the method can return while registration is still running.
            executorService.shutdown();
        }
        return rate;
    }

    /**
     * 去除查询参数token
     *
     * @param requestUrl
     * @param tokenName
     * @return
     */
    protected String removeTokenQueryParam(String requestUrl, String tokenName) {
        // Blank input is returned unchanged and is not encoded.
        if (StringUtils.isBlank(requestUrl)) {
            return requestUrl;
        }

        // The URL is held in an AtomicReference so the lambda below can update it, because lambdas
        // may only capture effectively final locals.
        AtomicReference<String> atomicReference = new AtomicReference<>(StringUtils.substringBefore(requestUrl, "?"));
        String queryString = StringUtils.substringAfter(requestUrl, "?");
        // Both the tokenName parameter and the parameter it names are removed, so
        // "tokenName=token&token=abc&x=1" is left with x=1.
        queryString = UrlTool.removeQueryStringParamKeepBlank(queryString, "tokenName");
        if(StringUtils.isNotEmpty(tokenName)) {
            queryString = UrlTool.removeQueryStringParamKeepBlank(queryString, tokenName);
        }

        final String finalQueryString = queryString;
        // The "?" is added back only when parameters remain, so a URL with no query left has no
        // trailing "?".
        ActionOnCondition.of(StringUtils.isNotBlank(queryString)).ifTrue(() -> atomicReference.set(atomicReference.get() + "?" + finalQueryString));
        // The whole rebuilt URL passes through UTF-8 URL encoding before it is returned.
        atomicReference.set(Tool.encodeURLWithUTF8(atomicReference.get()));

        return atomicReference.get();
    }

}
