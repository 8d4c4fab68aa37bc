package com.torrerio.server.config;

/**
 * The properties about the OAuth
 *
 */

public class OAuthConfigForAIM extends OAuthConfig {

    /**
     * This class adds no fields; equals, hashCode and copy all come from OAuthConfig.
     */
    private static final long serialVersionUID = 6739545689290477138L;

}
