// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.ClientInfo;
import org.restlet.data.Conditions;
import org.restlet.data.Cookie;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.representation.Representation;
import org.restlet.util.Series;

/** A call's request: method, target reference, client data and entity. */
public class Request extends Message {
    private Method method;
    private Reference resourceRef;
    private Reference originalRef;
    private Reference rootRef;
    private Reference hostRef;
    private Reference referrerRef;
    private ChallengeResponse challengeResponse;
    private final ClientInfo clientInfo = new ClientInfo();
    private final Conditions conditions = new Conditions();
    private final Series<Cookie> cookies = new Series<Cookie>(Cookie.class);

    public Request() {
    }

    public Request(Method method, Reference resourceRef) {
        this(method, resourceRef, null);
    }

    public Request(Method method, String resourceUri) {
        this(method, new Reference(resourceUri), null);
    }

    public Request(Method method, Reference resourceRef, Representation entity) {
        this.method = method;
        setResourceRef(resourceRef);
        setEntity(entity);
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Reference getResourceRef() {
        return resourceRef;
    }

    public void setResourceRef(Reference resourceRef) {
        this.resourceRef = resourceRef;
        if (originalRef == null && resourceRef != null) {
            originalRef = resourceRef.getTargetRef();
        }
    }

    /**
     * A string builds a fresh Reference with no base here, whatever the current resource reference
     * is; Restlet instead resolves such a string against the base reference of the current
     * resource reference when one is set.
     */
    public void setResourceRef(String uri) {
        setResourceRef(new Reference(uri));
    }

    public Reference getOriginalRef() {
        return originalRef;
    }

    public void setOriginalRef(Reference originalRef) {
        this.originalRef = originalRef;
    }

    public Reference getRootRef() {
        return rootRef;
    }

    public void setRootRef(Reference rootRef) {
        this.rootRef = rootRef;
    }

    public Reference getHostRef() {
        if (hostRef == null && resourceRef != null && resourceRef.isAbsolute()) {
            return resourceRef.getHostRef();
        }
        return hostRef;
    }

    public void setHostRef(Reference hostRef) {
        this.hostRef = hostRef;
    }

    public Reference getReferrerRef() {
        return referrerRef;
    }

    public void setReferrerRef(Reference referrerRef) {
        this.referrerRef = referrerRef;
    }

    public ChallengeResponse getChallengeResponse() {
        return challengeResponse;
    }

    public void setChallengeResponse(ChallengeResponse challengeResponse) {
        this.challengeResponse = challengeResponse;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public Conditions getConditions() {
        return conditions;
    }

    public Series<Cookie> getCookies() {
        return cookies;
    }
}
