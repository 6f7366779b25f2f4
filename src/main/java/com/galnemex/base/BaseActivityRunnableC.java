/*
 * Runs deferred work for a BaseActivity only when BaseActivity reports that both the ad-closed
 * flag and the app-launched flag are false. When they are, it calls AdLoader.load, finishes the
 * activity, and logs a fixed message that is built once in the static initializer.
 */
package com.galnemex.base;

import com.galnemex.app.ads.AdLoader;
import com.galnemex.app.logging.LogFactory;

class BaseActivityRunnableC
	implements Runnable
{
	private static final String label;

	final BaseActivity activity;

	@Override
	public void run() {
		// If either flag is already true, run does nothing, so a late run is a no-op.
		if (!BaseActivity.isAdClosed(activity)
			&& !BaseActivity.isAppLaunched(activity)) {

				    // The load is started before the activity is finished.
				    AdLoader.load(activity);
					
				    BaseActivity.finishActivity(activity);

				    LogFactory.getInstance().log(
			            label);
		}
	}

	/**
	 * Keeps the activity that run checks and finishes.
	 */
	BaseActivityRunnableC(
		BaseActivity activity) {

		super();

		this.activity = activity;
	}

    static {
        // Decodes the XOR-obfuscated label.
        String encoded = "";

        int idx = 0;

        char[] chars = encoded.toCharArray();
        // The key repeats every 7 chars; idx 13 gives 13 % 7 = 6, which matches no check and falls
        // through to 74.
        for (int limit = chars.length; limit > idx; ++idx) {
            char c = chars[idx];

            c ^= ((idx % 7) == 1)
                ? 77
                : (((idx % 7) == 2)
                    ? 66
                    : (((idx % 7) == 4)
                        ? 120
                        : (((idx % 7) == 3)
                            ? 121
                            : (((idx % 7) == 5)
                                ? 81
                                : (((idx % 7) == 0)
                                    ? 15
                                    : 74)))));

            chars[idx] = c;
        }

        // Interned so that equal strings share one instance.
        label = new String(chars).intern();
    }
}
