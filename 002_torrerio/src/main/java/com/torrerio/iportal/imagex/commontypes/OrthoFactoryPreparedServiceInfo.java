package com.torrerio.iportal.imagex.commontypes;

/**
 * The data service and image service published for one ortho factory project.
 */
public class OrthoFactoryPreparedServiceInfo {
    private PreparedServiceInfo restData;
    private PreparedServiceInfo imageService;

    public PreparedServiceInfo getRestData() {
        return restData;
    }

    public void setRestData(PreparedServiceInfo restData) {
        this.restData = restData;
    }

    public PreparedServiceInfo getImageService() {
        return imageService;
    }

    public void setImageService(PreparedServiceInfo imageService) {
        this.imageService = imageService;
    }
}
