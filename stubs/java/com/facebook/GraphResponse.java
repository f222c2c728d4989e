// Stand-in for the Facebook Android SDK's Graph response: the answer of the in-memory graph.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject graphObject;
    /**
     * No getError() exists here; the SDK's GraphResponse exposes the error object.
     */
    private final JSONObject error;

    GraphResponse(JSONObject graphObject, JSONObject error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    /** Null when the request failed. */
    public JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: "
                + graphObject + ", error: " + error + "}";
    }
}
