/*
 * Coordinates full-screen ads from the AdCenter library across the app's screens, gated by network
 * state, a stored purchase flag and per-placement state. start builds a table that maps placement
 * keys to activity class names, shows a loading dialog and calls initAdsNetwork. When init
 * finishes, a listener is installed. Each screen the library reports is then passed to
 * changeScreen, which loads and runs the placement assigned to that screen. All state is static
 * and shared: each placement key moves through loading, loaded, run, showing and error marks kept
 * in StringBuilders, and clear removes every mark once an ad is dismissed, fails or times out.
 */
package com.privovik.glitchstarsdk.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.privovik.glitchstarsdk.backapp.BackAdsUtils;
import com.privovik.glitchstarsdk.dialog.DialogLoadingAds;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

import vlog.star.apps.AdCenter;
import vlog.star.apps.AdsListener;
import vlog.star.apps.RequestListener;
import vlog.star.bads.PushUtil;

public class AdsUtil {

    private final static String TAG = "AdsUtil";
    // Ad state is tracked by appending the ad param to these builders
    private static StringBuilder adsLoaded = new StringBuilder();
    /**
     * Keys whose last load reported onError; runAds sees this mark and gives up at once instead of
     * waiting.
     */
    private static StringBuilder adsError = new StringBuilder();
    /**
     * Keys with a load request in flight; loadAds and loadAndRunads start nothing new while a key
     * is here.
     */
    private static StringBuilder adsLoading = new StringBuilder();
    /**
     * Keys already handed to AdCenter.showAds; showAds refuses a key found here until clear
     * removes it.
     */
    private static StringBuilder adsShowed = new StringBuilder();
    /**
     * Keys the app has asked to display; onLoaded shows a freshly loaded ad only if its key is
     * here, and the timeout acts only on keys here.
     */
    private static StringBuilder runAds = new StringBuilder();
    /**
     * onLoaded skips its own showAds call for keys marked here.
     */
    private static StringBuilder loadandrunads = new StringBuilder();
    /**
     * Latest activity reported by start, loadAndRunads, runAds or the screen callbacks; ads,
     * dialogs and the timeout all use it.
     */
    private static Activity mCurrentActivity = null;
    private static DialogLoadingAds mDialog = null;
    private static OnAdsUtilListener mOnAdsUtilListener = null;
    /**
     * Slot number to {placement key, fully qualified activity class name}; slot 0 is the start-up
     * placement and gets special handling; null until start runs.
     */
    private static HashMap<Integer, String[]> listParamAds = null;
    private static String hased_id = "YOUR_HASHED_ID";
    /**
     * False once the purchase flag is set; every load, run and show checks it, and only start
     * recomputes it.
     */
    private static boolean isShowads = true;
    /**
     * Created when the class loads, so it posts to the looper of the thread that first touches
     * AdsUtil.
     */
    private static Handler handler = new Handler();
    /**
     * Only one timeout is pending at a time; checkTimeRunning cancels the previous one before
     * posting a new one.
     */
    private static Runnable mRunnable;
    /**
     * Set once init reports status 1 with ads enabled; after that, changeScreen no longer launches
     * the start-up placement.
     */
    private static boolean isDataLoaded = false;
    /**
     * Start-up placement key waiting for init to finish; non-null means pending, and it is reset
     * to null once launched.
     */
    private static String param_startapp = null;
    private static DismissTask mDismissTask = null;

