// Stand-in for an outside regional ad SDK's native ad type (not available); nothing implements it.
package common.sdk.core.nativead;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public interface NativeExpressAd {
    void init(Activity activity, int width, int height, ImageView preview, FrameLayout layout);

    void loadAd();

    View getAdView();
}
