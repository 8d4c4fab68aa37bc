/*
 * Stores a map's content as layer rows through MyBatis statements in the ViewerMap namespace.
 * Insert and update stamp the map's id on each layer before a batch insert, and update first
 * deletes the map's existing layers. Select replaces the map's layer list with the stored rows.
 * Attribute updates go straight to the map row.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("notWebMapContentDao")
class NotWebMapContentDao implements MapContentDao {

    @Autowired
    public SqlSession session;

    @Override
    public void insert(ViewerMap map) {
        List<Layer> layers = map.getLayers();
        if (CollectionUtils.isNotEmpty(layers)) {

            for (Layer layer : layers) {
                // The map id must already be set, because each layer is linked to it before the
                // batch insert.
                layer.setMapId(map.getId());
            }
            session.insert("ViewerMap.insertLayers", layers);
        }
    }

    @Override
    public void select(Integer mapId, ViewerMap map) {
        map.setLayers(session.selectList("ViewerMap.selectLayersByMapId", mapId));
    }

    @Override
    public void update(ViewerMap map) {
        List<Layer> layers;
        // A null or empty layer list leaves the stored layers untouched; only a non-empty list
        // triggers the delete-then-insert replacement.
        if (CollectionUtils.isNotEmpty(map.layers)) {
            session.delete("ViewerMap.deleteLayers", map.getId());
            layers = map.getLayers();
            if (layers != null) {
                for (Layer layer : layers) {
                    layer.setMapId(map.getId());
                }
                session.insert("ViewerMap.insertLayers", layers);
            }
        }
    }

    @Override
    public void delete(List<Integer> ids) {
        for (Integer id : ids) {
            session.delete("ViewerMap.deleteLayers", id);
        }
    }

    @Override
    public boolean updateAttributes(ViewerMapAttributes attributes) {
        // True only when exactly one row changed.
        return session.update("ViewerMap.updateMapAttributes", attributes) == 1;
    }
}
