/*
 * Groups share-scope changes by resource kind. Maps, services, scenes, insights workspaces and map
 * dashboards hold ResWithShareScopeChange entries, while data holds DataWithShareScopeChange
 * entries. Each list is reached through its own getter and setter, or all six are set at once by
 * the full constructor.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class VariousResShareScopeChange{
    private List<ResWithShareScopeChange> maps;
    private List<DataWithShareScopeChange> datas;
    private List<ResWithShareScopeChange> services;
    private List<ResWithShareScopeChange> scenes;
    private List<ResWithShareScopeChange> insightsWorkspaces;
    private List<ResWithShareScopeChange> mapDashboards;
    /**
     * Getters return the stored list itself, so changes a caller makes to it show through this
     * object.
     */
    public List<ResWithShareScopeChange> getMaps() {
        return maps;
    }
    /**
     * Setters keep the caller's list reference instead of copying it.
     */
    public void setMaps(List<ResWithShareScopeChange> maps) {
        this.maps = maps;
    }
    public List<DataWithShareScopeChange> getDatas() {
        return datas;
    }
    public void setDatas(List<DataWithShareScopeChange> datas) {
        this.datas = datas;
    }
    public List<ResWithShareScopeChange> getServices() {
        return services;
    }
    public void setServices(List<ResWithShareScopeChange> services) {
        this.services = services;
    }
    public List<ResWithShareScopeChange> getScenes() {
        return scenes;
    }
    public void setScenes(List<ResWithShareScopeChange> scenes) {
        this.scenes = scenes;
    }
    public List<ResWithShareScopeChange> getInsightsWorkspaces() {
        return insightsWorkspaces;
    }
    public void setInsightsWorkspaces(List<ResWithShareScopeChange> insightsWorkspaces) {
        this.insightsWorkspaces = insightsWorkspaces;
    }
    public List<ResWithShareScopeChange> getMapDashboards() {
        return mapDashboards;
    }
    public void setMapDashboards(List<ResWithShareScopeChange> mapDashboards) {
        this.mapDashboards = mapDashboards;
    }
    /**
     * Leaves all six lists null, so readers must allow for a null list of any kind.
     */
    public VariousResShareScopeChange(){
        super();
    }
    
    /**
     * Stores the arguments as given, without copying, in this order: maps, datas, services,
     * scenes, insights workspaces, map dashboards.
     */
    public VariousResShareScopeChange(List<ResWithShareScopeChange> maps, List<DataWithShareScopeChange> datas,
            List<ResWithShareScopeChange> services, List<ResWithShareScopeChange> scenes,
            List<ResWithShareScopeChange> insightsWorkspaces, List<ResWithShareScopeChange> mapDashboards) {
        super();
        this.maps = maps;
        this.datas = datas;
        this.services = services;
        this.scenes = scenes;
        this.insightsWorkspaces = insightsWorkspaces;
        this.mapDashboards = mapDashboards;
    }

    
    
}
