// Stand-in for the ad facade's listener (outside ad networks, not available).
package vlog.star.apps;

public interface AdsListener {
    void onDismissed(String param);

    void onError(String param, String message);

    void onLoaded(String param);

    void onStartLoad(String param);

    void onAdOpened(String param);
}
