/*
 * Static helpers for the data-access layer. They escape and unescape SQL pattern keywords, using
 * '/' as the escape character, and generate random resource ids. They map a resource type to its
 * table, id column, name column, hourly visit-count table, user-name column and check-status
 * column. They also convert between ResourceType, TagType and the directory type, and choose a
 * Redis cache implementation from the proxy cache configuration. The TagType-based lookups first
 * convert to a ResourceType and then reuse the ResourceType switch, so a new type must be added to
 * the converter as well as to the lookup.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.cache.CacheDao;
import com.torrerio.iportal.web.cache.RedisClusterCacheImpl;
import com.torrerio.iportal.web.cache.RedisSingleCacheImpl;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalProxyRedisConfig;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DaoTool {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Only getRedisCacheDao writes to this logger, and only at debug level when building a cache
     * implementation throws.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(DaoTool.class, resourceManager);

    private DaoTool() {
    }

    //资源ID列名
    public static final String MAP_ID = "mapId";
    public static final String SERVICE_ID = "serviceId";
    public static final String SCENE_ID = "sceneId";
    public static final String APP_ID = "appId";
    public static final String DATA_ID = "dataId";
    public static final String SERVICE_ROOT_URL_ID = "serviceRootUrlId";
    public static final String INSIGHTS_ID = "insightsId";
    public static final String BUILDER_ID = "builderId";
    /**
     * The constants above and below are column or key names that are used verbatim in queries, so
     * their exact spelling, camelCase or snake_case, must match the schema.
     */
    public static final String RESOURCE_ID_COL_NAME = "resourceIdColName";
    public static final String KEY_RESOURCE_ID = "resourceId";
    public static final String KEY_RESOURCE_IDS = "resourceIds";
    public static final String MAP_DASHBOARD_ID = "mapDashboardId";
    public static final String KEY_ID = "keyId";
    public static final String TITLE = "title";
    public static final String RES_TITLE = "resTitle";
    public static final String NAME = "name";
    public static final String FILE_NAME = "fileName";
    public static final String APP_NAME = "appName";
    public static final String NOTEBOOK_ID = "notebookId";
    public static final String IMAGE_X_ID = "imageXId";
    public static final String GPA_MODEL_ID = "gpa_model_id";
    public static final String DESIGN_3D_ID = "design_3d_id";

    /**
     * 生成资源id的基数
     */
    private static final Integer randomIdBase = 10000;

    /**
     * 构建关键字，将特殊字符与'/'组合
     *
     * @param keywords 关键字数组
     */
    public static void buildKeyword(String[] keywords) {
        // A null or empty array is left alone. Otherwise each element is replaced in the same
        // array, so the caller reads the escaped values from the array it passed in.
        if (keywords != null && keywords.length > 0) {
            for (int i = 0; i < keywords.length; i++) {
                keywords[i] = DaoTool.escapeSpecialChar(keywords[i]);
            }
        }
    }

    /**
     * The characters '/', '_' and '%' are prefixed with '/', and a single quote is doubled.
     * replaceEach does one pass, so the '/' it inserts is not escaped again: "a_b%" becomes
     * "a/_b/%", "x/y" becomes "x//y" and "it's" becomes "it''s". Null, empty and whitespace-only
     * strings come back unchanged.
     */
    public static String escapeSpecialChar(String str) {
        if (StringUtils.isNotBlank(str)) {
            String searchList[] = {"/", "_", "\'", "%"};
            String replacementList[] = {"//", "/_", "\'\'", "/%"};
            str = StringUtils.replaceEach(str, searchList, replacementList);
        }
        return str;
    }

    /**
     * 将转义的特殊字符还原
     */
    public static void restoreKeyword(String[] keywords) {
        // This is the in-place counterpart of buildKeyword; null or empty arrays are skipped.
        if (keywords != null && keywords.length > 0) {
            for (int i = 0; i < keywords.length; i++) {
                keywords[i] = DaoTool.unEscapeSpecialChar(keywords[i]);
            }
        }
    }

    /**
     * This reverses escapeSpecialChar in one left-to-right pass. For "///_", "//" matches at index
     * 0 and "/_" at index 2, which gives "/_" and so restores escapeSpecialChar("/_"). Blank input
     * is returned unchanged.
     */
    public static String unEscapeSpecialChar(String str) {
        if (StringUtils.isNotBlank(str)) {
            String searchList[] = {"//", "/_", "\'\'", "/%"};
            String replacementList[] = {"/", "_", "\'", "%"};
            str = StringUtils.replaceEach(str, searchList, replacementList);
        }
        return str;
    }

    /**
     * 生成随机id
     */
    public static Integer randomId(SecureRandom random) {
        // nextInt is bounded by 2147483647 - 10000 = 2147473647, so the result lies between 10000
        // and 2147483646 inclusive and the addition cannot overflow.
        return randomIdBase + random.nextInt(Integer.MAX_VALUE - randomIdBase);
    }

    /**
     * 根据资源类型获取其ID列名
     * 在实现数据库表中根据资源类型获取其ID列名的功能时可用到
     *
     * @param resourceType 资源类型
     * @return 对应的ID列名
     */
    public static String getResourceIdColNameByType(ResourceEntity.ResourceType resourceType) {
        // A null type returns null. So does any type without a case, such as KEY_MAXCOUNT, which
        // has a table name below but no id column here.
        String result = null;
        if (resourceType == null) {
            return result;
        }
        switch (resourceType) {
            case MAP:
                result = MAP_ID;
                break;
            case SERVICE:
                result = SERVICE_ID;
                break;
            case SCENE:
                result = SCENE_ID;
                break;
            case APP:
                result = APP_ID;
                break;
            case DATA:
                result = DATA_ID;
                break;
            case SERVICEROOTURL:
                result = SERVICE_ROOT_URL_ID;
                break;
            case INSIGHTS_WORKSPACE:
                result = INSIGHTS_ID;
                break;
            case BUILDER_APP:
                result = BUILDER_ID;
                break;
            case MAP_DASHBOARD:
                result = MAP_DASHBOARD_ID;
                break;
            case KEY:
                result = KEY_ID;
                break;
            case NOTEBOOK:
                result = NOTEBOOK_ID;
                break;
            case GPA_MODEL:
                result = GPA_MODEL_ID;
                break;
            case IMAGE_X:
                result = IMAGE_X_ID;
                break;
            case DESIGN_3D:
                result = DESIGN_3D_ID;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 根据资源类型获取其ID列名
     * 在实现数据库表中根据资源类型获取其ID列名的功能时可用到
     *
     * @param tagType 资源类型
     * @return 对应的ID列名
     */
    public static String getResourceIdColNameByTagType(TagType tagType) {
        // The tag type goes through convertTagType2ResourceType first. A null tag type therefore
        // throws NullPointerException from that switch instead of returning null.
        return getResourceIdColNameByType(convertTagType2ResourceType(tagType));
    }

    /**
     * TagType和ResourceType的命名不一致时，可以用于转换
     */
    public static ResourceType convertTagType2ResourceType(TagType tagType) {
        // Tag types whose names equal a ResourceType name are mapped by name. INSIGHTS,
        // MAPDASHBOARD and IMAGEX are spelled differently and are mapped explicitly. Any other tag
        // type yields null.
        String result = null;
        // Switching on a null enum throws NullPointerException, unlike the lookups above that test
        // for null first.
        switch (tagType) {
            case MAP:
            case SERVICE:
            case SCENE:
            case APP:
            case DATA:
            case SERVICEROOTURL:
            case NOTEBOOK:
            case KEY:
            case GPA_MODEL:
            case DESIGN_3D:
                // Each tag in this group must have a ResourceType of exactly the same name, or
                // valueOf below throws IllegalArgumentException.
                result = tagType.name();
                break;
            case INSIGHTS:
                result = ResourceType.INSIGHTS_WORKSPACE.name();
                break;
            case MAPDASHBOARD:
                result = ResourceType.MAP_DASHBOARD.name();
                break;
            case IMAGEX:
                result = ResourceType.IMAGE_X.name();
                break;
            default:
                break;
        }
        return result == null ? null : ResourceType.valueOf(result);
    }

    /**
     * TagType和ResourceType的命名不一致时，可以用于转换
     */
    public static TagType convertResourceType2TagType(ResourceType resourceType) {
        // This is the reverse mapping. INSIGHTS_WORKSPACE, MAP_DASHBOARD and IMAGE_X are renamed,
        // and types with no case, such as BUILDER_APP and KEY_MAXCOUNT, yield null. A null
        // argument throws NullPointerException at the switch.
        String result = null;
        switch (resourceType) {
            case MAP:
            case SERVICE:
            case SCENE:
            case APP:
            case DATA:
            case SERVICEROOTURL:
            case NOTEBOOK:
            case KEY:
            case GPA_MODEL:
            case DESIGN_3D:
                result = resourceType.name();
                break;
            case INSIGHTS_WORKSPACE:
                result = TagType.INSIGHTS.name();
                break;
            case MAP_DASHBOARD:
                result = TagType.MAPDASHBOARD.name();
                break;
            case IMAGE_X:
                result = TagType.IMAGEX.name();
                break;
            default:
                break;
        }
        return result == null ? null : TagType.valueOf(result);
    }

    /**
     * 根据资源类型获取对应的数据库表名称
     * 在实现数据库表中根据资源类型获取其对应的数据库表名称的功能时可用到
     *
     * @param resourceType 资源类型
     * @return 资源对应
     */
    public static String getTableNameByResourceType(ResourceEntity.ResourceType resourceType) {
        // A null type returns null, and so do types with no case, such as SERVICEROOTURL, which
        // has an id column but no table here.
        String result = null;
        if (resourceType == null) {
            return result;
        }
        switch (resourceType) {
            case MAP:
                result = "maps";
                break;
            case SERVICE:
                result = "services";
                break;
            case SCENE:
                result = "scenes";
                break;
            case APP:
                result = "apps";
                break;
            case DATA:
                result = "dataitems".toLowerCase();
                break;
            case INSIGHTS_WORKSPACE:
                result = "insightsworkspaces";
                break;
            case BUILDER_APP:
                result = "builderapps";
                break;
            case MAP_DASHBOARD:
                result = "map_dashboard";
                break;
            // KEY_MAXCOUNT and KEY both resolve to the keycodes table.
            case KEY_MAXCOUNT:
                result = "keycodes".toLowerCase();
                break;
            case KEY:
                result = "keycodes".toLowerCase();
                break;
            case NOTEBOOK:
                result = "notebooks";
                break;
            case GPA_MODEL:
                result = "gpa_model";
                break;
            case IMAGE_X:
                result = "image_x";
                break;
            case DESIGN_3D:
                result = "design_3d";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 根据资源类型获取对应的数据库表名称
     * 在实现数据库表中根据资源类型获取其对应的数据库表名称的功能时可用到
     *
     * @param tagType TagType类型
     * @return 资源对应
     */
    public static String getTableNameByTagType(TagType tagType) {
        // A null tag type throws NullPointerException inside the converter, and a tag type with no
        // mapping yields null.
        return getTableNameByResourceType(convertTagType2ResourceType(tagType));
    }

    /**
     * 根据资源类型获取对应的每小时访问量统计表名称
     *
     * @param resourceType 资源类型
     * @return 资源对应
     */
    public static String getResVisitCountPerHourTableNameByResourceType(ResourceEntity.ResourceType resourceType) {
        // Only MAP, SERVICE and KEY have an hourly visit-count table; every other type returns
        // null. A null argument throws NullPointerException at the switch.
        String result = null;
        switch (resourceType) {
            case MAP:
                result = "stat_map_visitcount_perhour";
                break;
            case SERVICE:
                result = "stat_service_visitcount_perhour";
                break;
            case KEY:
                result = "stat_key_visitcount_perhour";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 根据资源类型获取其资源名称列名
     * 在实现数据库表中根据资源类型获取其资源名称列名的功能时可用到
     *
     * @param resourceType 资源类型
     * @return 对应的资源名称列名
     */
    public static String getResourceNameColNameByType(ResourceEntity.ResourceType resourceType) {
        // The name column depends on the table: TITLE for maps and builder apps, RES_TITLE for
        // services, APP_NAME for apps, FILE_NAME for data, and NAME for the grouped types. Other
        // types, for example SERVICEROOTURL, return null, and a null type throws
        // NullPointerException.
        String result = null;
        switch (resourceType) {
            case MAP:
            case BUILDER_APP:
                result = TITLE;
                break;
            case SERVICE:
                result = RES_TITLE;
                break;
            case SCENE:
            case INSIGHTS_WORKSPACE:
            case MAP_DASHBOARD:
            case KEY_MAXCOUNT:
            case KEY:
            case NOTEBOOK:
            case GPA_MODEL:
            case DESIGN_3D:
                result = NAME;
                break;
            case APP:
                result = APP_NAME;
                break;
            case DATA:
                result = FILE_NAME;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 根据用户缓存配置获取CacheDao对象
     *
     * @param cacheConfig 用户缓存配置
     * @return CacheDao对象
     */
    public static CacheDao getRedisCacheDao(IportalProxyCacheConfig cacheConfig) {
        // The result is null whenever the configuration is incomplete or malformed, or when
        // constructing the implementation throws, so callers must handle a null cache. A null
        // cacheConfig throws NullPointerException.
        CacheDao cacheDao = null;

        // The cast throws ClassCastException if cacheServerConfig holds a non-null object of
        // another type.
        IportalProxyRedisConfig cacheServerConfig = (IportalProxyRedisConfig) cacheConfig.cacheServerConfig;

        if (cacheServerConfig == null
                || cacheServerConfig.server == null
                || cacheServerConfig.jedisPoolConfig == null) {
            return cacheDao;
        }

        //如果nodes为空，那么用户取消了对Redis的配置，同时也不需要对cacheServerConfig进行下一步校验
        String nodes = cacheServerConfig.server.nodes;
        if (StringUtils.isEmpty(nodes)) {
            return cacheDao;
        }

        //nodes不合法的情况:
        // 1. 包含非法的IP地址端口号{"server":{"nodes":“127.,.0 .0:0, ."}}即DNS地址，ip地址，端口号都存在未允许的字符
        // 2. 格式不正确的情况，{"server":{"nodes":".0|."}} 连最基础的':'都没有
        // 3. 还有一种情况主机号合法但端口不可连接，目前没有验证。 端口不可连接的时候，jedisCluster交由客户端自己去决定，如果连不上，则提示错误
        Pattern compile = Pattern.compile("([\\w.-]+:\\d{1,5}\\|?)+");
        if (!compile.matcher(nodes).matches()) {
            return cacheDao;
        }
        //根据nodes包含的IP:端口号的数量，从而确定采用RedisSingleCacheImpl实现or RedisClusterCacheImpl实现
        String[] split = StringUtils.split(nodes, "|");

        // Exactly one host:port uses RedisSingleCacheImpl; two or more use RedisClusterCacheImpl.
        if (split.length == 1) {
            try {
                cacheDao = new RedisSingleCacheImpl(cacheServerConfig);
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
        } else {
            try {
                cacheDao = new RedisClusterCacheImpl(cacheServerConfig);
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
        }

        return cacheDao;
    }

    /**
     * 将目录类型 转换成 资源类型
     */
    public static ResourceType convertDirType2ResourceType(BasicDirInfo.DirectoryResourceType dirType){
        // Same-named directory types map by name, and INSIGHTS, MAPDASHBOARD and IMAGEX are
        // renamed. Any other value yields null, and null throws NullPointerException at the
        // switch.
        String result = null;
        switch (dirType) {
            case MAP:
            case SERVICE:
            case SCENE:
            case DATA:
            case NOTEBOOK:
            case APP:
            case GPA_MODEL:
            case DESIGN_3D:
                result = dirType.name();
                break;
            case INSIGHTS:
                result = ResourceEntity.ResourceType.INSIGHTS_WORKSPACE.name();
                break;
            case MAPDASHBOARD:
                result = ResourceEntity.ResourceType.MAP_DASHBOARD.name();
                break;
            case IMAGEX:
                result = ResourceEntity.ResourceType.IMAGE_X.name();
                break;
            default:
                break;
        }
        return result == null ? null : ResourceEntity.ResourceType.valueOf(result);
    }

    /**
     * This is the reverse of convertDirType2ResourceType. Resource types with no directory type,
     * such as KEY, SERVICEROOTURL and BUILDER_APP, yield null.
     */
    public static BasicDirInfo.DirectoryResourceType convertResourceType2DirType(ResourceType resourceType) {
        String result = null;
        switch (resourceType) {
            case MAP:
            case SERVICE:
            case SCENE:
            case APP:
            case DATA:
            case NOTEBOOK:
            case GPA_MODEL:
            case DESIGN_3D:
                result = resourceType.name();
                break;
            case INSIGHTS_WORKSPACE:
                result = BasicDirInfo.DirectoryResourceType.INSIGHTS.name();
                break;
            case MAP_DASHBOARD:
                result = BasicDirInfo.DirectoryResourceType.MAPDASHBOARD.name();
                break;
            case IMAGE_X:
                result = BasicDirInfo.DirectoryResourceType.IMAGEX.name();
                break;
            default:
                break;
        }
        return result == null ? null : BasicDirInfo.DirectoryResourceType.valueOf(result);
    }

    public static String getUsernameColNameOfResourceTableByResourceType(ResourceEntity.ResourceType resType) {
        // GPA_MODEL, DESIGN_3D and IMAGE_X tables use "username", and every other type uses
        // "userName". A null type gives "".
        return Optional.ofNullable(resType).map(p -> Arrays.asList(ResourceEntity.ResourceType.GPA_MODEL, ResourceEntity.ResourceType.DESIGN_3D, ResourceEntity.ResourceType.IMAGE_X).contains(resType) ? "username" : "userName").orElse("");
    }

    public static String getCheckStatusColNameOfResourceTableByResourceType(ResourceEntity.ResourceType resType) {
        // MAP, SERVICE and APP tables use "checkStatus", and every other type uses "check_status".
        // A null type gives "".
        return Optional.ofNullable(resType).map(p -> Arrays.asList(ResourceEntity.ResourceType.MAP, ResourceEntity.ResourceType.SERVICE, ResourceEntity.ResourceType.APP).contains(resType) ? "checkStatus" : "check_status").orElse("");
    }

}
