/*
 * Lists the value types a custom field can take.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Arrays;
import java.util.List;

public enum CustomFieldType {
    BOOLEAN,
    STRING,
    INTEGER,
    FLOAT,
    ENUM,
    DATE,
    TIME,
    DATE_TIME,
    @Deprecated
    ZIP,
    IMAGE,
    ATTACHMENT;

    /**
     * Returns ZIP, IMAGE and ATTACHMENT in a new fixed-size list; adding or removing elements
     * throws.
     */
    public static List<CustomFieldType> getFileFieldType() {
        return Arrays.asList(ZIP, IMAGE, ATTACHMENT);
    }
}
