/*
 * Restlet filter that, before routing, percent-encodes characters in the request's resource
 * reference that may not appear raw in a URI. This lets JSON in a query, such as points=[{"x":1}],
 * still be parsed. The request always continues.
 */
package com.torrerio.services.rest.util;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.routing.Filter;

/**
 * 对请求地址中未编码的括号等字符（如查询参数 points=[{"x":1}]）进行百分号编码，使后续的地址解析和路由可以进行。
 */
public class BracketFilter extends Filter {
    /**
     * Each listed character becomes % plus its two-digit hex code, so a space gives %20 and [
     * gives %5B.
     */
    private static final String UNSAFE = "[]{}\"|\\^`<> ";

    public BracketFilter(Context context) {
        super(context);
    }

    @Override
    protected int beforeHandle(Request request, Response response) {
        Reference ref = request.getResourceRef();
        if (ref != null && ref.toString() != null) {
            String encoded = encodeUnsafe(ref.toString());
            // The reference is rewritten only when encoding changed something.
            if (!encoded.equals(ref.toString())) {
                ref.setIdentifier(encoded);
            }
        }
        return CONTINUE;
    }

    /** Percent-encodes the characters a URI may not hold unencoded; the rest stays as it is. */
    static String encodeUnsafe(String uri) {
        StringBuilder sb = new StringBuilder(uri.length());
        for (char c : uri.toCharArray()) {
            if (UNSAFE.indexOf(c) >= 0) {
                // Each char is encoded as its own code; every listed character is ASCII, so two
                // hex digits suffice.
                sb.append('%').append(String.format("%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
