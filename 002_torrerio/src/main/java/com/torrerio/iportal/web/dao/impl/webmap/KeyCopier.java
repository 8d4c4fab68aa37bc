package com.torrerio.iportal.web.dao.impl.webmap;

import com.alibaba.fastjson.JSONObject;

/**
 * Binds one key and a target so the same copy can later run against any source object.
 */
class KeyCopier {
    JSONObject target;
    String key;

    public KeyCopier(JSONObject target, String key) {
        this.target = target;
        this.key = key;
    }

    // copies the key from the given object into the stored target
    void applyTo(JSONObject source) {
        WebMapUtils.copyKeys(source, target, key);
    }
}
