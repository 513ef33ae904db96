/*
 * Holds the one process-wide list of user parameters that TrackingTask appends to every query,
 * after the bundle fields and before app.
 */
package lib.sdk.tracking;

import java.util.ArrayList;
import java.util.List;

public class TrackingParamRegistry {
    private static TrackingParamRegistry instance;
    private final List<TrackingParam> params = new ArrayList<TrackingParam>();

    public static TrackingParamRegistry getInstance() {
        if (instance == null) {
            instance = new TrackingParamRegistry();
        }
        return instance;
    }

    public List<TrackingParam> getParams() {
        return params;
    }
}
