package com.quavilia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Country and install-source checks for the launch router.
 */
public class CheckCountryUtils {

    /**
     * Lowercase ISO code of the SIM country, else of the network, else of the default locale.
     * Never null; empty when none is known.
     */
    public static String getDeviceCountryCode(Context context) {
        String code = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                code = tm.getSimCountryIso();
                if (code == null || code.length() != 2) {
                    code = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == null || code.length() != 2) {
            code = Locale.getDefault().getCountry();
        }
        return code == null ? "" : code.toLowerCase(Locale.US);
    }

    /**
     * 1 when the app was installed by Google Play, else 0.
     */
    public static int detect(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String installer = pm.getInstallerPackageName(context.getPackageName());
            if ("com.android.vending".equals(installer)) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
