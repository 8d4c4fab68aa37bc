/*
 * Holds the service-to-work-key mappings in a list that starts empty, not null, so callers can add
 * to it without a check.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkKeyToServiceTypesSetting implements Serializable {

    private static final long serialVersionUID = 8005583232109004191L;

    public List<WorkKeyToServiceTypeSetting> svcworkkeymappings = new ArrayList<>();

}
