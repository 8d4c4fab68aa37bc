/*
 * Groups a layer's name, its JSON form and its Layer object.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.Layer;

class LayerRecord {
    String layerName;
    JSONObject layerJson;
    Layer layer;
}
