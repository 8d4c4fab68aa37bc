/*
 * Serves MapContentDao calls by combining two other MapContentDao beans, which are injected by
 * field name or passed to the package-private constructor. insert, select and update go through a
 * replaceable dispatcher. By default it tries the web-map DAO and, on a RuntimeException, repeats
 * the same call on the other DAO. delete and updateAttributes call both DAOs in turn, web-map
 * first.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;

import java.util.List;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.stereotype.Repository;

@Repository("mapContentDao")
@Configurable(autowire = Autowire.BY_NAME)
public class MixedMapContentDao implements MapContentDao {

    /**
     * The field names matter: autowiring by name binds them to the beans named webMapContentDao
     * and notWebMapContentDao.
     */
    @Autowired
    private MapContentDao webMapContentDao;

    @Autowired
    private MapContentDao notWebMapContentDao;

    /**
     * Defaults to dispatchWithFallback; setDispatcher lets same-package code swap the routing
     * strategy.
     */
    private Consumer<Consumer<MapContentDao>> dispatcher = this::dispatchWithFallback;

    MixedMapContentDao(MapContentDao webMap, MapContentDao notWebMap) {
        webMapContentDao = webMap;
        notWebMapContentDao = notWebMap;
    }

    public MixedMapContentDao() {

    }

    @Override
    public void insert(ViewerMap map) {
        // The lambda captures map, so a fallback reruns the same insert with the same object.
        dispatcher.accept(dao -> dao.insert(map));
    }

    @Override
    public void select(Integer mapId, ViewerMap viewerMap) {
        dispatcher.accept(dao -> dao.select(mapId, viewerMap));
    }

    // runs the action on the web map DAO and falls back to the other DAO if it fails
    private void dispatchWithFallback(Consumer<MapContentDao> consumer) {
        try {
            consumer.accept(webMapContentDao);
        } catch (RuntimeException e) {
            // The first exception is discarded; if this fallback call also throws, that exception
            // propagates to the caller.
            consumer.accept(notWebMapContentDao);
        }
    }

    @Override
    public void update(ViewerMap map) {
        dispatcher.accept(dao -> dao.update(map));
    }

    @Override
    public void delete(List<Integer> mapIds) {
        // Both DAOs receive the same ids; an exception from the first stops the second from
        // running.
        webMapContentDao.delete(mapIds);
        notWebMapContentDao.delete(mapIds);
    }

    Consumer<Consumer<MapContentDao>> getDispatcher() {
        return dispatcher;
    }

    void setDispatcher(Consumer<Consumer<MapContentDao>> newDispatcher) {
        this.dispatcher = newDispatcher;
    }

    @Override
    public boolean updateAttributes(ViewerMapAttributes attributes) {
        webMapContentDao.updateAttributes(attributes);
        // Only the second DAO's result is returned, and the first call's boolean is ignored.
        return notWebMapContentDao.updateAttributes(attributes);
    }
}
