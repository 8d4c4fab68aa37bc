/*
 * Message keys for the plot component, resolved by CAL10N from the PlotImplResource bundle, which
 * is declared for the zh_CN locale in UTF-8.
 */
package com.torrerio.services.components.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.services.components.PlotImplResource")
@LocaleData(defaultCharset = "UTF-8", value = { @Locale("zh_CN") })
public enum PlotImplResource {
	/**ComponentContext为空*/
	NULL_COMPONENT_CONTEXT;
}
