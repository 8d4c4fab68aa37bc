// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.data;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.restlet.representation.Representation;
import org.restlet.util.Series;

/** Parameters of a query string or of a url-encoded form body. */
public class Form extends Series<Parameter> {
    private static final long serialVersionUID = 1L;

    public Form() {
        super(Parameter.class);
    }

    public Form(String queryString) {
        this();
        parse(queryString);
    }

    public Form(Representation webForm) {
        this();
        if (webForm != null) {
            try {
                parse(webForm.getText());
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String n = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? null : pair.substring(eq + 1);
            // Names and values go through this stub's Reference.decode, which keeps '+' as a
            // literal plus, while Restlet's form parsing decodes '+' to a space, as URLDecoder
            // does.
            add(Reference.decode(n), v == null ? null : Reference.decode(v));
        }
    }

    public String getQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Parameter p : this) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8"));
                if (p.getValue() != null) {
                    sb.append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    static String decodeQuietly(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
