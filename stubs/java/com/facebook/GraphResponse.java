// Stand-in for com.facebook.GraphResponse of the Facebook SDK 4.x.
package com.facebook;

public class GraphResponse {
    private final Object error;

    GraphResponse(Object error) {
        this.error = error;
    }

    /** null when the request succeeded. */
    public Object getError() {
        return error;
    }
}
