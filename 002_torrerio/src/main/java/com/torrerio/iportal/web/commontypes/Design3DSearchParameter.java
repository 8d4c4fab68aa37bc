/*
 * ResourceSearchParameter subtype adding nothing; its second constructor hands an existing
 * ResourceSearchParameter to the superclass constructor.
 */
package com.torrerio.iportal.web.commontypes;

public class Design3DSearchParameter extends ResourceSearchParameter {
    private static final long serialVersionUID = 1L;

    public Design3DSearchParameter() {
        super();
    }

    public Design3DSearchParameter(ResourceSearchParameter other) {
        super(other);
    }
}
