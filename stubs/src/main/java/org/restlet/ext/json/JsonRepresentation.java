// Stand-in for the Restlet framework (org.restlet, not served on Maven Central): a small working
// replacement of the members this project calls, written from its callers.
package org.restlet.ext.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;

/** A JSON representation backed by org.json. */
public class JsonRepresentation extends StringRepresentation {
    public JsonRepresentation(String jsonText) {
        super(jsonText, MediaType.APPLICATION_JSON);
    }

    public JsonRepresentation(JSONObject jsonObject) {
        this(jsonObject.toString());
    }

    public JsonRepresentation(JSONArray jsonArray) {
        this(jsonArray.toString());
    }

    public JSONObject getJsonObject() throws JSONException {
        return new JSONObject(getText());
    }

    public JSONArray getJsonArray() throws JSONException {
        return new JSONArray(getText());
    }
}
