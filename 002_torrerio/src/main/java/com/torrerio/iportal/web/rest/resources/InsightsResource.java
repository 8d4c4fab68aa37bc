/*
 * cal10n message-key enum with a single key, resolved from the bundle named by @BaseName.
 */
package com.torrerio.iportal.web.rest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.iportal.web.rest.resources.InsightsResource")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum InsightsResource {
    LICENSE_CHECK_FAILED
}
