/*
 * Declares storage for builder apps: paged search, insert, update, bulk delete by ids, lookup by
 * id, attribute updates and the username for a builder id. getConfigInfo derives a configuration
 * string from a whole builder record rather than from an id.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.BuilderAppAttributes;
import com.torrerio.iportal.web.commontypes.BuilderSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalBuilderApp;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface IportalBuilderDao {
    Page<IportalBuilderApp> selectBuilderApps(BuilderSearchParameter builderSearchParameter);

    boolean insertBuilder(IportalBuilderApp builderParam);

    boolean updateBuilder(IportalBuilderApp builderParam);

    boolean deleteBuilders(List<Integer> builderIds);

    String getConfigInfo(IportalBuilderApp builderParam);

    IportalBuilderApp selectBuildeById(Integer builderId);

    boolean updateBuilderAppAttributes(BuilderAppAttributes builderAppAttributes);

    String selectUserNameByBuilderId(Integer builderAppId);
}
