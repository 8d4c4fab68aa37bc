/*
 * Declares a full-list update, a full-list read, and a lookup by title for IportalMenuInfo
 * entries.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalMenuInfo;

import java.util.List;

public interface IportalMenuInfoComponent {

    boolean updateMenuInfos(List<IportalMenuInfo> iportalMenuInfos);

    List<IportalMenuInfo> getMenuInfos();

    IportalMenuInfo getMenuInfoByTitle(String title);
}
