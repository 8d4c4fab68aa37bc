/*
 * Stores the navigation menu list as one JSON text in the properties table under the key
 * "menuInfos". getMenuInfos reads and parses it, updateMenuInfos replaces the whole list, and
 * getMenuInfoByTitle searches the parsed list.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.IportalMenuInfo;
import com.torrerio.iportal.web.components.IportalMenuInfoComponent;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("IportalMenuInfoComponent")
public class IportalMenuInfoComponentImpl implements IportalMenuInfoComponent{

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(IportalMenuInfoComponentImpl.class);

    @Autowired
    private PropertiesDao propertiesDao;

    /**
     * 更新导航信息
     * 需要更新哪些就传各个具体的json数据
     *
     * @param iportalMenuInfos
     * @return
     */
    @Override
    @Transactional
    public boolean updateMenuInfos(List<IportalMenuInfo> iportalMenuInfos) {
        // A null or empty list returns false without touching storage, so this method cannot clear
        // a stored menu.
        if(CollectionUtils.isEmpty(iportalMenuInfos)){
            return false;
        }
        // Update or insert is chosen by whether a read yields a non-empty list. A missing, blank,
        // empty or unparsable stored value leads to an insert.
        if(CollectionUtils.isNotEmpty(getMenuInfos())){
            return propertiesDao.updateProperty("menuInfos", JsonConverter.toJson(iportalMenuInfos));
        } else {
            return propertiesDao.insertProperty("menuInfos", JsonConverter.toJson(iportalMenuInfos));
        }
    }

    /**
     * 获取导航信息
     *
     * @return
     */
    @Override
    public List<IportalMenuInfo> getMenuInfos() {
        String key = "menuInfos";
        String json = propertiesDao.selectProperty(key);
        // A missing or blank property yields an immutable empty list.
        if(StringUtils.isBlank(json)){
            return Collections.emptyList();
        } else {
            List<IportalMenuInfo> menuInfoList = null;
            // On a parse error the exception is logged and null is returned, so callers must
            // handle null as well as an empty list.
            try {
                menuInfoList = JsonConverter.parseJsonToList(json,IportalMenuInfo.class);
            } catch (Exception e) {

                logger.warn(e.getMessage(), e);
            }
            return menuInfoList;
        }
    }

    /**
     * 根据title获取某条导航信息
     * @param title
     * @return
     */
    @Override
    public IportalMenuInfo getMenuInfoByTitle(String title){
        List<IportalMenuInfo> infos = getMenuInfos();
        if(CollectionUtils.isEmpty(infos)){
            return null;
        }
        // Linear scan that returns the first match. StringUtils.equals treats two nulls as equal,
        // so a null title matches an entry whose title is null.
        for (IportalMenuInfo menuInfo : infos) {
            if(StringUtils.equals(title, menuInfo.title)){
                return menuInfo;
            }
        }
        return null;
    }

}
