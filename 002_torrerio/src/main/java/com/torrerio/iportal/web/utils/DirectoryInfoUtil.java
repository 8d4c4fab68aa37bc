/*
 * Creates the site-level default root directory for each directory type once, owned by the system
 * user. The created ids are recorded in the "initializedDefaultDirs" property as a JSON map from
 * type to directory id, so later calls create only the types missing from that map. The method is
 * synchronized so that two concurrent calls in one JVM cannot both see a type as missing and
 * create it twice.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class DirectoryInfoUtil {

    private DirectoryInfoUtil() {
    }

    /**
     * 初始化默认站点级资源目录。
     *
     * @param directoryInfoDao 目录Dao
     * @return 初始化返回的默认目录
     */
    public static synchronized Map<BasicDirInfo.DirectoryResourceType, Integer> dynamicAddResourceDefaultRootDir(PropertiesDao propertiesDao, DirectoryInfoDao directoryInfoDao) {
        Map<BasicDirInfo.DirectoryResourceType, Integer> resultMap = new EnumMap<>(BasicDirInfo.DirectoryResourceType.class);
        // A missing DAO or a system user without a name returns an empty map and creates nothing.
        if (ObjectUtils.anyNull(propertiesDao, directoryInfoDao)) {
            return resultMap;
        }
        //当前管理员
        User systemUser = Manager.getInstance().getSystemUser();
        if (systemUser == null || StringUtils.isBlank(systemUser.name)) {
            return resultMap;
        }
        HashSet<BasicDirInfo.DirectoryResourceType> needAddType = Sets.newHashSet(BasicDirInfo.DirectoryResourceType.values());
        //查询基础属性表，了解是否已经初始化过部分或全部的目录类型
        String propertyValue = propertiesDao.selectProperty("initializedDefaultDirs");
        Map<BasicDirInfo.DirectoryResourceType, Integer> initializedDefaultDirs = new EnumMap<>(BasicDirInfo.DirectoryResourceType.class);
        // If the property is absent or is not JSON, every directory type is treated as
        // uninitialized.
        if (JsonUtil.isJsonString(propertyValue)) {
            Map<BasicDirInfo.DirectoryResourceType, Integer> jsonObj = JSON.parseObject(propertyValue, new TypeReference<Map<BasicDirInfo.DirectoryResourceType, Integer>>() {
            });
            initializedDefaultDirs.putAll(jsonObj);
            //从需要添加的目录集合中，删除已经初始化过的目录键项
            needAddType.removeAll(jsonObj.keySet());
        }
        //初始化尚未初始化过的默认目录
        if (CollectionUtils.isNotEmpty(needAddType)) {
            resultMap = directoryInfoDao.insertResourceSiteLevelDefaultDirectory(needAddType, systemUser.name);
            //将已经初始化过的目录Id记录到基础属性表中
            initializedDefaultDirs.putAll(resultMap);
            // Deleting and then inserting replaces the stored value. The merged map keeps the
            // earlier ids, so those directories are not created again.
            propertiesDao.deleteProperty("initializedDefaultDirs");
            propertiesDao.insertProperty("initializedDefaultDirs", JSON.toJSONString(initializedDefaultDirs));
        }
        // Only directories created by this call are returned, so the map is empty when every type
        // was already initialized.
        return resultMap;
    }
}
