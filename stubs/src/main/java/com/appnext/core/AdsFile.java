// Stand-in for the ad network's SDK: a plain replacement written from the adapters' calls (see README).
// The ad server's part: answers come from the JSON file named by the system property "appnext.ads", an
// object whose keys are placement ids; a value is an array of ad objects or an error message.
package com.appnext.core;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class AdsFile {
    public static final String TAG = "Appnext";

    private AdsFile() {
    }

    /**
     * Logs the load, then returns the placement's ads (a non-empty JSONArray) or the error message to
     * report: the file's own, or noAds where the file has no ads for the placement.
     */
    public static Object load(String placementId, String tid, String noAds) {
        Log.i(TAG, "load placement " + placementId + " tid " + tid);
        String path = System.getProperty("appnext.ads");
        Object answer = null;
        if (path != null && placementId != null) {
            try {
                answer = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                        .opt(placementId);
            } catch (IOException | JSONException e) {
                Log.e(TAG, "cannot read " + path, e);
            }
        }
        if (answer instanceof String || answer instanceof JSONArray && ((JSONArray) answer).length() > 0) {
            return answer;
        }
        return noAds;
    }

    /** An ad object's value under key, or null where the key is missing. */
    public static String string(JSONObject ad, String key) {
        return ad.isNull(key) ? null : ad.optString(key);
    }

    public static AppnextAdCreativeType creativeType(JSONObject ad) {
        String type = string(ad, "creativeType");
        return type == null ? null : AppnextAdCreativeType.valueOf(type);
    }
}
