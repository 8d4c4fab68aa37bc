// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.security;

import org.restlet.Request;
import org.restlet.Response;

/** Checks the credentials of a request. */
public interface Verifier {
    int RESULT_INVALID = -1;
    int RESULT_MISSING = 0;
    int RESULT_STALE = 1;
    int RESULT_UNSUPPORTED = 3;
    int RESULT_VALID = 4;
    int RESULT_UNKNOWN = 5;

    int verify(Request request, Response response);
}
