// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

/** An authentication challenge scheme. */
public final class ChallengeScheme {
    public static final ChallengeScheme HTTP_BASIC = new ChallengeScheme("HTTP_BASIC", "Basic");
    private final String name;
    private final String technicalName;

    public ChallengeScheme(String name, String technicalName) {
        this.name = name;
        this.technicalName = technicalName;
    }

    public String getName() {
        return name;
    }

    public String getTechnicalName() {
        return technicalName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChallengeScheme && ((ChallengeScheme) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