    /**
     * Runs setDefaultAds, then initializes AdCenter with the given id and the number 5, passed as
     * they are. Any exception thrown during setup is printed and swallowed, so a failed init
     * leaves no ads scheduled.
     */
    public static void initAdsNetwork(final Activity context, String flurryId){
        try{
            setDefaultAds(context);

            AdCenter.init(context, flurryId, 5, new RequestListener() {
                @Override
                public void onFinish(int status, String message) {
                    Log.d(TAG, "status="+status);
                    // Both run whatever status init reports.
                    pushNotify(context);
                    ConfigFlurry.funcQueryFlurry(context);
                    // One listener serves every placement, and each callback branches on the key
                    // string.
                    AdCenter.setAdListener(new AdsListener() {
                        @Override
                        public void onDismissed(final String paramIdItemAds) {
                            Log.d(TAG, "onDismissed  " + paramIdItemAds + " ");
                            AdsUtil.dismissDialog();
                            // Clearing all marks lets the same placement load and show again
                            // later; the exit and start-up keys then move on to their next screen.
                            AdsUtil.clear(paramIdItemAds);

                            if (paramIdItemAds.equals("back_func")) {
                                BackAdsUtils.funcExitApp(MainActivity.getMainAppActivity());

                            } else if (paramIdItemAds.equals("run_app")) {
                                BadMan.showMainAct(context);
                            }

                        }

                        @Override
                        public void onError(String paramIdItemAds, String errorMsg) {
                            Log.d(TAG, "onError " + paramIdItemAds + ": " + errorMsg);
                            // The exit placement still finishes the main activity and the start-up
                            // placement still opens the main screen, so a failed ad does not block
                            // navigation.
                            if (paramIdItemAds.equals("back_func")) {
                                if(MainActivity.getMainAppActivity() != null) MainActivity.getMainAppActivity().finish();
                            }else if (paramIdItemAds.equals("run_app")) {
                                BadMan.showMainAct(context);
                            }
                            // The error mark is set first. A showing ad, or one waiting to run
                            // while loading, gets every mark cleared and the dialog closed. A load
                            // nobody waits for only loses its loading mark, so a later runAds
                            // finds the error and gives up at once.
                            setAdsError(paramIdItemAds);
                            if(isAdsShowing(paramIdItemAds)){
                                AdsUtil.clear(paramIdItemAds);
                                AdsUtil.dismissDialog();
                            }else if (isAdsLoading(paramIdItemAds) && isRunAds(paramIdItemAds) ){
                                AdsUtil.clear(paramIdItemAds);
                                AdsUtil.dismissDialog();
                            }else if(isAdsLoading(paramIdItemAds)){
                                AdsUtil.deleteAdsLoading(paramIdItemAds);
                            }
                        }

                        @Override
                        public void onLoaded(String paramIdItemAds) {
                            Log.d(TAG, "onLoaded  " + paramIdItemAds + " run ads="+ isRunAds(paramIdItemAds));
                            // The key becomes loaded before its loading mark is dropped, so it is
                            // never seen in neither state.
                            setAdsLoaded(paramIdItemAds);
                            deleteAdsLoading(paramIdItemAds);

                            // Shows at once only if runAds already asked for this key while it was
                            // loading; otherwise the ad stays loaded until runAds is called.
                            if (isRunAds(paramIdItemAds) && isShowads && !isAdsLoadAndRun(paramIdItemAds)){
                                showAds(AdsUtil.mCurrentActivity, paramIdItemAds);
                            }

                        }

                        @Override
                        public void onStartLoad(String paramIdItemAds) {
                            Log.e("", "onStartLoad "+paramIdItemAds);
                        }

                        @Override
                        public void onAdOpened(String params) {
                            Log.e("", "onAdOpened "+params);
                            // Keeps the loading dialog up for two seconds after the ad opens
                            // before closing it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdsUtil.dismissDialog();
                                }
                            }, 2000);

                        }
                    });

                    // Status 1 is taken as a successful init; any other status, or ads turned off,
                    // just closes the dialog.
                    if(status == 1 && isShowads){
                        isDataLoaded = true;

                        Log.d(TAG, "show ads= = = ="+param_startapp);
                        boolean isShowMain = false;
                        // The start-up ad launches only if the current activity is slot 0's class.
                        // For example, with CountryActivity in front, the name matches entry 0's
                        // second element and isShowMain becomes true.
                        if(listParamAds != null && listParamAds.get(0) != null){
                            Log.d(TAG, "show ads= = = 11111=");
                            String myClassStr = mCurrentActivity.getClass().getName();
                            if (myClassStr.equalsIgnoreCase(listParamAds.get(0)[1])) {
                                isShowMain = true;
                            }
                            Log.d(TAG, "show ads= = = 222222=");
                        }
                        if(param_startapp != null && isShowMain){
                            Log.d(TAG, "show ads= = = 333333333=");
                            // The timeout is posted first, so if the start-up ad has not loaded
                            // within 10 s, the listener's AdsFinished is called.
                            checkTimeRunning(param_startapp);
                            AdsUtil.loadAds(mCurrentActivity, param_startapp);
                            AdsUtil.runAds(mCurrentActivity, param_startapp);
                            // Reset so that later changeScreen calls for slot 0 do not launch the
                            // start-up ad again.
                            param_startapp = null;
                        } else {
                            AdsUtil.dismissDialog();
                        }
                    } else {
                        AdsUtil.dismissDialog();
                    }
                }

                @Override
                public void onScreenCreated(Object screen) {
                    // Tracks the new activity before changeScreen, because changeScreen loads ads
                    // against mCurrentActivity rather than the screen argument.
                    if(screen instanceof Activity){
                        mCurrentActivity = (Activity) screen;
                        Log.d(TAG, mCurrentActivity.toString());
                    }
                    changeScreen(screen);
                }

                @Override
                public void onScreenStart(Object screen) {
                    if(screen instanceof Activity){
                        mCurrentActivity = (Activity) screen;
                    }
                }

                @Override
                public void onUpdate(boolean b) {

                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Compares the screen's class name, ignoring case, with each table entry, and loads and runs
     * the first match. Nothing happens before start has built the table or when there is no
     * network. Slot 0 is skipped after init has finished or while a start-up key is already
     * pending. Otherwise it records the start-up key and falls through to load and run it.
     */
    public static void changeScreen(Object screen){
        try {
            Log.d(TAG, "alllllllllooooo2 "+isDataLoaded+" "+param_startapp);

            if (screen instanceof Activity) {
                ((Activity) screen).overridePendingTransition(0, 0);
            }
            String myClassStr = screen.getClass().getName();
            if(listParamAds == null) return;
            if (!isNetworkAvailable(mCurrentActivity)) return;

            for (Map.Entry<Integer, String[]> entry : listParamAds.entrySet()) {
                try {
                    if (myClassStr.equalsIgnoreCase(entry.getValue()[1])) {
                        // Example: before init, entering CountryActivity with param_startapp null
                        // sets it to "run_app", then loads and runs "run_app".
                        if (entry.getKey() == 0) {
                            if(isDataLoaded) return;
                            if(param_startapp != null) return;
                            if(param_startapp == null) param_startapp = listParamAds.get(0)[0];
                        }

                        loadAds(mCurrentActivity, entry.getValue()[0]);
                        runAds(mCurrentActivity, entry.getValue()[0]);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Entry point. It rebuilds the three-entry placement table on every call and resets
     * isDataLoaded. A stored purchase sets isShowads to false, so no dialog appears, but AdCenter
     * is still initialized. With no network, nothing is initialized at all.
     */
    public static void start(Activity activity, String flurryId, final OnAdsUtilListener paramOnAdsUtilListener){

        mCurrentActivity = activity;
        mOnAdsUtilListener = paramOnAdsUtilListener;
        listParamAds = new HashMap<>();
        listParamAds.put(0, new String[]{"run_app", "com.quavilia.CountryActivity"});
        listParamAds.put(1, new String[]{"show_export_video", "com.pribelio.starglitch.vlogstar.vidvlog.activity.ShareVideoActivity"});
        listParamAds.put(2, new String[]{"param_item_processor", "com.pribelio.starglitch.vlogstar.vidvlog.activity.VideoManageActivity"});

        isShowads = !isBuy(activity);
        isDataLoaded = false;
        if(isNetworkAvailable(mCurrentActivity)){
            if(isShowads){
                if(listParamAds.get(0) != null && param_startapp == null)  param_startapp = listParamAds.get(0)[0];
                // True whenever slot 0 exists, so the loading dialog covers the start screen until
                // init completes or the dialog times out.
                if(param_startapp != null || listParamAds.get(0) != null){

                    showDialog(mCurrentActivity);

                }
            }
            initAdsNetwork(activity, flurryId);
        }
    }

    /**
     * Schedules a notification through PushUtil with fixed text and numbers and the start-up
     * activity's class name, all passed as they are.
     */
    private static void pushNotify(Activity activity){
    PushUtil.startSpecial(activity,
    100,
    "title",
    "content",
    -1,
    10,
    "#000000",
    "#000000",
    "callback",
    "com.quavilia.CountryActivity");
    }

    /**
     * On-demand path for a placement. With ads off or no network, it clears the key and closes the
     * dialog. Otherwise, unless a load is already running, it shows the dialog, starts the load,
     * calls showAds straight away and then posts the 10 s timeout.
     */
    public static void loadAndRunads(Activity activity, String paramIdItemAds){
        mCurrentActivity = activity;
        if(!isShowads || !isNetworkAvailable(activity)) {
            clear(paramIdItemAds);
            dismissDialog();
            return;
        }
        if(!isAdsLoading(paramIdItemAds)){
            showDialog(activity);
            loadAds(activity, paramIdItemAds);
            showAds(activity, paramIdItemAds);
            checkTimeRunning(paramIdItemAds);
        }
    }

    /**
     * Hands loading and display to AdCenter.loadAndShow in a single call, guarded like loadAds but
     * without the network check.
     */
    private static void loadAndShowAds(Activity activity, String paramIdItemAds){


        try {
            if (!isAdsLoaded(paramIdItemAds) && !isAdsLoading(paramIdItemAds) && isShowads) {
                setAdsLoading(paramIdItemAds);
                AdCenter.loadAndShow(activity, paramIdItemAds);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends only if not already found, so the key appears at most once.
     */
    private static void setAdsLoadAndRun(final String paramIdItemAds){
        try {
            if (loadandrunads.indexOf(paramIdItemAds) == -1)
                loadandrunads.append(paramIdItemAds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static boolean isAdsLoadAndRun(final String paramIdItemAds){
        return (loadandrunads.indexOf(paramIdItemAds) != -1);
    }

    /**
     * Removes the first occurrence by span; e.g. deleting "back_func" from "run_appback_func"
     * finds index 7 and deletes 7..16, leaving "run_app".
     */
    private static void deleteLoadAndRunAds(final String paramIdItemAds){
        try {
            int index = loadandrunads.indexOf(paramIdItemAds);
            if (index >= 0)
                loadandrunads.delete(index, index + paramIdItemAds.length());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marks the key as wanted, then branches. Loaded with network: show it. Errored: clear and
     * close the dialog. Still loading with network: restart the timeout and show the dialog, and
     * onLoaded will display the ad later. Anything else, such as never loaded or offline, is
     * cleared. runAds never starts a load itself, so callers call loadAds first, as changeScreen
     * does.
     */
    public static void runAds(Activity activity, String paramIdItemAds){

        mCurrentActivity = activity;
        setRunAds(paramIdItemAds);
        Log.d(TAG, "start runAds " + isAdsLoaded(paramIdItemAds) +" " + isAdsLoading(paramIdItemAds) + " "+activity.toString());
        if (isAdsLoaded(paramIdItemAds) && isShowads && isNetworkAvailable(activity)){
            showAds(activity, paramIdItemAds);
            Log.d(TAG, "runAds ok");
        }
        else if (isAdsError(paramIdItemAds)){
            clear(paramIdItemAds);
            dismissDialog();
        }
        else if (isAdsLoading(paramIdItemAds) && isNetworkAvailable(activity)){
            checkTimeRunning(paramIdItemAds);
            if(isNetworkAvailable(activity) && isShowads) {
                Log.d(TAG, "loading now");
                showDialog(activity);
            }
        }
        else {
            clear(paramIdItemAds);
            dismissDialog();
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; isBuy reads false when nothing has been stored yet.
     */
    private final static String PREF_KEY_BUY = "pref_a";
    private final static String PREF_KEY_SHOW_ADS = "a";
    public static boolean isBuy(Context context){
        return context.getSharedPreferences(PREF_KEY_BUY, 0).getBoolean(PREF_KEY_SHOW_ADS, false);
    }

    private static void setBuy(Context context, boolean isBuy){
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_BUY, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_SHOW_ADS, isBuy);
        editor.apply();
    }

    /**
     * Only a true value acts: it empties the state builders and drops the listener, turns off
     * AdCenter ads and stores the flag. isShowads picks up the flag on the next start.
     */
    public static void setBilling(Context context, boolean isBuy){
        if (isBuy) {
            clearAll();
            AdCenter.setEnableAds(false);
            setBuy(context, isBuy);
        }
    }

    /**
     * Replaces any existing loading dialog with a new full-screen one, shown on the UI thread with
     * its own 10 s auto-close timer. It does nothing for a finishing activity or after a purchase.
     */
    private static void showDialog(final Activity paramActivity){
        Log.d(TAG, "showDialog 1" + paramActivity.isFinishing());
        if(paramActivity == null) return;
        try {
            if(paramActivity.isFinishing()) return;
            try {
                if(isBuy(paramActivity)) return;
            }catch (Exception e){
                e.printStackTrace();
            }

            // The old dialog is cancelled and dropped first, so only one loading dialog is
            // referenced at a time.
            if(mDialog != null){
                mDialog.cancel();
                mDialog.dismiss();
                mDialog = null;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            paramActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mDialog = new DialogLoadingAds(paramActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The user can also close the dialog by tapping outside it or pressing back.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);

            paramActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "showDialog 3");
                    mDialog.show();
                    // Force-close the loading dialog after 10 seconds
                    new CountDownTimer(10000,100) {
                        public void onTick(long millisUntilFinished) {}
                        public void onFinish() {
                            if(mDialog != null){
                                mDialog.cancel();
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }.start();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the dialog is showing. It cancels any earlier pending task and starts a new
     * DismissTask, whose onPostExecute closes the dialog on the main thread after an empty
     * background step. mDialog itself is not reset here.
     */
    public static void dismissDialog(){
        Log.d(TAG, "DissmissDialog 1");
        if(mDialog!= null && mDialog.isShowing()) {

            if(mDismissTask != null) {
                if(!mDismissTask.isCancelled()) {
                    mDismissTask.cancel(true);
                }
                mDismissTask = null;
            }

            Log.d(TAG, "DissmissDialog 2");
            mDismissTask = new DismissTask();
            mDismissTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows a key at most once until it is cleared. If the key is already showing, the activity is
     * null or finishing, or ads are off, the key is cleared and the dialog closed instead.
     */
    private static void showAds(Activity context, String paramIdItemAds){

        Log.d(TAG, "show ads 1 "+isAdsShowing(paramIdItemAds));
        if (!isAdsShowing(paramIdItemAds) && context != null && !context.isFinishing() && isShowads) {
            Log.d(TAG, "show ads 2");

            AdCenter.showAds(context, paramIdItemAds);
            setAdsShowing(paramIdItemAds);
        }
        else {
            clear(paramIdItemAds);
            dismissDialog();
        }
    }

    /**
     * Empty hook, called first by initAdsNetwork.
     */
    public static void setDefaultAds(Activity context){
    }

    /**
     * Starts a request only if the key is neither loaded nor loading, ads are on and there is a
     * network. The loading mark is set before the call, so repeated calls during the request do
     * nothing. The result arrives in onLoaded or onError.
     */
    public static void loadAds(Activity paramActivity, String paramIdItemAds){
        try {
            Log.d(TAG, "start loadAds " + isAdsLoaded(paramIdItemAds)+ isAdsLoading(paramIdItemAds));
            if (!isAdsLoaded(paramIdItemAds) && !isAdsLoading(paramIdItemAds) && isShowads && isNetworkAvailable(paramActivity)) {
                setAdsLoading(paramIdItemAds);
                Log.d(TAG, "show ads= = = 333333333=");
                AdCenter.loadAds(paramActivity, paramIdItemAds);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each set method appends the key only if it is not found, so repeated calls leave one copy.
     */
    private static void setRunAds(final String paramIdItemAds){
        try {
            if (runAds.indexOf(paramIdItemAds) == -1)
                runAds.append(paramIdItemAds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void setAdsLoaded(final String paramIdItemAds){
        try {
            if (adsLoaded.indexOf(paramIdItemAds) == -1)
                adsLoaded.append(paramIdItemAds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void setAdsError(final String paramIdItemAds){
        try {
            if (adsError.indexOf(paramIdItemAds) == -1)
                adsError.append(paramIdItemAds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void setAdsShowing(final String paramIdItemAds){
        try {
            if (adsShowed.indexOf(paramIdItemAds) == -1)
                adsShowed.append(paramIdItemAds);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other setters, this one has no exception guard.
     */
    private static void setAdsLoading(final String paramIdItemAds){
        if (adsLoading.indexOf(paramIdItemAds) == -1)
            adsLoading.append(paramIdItemAds);
    }

    private static boolean isAdsLoaded(final String paramIdItemAds){
        return (adsLoaded.indexOf(paramIdItemAds) != -1);
    }

    private static boolean isAdsError(final String paramIdItemAds){
        try {
            return (adsError.indexOf(paramIdItemAds) != -1);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isAdsLoading(final String paramIdItemAds){
        return (adsLoading.indexOf(paramIdItemAds) != -1);
    }

    private static boolean isRunAds(final String paramIdItemAds){
        return (runAds.indexOf(paramIdItemAds) != -1);
    }

    /**
     * Each delete method removes only the first occurrence, which is enough because the setters
     * never add a second copy.
     */
    private static void deleteAdsLoaded(final String paramIdItemAds){
        try {
            int index = adsLoaded.indexOf(paramIdItemAds);
            if (index >= 0)
                adsLoaded.delete(index, index + paramIdItemAds.length());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void deleteRunAds(final String paramIdItemAds){
        try {
            int index = runAds.indexOf(paramIdItemAds);
            if (index >= 0)
                runAds.delete(index, index + paramIdItemAds.length());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Replaces the single pending timeout with a new one that fires in 10000 ms. When it fires, if
     * an activity is known and the key is still wanted but not loaded, it clears the key, closes
     * the dialog and calls AdsFinished. For example, if "run_app" has not loaded 10 s after start,
     * the main screen opens.
     */
    private static void checkTimeRunning(final String paramIdItemAds){
        try {
            if(handler != null && mRunnable != null) {
                handler.removeCallbacks(mRunnable);
                mRunnable = null;
            }

            int milisecond = 10000;
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if(mCurrentActivity!=null && isRunAds(paramIdItemAds) && !isAdsLoaded(paramIdItemAds)){
                        Log.d(TAG, "Timeout: "+paramIdItemAds);
                        AdsUtil.clear(paramIdItemAds);
                        AdsUtil.dismissDialog();
                        if (mOnAdsUtilListener != null){
                           mOnAdsUtilListener.AdsFinished(mCurrentActivity, paramIdItemAds);
                        }
                    }
                }
            };
            if(handler != null) handler.postDelayed(mRunnable, milisecond);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empties the loaded, error, loading and run builders and drops the listener; adsShowed,
     * loadandrunads, the dialog and any pending timeout keep their values.
     */
    public static void clearAll(){
        try {
            mOnAdsUtilListener = null;
            if (adsLoaded != null) adsLoaded.setLength(0);
            if (adsError != null) adsError.setLength(0);
            if (adsLoading != null) adsLoading.setLength(0);
            if (runAds != null) runAds.setLength(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the key from all six builders so the placement starts over; the order of the
     * removals makes no difference.
     */
    private static void clear(final String paramIdItemAds){
        deleteAdsLoaded(paramIdItemAds);
        deleteAdsError(paramIdItemAds);
        deleteAdsLoading(paramIdItemAds);
        deleteAdsShowing(paramIdItemAds);
        deleteRunAds(paramIdItemAds);
        deleteLoadAndRunAds(paramIdItemAds);
    }

    private static void deleteAdsShowing(final String paramIdItemAds){
        try {
            int index = adsShowed.indexOf(paramIdItemAds);
            if (index >= 0)
                adsShowed.delete(index, index + paramIdItemAds.length());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void deleteAdsError(final String paramIdItemAds){
        try {
            int index = adsError.indexOf(paramIdItemAds);
            if (index >= 0)
                adsError.delete(index, index + paramIdItemAds.length());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void deleteAdsLoading(final String paramIdItemAds){
        try {
            int index = adsLoading.indexOf(paramIdItemAds);
            if (index >= 0)
                adsLoading.delete(index, index + paramIdItemAds.length());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static boolean isAdsShowing(final String paramIdItemAds){
        return (adsShowed.indexOf(paramIdItemAds) != -1);
    }

    /**
     * AdsFinished is called by the timeout when a wanted placement has not loaded in time.
     */
    public interface OnAdsUtilListener{
        void AdsFinished(Activity activity, String paramIdItemAds);
        void OnAdsError(Activity activity, String paramIdItemAds);
    }

    /**
     * True only when the active network reports it is connected; a null ConnectivityManager gives
     * false. The context must not be null.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Its background step does nothing; onPostExecute closes the dialog if it is still showing.
     */
    private static class DismissTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                Log.d(TAG, "DissmissDialog 3 " + mCurrentActivity.toString());
                if(mDialog!= null && mDialog.isShowing()) {
                    Log.d(TAG, "DissmissDialog 4 ");
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
