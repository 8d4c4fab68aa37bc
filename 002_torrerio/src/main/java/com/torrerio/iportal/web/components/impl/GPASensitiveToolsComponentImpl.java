/*
 * Supplies the sensitive geoprocessing tool ids from the portal settings, returning an empty list
 * instead of null when the setting is unset.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.gpa.component.GPASensitiveToolsComponent;
import com.torrerio.iportal.web.utils.IportalSettingManager;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service("gpaSensitiveToolsComponent")
public class GPASensitiveToolsComponentImpl implements GPASensitiveToolsComponent {
    @Override
    public List<String> getSensitiveTools() {
        return Optional.ofNullable(IportalSettingManager.getInstance().getIportalSetting().sensitiveGPATools).orElse(Collections.emptyList());
    }
}
