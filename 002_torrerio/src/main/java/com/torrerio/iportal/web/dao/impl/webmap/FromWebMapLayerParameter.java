/*
 * Groups a layer JSON payload with its index and a label.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;

public class FromWebMapLayerParameter {
    JSONObject payload;
    int index;
    String label;
}
