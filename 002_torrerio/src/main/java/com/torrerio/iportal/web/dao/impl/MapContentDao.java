/*
 * Contract for per-map content: write it, load it into a ViewerMap, replace it, delete it by id,
 * and update attributes, reporting whether the update applied.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;

import java.util.List;

interface MapContentDao {


    void insert(ViewerMap map);

    void select(Integer mapId, ViewerMap map);

    void update(ViewerMap map);

    void delete(List<Integer> mapIds);

    boolean updateAttributes(ViewerMapAttributes attributes);
}
