/*
 * Robolectric tests that open the app the way its launcher icon does, then press through its
 * screens and dialogs: the home screen's labels and dots, the permission request, the country
 * check, leaving on back, the remove-ads purchase, the update and more-apps lists read from a
 * config server, and the rating prompt. launchHome follows each activity's next started intent
 * until a MainActivity exists, and records every class name it builds in screens. idle drains the
 * main looper between steps so that work the screens post has run before the next check. Tests
 * that change static state, such as the billing processor, the config base URL or the default
 * locale, put it back in a finally block.
 */
package com.privovik.glitchstarsdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.privovik.glitchstarsdk.rateApp.RateAppDialog;
import com.privovik.glitchstarsdk.removeads.IAPController;
import com.privovik.glitchstarsdk.removeads.RemoveAdsDialog;
import com.privovik.glitchstarsdk.updateapp.UpdateVersionDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.TutotialActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.VideoManageActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.quavilia.CheckCountryDialog;
import com.quavilia.CountryActivity;
import com.quavilia.DefaultCountryActivity;
import com.quavilia.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nobo.svideop.lib.instatextview.resource.manager.FontManager;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.videotracks.VideoTracksConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening the app from its icon, and the dialogs of the ad, purchase, rate, update and country flow.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFlowTest {

    /**
     * The Robolectric application: its package manager supplies the launcher intent, and its
     * shadow grants permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Class names of the activities launchHome builds, in start order; a normal launch leaves
     * three entries, so a test that launches twice must clear the list before the second launch.
     */
    private final List<String> screens = new ArrayList<>();
    /**
     * The fake store starts an intent with this action, and the same action is passed to
     * receiveResult. receiveResult finds the matching startActivityForResult call by comparing
     * intents, so the result reaches home under that call's request code.
     */
    private static final String PURCHASE = "com.android.vending.billing.PURCHASE";

    /**
     * Runs the tasks pending on the main looper, so messages and runnables the screens post are
     * handled before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the launcher activity and follows the screens it opens, as a tap on the icon does.
     */
    @SuppressWarnings("unchecked")
    private ActivityController<MainActivity> launchHome() throws Exception {
        // The intent the launcher uses for this package; if it were null, the loop would not run
        // and null would be returned.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = null;
        // Stops when a screen starts nothing or once a MainActivity exists. When the country
        // dialog shows, CountryActivity starts nothing, so the loop ends after one screen and the
        // returned controller is not a MainActivity despite the unchecked cast.
        while (intent != null && intent.getComponent() != null
                && (controller == null || !(controller.get() instanceof MainActivity))) {
            screens.add(intent.getComponent().getClassName());
            // The component name is loaded as a class; asSubclass throws if that class is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup moves the activity through create, start and resume and makes it visible, the
            // same lifecycle a real launch reaches.
            controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            // Only the first intent each screen started is followed; getNextStartedActivity
            // consumes it.
            intent = shadowOf(controller.get()).getNextStartedActivity();
        }
        return (ActivityController<MainActivity>) controller;
    }

    /**
     * Each home button id names a container whose first child is the label; if the first child is
     * anything else, the cast throws.
     */
    private static TextView text(Activity activity, int id) {
        return (TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    @Test
    public void iconOpensTheHomeScreen() throws Exception {
        // The application has set up fonts, the font list and the track config before any screen.
        assertNotNull(VideoApplication.TextFont);
        // Checks identity, not equality: the track config must hold the same typeface object as
        // the application.
        assertSame(VideoApplication.TimeFont, VideoTracksConfig.regularTypeface);
        // The font list needs one entry per font the manager knows, and the next line requires
        // that count to be above zero.
        assertEquals(FontManager.getInstance().getCount(), InstaTextView.getTfList().size());
        assertTrue(InstaTextView.getTfList().size() > 0);

        ActivityController<MainActivity> controller = launchHome();
        MainActivity home = controller.get();
        assertEquals(Arrays.asList(CountryActivity.class.getName(), SplashActivity.class.getName(),
                MainActivity.class.getName()), screens);
        assertFalse(home.isFinishing());
        assertEquals("Start", text(home, R.id.btn_start).getText().toString());
        assertEquals("Studio", text(home, R.id.btn_studio).getText().toString());
        assertEquals("Settings", text(home, R.id.layout_setting).getText().toString());
        assertEquals("Help", text(home, R.id.layout_help).getText().toString());
        assertTrue(home.findViewById(R.id.btn_start).isShown() && home.findViewById(R.id.layout_help).isShown());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_remove_ads).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.setting_red_dot).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.help_red_dot).getVisibility());

        // The permission request goes to the system once; the user allows what can be allowed and
        // the home screen does not ask again.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Robolectric records the request instead of showing a system dialog, so the answer is
        // sent back below by hand.
        assertNotNull(request);
        // Pausing before the result is delivered and resuming after it follows the order a real
        // permission dialog imposes on the activity.
        controller.pause();
        // Only these three are granted; any other requested permission stays denied, so the result
        // array can mix granted and denied entries.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each result is read from the current grant state, so it matches what the system would
        // report for that permission.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = home.checkSelfPermission(request.requestedPermissions[i]);
        }
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
        idle();
        // The same request object means home asked for nothing new after resuming.
        assertSame(request, shadowOf(home).getLastRequestedPermission());
        assertFalse(home.isFinishing());

        // Help opens the tutorial, which clears the help dot on the way back; the settings dot stays.
        home.findViewById(R.id.layout_help).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(TutotialActivity.class.getName(), help.getComponent().getClassName());
        controller.pause();
        // Building the tutorial between pause and resume stands for the trip there and back; the
        // dots are checked only after home resumes.
        Robolectric.buildActivity(TutotialActivity.class, help).setup();
        controller.resume();
        assertEquals(View.GONE, home.findViewById(R.id.help_red_dot).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.setting_red_dot).getVisibility());
    }

    @Test
    public void chinaGetsTheCountryDialog() throws Exception {
        // A SIM from cn: the dialog, which back does not close; Continue opens the default screen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("CN");
        launchHome();
        assertEquals(Arrays.asList(CountryActivity.class.getName()), screens);
        CountryActivity router = CountryActivity.getSplashAppActivity();
        // The latest dialog must be the country dialog, or the cast throws.
        CheckCountryDialog dialog = (CheckCountryDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.tv_ok_dialog_country).performClick();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(DefaultCountryActivity.class.getName(), next.getComponent().getClassName());
        // Continue both starts the default screen and finishes the router.
        assertTrue(router.isFinishing());
        DefaultCountryActivity standard = Robolectric.buildActivity(DefaultCountryActivity.class, next).setup().get();
        standard.onBackPressed();
        assertEquals("Good Bye!", ShadowToast.getTextOfLatestToast());
        assertTrue(standard.isFinishing());

        // No SIM and a Hong Kong locale: the same dialog; Cancel ends the app there.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so it is put back in finally for the tests that follow.
        Locale.setDefault(new Locale("zh", "HK"));
        try {
            // Built directly, without launchHome, because only the dialog on this screen is
            // needed.
            Activity second = Robolectric.buildActivity(CountryActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_dialog_country).performClick();
            assertTrue(second.isFinishing());
            // Cancel finishes the screen without starting any other.
            assertNull(shadowOf(second).getNextStartedActivity());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void backOnHomeLeavesTheAppSinceNoAdFills() throws Exception {
        // No ad fills here, so back on home finishes instead of waiting for one.
        MainActivity home = launchHome().get();
        home.onBackPressed();
        idle();
        assertTrue(home.isFinishing());

        // Offline no ad is asked for: back leaves at once.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removes the active network after setup, so only the back press sees it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void buyingWithoutAStoreLeavesAdsOn() throws Exception {
        MainActivity home = launchHome().get();
        View removeAds = home.findViewById(R.id.fl_remove_ads);
        removeAds.performClick();
        RemoveAdsDialog dialog = (RemoveAdsDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_iap_app).performClick();
        // Lets any callback the billing library posts run before the checks.
        idle();

        // Without a store nothing is bought: the dialog closes, both purchase flags stay false,
        // both ad controls stay visible, and home does not restart.
        assertFalse(dialog.isShowing());
        assertFalse(IAPController.getIAP(home));
        assertFalse(AdsUtil.isBuy(home));
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_show_ads).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void paidPurchaseTurnsAdsOffAndRestartsTheApp() throws Exception {
        MainActivity home = launchHome().get();
        home.findViewById(R.id.fl_remove_ads).performClick();
        RemoveAdsDialog dialog = (RemoveAdsDialog) ShadowDialog.getLatestDialog();

        // Set to paid by the test alone: a store that owns the product and answers the purchase.
        Field handlerField = BillingProcessor.class.getDeclaredField("eventHandler");
        handlerField.setAccessible(true);
        // The static processor is saved here and restored in finally, so the fake does not outlive
        // this test.
        BillingProcessor noStore = RemoveAdsDialog.mBillingProcessor;
        final BillingProcessor.IBillingHandler handler = (BillingProcessor.IBillingHandler) handlerField.get(noStore);
        // Three methods are overridden: the product always counts as owned, purchase starts a
        // result request under PURCHASE, and any result is reported to the handler as a bought
        // product.
        RemoveAdsDialog.mBillingProcessor = new BillingProcessor(home, "test", handler) {
            @Override
            public boolean isPurchased(String productId) {
                return true;
            }

            @Override
            public boolean purchase(Activity activity, String productId) {
                // Any request code works here, because receiveResult looks the request up by its
                // intent.
                activity.startActivityForResult(new Intent(PURCHASE), 32459);
                return true;
            }

            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                handler.onProductPurchased("android.test.purchased", null);
                return true;
            }
        };
        try {
            dialog.findViewById(R.id.btn_iap_app).performClick();
            // RESULT_OK goes to home's onActivityResult; the assertions below depend on it passing
            // the result on to handleActivityResult.
            shadowOf(home).receiveResult(new Intent(PURCHASE), Activity.RESULT_OK, new Intent());
            idle();
        } finally {
            RemoveAdsDialog.mBillingProcessor = noStore;
        }

        // Both the IAP controller and AdsUtil now report the purchase, and home finishes and
        // restarts from the country screen.
        assertTrue(IAPController.getIAP(home));
        assertTrue(AdsUtil.isBuy(home));
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(CountryActivity.class.getName(), restart.getComponent().getClassName());

        // Cleared so that the size check counts only the relaunch: country, splash and home.
        screens.clear();
        MainActivity again = launchHome().get();
        assertEquals(3, screens.size());
        assertEquals(View.GONE, again.findViewById(R.id.fl_remove_ads).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_show_ads).getVisibility());
        // With ads off, back finishes home at once.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void updateAndMoreAppsComeFromTheConfig() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches every path under /config/. A path ending in update.json gets one
        // update entry with versionCode 2 and force false; any other path gets one app entry.
        server.createContext("/config/", exchange -> {
            String body = exchange.getRequestURI().getPath().endsWith("update.json")
                    ? "[{\"title\":\"Video Editor 2\",\"des\":\"Faster export\",\"url\":\"market://details?id=new.version\","
                    + "\"versionCode\":2,\"status\":1,\"force\":false}]"
                    : "[{\"name\":\"Other app\",\"package\":\"other.app\"}]";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length argument fixes the body size, which must equal the bytes written before
            // close.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The base URL is a static field, so the app's config requests go to this local server; it
        // is reset in finally, where the server is also stopped.
        ConfigFlurry.configBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The home screen checks the update list before the config has filled it: no dialog.
            MainActivity home = launchHome().get();
            assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateVersionDialog);
            // Polls at most 200 times at 20 ms, about 4 s, and idles the looper each time so
            // results posted to the main thread land; it stops as soon as the list fills.
            for (int i = 0; i < 200 && ConfigFlurry.mListUpdateVersion.isEmpty(); i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(1, ConfigFlurry.mListUpdateVersion.size());

            // More apps lists the config's apps; a tap opens that app's store page.
            home.findViewById(R.id.btn_more_app).performClick();
            Dialog apps = null;
            // Polls the same way until the latest dialog is an AlertDialog; if none appears in
            // time, the cast below fails.
            for (int i = 0; i < 200 && !(apps instanceof AlertDialog); i++) {
                Thread.sleep(20);
                idle();
                apps = ShadowDialog.getLatestDialog();
            }
            ListView list = ((AlertDialog) apps).getListView();
            // Clicks the first row, at position 0, which holds the single app the server returned.
            list.performItemClick(list.getChildAt(0), 0, 0);
            // The store link is built from the entry's package field.
            assertEquals("market://details?id=other.app", shadowOf(home).getNextStartedActivity().getDataString());

            // The next home screen shows the newer version; Update opens its link.
            MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
            UpdateVersionDialog update = (UpdateVersionDialog) ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            assertEquals("Video Editor 2", ((TextView) update.findViewById(R.id.tv_name_app)).getText().toString());
            TextView content = update.findViewById(R.id.tv_content_update_version_dialog);
            assertEquals("Faster export", content.getText().toString());
            // Update opens the entry's url and closes the dialog.
            update.findViewById(R.id.btn_oke_update_version_dialog).performClick();
            assertEquals("market://details?id=new.version", shadowOf(later).getNextStartedActivity().getDataString());
            assertFalse(update.isShowing());
        } finally {
            ConfigFlurry.configBaseUrl = "";
            server.stop(0);
        }
    }

    @Test
    public void backFromTheGalleryAsksForARating() throws Exception {
        MainActivity home = launchHome().get();
        // Start opens the gallery, which is built here from the intent home started.
        home.findViewById(R.id.btn_start).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        VideoManageActivity gallery = Robolectric.buildActivity(VideoManageActivity.class, start).setup().get();
        // Idles so that work the gallery posts during setup has run before back is pressed.
        idle();

        // The first return from the gallery asks for a rating; low stars open the feedback mail.
        gallery.onBackPressed();
        RateAppDialog rate = (RateAppDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(gallery.isFinishing());
        // Two stars counts as low: the dialog closes and a chooser wrapping a mailto send is
        // started.
        rate.findViewById(R.id.img_two).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(rate.isShowing());
        // The low rating finishes home as well.
        assertTrue(home.isFinishing());
    }
}
