// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

/** The credentials a client sent with its request (from the Authorization header). */
public class ChallengeResponse {
    private final ChallengeScheme scheme;
    private String identifier;
    private char[] secret;

    public ChallengeResponse(ChallengeScheme scheme, String identifier, char[] secret) {
        this.scheme = scheme;
        this.identifier = identifier;
        this.secret = secret;
    }

    public ChallengeScheme getScheme() {
        return scheme;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public char[] getSecret() {
        return secret;
    }

    public void setSecret(char[] secret) {
        this.secret = secret;
    }
}
