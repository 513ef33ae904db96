// Stand-in for com.google.ads.conversiontracking.AdWordsConversionReporter of the AdWords conversion tracking SDK.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accepts and logs; each report is recorded in reports.
 */
public class AdWordsConversionReporter {
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        String report = conversionId + " " + label + " " + value + " " + isRepeatable;
        Log.d("AdWordsConversionReporter", "report " + report);
        reports.add(report);
    }
}
