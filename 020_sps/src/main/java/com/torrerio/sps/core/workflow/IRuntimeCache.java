/*
 * Exposes the item ID that a runtime cache entry belongs to.
 */
package com.torrerio.sps.core.workflow;

public interface IRuntimeCache {

    String getItemID();

}
