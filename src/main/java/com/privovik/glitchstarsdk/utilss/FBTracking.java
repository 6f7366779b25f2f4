/*
 * Forwards one key/value pair, with itemId as the key and itemName as the value, to FB's logging
 * helpers under the event name content: packed in a Bundle for one call and in a map for the
 * other.
 */
package com.privovik.glitchstarsdk.utilss;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import vlog.star.apps.FB;

public class FBTracking {
    public static void LogEventFireBase(Activity activity, String content, String itemId, String itemName){
        Bundle bundle = new Bundle();
        bundle.putString(itemId, itemName);
        FB.logEvent(activity, bundle, content);
    }

    public static void LogEventFlurry(Activity activity, String content, String itemId, String itemName){
        Map<String, String> arrMap = new HashMap<>();
        arrMap.put(itemId, itemName);
        FB.logEventFlurry(activity, content, arrMap);
    }
}
