/*
 * Carries a template name, locale and model object from a resource to the HTML writer.
 */
package com.torrerio.server.host.webapp.startup;

import java.util.Locale;

public class HtmlInfo<T> {
    public Locale locale;

    public T content;

    public String template;
}
