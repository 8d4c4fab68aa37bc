/*
 * A SearchParameter extended with a StoredItemInfo.Status array, so a search can also be narrowed
 * by status.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

public class DataSharedDirSearchParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;

    public StoredItemInfo.Status[] statuses;
}
