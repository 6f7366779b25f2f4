/*
 * Reacts to ad events for a BaseActivity and logs a fixed message for each one. Showing an ad
 * passes true to BaseActivity.setAdClosed. Closing one passes false and then finishes the activity
 * through BaseActivity.finishActivity. A failure goes straight to finishActivity. The messages are
 * built once, when the class is initialized.
 */
package com.galnemex.base;

import com.galnemex.app.ads.AdCallback;
import com.galnemex.app.logging.LogFactory;

class BaseActivityCallbackB
	implements AdCallback
{
	/**
	 * Index 0 is logged on closed, 1 on failed and 2 on shown.
	 */
	private static final String[] labels;

	final BaseActivity activity;

	@Override
	public void onAdFailed() {
	    LogFactory.getInstance().log(
	        labels[1]);

	    // With no ad shown, there is nothing to reset, so only the finish step runs.
	    BaseActivity.finishActivity(
	        activity);
	}

	@Override
	public void onAdClosed(String networkName) {
	    LogFactory.getInstance().log(
		    labels[0]);

	    // The flag is cleared before the activity finishes, so any code that reads it during
	    // finishing sees false.
	    BaseActivity.setAdClosed(
            activity, false);

		BaseActivity.finishActivity(
			activity);
	}

	@Override
	public void onAdShown() {
	    LogFactory.getInstance().log(
			labels[2]);

	    BaseActivity.setAdClosed(
            activity, true);
	}

	/**
	 * Keeps the activity that each callback reports to.
	 */
	BaseActivityCallbackB(
		BaseActivity activity) {
		
		super();
		
		this.activity = activity;
	}

	static {
        // Decodes the XOR-obfuscated labels; the char after each chunk holds the next chunk's length.
        String[] encoded = new String[3];

        int idx = 0;
        // index is the source length; limit starts at -1 so the first chunk begins at position 0,
        // and the first chunk is 9 chars long.
        int index = "".length(),

            offset = 9,
            limit = -1;

        do {
            // limit ends on the char just past this chunk, and that char sets the next chunk's
            // length.
            char[] chars = "".substring(++limit, limit += offset)
                .toCharArray();

            int count = chars.length,
                _offset = 0;

            for (; count > _offset; _offset++) {
                // The key cycles every 7 positions within a chunk; position 9 gives 9 % 7 = 2, so
                // the key is 108.
                int KEY = ((_offset % 7) != 0)
                    ? (((_offset % 7) != 1)
                        ? (((_offset % 7) != 2)
                            ? (((_offset % 7) != 4)
                                ? (((_offset % 7) != 3)
                                    ? (((_offset % 7) != 5)
                                        ? 116
                                        : 27)
                                    : 6)
                                : 77)
                            : 108)
                        : 79)
                    : 40;

                chars[_offset] ^= (char) KEY;
            }

            // Interning makes equal labels share one instance.
            encoded[idx++] = new String(chars).intern();

            if (limit < index) {
                offset = "".charAt(limit);
            }
        } while (limit < index);

        labels = encoded;
	}
}
