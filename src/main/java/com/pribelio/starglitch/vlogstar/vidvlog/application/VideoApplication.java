/*
 * At process start, this Application subclass writes the app context, locale flags, loaded
 * typefaces, a screen-width tier and the network state into static fields. Some of those fields
 * are its own, and others belong to several library config classes that activities and libraries
 * read later. onCreate performs these steps once, in order. The static context and font fields
 * stay null until then, so PhoneWidth and any reader of the fonts depend on onCreate having run.
 * The static helpers check the type of the active network and remove duplicates from a list.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.application;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.obmedex.proads.giphy.utils.GiphySysConfig;
import com.obmedex.proads.giphy.utils.GiphyUrlKey;
import nobo.svideop.animtext.UITextFont;
import com.obmedex.proads.onlinemusic.utils.AppMusicContext;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.utils.Network;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.EffectItemMananger;

import ad.sdk.base.config.AdInitializer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.instatextview.resource.manager.FontManager;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.videotracks.VideoTracksConfig;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.xutils.x;

public class VideoApplication extends MultiDexApplication {

    /**
     * Set at the start of onCreate. PhoneWidth and the library configs below use it.
     */
    public static Context context;
    //是否使用移动网络，默认： false 即： 使用 wifi 网络
    public static boolean isMobileEnableFlow = false;
    /**
     * onCreate sets exactly one of these three flags to true, based on the screen width.
     */
    public static boolean isLowPhone = false;
    public static boolean isMediumPhone = false;
    public static boolean isHighPhone = false;

    /**
     * These are loaded from assets in onCreate. CustomDialog reads TextFont and ThemeFont from
     * here.
     */
    public static Typeface TextFont;
    public static Typeface HomeFont;
    public static Typeface ThemeFont;
    public static Typeface DialogFont;
    public static Typeface TimeFont;


    /**
     * This needs the static context to be set, so it only works after onCreate.
     */
    public static int PhoneWidth() {
        return DensityUtil.getScreenWidth(context);
    }

    //判断当前移动网络是否可用
    public static boolean isMobileEnable(Context context) {
        // The result is true only when there is an active network that is available and is of
        // mobile type. A missing manager or no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (cm == null)
            return result;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            boolean b = netInfo.isAvailable();
            int type = netInfo.getType();
            if (b && type == ConnectivityManager.TYPE_MOBILE) {
                result = true;
            }
        }
        return result;
    }

    //判断当前无线网络是否可用
    public static boolean isWiFiEnable(Context context) {
        // This uses the same rule as isMobileEnable, but for the Wi-Fi type.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (cm == null)
            return result;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            boolean b = netInfo.isAvailable();
            int type = netInfo.getType();
            if (b && type == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The list is changed in place and the same list is returned. After the call its order follows
     * HashSet iteration, not the original order, so [a, b, a] becomes two elements in an
     * unspecified order. Duplicates are decided by equals and hashCode.
     */
    public static List removeDuplicate(List list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned first because the steps after it pass the context on.
        context = getApplicationContext();

        //lib_ffplayer 配置项
        PlayerConfig.appContext = context;
        //通过资源文件 设置         ---- 该路径是自己创建的根文件夹的名称
        PlayerConfig.cacheDir = context.getString(R.string.app_name);//自己创建的文件 名称

        // The save folders come from stored preferences.
        PlayerConfig.filesDir = PreferencesUtil.get(context, "select_folder_save_prefs_name", "select_folder_save_key");
        PlayerConfig.tempDir = PreferencesUtil.get(context, "select_folder_save_root_path", "select_folder_save_root_path_key");

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        x.Ext.init(this);

        // Chinese with any country other than TW or HK counts as mainland. For example, zh_CN and
        // a bare zh set isChina, while zh_HK does not.
        if ("zh".equals(language)) {
            if ("TW".equals(country) || "HK".equals(country)) {
                //中国台湾 中国香港 不按中国大陆处理
            } else {
                //设置 中国大陆 项
                SysConfig.isChina = true;
                MusicSysConfig.isChina = true;
            }
        }

        // Arabic or Persian turns on the Arabic flag in all three config classes.
        if (language.equals("ar") || language.equals("fa")) {
            SysConfig.isArabic = true;
            MusicSysConfig.isArabic = true;
            GiphySysConfig.isArabic = true;
        }


        TextFont = Typeface.createFromAsset(getAssets(), "home/Gotham_Medium.otf");
        HomeFont = Typeface.createFromAsset(getAssets(), "home/Futura.ttc");
        ThemeFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeue.otf");
        DialogFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeueLTPro_Md.otf");
        TimeFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeue_center.ttf");

        try {
            // Reflection overwrites the static Typeface.SERIF with ThemeFont, so views that ask
            // for the serif family get it. If the field is missing or not accessible, the error is
            // only logged and startup continues.
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, ThemeFont); //需要手动修改的字体变量
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        //分辨率 低 isLowPhone中
        int TotalWidth = DensityUtil.getScreenWidth(context);
        // For example, a width of 640 is low, 720 is medium, and 1080 is high.
        if (TotalWidth <= 640) {
            isLowPhone = true;
        } else if (TotalWidth <= 720) {
            isMediumPhone = true;
        } else {
            isHighPhone = true;
        }

        // Every font in FontManager is loaded now, in index order, and handed to InstaTextView as
        // one list.
        List<Typeface> tfList = new LinkedList<>();
        FontManager fontManager = FontManager.getInstance();
        int fontCount = fontManager.getCount();
        for (int i = 0; i < fontCount; i++) {
            tfList.add(fontManager.getRes(i).getFontTypeface(getApplicationContext()));
        }
        InstaTextView.setTfList(tfList);
        // The flag ends up true only when the active network is mobile and the Wi-Fi check fails.
        if (isMobileEnable(context)) {
            isMobileEnableFlow = true;
            if (isWiFiEnable(context)) {
                isMobileEnableFlow = false;
            }
        }
        //使用标准的主机名校验
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        //自己配置的 giphy 的 key
        GiphyUrlKey.key = "";
        //应用通用字体
        UITextFont.UIFont = TextFont;

        //在线音乐配置项
        AppMusicContext.context = context;

        MusicSysConfig.TextFont = TextFont;
        MusicSysConfig.isMymovie = true;
        // Online music is stored in a fixed folder under external storage.
        MusicSysConfig.dir = Environment.getExternalStorageDirectory().getPath() + "/PrivoVik/.music/";
        Network.isMobileEnableFlow(context);
        //isChina 是自己定义的值
        if (SysConfig.isChina) {
            // The class is loaded by name, so it only has to exist at run time. If it is absent,
            // the exception is caught and logged. The instance must implement AdInitializer, and
            // init is called before start.
            try {
                Class<?> aClass = Class.forName("nobo.svideop.toutiaoad.config.TTAdManagerHolder");
                if (aClass != null) {
                    Object o = aClass.getConstructor().newInstance();
                    if (o instanceof AdInitializer) {
                        AdInitializer aDefault = (AdInitializer) o;
                        aDefault.init("YOUR_TOUTIAO_APP_ID", context);//应用id
                        aDefault.start(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MusicSysConfig.isStarVideo = true;
        MusicSysConfig.TimeFont = TimeFont;

        //视频轨道 相关配置
        VideoTracksConfig.init(context, ThemeFont, TimeFont, EffectItemMananger.getInstance(context));
        // The two track sizes are given in dp and converted to pixels for this device.
        VideoTracksConfig.setTrackSize(DensityUtil.dip2px(this, 53.0F), DensityUtil.dip2px(this, 45.0F));
    }

}
