/*
 * Holds a numeric id together with the list of custom fields configured under it.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class CustomApplyConfig {
    public int                 id;
    public List<CustomField> customFields;
}
