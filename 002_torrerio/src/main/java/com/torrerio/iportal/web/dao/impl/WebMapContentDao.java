/*
 * Stores a map's content as one web-map JSON string per map id through WebMapDao. Insert and
 * update both serialize the ViewerMap and save the result. Select loads the string and fills the
 * map from it, and delete removes the string for each id. Attribute updates edit title and
 * description inside the stored JSON instead of rebuilding it from a ViewerMap.
 */
package com.torrerio.iportal.web.dao.impl;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.dao.WebMapDao;
import com.torrerio.iportal.web.dao.impl.webmap.ViewerMapAdapter;
import com.torrerio.iportal.web.dao.impl.webmap.ViewerMapV1Adapter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("webMapContentDao")
class WebMapContentDao implements MapContentDao {

    @Autowired
    private WebMapDao webMapDao;

    @Override
    public void insert(ViewerMap map) {
        saveWebMap(map);
    }

    private void saveWebMap(ViewerMap map) {
        String webMapContent = null;

        try {
            // ViewerMapAdapter is tried first; any RuntimeException from it falls back to
            // ViewerMapV1Adapter, whose own exceptions propagate.
            webMapContent = ViewerMapAdapter.toWebMap(map);
        }catch (RuntimeException ignored){
            webMapContent = ViewerMapV1Adapter.toWebMap(map);
        }

        // Whichever string was produced is saved under the map's id.
        webMapDao.save(map.id, webMapContent);
    }

    @Override
    public void select(Integer mapId, ViewerMap map) {
        String webMapContent = webMapDao.load(mapId);
        ViewerMapAdapter.setViewerMapFromWebMap(map, webMapContent);
    }

    @Override
    public void update(ViewerMap map) {
        saveWebMap(map);
    }

    @Override
    public void delete(List<Integer> mapIds) {
        // One remove call per id.
        mapIds.forEach(webMapDao::remove);
    }

    @Override
    public boolean updateAttributes(ViewerMapAttributes attributes) {
        // A null field means it stays as stored. When both are null, false is returned and nothing
        // is loaded or saved.
        boolean titleShouldNotUpdate = attributes.title == null;
        boolean descriptionShouldNotUpdate = attributes.description == null;

        if(titleShouldNotUpdate && descriptionShouldNotUpdate) {
            return false;
        }

        String webMapContent = null;
        JSONObject webMapJson;

        // If there is no content or parsing fails, the update starts from an empty JSON object.
        try {
            webMapJson = JSONObject.parseObject(webMapDao.load(attributes.id));
        }catch (IllegalStateException | JSONException e) {
            webMapJson = null;
        }
        if(webMapJson == null) {
            webMapJson = new JSONObject();
        }

        // Version 2 JSON keeps the title under the key title; other content keeps it under name.
        if(ViewerMapAdapter.isWebMapV2(webMapJson.toJSONString())) {
            putField(webMapJson, titleShouldNotUpdate, "title", attributes.title);
        }else {
            putField(webMapJson, titleShouldNotUpdate, "name", attributes.title);
        }
        putField(webMapJson, descriptionShouldNotUpdate, "description", attributes.description);

        webMapContent = webMapJson.toJSONString();

        webMapDao.save(attributes.id, webMapContent);
        return true;
    }

    /**
     * Skips the put when the field is flagged to stay unchanged, so a null attribute never
     * overwrites an existing key.
     */
    private void putField(JSONObject webMapJson, boolean shouldNotUpdate, String key, String value) {
        if(shouldNotUpdate)
            return;
        webMapJson.put(key, value);
    }
}
