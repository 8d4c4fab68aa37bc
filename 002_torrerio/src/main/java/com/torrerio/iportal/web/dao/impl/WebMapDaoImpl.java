/*
 * Keeps each map's web-map content string in a row keyed by map id, using statements in the WebMap
 * namespace. Load reads the string, save updates or inserts depending on a count of existing rows,
 * and remove deletes it.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.dao.WebMapDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("webMapDao")
public class WebMapDaoImpl implements WebMapDao {

    @Autowired
    public SqlSession session;

    @Override
    public String load(Integer mapId) {
        // MyBatis selectOne returns null when no row matches, so a map without content yields
        // null.
        return session.selectOne("WebMap.selectWebMapContentByMapId", mapId);
    }

    @Override
    public void save(Integer mapId, String webmapContent) {
        Map<Object, Object> webMap = new HashMap<>();
        // These keys must match the property names the WebMap update and insert statements read.
        webMap.put("mapId", mapId);
        webMap.put("webmapContent", webmapContent);

        // Update an existing row, otherwise insert a new one
        if(session.<Integer>selectOne("WebMap.selectCountByMapId", mapId) > 0){
            session.update("WebMap.updateWebMap", webMap);
        }else{
            session.insert("WebMap.insertWebMap", webMap);
        }
    }

    @Override
    public void remove(Integer mapId) {
        session.delete("WebMap.deleteWebMapByMapId", mapId);
    }

}
