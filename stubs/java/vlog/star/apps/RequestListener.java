// Stand-in for the ad facade's init listener (outside ad networks, not available).
package vlog.star.apps;

public interface RequestListener {
    void onFinish(int status, String message);

    void onScreenCreated(Object screen);

    void onScreenStart(Object screen);

    void onUpdate(boolean update);
}
