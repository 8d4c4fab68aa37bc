/*
 * Serves key-usage counts and request statistics for the signed-in user. Usage counts are fetched
 * directly by user name. The detail query first turns the request's URL parameters into a
 * StatisticSearchParameter, then limits it to the current user before handing it to the statistics
 * component. A missing or unknown type, or a non-integer id, ends the request with an
 * HttpException carrying CLIENT_ERROR_UNAUTHORIZED and a localized message from the key resource
 * manager. The root GET returns an empty map.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.AccessUsage;
import com.torrerio.iportal.web.commontypes.StatisticCountInfoSet;
import com.torrerio.iportal.web.commontypes.StatisticSearchParameter;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.components.KeyStatisticsComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class KeyStatisticsResource extends IportalJaxrsResourceBase {


    /**
     * Spring injects both components; the package-private constructor below sets the same two
     * fields directly, without injection.
     */
    @Autowired
    private KeyStatisticsComponent statisticComponent;
    @Autowired
    private KeyCountComponent countComponent;
    private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager(
            IPortalResource.class);
    private static final ResourceManager keyResourceManager = new ResourceManager(
            IPortalKeyResource.class);
    /**
     * The logger is built with the key resource manager, the same source that supplies the
     * messages logged in this class.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(KeyStatisticsResource.class,
            keyResourceManager);

    public KeyStatisticsResource() {
    }

    KeyStatisticsResource(KeyCountComponent countComponent, KeyStatisticsComponent statisticComponent) {
        this.countComponent = countComponent;
        this.statisticComponent = statisticComponent;
    }

    /**
     * A new empty map is returned on every call; no component is consulted.
     */
    @GET
    public Map<String, Object> getStatisticPage() {
        return new HashMap<String, Object>();
    }

    /**
     * 获取当前用户所有密钥的使用数
     */
    @GET
    @Logined
    @Path("/accessUsage")
    public List<AccessUsage> getUserAccessUsages() {
        // Only the current user's name is passed, so the list covers only that user's keys.
        String username = getCurrentUserName();
        return countComponent.getUserAccessUsages(username);
    }

    /**
     * 获取当前用户所有密钥的请求统计
     */
    @GET
    @Logined
    @Path("/detail")
    public StatisticCountInfoSet getStatisticCountInfos(@Context HttpServletRequest request) {
        StatisticSearchParameter searchParameter = buildSearchParameter(request);
        String userName = getCurrentUserName();
        // This replaces whatever userNames came from the URL, so the userNames query parameter
        // cannot widen the query to other users.
        searchParameter.userNames = new String[]{userName};
        return statisticComponent.getStatisticCountInfoSet(searchParameter);
    }

    /**
     * Turns URL parameters into a search parameter in a fixed order: type first, then the time
     * range, then the id lists and user names. The type is required and must match a StatisticType
     * constant once upper-cased. For example, "day" is accepted only if a constant named DAY
     * exists.
     */
    private StatisticSearchParameter buildSearchParameter(HttpServletRequest request) {
        StatisticSearchParameter parameter = new StatisticSearchParameter();
        Map<String, String> nameValues = UrlTool.buildUrlParameter(request);
        String type = UrlTool.parseParamValue("type", nameValues, String.class, null);
        if (StringUtils.isEmpty(type)) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    keyResourceManager.getMessage(IPortalKeyResource.STATISTIC_QUERY_PARAM_NULL, "type"));
        }
        try {
            // valueOf throws for any name that is not a constant, and the broad catch turns that
            // into a client error.
            parameter.statisticType = StatisticSearchParameter.StatisticType.valueOf(type.toUpperCase());
        } catch (Exception e) {
            String msg = keyResourceManager.getMessage(IPortalKeyResource.STATISTIC_QUERY_PARAM_ERROR, "type");
            logger.info(msg, e);
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, msg);
        }
        // Both bounds are parsed as Long with null as the fallback, so an absent bound stays null
        // in the parameter.
        parameter.startTime = UrlTool.parseParamValue("startTime", nameValues, Long.class, null);
        parameter.endTime = UrlTool.parseParamValue("endTime", nameValues, Long.class, null);
        // The raw comma-separated strings are read without conversion; an absent key yields null,
        // which parseIds turns into an empty list.
        String keyIdstr = nameValues.get("keyIds");
        String sevsIdstr = nameValues.get("serviceIds");
        List keyIds = parseIds(keyIdstr);
        List serviceIds = parseIds(sevsIdstr);

        parameter.keyIds = keyIds;
        parameter.serviceIds = serviceIds;
        // The fallback is an empty array; getStatisticCountInfos overwrites this value anyway.
        parameter.userNames = UrlTool.parseStringArrayParamValue("userNames", nameValues, new String[0]);
        return parameter;
    }

    /**
     * Splits on commas and parses each piece with Integer.parseInt, which does not trim. "3,7"
     * gives [3, 7] and null gives an empty list. "3, 7" fails on " 7", and an empty string fails
     * on its single empty piece. The first bad piece aborts the whole request.
     */
    private static List<Integer> parseIds(String idsStr) {
        List<Integer> result = new ArrayList<Integer>();
        if (null != idsStr) {
            String[] idsStrArr = idsStr.split(",");
            for (String idstr : idsStrArr) {
                try {
                    result.add(Integer.parseInt(idstr));
                } catch (Exception e) {
                    String msg = keyResourceManager.getMessage(IPortalKeyResource.STATISTIC_QUERY_PARAM_ERROR, "ids");
                    logger.info(msg, e);
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, msg);
                }
            }
        }
        return result;
    }


}
