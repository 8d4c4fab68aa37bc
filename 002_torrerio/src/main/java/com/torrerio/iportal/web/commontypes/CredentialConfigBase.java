/*
 * Empty serializable base type for a Credential's config; it declares no fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class CredentialConfigBase implements Serializable {
    private static final long serialVersionUID = -2188798230135394803L;

    public CredentialConfigBase() {
    }
}
