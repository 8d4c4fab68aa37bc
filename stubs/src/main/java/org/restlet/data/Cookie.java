// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

/** A cookie sent by the client. */
public class Cookie extends Parameter {
    private String path;
    private String domain;

    public Cookie() {
    }

    public Cookie(String name, String value) {
        super(name, value);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
