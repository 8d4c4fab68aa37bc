package com.torrerio.services.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * Localized message keys for the WFS 2.0 resources.
 */
@BaseName("resource.WFSResource")
@LocaleData(value = { @Locale(value = "zh_CN") }, defaultCharset = "UTF-8")
public enum WFSResource {
    WFSREQUEST_TYPENAME_INVALID
}
