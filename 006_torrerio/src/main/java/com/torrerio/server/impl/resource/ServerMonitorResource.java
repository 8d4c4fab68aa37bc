/*
 * Keys of the localized RabbitMQ config messages of the monitor config manager, which cal10n
 * resolves from the named bundle, with zh_CN data read as UTF-8.
 */
package com.torrerio.server.impl.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.server.impl.resource.ServerMonitorResource")
@LocaleData(value = @Locale("zh_CN"), defaultCharset = "UTF-8")
public enum ServerMonitorResource {
    MONITORCONFIGMANAGER_GETRABBITMQCONFIG_CONFIG_FILE_NOT_FOUND,
    MONITORCONFIGMANAGER_GETRABBITMQCONFIG_LOADCONFIG_EXCEPTION,
    MONITORCONFIGMANAGER_UPDATERABBITMQCONFIG_EXCEPTION
}
