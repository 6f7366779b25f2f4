/*
 * Presents the remove-ads purchase dialog and connects it to the anjlab BillingProcessor. Each
 * onCreate creates a new processor, stores it in a static field and initializes it. Its callbacks
 * read whether the product from UtilRemove is owned, copy that into IAPController, and after a
 * confirmed purchase restart the app at CountryActivity. The buy button starts the purchase flow
 * and dismisses the dialog, and the close icon only dismisses. Nearly every context use goes
 * through MainActivity.getMainAppActivity(), so that reference must be non-null both when the
 * dialog is created and when billing callbacks arrive.
 */
package com.privovik.glitchstarsdk.removeads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.quavilia.CountryActivity;
import com.privovik.glitchstarsdk.init.AdsUtil;
import com.privovik.glitchstarsdk.init.ConfigFlurry;
import com.privovik.glitchstarsdk.init.ToolsAll;
import com.privovik.glitchstarsdk.utilss.FBTracking;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;

public class RemoveAdsDialog extends Dialog {

    private Button btnIapApp;
    /**
     * Static and replaced on every onCreate. getmBillingProcessor and onDestroyBp therefore reach
     * only the most recently created processor.
     */
    public static BillingProcessor mBillingProcessor;
    private static Context mContext;
    private onEventDialog onEventDialog;

    public void setOnEventDialog(RemoveAdsDialog.onEventDialog onEventDialog) {
        this.onEventDialog = onEventDialog;
    }

    public RemoveAdsDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public RemoveAdsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    private ImageView ivCloseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background leaves only what the layout itself draws visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "show", "iap");
        FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "show", "iap");
        setContentView(ToolsAll.getIdLayout(MainActivity.getMainAppActivity(), "dialog_remove_ads"));
        // The callbacks refer to the processor through the static field. If a later dialog
        // replaces it, they query the new processor.
        mBillingProcessor = new BillingProcessor(MainActivity.getMainAppActivity(), UtilRemove.getLicenseKey(), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                // Ownership is read back from the processor for UtilRemove's product id, not taken
                // from the productId argument.
                boolean purchase = mBillingProcessor.isPurchased(UtilRemove.getProductID());
                IAPController.setIAP(MainActivity.getMainAppActivity(), purchase);
                AdsUtil.setBilling(MainActivity.getMainAppActivity(), purchase);
                Log.e("onProductPurchased", "AAAAAAAAAAA: " + String.valueOf(purchase));
                if (purchase) {
                    // Only a confirmed purchase restarts the app. A false result is stored and the
                    // app keeps running.
                    refreshApp();
                }
                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "onProductPurchased_" + purchase, "iap");
                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "onProductPurchased_" + purchase, "iap");
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.e("AAAAAAAAAAA", "onPurchaseHistoryRestored: ");
                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "onPurchaseHistoryRestored", "iap");
                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "onPurchaseHistoryRestored", "iap");
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                // Codes 0 to 8 only choose a log message, and any other code logs "not error".
                // Nothing after the switch depends on the code.
                switch (errorCode) {
                    case 0:
                        Log.e("onBillingError", "> Success - BILLING_RESPONSE_RESULT_OK");
                        break;
                    case 1:
                        Log.e("onBillingError", "> User pressed back or canceled a dialog");
                        break;
                    case 2:
                        Log.e("onBillingError", "> Network connection is down");
                        break;
                    case 3:
                        Log.e("onBillingError", "> Billing API version is not supported for the type requested");
                        break;
                    case 4:
                        Log.e("onBillingError", "> Requested product is not available for purchase");
                        break;
                    case 5:
                        Log.e("onBillingError", "> Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest");
                        break;
                    case 6:
                        Log.e("onBillingError", "> Fatal error during the API action");
                        break;
                    case 7:
                        Log.e("onBillingError", "> Failure to purchase since item is already owned");
                        break;
                    case 8:
                        Log.e("onBillingError", "> Failure to consume since item is not owned");
                        break;
                    default:
                        Log.e("onBillingError", "not error");
                        break;
                }
                // Whatever the code, ownership is re-read and stored, so a product already owned
                // keeps the flag true after an error.
                boolean purchase = mBillingProcessor.isPurchased(UtilRemove.getProductID());
                IAPController.setIAP(MainActivity.getMainAppActivity(), purchase);
                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "onBillingError", "iap");
                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "onBillingError", "iap");
            }

            @Override
            public void onBillingInitialized() {
                // This log line queries isPurchased before the availability checks below run.
                Log.e("onBillingInitialized", "AAAAAAAAAAA: " + String.valueOf(mBillingProcessor.isPurchased(UtilRemove.getProductID())));
                try {
                    // The flag is updated only if the service is available, the processor exists
                    // and one-time purchases are supported; otherwise the stored value stays as it
                    // was. Exceptions are printed and swallowed.
                    if (BillingProcessor.isIabServiceAvailable(MainActivity.getMainAppActivity())) {
                        if (mBillingProcessor != null) {
                            if (mBillingProcessor.isOneTimePurchaseSupported()) {
                                boolean purchase = mBillingProcessor.isPurchased(UtilRemove.getProductID());
                                IAPController.setIAP(MainActivity.getMainAppActivity(), purchase);
                                Log.e("onBillingInitialized", "AAAAAAAAAAA: " + String.valueOf(BillingProcessor.isIabServiceAvailable(MainActivity.getMainAppActivity())) + "_______" + String.valueOf(purchase));
                                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "onBillingInitialized_" + purchase, "iap");
                                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "onBillingInitialized_" + purchase, "iap");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // initialize starts the billing connection, and onBillingInitialized runs only once it
        // succeeds.
        mBillingProcessor.initialize();

        btnIapApp = (Button) findViewById(ToolsAll.findViewId(MainActivity.getMainAppActivity(), "btn_iap_app"));
        btnIapApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "click_purchase", "iap");
                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "click_purchase", "iap");
                // The dialog is dismissed as the purchase flow starts. The outcome arrives later
                // through onProductPurchased or onBillingError.
                mBillingProcessor.purchase(MainActivity.getMainAppActivity(), UtilRemove.getProductID());
                dismiss();
            }
        });

        ivCloseDialog = (ImageView) findViewById(ToolsAll.findViewId(MainActivity.getMainAppActivity(), "btn_close_remove_ads"));
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void funcHandleBilling(int requestCode, int resultCode, Intent data) {
        try {
            if (getmBillingProcessor() != null) {
                // Hands activity results to the processor. The null check and the catch keep a
                // missing or failing processor from throwing.
                getmBillingProcessor().handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void refreshApp(){
        // CountryActivity starts first, then finishAffinity closes the main activity and those
        // below it in its task, so the app starts over with the purchase flag already saved.
        MainActivity.getMainAppActivity().startActivity(new Intent(MainActivity.getMainAppActivity(), CountryActivity.class));
        MainActivity.getMainAppActivity().finishAffinity();
        dismiss();
    }

    public interface onEventDialog {
        void onDismissDialog();
        void onRemoveAds();
    }

    public static void showDialogRemoveAds(Activity activity, int get_number_back_file, boolean isCheckShowActivity) {
        // The back count is recorded through ConfigFlurry only while the purchase is not recorded.
        if (!IAPController.getIAP(activity)) {
            ConfigFlurry.setNumberBackFile(activity, get_number_back_file);
        }
    }

    public static BillingProcessor getmBillingProcessor() {
        return mBillingProcessor;
    }

    public static void onDestroyBp() {
        try {
            // The null check covers the case where no dialog has ever been created; errors from
            // release are printed and swallowed.
            if (mBillingProcessor != null) {
                mBillingProcessor.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
