/*
 * Extends InvalidDataException by attaching the Layer that failed, together with either a Code or
 * an underlying cause.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.torrerio.iportal.web.commontypes.Layer;

public class InvalidLayerException extends InvalidDataException{
    private static final long serialVersionUID = 6501436780005502394L;

    private Layer layer;

    public InvalidLayerException(Layer paramLayer, Code paramCode) {
        super(paramCode);
        this.layer = paramLayer;
    }
    public InvalidLayerException(Layer paramLayer, Throwable cause) {
        // With a cause, the inherited code remains UNKNOWN.
        super(cause);
        this.layer = paramLayer;
    }

    public Layer getLayer() {
        return this.layer;
    }
}
