/*
 * Reassembles a request whose query string was sent in several numbered pieces. Each piece carries
 * jsonpUserID, sectionCount and sectionIndex. handleSplitedRequest parses them and stores the
 * pieces seen so far in the shared TempObjRepository, under one fixed key plus the jsonpUserID. It
 * answers 204 to each piece whose arrival leaves the stored count short of sectionCount. Once the
 * count is reached, the pieces are sorted by index and their parameters merged, and the caller
 * gets a QueryStringWrapper over the merged parameters instead of the original request. One static
 * lock serialises the load, add and store steps for all users.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;

public class SplitedRequestUtil {

    /**
     * Holds the parts between calls; every split request from any user goes through this one
     * repository instance.
     */
    protected static TempObjRepository repository = TempObjRepository.getInstance();

    private static final String sectionCountParam = "sectionCount";
    private static final String sectionIndexParam = "sectionIndex";
    private static final String jsonpUserIdParam = "jsonpUserID";

    /**
     * Keys whose value comes only from the first part that carries them; isRedundantValue drops
     * the values later parts give for these keys.
     */
    private static final Set<String> passThroughParams = new HashSet<>();
    private static final String splitedRequestPartKey = "splitedRequestPart";

    static {
        passThroughParams.add("_method");
        passThroughParams.add("flexAgent");
        passThroughParams.add("returnContent");
        passThroughParams.add("debug");
        passThroughParams.add(sectionCountParam);
        passThroughParams.add(sectionIndexParam);
        passThroughParams.add(jsonpUserIdParam);
    }

    private static LocLogger logger = LogUtil.getLocLogger(ServiceDispatcherHandler.class);

    /**
     * A single lock for every user, so the load, add and store of parts never interleave between
     * requests; while one request holds it, split requests from unrelated users wait.
     */
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * Returns the original request unchanged when none of the three split parameters is present,
     * when sectionCount is 1, or when the split parameters are invalid (logged at debug).
     * Otherwise it returns the same request marked finished with status 204, or a wrapper over the
     * merged parameters.
     */
    public static HttpServletRequest handleSplitedRequest(HttpServletRequest originalRequest, HttpServletResponse response) {

        HttpServletRequest request = originalRequest;

        try {
            SplitedRequestHandleContext context = parseContext(request);

            if (context == null || context.sectionCount == 1) {
                return request;
            }
            // Taken only after parsing succeeds, and released in the finally below even if the
            // repository calls throw.
            lock.lock();

            try {
                List<SavedRequestPart> parts = loadSavedParts(context);
                // Duplicates are not filtered, so a resent index still counts toward sectionCount.
                // Example with sectionCount 3: pieces 0 and 1 leave sizes 1 and 2 and get 204, and
                // piece 2 makes size 3 and triggers the merge.
                parts.add(new SavedRequestPart(context.sectionIndex, context.queryString));

                if (parts.size() != context.sectionCount) {
                    // save is tried first for a new entry; when it returns false, the stored list
                    // is replaced through update instead.
                    if(!repository.save(splitedRequestPartKey, context.jsonpUserId, parts, 10.0)) {
                        repository.update(splitedRequestPartKey, context.jsonpUserId, parts);
                    }

                    response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                    // Marks this request as needing no further processing by later handlers.
                    originalRequest.setAttribute("com.torrerio.server.host.webapp.handler.finished", "true");
                }
                else {
                    // These raw query strings are taken in arrival order, because buildQueryParams
                    // sorts the same list only afterwards.
                    List<String> splitedQueryStringParts = new ArrayList<>();
                    for (int i = 0; i < parts.size(); i++) {
                        splitedQueryStringParts.add(parts.get(i).queryString);
                    }
                    request.setAttribute("splitedQueryStringParts", splitedQueryStringParts);

                    // Removed before merging so the next split request from the same jsonpUserID
                    // starts from an empty list.
                    repository.remove(splitedRequestPartKey, context.jsonpUserId);
                    Map<String, StringBuilder> params = buildQueryParams(parts);
                    // The control parameters are dropped so they do not appear among the wrapper's
                    // parameters.
                    params.remove(sectionCountParam);
                    params.remove(jsonpUserIdParam);
                    params.remove(sectionIndexParam);

                    request = new QueryStringWrapper(request, params);
                }
            } finally {
                lock.unlock();
            }

        } catch (InvalidSplitedRequestException e) {
            logger.debug(e.getMessage(), e);
        }

        return request;
    }



    /**
     * Sorts the list in place by sectionIndex so values are concatenated in index order whatever
     * the arrival order, then folds each part's parsed parameters into one map.
     */
    private static Map<String, StringBuilder> buildQueryParams(List<SavedRequestPart> parts) {
        Collections.sort(parts);
        Map<String, StringBuilder> mergedParams = new HashMap<String, StringBuilder>();

        int numParts = parts.size();
        for (int i = 0; i < numParts; i++) {
            SavedRequestPart part = parts.get(i);
            String queryString = part.queryString;
            Map params = HttpUtil.getURLParameters(queryString, false);
            mergeParams(mergedParams, params);
        }
        return mergedParams;
    }

    /**
     * A repeated key's value is appended directly with no separator, so data=abc in part 0 and
     * data=def in part 1 give data=abcdef; a key seen for the first time gets a new builder.
     */
    private static void mergeParams(Map<String, StringBuilder> mergedParams, Map<String, String> newParams) {
        Iterator<Map.Entry<String, String>> iter = newParams.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String value = entry.getValue();

            if (mergedParams.containsKey(key)) {
                if (!isRedundantValue(mergedParams.get(key), key, value)) {
                    mergedParams.get(key).append(value);
                }
            } else {
                mergedParams.put(key, new StringBuilder(value));
            }
        }
    }

    /**
     * A value is skipped for any pass-through key, and when it equals the whole accumulated value
     * ignoring case and is shorter than 128 characters. So x=ab in three parts stays ab, while a
     * repeated value of 128 or more characters, or any differing value, is appended.
     */
    private static boolean isRedundantValue(StringBuilder originalValue, String key, String newValue) {
        if (passThroughParams.contains(key)) {
            return true;
        } else if (originalValue.toString().equalsIgnoreCase(newValue)) {
            // short values repeated in every part are kept only once
            if (newValue.length() < 128) {
                return true;
            }
            return false;
        } else {
            return false;
        }

    }


    /**
     * Reads the entry for this jsonpUserID. A missing entry or a non-List gives an empty list, and
     * elements of other types are skipped. A new list is returned, so additions reach the
     * repository only through save or update.
     */
    private static List<SavedRequestPart> loadSavedParts(SplitedRequestHandleContext context) {
        List<SavedRequestPart> parts = new ArrayList<SavedRequestPart>();

        Object savedParts = repository.get(splitedRequestPartKey, context.jsonpUserId);
        if (savedParts instanceof List) {
            List<?> list = (List<?>) savedParts;
            Iterator iter = list.iterator();
            Object temp;
            while (iter.hasNext()) {
                temp = iter.next();
                if (temp instanceof SavedRequestPart) {
                    parts.add((SavedRequestPart) temp);
                }
            }
        }

        return parts;
    }


    /**
     * Returns null when none of the three split parameters is present, and throws when only some
     * are present or their values are unusable. Accepted values satisfy sectionCount >= 1, 0 <=
     * sectionIndex < sectionCount and a non-blank jsonpUserID; for sectionCount 4, index 4 is
     * rejected and 3 accepted.
     */
    private static SplitedRequestHandleContext parseContext(HttpServletRequest request) throws InvalidSplitedRequestException {
        String queryString = request.getQueryString();
        Map<String, String> params = HttpUtil.getURLParameters(queryString, false);

        if (!params.containsKey(jsonpUserIdParam) ||
                !params.containsKey(sectionCountParam) ||
                !params.containsKey(sectionIndexParam)) {
            if (params.containsKey(jsonpUserIdParam) ||
                    params.containsKey(sectionCountParam) ||
                    params.containsKey(sectionIndexParam)) {
                throw new InvalidSplitedRequestException("parameter jsonpUserID, sectionCount, sectionIndex are expected.");
            } else {
                return null;
            }
        }

        SplitedRequestHandleContext context = new SplitedRequestHandleContext();
        try {
            int sectionCount = Integer.parseInt(params.get(sectionCountParam));
            int sectionIndex = Integer.parseInt(params.get(sectionIndexParam));

            if (sectionCount < 1) {
                throw new InvalidSplitedRequestException("section count is less than 1.");
            }

            if (sectionIndex < 0 || sectionIndex >= sectionCount) {
                throw new InvalidSplitedRequestException("section index is less than 0 or greater than or equal to section count(" + sectionCount + ").");
            }

            String jsonpUserId = params.get(jsonpUserIdParam);

            if (jsonpUserId == null || jsonpUserId.trim().length() == 0) {
                throw new InvalidSplitedRequestException("invalid jsonpUserID:" + jsonpUserId);
            }

            context.sectionCount = sectionCount;
            context.sectionIndex = sectionIndex;
            context.jsonpUserId = jsonpUserId;
            // The whole query string is kept, control parameters included; isRedundantValue and
            // the removals in handleSplitedRequest deal with them later.
            context.queryString = queryString;
        } catch (NumberFormatException e) {
            logger.debug(e.getMessage(), e.getCause());
            // Non-numeric counts or indexes become the checked exception, so the caller falls back
            // to the unchanged request.
            throw new InvalidSplitedRequestException("invalid sectionCount or sectionIndex", e);
        }

        return context;
    }

    private static class SplitedRequestHandleContext {
        public String queryString;
        public int sectionCount;
        public int sectionIndex;
        public String jsonpUserId;
    }

    private static class InvalidSplitedRequestException extends Exception {

        private static final long serialVersionUID = -8689826358717247995L;

        public InvalidSplitedRequestException(String msg) {
            super(msg);
        }

        public InvalidSplitedRequestException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Kept in the repository between requests. Ordering uses sectionIndex alone, but equals and
     * hashCode also use the query string, so two parts with the same index and different text
     * compare as 0 yet are not equal.
     */
    public static class SavedRequestPart implements Serializable, Comparable<SavedRequestPart> {

        private static final long serialVersionUID = -4990450203274146557L;
        public int sectionIndex;
        public String queryString;

        public SavedRequestPart() {
        }

        public SavedRequestPart(int sectionIndex, String queryString) {
            super();
            this.sectionIndex = sectionIndex;
            this.queryString = queryString;
        }

        @Override
        public int compareTo(SavedRequestPart savedRequestPart) {
            // Returns 1 when this part's index is larger, so Collections.sort puts index 0 first.
            return (savedRequestPart.sectionIndex < this.sectionIndex) ? 1 :
                    (savedRequestPart.sectionIndex == this.sectionIndex) ? 0 : -1;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SavedRequestPart)) {
                return false;
            }
            return equalTo((SavedRequestPart) obj);
        }

        private boolean equalTo(SavedRequestPart requestPart) {
            return new EqualsBuilder().
                    append(this.sectionIndex, requestPart.sectionIndex).
                    append(this.queryString, requestPart.queryString).
                    isEquals();
        }


        @Override
        public int hashCode() {
            return new HashCodeBuilder().
                    append(this.sectionIndex).
                    append(this.queryString).
                    toHashCode();
        }
    }

    /**
     * Replaces the wrapped request's parameters with the merged ones, each holding a single value,
     * and rebuilds the query string from them.
     */
    private static class QueryStringWrapper extends HttpServletRequestWrapper {

        private String queryString;
        private Map<String, String[]> paramValues;

        public QueryStringWrapper(HttpServletRequest request, Map<String, StringBuilder> params) {
            super(request);

            StringBuilder sb = new StringBuilder();

            paramValues = new HashMap<String, String[]>();

            Iterator<Map.Entry<String, StringBuilder>> iter = params.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, StringBuilder> entry = iter.next();
                String key = entry.getKey();
                StringBuilder buffer = entry.getValue();

                // Each pair is followed by '&', so the result ends with '&'. Pair order follows
                // HashMap iteration rather than section order, and values are appended as held in
                // the map.
                sb.append(key).append('=').append(buffer).append('&');

                paramValues.put(key, new String[]{buffer.toString()});
            }

            this.queryString = sb.toString();
        }

        @Override
        public String getParameter(String name) {
            String[] values = this.paramValues.get(name);
            return ArrayUtils.isNotEmpty(values) ? values[0] : null;
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            // Returns the internal map itself, so changes a caller makes show up in later
            // getParameter calls.
            return this.paramValues;
        }

        @Override
        public Enumeration<String> getParameterNames() {
            // Copies the names into a Stack, whose elements() enumerates them in the order they
            // were pushed.
            Iterator<String> iter = this.paramValues.keySet().iterator();
            Stack<String> names = new Stack<String>();

            while (iter.hasNext()) {
                names.add(iter.next());
            }
            return names.elements();
        }

        @Override
        public String[] getParameterValues(String name) {
            // Gives null for a name not among the merged parameters.
            return this.paramValues.get(name);
        }

        @Override
        public String getQueryString() {
            return this.queryString;
        }
    }
}
