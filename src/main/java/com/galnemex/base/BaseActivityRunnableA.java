/*
 * Runs deferred work for a BaseActivity. It acts only when BaseActivity reports that the ad-closed
 * flag and the app-launched flag are both false. In that case it calls AdLoader.load, launches the
 * app with the stored tag, and logs one fixed message. The message is built once, in the static
 * initializer.
 */
package com.galnemex.base;

import com.galnemex.app.ads.AdLoader;
import com.galnemex.app.logging.LogFactory;

class BaseActivityRunnableA
	implements Runnable
{
	private static final String label;

	final BaseActivity activity;
	final String tag;

	@Override
	public void run() {
		// Both checks must be false; if either is true, run does nothing, so a second run after
		// launching has no effect.
		if (!BaseActivity.isAdClosed(activity)
			&& !BaseActivity.isAppLaunched(activity)) {

				    // The load is started before launchApp, so it begins before the app moves on.
				    AdLoader.load(activity);
					
				    activity.launchApp(tag);

				    LogFactory.getInstance().log(
			            label);
		}
	}

	/**
	 * The tag is passed unchanged to launchApp.
	 */
	BaseActivityRunnableA(
		BaseActivity activity,
		String tag) {

		super();

		this.activity =
		    activity;
		this.tag = tag;
	}

	static {
        // Decodes the XOR-obfuscated label.
        String encoded = "";

        int idx = 0;

        char[] chars = encoded.toCharArray();
        // The key repeats every 7 chars; for example, idx 9 gives 9 % 7 = 2, so the key is 91.
        for (int limit = chars.length; limit > idx; ++idx) {
            char c = chars[idx];

            c ^= ((idx % 7) == 1)
                ? 56
                : (((idx % 7) == 2)
                    ? 91
                    : (((idx % 7) == 4)
                        ? 104
                        : (((idx % 7) == 3)
                            ? 36
                            : (((idx % 7) == 5)
                                ? 100
                                : (((idx % 7) == 0)
                                    ? 12
                                    : 125)))));

            chars[idx] = c;
        }

        // Interned so that equal strings share one instance.
        label = new String(chars).intern();
	}
}
