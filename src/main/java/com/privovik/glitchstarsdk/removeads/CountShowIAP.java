/*
 * Decides when to offer the remove-ads purchase. It keeps counters in the "IAP_CONTROLER"
 * preferences file, the same file where IAPController keeps the purchased flag. countAdsDissmiss
 * advances the counter after each ad dismissal. showIAP compares the counter with the threshold
 * stored under ADS_DISSMISS, and when the counter reaches it, resets the counter to zero and shows
 * RemoveAdsDialog; neither method acts once the purchase is recorded. The two view helpers show or
 * hide a remove-ads button and open the dialog when it is tapped. removeIAP consumes the product
 * through the billing processor that RemoveAdsDialog keeps statically.
 */
package com.privovik.glitchstarsdk.removeads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.privovik.glitchstarsdk.init.ToolsAll;

public class CountShowIAP {
    /**
     * The counter wraps at 10. For example, a stored 9 becomes 10 and is saved as 0. With the
     * default threshold of 5, showIAP fires at any count from 5 to 9. A threshold above 9 is never
     * reached.
     */
    public static void countAdsDissmiss(Activity activity){
        if(!IAPController.getIAP(activity)) {
            int number = CountShowIAP.getCountDissmiss(activity);
            number++;
            if(number >= 10){
                number = 0;
            }
            CountShowIAP.setCountDissmiss(activity, number);
        }
    }

    public static void setAdsDissmiss(Activity activity, int inAds){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_CONTROLER", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("ADS_DISSMISS", inAds);
        // commit writes synchronously, so a read right after sees the new value. Its boolean
        // result is ignored.
        editor.commit();
    }

    public static int getAdsDissmiss(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_CONTROLER", Activity.MODE_PRIVATE);
        // Defaults to 5 when nothing has been stored.
        return sharedPreferences.getInt("ADS_DISSMISS", 5);
    }

    public static void setCountDissmiss(Activity activity,int dismiss){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_CONTROLER", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("COUNT_DISSMISS", dismiss);
        editor.commit();
    }

    public static int getCountDissmiss(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("IAP_CONTROLER", Activity.MODE_PRIVATE);
        return sharedPreferences.getInt("COUNT_DISSMISS", 0);
    }

    public static void showIAP(final Activity activity) {
        if(!IAPController.getIAP(activity)) {
            int countDissmiss = CountShowIAP.getAdsDissmiss(activity);
            int countCurrent = CountShowIAP.getCountDissmiss(activity);
            // The counter is reset before the dialog opens, so the next offer needs a fresh run of
            // dismissals.
            if(countCurrent >= countDissmiss){
                CountShowIAP.setCountDissmiss(activity, 0);
                new RemoveAdsDialog(activity).show();
            }
        }
    }

    public static void showDialogRemoveAds(final Activity activity, String nameIDView){
        // If no view matches the name, findViewById returns null and the visibility call throws.
        View viewGroup = activity.findViewById(ToolsAll.findViewId(activity, nameIDView));
        if(!IAPController.getIAP(activity)){
            viewGroup.setVisibility(View.VISIBLE);
        }else {
            viewGroup.setVisibility(View.GONE);
        }
        // The click listener is attached even when the button is hidden.
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RemoveAdsDialog(activity).show();
            }
        });
    }

    public static void showDialogRemoveAdsFragment(View view, final Activity activity, String nameIDView, boolean isCheckRecentFragment){
        View viewGroup = view.findViewById(ToolsAll.findViewId(activity, nameIDView));
        // The button shows only when the purchase is not recorded and isCheckRecentFragment is
        // true. Every other case hides it.
        if(!IAPController.getIAP(activity) && !isCheckRecentFragment){
            viewGroup.setVisibility(View.GONE);
        }else if(IAPController.getIAP(activity)){
            viewGroup.setVisibility(View.GONE);
        }else {
            viewGroup.setVisibility(View.VISIBLE);
        }
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RemoveAdsDialog(activity).show();
            }
        });
    }


    public static void removeIAP(){
        // Null until RemoveAdsDialog.onCreate has run at least once. Until then this call does
        // nothing.
        if(RemoveAdsDialog.getmBillingProcessor() != null){
            RemoveAdsDialog.getmBillingProcessor().consumePurchase(UtilRemove.getProductID());
        }
    }
}
