package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DatasetInfo {
    public String name;
    public List<FieldInfo> fieldInfo;

    /**
     * A field as the data catalog of a registered node describes it.
     */
    public static class FieldInfo extends com.torrerio.services.components.commontypes.FieldInfo {
        private static final long serialVersionUID = 1L;
    }
}
