/*
 * Holds six lists of integer ids, one per resource kind: maps, data, services, scenes, insights
 * workspaces and map dashboards. The accessors expose them under shorter property names such as
 * maps and datas, so anything reading getters sees those names instead of the field names.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ShareFailedResource {

    /**
     * Each list may be null, since nothing here initializes them.
     */
    private List<Integer> mapIds;

    private List<Integer> dataIds;

    private List<Integer> serviceIds;

    private List<Integer> sceneIds;

    private List<Integer> insightsWorkspaceIds;

    private List<Integer> mapDashboardIds;
    /**
     * Leaves all six lists null.
     */
    public ShareFailedResource() {
    }

    /**
     * Stores the given lists by reference without copying them, so later changes made by the
     * caller show through the getters.
     */
    public ShareFailedResource(List<Integer> maps, List<Integer> datas, List<Integer> services,
                              List<Integer> scenes, List<Integer> insightsWorkspaces, List<Integer> mapDashboards) {
        this.mapIds = maps;
        this.dataIds = datas;
        this.serviceIds = services;
        this.sceneIds = scenes;
        this.insightsWorkspaceIds = insightsWorkspaces;
        this.mapDashboardIds = mapDashboards;
    }

    /**
     * Returns the stored list itself, not a copy, and this holds for every getter here.
     */
    public List<Integer> getMaps() {
        return mapIds;
    }

    public void setMaps(List<Integer> maps) {
        this.mapIds = maps;
    }

    public List<Integer> getDatas() {
        return dataIds;
    }

    public void setDatas(List<Integer> datas) {
        this.dataIds = datas;
    }

    public List<Integer> getServices() {
        return serviceIds;
    }

    public void setServices(List<Integer> services) {
        this.serviceIds = services;
    }

    public List<Integer> getScenes() {
        return sceneIds;
    }

    public void setScenes(List<Integer> scenes) {
        this.sceneIds = scenes;
    }

    public List<Integer> getInsightsWorkspaces() {
        return insightsWorkspaceIds;
    }

    public void setInsightsWorkspaces(List<Integer> insightsWorkspaces) {
        this.insightsWorkspaceIds = insightsWorkspaces;
    }

    public List<Integer> getMapDashboards() {
        return mapDashboardIds;
    }

    public void setMapDashboards(List<Integer> mapDashboards) {
        this.mapDashboardIds = mapDashboards;
    }
}
