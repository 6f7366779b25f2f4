// Stand-in for the start-up hook of an outside regional ad SDK (not available); nothing implements it.
package ad.sdk.base.config;

import android.content.Context;

public interface AdInitializer {
    void init(String appId, Context context);

    void start(Context context);
}
