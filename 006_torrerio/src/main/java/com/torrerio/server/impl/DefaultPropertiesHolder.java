/*
 * Supplies built-in default server properties, and each getDefaults call returns a fresh copy that
 * callers can change without affecting the defaults.
 */
package com.torrerio.server.impl;

import java.util.HashMap;
import java.util.Map;

class DefaultPropertiesHolder {
  private static Map<String, String> defaultProperties = new HashMap<String, String>();

  static {
    defaultProperties.put("clusterSecurityEnabled", "false");
    // The key is present with a null value, so the copy contains the key but get returns null.
    defaultProperties.put("clusterSecurityToken", null);
    defaultProperties.put("restartWhenCrash", "true");
    defaultProperties.put("envCheckEnabled", "true");
    defaultProperties.put("realspaceSecurityEnabled", "true");
  }

  static Map<String, String> getDefaults() {
    Map<String, String> ret = new HashMap<String, String>();
    ret.putAll(defaultProperties);
    return ret;
  }
}
