/*
 * Records, for one workflow item id, which earlier item and which of its run indexes fed each
 * named input. Entries are keyed by input name in a HashMap, so a later add for the same input
 * replaces the earlier entry, and the lists returned follow no fixed order.
 */
package com.torrerio.sps.core.workflow.impls;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.workflow.IRuntimeCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessRuntimeCache implements IRuntimeCache {

  private final String itemId;
  private final Map<String, Tuple2<String, Integer>> preRuntimeInfos;

  public ProcessRuntimeCache(String itemId) {
    this.itemId = itemId;
    this.preRuntimeInfos = new HashMap();
  }

  public String getItemID() {
    return this.itemId;
  }

  /**
   * Entries with a null or empty predecessor id or a negative index are silently dropped; for
   * example, index -1 is ignored.
   */
  public void addPreRuntimeCache(String inputName, String preId, int preRuntimeIndex) {
    if (!StringUtils.isNullOrEmpty(preId) && preRuntimeIndex >= 0) {
      this.preRuntimeInfos.put(inputName, new Tuple2<String, Integer>(preId, preRuntimeIndex));
    }
  }

  /**
   * Null when the input was never recorded.
   */
  public Tuple2<String, Integer> getPreRuntimeInfo(String inputName) {
    return (Tuple2) this.preRuntimeInfos.getOrDefault(inputName, null);
  }

  /**
   * Returns a new list on each call, so callers can change it without affecting the cache.
   */
  public List<Tuple2<String, Integer>> getAllPreItemInfos() {
    return new ArrayList(this.preRuntimeInfos.values());
  }

  public List<String> getInputKeys() {
    return new ArrayList(this.preRuntimeInfos.keySet());
  }
}
