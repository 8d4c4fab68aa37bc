/*
 * One boolean given for every id in the list.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 批量设置地图是否为底图。
 */
public class IportalBottomMapSetting {
    public List<Integer> ids;
    public boolean isBottomMap;
}
