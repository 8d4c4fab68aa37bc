package com.torrerio.services.ogc.encoders;

import com.torrerio.services.rest.encoders.TemplateEncoder;

import java.util.Collections;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

/**
 * Renders content through a named template. Only the "application/ol3" media type is advertised as
 * supported.
 */
public class OpenLayers3Encoder extends TemplateEncoder {

    public final static MediaType DEFAULT_MEDIA_TYPE = new MediaType("application/ol3");

    private final String templateName;

    public OpenLayers3Encoder(String templateName) {
        this.templateName = templateName;
    }

    @Override
    protected List<MediaType> createSupportedMediaTypes() {
        return Collections.singletonList(DEFAULT_MEDIA_TYPE);
    }

    @Override
    public Representation toRepresentation(MediaType mediaType, Object content) {
        // The template comes from getTemplateName(), so a subclass overriding it changes which
        // template is rendered. The page is HTML, for the browser to open.
        return getRepresentation(MediaType.TEXT_HTML, content, getTemplateName());
    }

    @Override
    public String getTemplateName() {
        return this.templateName;
    }
}
