/*
 * Holds brief ResSimpleInfo summaries in four lists: maps, data, services and scenes.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class VariousResSimpleInfo {
    private List<ResSimpleInfo> maps;
    private List<ResSimpleInfo> datas;
    private List<ResSimpleInfo> services;
    private List<ResSimpleInfo> scenes;
    
    public List<ResSimpleInfo> getMaps() {
        return maps;
    }
    public void setMaps(List<ResSimpleInfo> maps) {
        this.maps = maps;
    }
    public List<ResSimpleInfo> getDatas() {
        return datas;
    }
    public void setDatas(List<ResSimpleInfo> datas) {
        this.datas = datas;
    }
    public List<ResSimpleInfo> getServices() {
        return services;
    }
    public void setServices(List<ResSimpleInfo> services) {
        this.services = services;
    }
    public List<ResSimpleInfo> getScenes() {
        return scenes;
    }
    public void setScenes(List<ResSimpleInfo> scenes) {
        this.scenes = scenes;
    }
    /**
     * Leaves all four lists null.
     */
    public VariousResSimpleInfo(){
        super();
    }
    /**
     * Stores the caller's lists directly, so later changes to them show through the getters.
     */
    public VariousResSimpleInfo(List<ResSimpleInfo> maps, List<ResSimpleInfo> datas,
            List<ResSimpleInfo> services, List<ResSimpleInfo> scenes) {
        super();
        this.maps = maps;
        this.datas = datas;
        this.services = services;
        this.scenes = scenes;
    }
}
