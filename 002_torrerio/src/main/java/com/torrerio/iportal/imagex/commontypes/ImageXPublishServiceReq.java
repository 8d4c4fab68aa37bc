package com.torrerio.iportal.imagex.commontypes;

import com.torrerio.iportal.web.commontypes.DataServiceType;
import java.util.List;

/**
 * Request to publish the services of an image processing project.
 */
public class ImageXPublishServiceReq {
    public List<DataServiceType> serviceTypes;
    public OrthoFactoryPreparedServiceInfo serviceInfo;
}
