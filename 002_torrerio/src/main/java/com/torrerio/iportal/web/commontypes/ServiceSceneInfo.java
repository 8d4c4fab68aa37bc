/*
 * Serializable link between a service id and one of its scenes, given by name and URL.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class ServiceSceneInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer id;
    public Integer serviceId;
    public String sceneName;
    public String sceneUrl;
}
