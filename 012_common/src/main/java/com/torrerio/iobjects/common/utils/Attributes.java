/*
 * Keeps string name/value pairs in a private HashMap; booleans are stored as text, so one map
 * holds both kinds.
 */
package com.torrerio.iobjects.common.utils;

import java.util.HashMap;
import java.util.Map;

public class Attributes {

  private final Map<String, String> attributes = new HashMap<>();

  public Map<String, String> getAttributes() {
    // Returns a copy, so edits made by the caller never reach the stored map.
    return new HashMap<>(attributes);
  }

  public int size() {
    return attributes.size();
  }

  public void addAttribute(String name, String value) {
    attributes.put(name, value);
  }

  public String getAttribute(String name) {
    return attributes.get(name);
  }

  public boolean removeAttribute(String name) {
    return attributes.remove(name) != null;
  }

  public boolean hasAttribute(String name) {
    return attributes.containsKey(name);
  }

  public void addBooleanAttribute(String name, boolean value) {
    attributes.put(name, value + "");
  }

  public boolean getBooleanAttribute(String name) {
    // A missing name, or any text other than "true" ignoring case, reads as false.
    return Boolean.parseBoolean(attributes.get(name));
  }
}
