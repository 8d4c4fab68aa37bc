package com.torrerio.services.rest;

import com.torrerio.services.rest.util.HttpUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.restlet.data.Status;

/**
 * Provide tool method for subsection request on Restlet side.
 * <p>Subsection request means client cut the whole request to some successive parts and send theme to the server.
 * The server merge those parts to a complete one, and process as a single request.
 *
 */
class SubsectionRequestTool {

    /**
     * Merges split requests. For example, with sectionCount=3, parts arriving as index 2, then 0,
     * then 1 are stored under "<jsonpUserID>!!2" and "!!0" with the count going "1" then "2". Part
     * 1 brings the count to 3 and triggers the merge in index order 0, 1, 2.
     */
    private SubsectionRequestTool() {
        // 工具类设置成 private
    }

    /**
     * These keys are never concatenated. The value from the part with the highest index overwrites
     * the others.
     */
    private static final Set<String> nonMergeableKeys = new HashSet<String>();

    static {
        nonMergeableKeys.add("_method");
        nonMergeableKeys.add("flexAgent");
        nonMergeableKeys.add("returnContent");
        nonMergeableKeys.add("debug");
        nonMergeableKeys.add("sectionCount");
        nonMergeableKeys.add("sectionIndex");
        nonMergeableKeys.add("jsonpUserID");
    }

    private static com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager("resource/rest");

    /**
     * Check current query string is a sub request or full request.
     * <ul>There are three possible return values:
     * <li>(1) Null, which means current query string is just a sub request,
     * and others that may concatenate with it have not arrived yet.</li>
     * <li>(2) The original currentQueryString, which means it is not a subsection request,
     * or it carries no jsonpUserID to combine with.</li>
     * <li>(3) The new query string formed by merging all sub requests.</li>
     * </ul>
     *
     * @param tempObjRepository current temp object repository
     * @param currentQueryString The query string of current request
     * @param requestSign The unique sign of 'this combine request', so that parts of the same
     *                  request share the same group in the TempObjRepository.
     * @return complete query string represents by a full request, or null in case mentioned above.
     */
    public static synchronized String getCompleteQueryString(
            TempObjRepository tempObjRepository, String currentQueryString, String requestSign) {

        // Verify it's a subsection request
        Map<String, String> currentURLParameters = HttpUtil.getURLParameters(currentQueryString);
        // A missing or non-numeric value falls back to the default. A request with neither
        // parameter is therefore a plain request (count 1, index 0).
        int sectionCount = getIntParameter(currentURLParameters, "sectionCount", 1);
        int sectionIndex = getIntParameter(currentURLParameters, "sectionIndex", 0);
        if (sectionCount < 1) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.sectionCount.illegal",
                            String.valueOf(sectionCount)));
        }
        // The valid range is 0 <= index < count; for example, count 3 allows 0, 1 and 2.
        if (sectionIndex < 0 || sectionIndex >= sectionCount) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST.getCode(),
                    resourceManager.getMessage("DefaultMethodHandler.handSubsectionRequest.sectionIndex.illegal",
                            String.valueOf(sectionIndex)));
        }
        // Return immediately if it's not a subsection request.
        if (sectionCount == 1 && sectionIndex == 0) {
            return currentQueryString;
        }

        // Try to combine
        String jsonpUserID = currentURLParameters.get("jsonpUserID");
        if (jsonpUserID == null) {
            // If there's no user id, you can't combine with others, just return the original
            return currentQueryString;
        } else {
            // The arrival counter is stored as a String inside a ParamResultEntity in the same
            // group as the parts.
            String ARRIvedKey = jsonpUserID + "!!ARRIved";
            ParamResultEntity numParamResultEntity = (ParamResultEntity) tempObjRepository.get(requestSign, ARRIvedKey);
            String alreadyArrived = null;
            if (numParamResultEntity != null) {
                alreadyArrived = (String) numParamResultEntity.arithParamObj;
            }
            // The read, increment and save of the counter happen inside this static synchronized
            // method, so concurrent parts cannot both read the same count.
            int numArrived = alreadyArrived == null ? 0 : Integer.parseInt(alreadyArrived);
            numArrived++;
            if (numArrived >= sectionCount
                    && allOtherPartsStored(tempObjRepository, requestSign, jsonpUserID, sectionCount, sectionIndex)) {
                // Now all parts are arrived, remove the status flag
                tempObjRepository.remove(requestSign, ARRIvedKey);
                Map<String, String> mergedParameters = new HashMap<String, String>();
                for (int i = 0; i < sectionCount; i++) {
                    // The current part is not stored, so it is merged straight from its parsed
                    // parameters.
                    if (i == sectionIndex) {
                        mergeParameters(mergedParameters, currentURLParameters);
                    } else {
                        String itemKey = jsonpUserID + "!!" + i;
                        ParamResultEntity otherPartsResultEntity = (ParamResultEntity) tempObjRepository.get(requestSign, itemKey);
                        String otherPartParamObj = (String) otherPartsResultEntity.arithParamObj;
                        tempObjRepository.remove(requestSign, itemKey);
                        mergeParameters(mergedParameters, HttpUtil.getURLParameters(otherPartParamObj));
                    }
                }
                // The order of pairs follows HashMap iteration and is unspecified. The result ends
                // with a trailing '&'.
                return toQueryString(mergedParameters);
            } else {
                // Others are not all arrived: save this part first.
                tempObjRepository.saveSynchronizedItem(requestSign, currentQueryString, null, 40, jsonpUserID + "!!" + sectionIndex);
                // Update number of parts already arrived.
                tempObjRepository.saveSynchronizedItem(requestSign, String.valueOf(numArrived), null, 40, ARRIvedKey);
                return null;
            }
        }
    }

    private static boolean allOtherPartsStored(TempObjRepository tempObjRepository, String requestSign,
            String jsonpUserID, int sectionCount, int sectionIndex) {
        for (int i = 0; i < sectionCount; i++) {
            if (i != sectionIndex && tempObjRepository.get(requestSign, jsonpUserID + "!!" + i) == null) {
                return false;
            }
        }
        return true;
    }

    private static String toQueryString(Map<String, String> parameterMap) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.append(key).append('=').append(value).append('&');
        }
        return builder.toString();
    }

    private static void mergeParameters(Map<String, String> accumulator, Map<String, String> parameters) {
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Other keys are concatenated in index order; for example, a=ab in part 0 and a=cd in
            // part 1 give a=abcd.
            if (!accumulator.containsKey(key) || nonMergeableKeys.contains(key)) {
                accumulator.put(key, value);
            } else {
                accumulator.put(key, accumulator.get(key) + value);
            }
        }
    }

    private static int getIntParameter(Map<String, String> urlParameters, String key, int defaultValue) {
        String valueStr = urlParameters.get(key);
        if (valueStr == null) {
            return defaultValue;
        }

        try {
            int value = Integer.parseInt(valueStr);
            return value;
        } catch (NumberFormatException e) { // NOPMD
        }
        // A malformed value such as "abc" is treated like a missing one.
        return defaultValue;
    }

}
