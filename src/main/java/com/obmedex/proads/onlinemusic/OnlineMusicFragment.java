/*
 * Downloads eleven pages of track JSON over OkHttp, pools the parsed tracks, and then splits them
 * into six category tabs of a ViewPager by matching each track id against a fixed id list per
 * category. Loading begins on the second call to start(), which onResume makes after onAttach has
 * made the first. Each page is fetched asynchronously, and its callback posts back through handler
 * to advance a progress bar and append tracks to tracksBeanAll. Once count reaches 11, showData
 * builds one OnlineMusicItemFragment per category and links the TabLayout to the pager. A parse
 * failure shows a retry dialog that calls start() again, and onDestroy cancels pending calls and
 * sets isDestroy so that late callbacks don't build the pager.
 */
package com.obmedex.proads.onlinemusic;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obmedex.proads.onlinemusic.bean.OnlineMusicData;
import com.obmedex.proads.onlinemusic.resources.OnlineJsonManage;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.utils.SSLSocketFactoryCompat;
import com.obmedex.proads.onlinemusic.view.MyViewPager;
import com.obmedex.proads.onlinemusic.widgets.FlowTipsDialog;
import com.obmedex.proads.onlinemusic.widgets.adapter.OnlineMusicPagerAdapter;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 在线音乐的fragment
 */
public class OnlineMusicFragment extends Fragment {

    private TabLayout tabLayout;

    private MyViewPager viewPager;

    private OnlineMusicPagerAdapter adapter;

    private ArrayList<Fragment> fragments;//fragment的集合

    private ArrayList<String> title;//title的集合

    /**
     * Order matters: brushData compares the requested category with type by index (0 Recommend, 1
     * Happy, 2 Dance, 3 Romantic, 4 Smooth, 5 Cinematic), and showData passes type[i] in the same
     * order as the tab titles, so reordering here changes which id list each tab uses.
     */
    public static String[] type = {"Recommend",
            "Happy", "Dance", "Romantic", "Smooth", "Cinematic"};    //字符串数组收集标题名字;

    /**
     * Built lazily by getOk and shared by all eleven page requests, so they share one response
     * cache and one dispatcher; onDestroy cancels requests through this client.
     */
    private OkHttpClient ok;

    private Gson gson;

    private OnlineMusicData musicData;

    private List<OnlineMusicData.TracksBean> tracksBeans;

    //第一页到第十一页的地址 (built from MusicSysConfig.onlineMusicApi when the fragment is created)
    private String url1 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=1&per_page=100";
    /**
     * Each URL asks for one page of 100 tracks in ascending created_at order, so pages 1 to 11
     * cover up to 1100 tracks, all appended to tracksBeanAll.
     */
    private String url2 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=2&per_page=100";
    private String url3 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=3&per_page=100";
    private String url4 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=4&per_page=100";
    private String url5 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=5&per_page=100";
    private String url6 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=6&per_page=100";
    private String url7 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=7&per_page=100";
    private String url8 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=8&per_page=100";
    private String url9 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=9&per_page=100";
    private String url10 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=10&per_page=100";
    private String url11 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=11&per_page=100";

    private String urlName1 = MusicSysConfig.onlineMusicApi + "/api/v1/tracks?sort_by=genre.title&search=Funny Day&match_type=all&direction=asc&page=1&per_page=1";


    private TextView noNetwork;
    /**
     * Category lists are matched with String.contains, so the commas and line breaks don't affect
     * matching. An id may sit in several lists: 5a478b750b7a6a3f8bd51f35 appears in both
     * item_recommend and item_happy, so that track shows in both tabs.
     */
    private String item_recommend = "5a478b750b7a6a3f8bd51f35,5b24df56a8d84400130f467e,5a45f4520b7a6a3f8bd51b3c,5a5300460b7a6a3f8bd52c34,5a633e1b0b7a6a0f0d82e562," +
            "5a3f41490b7a6a3f8bd50ef2,5b0301bf0eb2b6001af9c76b\n" +
            ",5a9564610b7a6a5814e62dd9,5b24df42a8d84400210f26b8,5a6310ac0b7a6a0f0d82e0a9,5bab905de5a46a00173a01e3,5a6f51490b7a6a1b357665ca,5b561f249437ed0013f92a43," +
            "5b98c166e5a46a00171ea5b6,5a6b1cd10b7a6a1b35766088\n" +
            ",5a3f475f0b7a6a3f8bd50f3e,5a45f58f0b7a6a3f8bd51b68,5a53a43b0b7a6a3f8bd52fb5,5a95c3260b7a6a5814e62e55,5b3bc72b9437ed0017f4800d";
    private String item_smooth = "5b4f54b09437ed0013f822bc,5b8991a72b7f300017c9f48f,5ba8ba91e5a46a001c23cadc,5a80214f0b7a6a21d329e599,5a485a3a0b7a6a3f8bd52222,5a54522e0b7a6a3f8bd530ac,5a633e280b7a6a0f0d82e58a\n" +
            ",5a5044000b7a6a3f8bd523be,5a545d840b7a6a3f8bd53133,5a54561f0b7a6a3f8bd53102,5a6b1cd10b7a6a1b35766088,5bab905de5a46a00173a01e3,5a504c800b7a6a3f8bd52405,5a633dd60b7a6a0f0d82e4c2,5a647cf70b7a6a0f0d82f10b\n" +
            ",5a6b1cb90b7a6a1b35766084,5a47966e0b7a6a3f8bd520ff,5a43555e0b7a6a3f8bd51597,5a45b0110b7a6a3f8bd518ff,5a43580d0b7a6a3f8bd515d4";
    private String item_happy = "5a4795780b7a6a3f8bd520d1,5a5a05c00b7a6a0f0d82d4eb,5a478b750b7a6a3f8bd51f35,5a460df90b7a6a3f8bd51bc6,5b24df56a8d84400130f467e," +
            "5a45f4520b7a6a3f8bd51b3c,5a45f58f0b7a6a3f8bd51b68,5a4788290b7a6a3f8bd51eb2,5a3dd03d0b7a6a3f8bd50e14\n" +
            ",5a5300460b7a6a3f8bd52c34,5a633e1b0b7a6a0f0d82e562,5a5301b10b7a6a3f8bd52c76,5b0301bf0eb2b6001af9c76b,5a3f475f0b7a6a3f8bd50f3e," +
            "5a460b6e0b7a6a3f8bd51b94,5a54bed90b7a6a3f8bd5345c,5a45b0110b7a6a3f8bd518ff,5a3f58e30b7a6a3f8bd50f7b\n" +
            ",5a4793510b7a6a3f8bd52071,5a44f1c10b7a6a3f8bd5172b,5a44f7b80b7a6a3f8bd51786,5a477fe30b7a6a3f8bd51dd4";
    /**
     * One id appears twice in this list; since matching uses contains, a track is still added at
     * most once to this category.
     */
    private String item_dance = "5a6334cd0b7a6a0f0d82e301,5a6f51490b7a6a1b357665ca,5a6310ac0b7a6a0f0d82e0a9,5a9564610b7a6a5814e62dd9,5aeca6ee55117c0026c7e3b0," +
            "5a9564610b7a6a5814e62dd9,5a7c2a7d0b7a6a21d329e17c,5bd2e7ece5a46a001422555a\n" +
            ",5a45aee80b7a6a3f8bd518d6,5b24df42a8d84400210f26b8,5bd2e8bce5a46a0014225567,5a62e7ae0b7a6a0f0d82ddf2,5a45b5bf0b7a6a3f8bd5196c," +
            "5a44f30e0b7a6a3f8bd51759,5a477de10b7a6a3f8bd51da1,5a45b3040b7a6a3f8bd5193e\n" +
            ",5a461b1c0b7a6a3f8bd51c9d,5a62f1b80b7a6a0f0d82deff,5a6327c70b7a6a0f0d82e264,5a6f51620b7a6a1b357665ce,5a6322b30b7a6a0f0d82e117";
    private String item_romantic = "5a6f448f0b7a6a1b357665a5,5a6f44980b7a6a1b357665a9,5a504aee0b7a6a3f8bd523e2,5a3f5e480b7a6a3f8bd50fa8,5a547cc90b7a6a3f8bd53192," +
            "5a3df8130b7a6a3f8bd50eb0,5a708a4b0b7a6a1b3576677b\n" +
            ",5a478feb0b7a6a3f8bd51fbd,5a3dec270b7a6a3f8bd50e96,5a5044000b7a6a3f8bd523be,5b5627e19437ed0019f8ce50,5a5c597f0b7a6a0f0d82d650," +
            "5b98c166e5a46a00171ea5b6,5a557d430b7a6a3f8bd5353f,5a47787e0b7a6a3f8bd51d4d,\n" +
            ",5a55b11e0b7a6a3f8bd536ac,5a53a43b0b7a6a3f8bd52fb5,5b3bc72b9437ed0017f4800d,5a539e9d0b7a6a3f8bd52f24";

    private String item_cinematic = "5a4860d80b7a6a3f8bd52285,5a48b3290b7a6a3f8bd52305,5a477de10b7a6a3f8bd51da1,5a504c800b7a6a3f8bd52405,5a547e0e0b7a6a3f8bd531b8," +
            "5a4792ab0b7a6a3f8bd52046,5a48b5350b7a6a3f8bd52337\n" +
            ",5a7083890b7a6a1b357666a1,5a477c1c0b7a6a3f8bd51d78,5a47a4790b7a6a3f8bd521bc,5a545eeb0b7a6a3f8bd53160,5b561f249437ed0013f92a43," +
            "5bd2e949e5a46a00182265a8,5a7f22f90b7a6a21d329e3c9,5a6b1c500b7a6a1b35766074\n" +
            ",5a4765cc0b7a6a3f8bd51cf2,5a45efc40b7a6a3f8bd51a96,5a6f44bb0b7a6a1b357665b1,5a95c3260b7a6a5814e62e55,5a43555e0b7a6a3f8bd51597";

    private SeekBar seekBar;
    private TextView seekBarTv;

    private View progress_ll;
    private Context mcontext;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; the OkHttp callbacks use it to reach the views from that thread.
     */
    private Handler handler = new Handler();
    /**
     * Index of the tab to show. showData opens the pager on it and onPageSelected keeps it
     * updated, so a later rebuild returns to the same tab.
     */
    public int Current = 0;//默认显示第几个页面
    private List<OnlineMusicData.TracksBean> tracksBeanAll = new ArrayList<>();//所有的列表总集合
    private List<OnlineMusicData.TracksBean> reduceBeanAll = new ArrayList<>();//抽调出所有列表中的总集合，作为新集合使用
    /**
     * Starts at 1 and rises by one per successful response, so progress reads 20% after the first
     * page. showData first runs when the tenth success brings count to 11; an eleventh success
     * lifts it to 12 and runs showData again.
     */
    private int count = 1;//加载网络的加载条数,默认为第一条
    /**
     * Counts calls to start(). Only the second and later calls load, because the first call comes
     * from onAttach, before onCreateView has bound the views that start() touches.
     */
    private int callStartSum;//调用去加入网络加载试图的次数
    private View viewLine;//展示联网最下方成功的试图
    private FlowTipsDialog exitDialog;//提示对话框
    /**
     * Set in onDestroy; showData checks it so that a response arriving after destruction does not
     * attach an adapter.
     */
    private boolean isDestroy = false;//判断是否当前界面已经消失

    //按分类从所有歌曲中筛选出对应的歌曲
    private void brushData(List<OnlineMusicData.TracksBean> tracksBeanAll, String string) {
        // reduceBeanAll is shared: each call empties and refills the same list, and showData hands
        // that list to OnlineJsonManage on every loop pass.
        reduceBeanAll.clear();
        int size = tracksBeanAll.size();
        synchronized (tracksBeanAll) {
            for (int i = 0; i < size; i++) {
                // At most one branch can match, since string equals at most one type entry. A
                // track is kept when its id occurs anywhere in that category's string, so an
                // unknown category name yields an empty list.
                if (string.equals(type[0]) && item_recommend.contains(tracksBeanAll.get(i).getId()))
                    reduceBeanAll.add(tracksBeanAll.get(i));
                if (string.equals(type[4]) && item_smooth.contains(tracksBeanAll.get(i).getId()))
                    reduceBeanAll.add(tracksBeanAll.get(i));
                if (string.equals(type[3]) && item_romantic.contains(tracksBeanAll.get(i).getId()))
                    reduceBeanAll.add(tracksBeanAll.get(i));
                if (string.equals(type[1]) && item_happy.contains(tracksBeanAll.get(i).getId()))
                    reduceBeanAll.add(tracksBeanAll.get(i));
                if (string.equals(type[2]) && item_dance.contains(tracksBeanAll.get(i).getId()))
                    reduceBeanAll.add(tracksBeanAll.get(i));
                if (string.equals(type[5]) && item_cinematic.contains(tracksBeanAll.get(i).getId()))
                    reduceBeanAll.add(tracksBeanAll.get(i));
            }
        }
    }

    //歌曲界面上tab的标题,设置自定义字体
    private void changeTabsFont() {
        // Assumes the TabLayout's first child is the strip holding one ViewGroup per tab, and sets
        // the typeface on every TextView found directly inside each tab view.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j += 1) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(MusicSysConfig.TextFont);
                }
            }
        }
    }

    //清除fragment
    private void clearFragmentCache() {
        // Any failure here is printed and ignored so that onDestroy can continue.
        try {
            // adapter is only set by showData, which fills fragments first, so a null adapter
            // means there are no pager fragments to remove.
            if (adapter == null) {
                return;
            }
            int size = fragments.size();
            FragmentManager fragmentManager = OnlineMusicFragment.this.getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < size; i++) {
                // Looks each page fragment up in the child FragmentManager by the adapter's item
                // id for that position and queues its removal; ids with no fragment are skipped.
                Fragment fragment = fragmentManager.findFragmentById((int) adapter.getItemId(i));
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            // commitAllowingStateLoss lets the removal run in onDestroy, when the state may
            // already be saved and a plain commit would throw.
            transaction.commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //当android版本低于或等于4.4时，就使用http协议，否则使用https协议
    private String convertKitkatUrl(String url) {
        if (url != null && Build.VERSION.SDK_INT <= 19 && url.contains("https")) {
            return "http" + url.substring(5);
        }
        return url;
    }

    //创建缓存文件
    private File createCacheFile() {
        String cacheDirName = PlayerConfig.cacheDir;
        // The cache directory lives on external storage under PlayerConfig.cacheDir, as
        // <storage>/<cacheDir>/.cacheJSONDir/cache_xx; OkHttp's Cache uses the returned File as
        // its directory.
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + cacheDirName + "/" + ".cacheJSONDir";
        return new File(path, "cache_xx");
    }

    //获取Json数据
    private void getJSonData(String js) {
        // Returns right after enqueue. The request and both callbacks run on OkHttp's threads,
        // which is why the callbacks post to handler before touching any view.
        OkHttpClient ok = getOk();
        Request.Builder builder = new Request.Builder();
        builder.url(js);
        ok.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // count is not advanced on failure. Since showData needs ten successes out of
                // eleven requests, two or more failures in one round keep the tabs from being
                // built.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noNetwork.setVisibility(View.VISIBLE);
                        progress_ll.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only successful responses advance count. onFailure just shows the no-network
                // text, and an unsuccessful response is taken as a failure.
                if (response.isSuccessful()) {
                    // If reading throws, the error is printed and bodyInfo stays empty. Gson then
                    // yields null for the empty text, so jsonAnnlysis fails on getTracks and
                    // offers the retry dialog.
                    String bodyInfo = "";
                    try {
                        ResponseBody body = response.body();
                        InputStream is = body.byteStream();
                        bodyInfo = inputStream2String(is);
                        body.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final String finalBodyInfo = bodyInfo;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // count rises before parsing, so a page whose JSON fails to parse
                            // still advances the progress bar.
                            count++;
                            seekBar.setProgress(count * 10);
                            seekBarTv.setText(count * 10 + "%");
                            jsonAnnlysis(finalBodyInfo);
                            // Parsing runs before this check, so the page that completes the count
                            // is already in tracksBeanAll when showData filters it.
                            if (count >= 11) {
                                noNetwork.setVisibility(View.GONE);
                                progress_ll.setVisibility(View.GONE);
                                showData();
                            }
                        }
                    });

                } else {
                    // The unsuccessful body is closed and the response is routed to onFailure with
                    // its status code, so HTTP errors show the same no-network text as I/O errors.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    /**
     * Builds the shared client on first use; the class-level lock keeps two threads from both
     * running initOk.
     */
    private OkHttpClient getOk() {
        if (ok == null) {
            synchronized (OkHttpClient.class) {
                if (ok == null) {
                    initOk();
                }
            }
        }
        return ok;
    }

    //okhttp设置缓存
    private void initOk() {
        // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache for the JSON responses.
        long cacheSize = 100 * 1024 * 1024;//缓存容量100M
        Cache cache = new Cache(createCacheFile(), cacheSize);

        //https相关，使用系统默认的证书校验
        final X509TrustManager trustManager = getSystemTrustManager();
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // When no system X509TrustManager is found, the builder keeps OkHttp's default socket
        // factory.
        if (trustManager != null) {
            SSLSocketFactoryCompat sslSocketFactory = new SSLSocketFactoryCompat(trustManager);
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Response originResponse = chain.proceed(request);
                if (nobo.svideop.lib.sysutillib.NetworkUtil.isNetworkAvailable(PlayerConfig.appContext)) {
                    // 60 * 60 * 24 = 86,400 seconds, so a stored page counts as fresh for one day.
                    int maxAge = 60 * 60 * 24;
                    Response.Builder responseBuilder = originResponse.newBuilder();
                    responseBuilder.removeHeader("Pragma");
                    responseBuilder.removeHeader("Cache-Control");//清除头信息
                    responseBuilder.header("Cache-Control", "public, max-age=" + maxAge);//设置失效时间
                    originResponse = responseBuilder.build();
                } else {
                    // 60 * 60 * 24 * 28 = 2,419,200 seconds, so 28 days of staleness are allowed
                    // when no network is reported.
                    int maxStale = 60 * 60 * 24 * 28;
                    Response.Builder responseBuilder = originResponse.newBuilder();
                    responseBuilder.removeHeader("Pragma");
                    responseBuilder.removeHeader("Cache-Control");//清除头信息
                    responseBuilder.header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale);//无网络时只使用缓存数据
                    originResponse = responseBuilder.build();
                }
                return originResponse;
            }
        });

        builder.cache(cache);

        // Connect and read each time out after 35 seconds, after which onFailure runs.
        builder.connectTimeout(35, TimeUnit.SECONDS);
        builder.readTimeout(35, TimeUnit.SECONDS);

        ok = builder.build();
    }

    //获取系统默认的证书校验器
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default CA store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        // Returns null when no X509TrustManager is offered or the lookup throws; initOk then skips
        // the custom socket factory.
        return null;
    }

    //Json数据的解析
    private void jsonAnnlysis(String istr) {
        // A null body leaves tracksBeanAll unchanged; an empty or malformed body instead ends in
        // the catch below.
        if (istr == null) {
            return;
        }
        gson = new Gson();
        try {
            musicData = gson.fromJson(istr, OnlineMusicData.class);
            tracksBeans = musicData.getTracks();
            // Pages are appended in arrival order, not page order, since the eleven calls complete
            // independently.
            tracksBeanAll.addAll(tracksBeans);
        } catch (Exception e) {
            // Only one dialog is shown at a time. Cancel dismisses it but keeps exitDialog set, so
            // later failures show nothing more; OK clears it, so another failure can show a new
            // one.
            if (exitDialog == null) {
                try {

                    // getActivity() returns null once the fragment is detached; the call then
                    // throws here and the outer catch swallows it.
                    if (!getActivity().isDestroyed()) {
                        progress_ll.setVisibility(View.GONE);
                        exitDialog = new FlowTipsDialog(mcontext);
                        exitDialog.show();
                        exitDialog.setCancel(getString(R.string.dialog_cancel));
                        exitDialog.setOk(getString(R.string.dialog_ok));
                        exitDialog.setTitleContext(getString(R.string.dialog_tips));
                        exitDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                if (id == R.id.btn_exit_cancel) {
                                    exitDialog.dismiss();
                                } else if (id == R.id.btn_exit_ok) {
                                    // start() refetches only while tracksBeanAll is empty, and
                                    // count is not reset here.
                                    start();
                                    exitDialog.dismiss();
                                    exitDialog = null;
                                }
                            }
                        });
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    //联网之后试图刷新数据
    private void showData() {
        // Runs on the handler's thread each time count is at least 11, rebuilding the titles and
        // page fragments from the full pooled list.
        viewLine.setVisibility(View.VISIBLE);
        if (title != null) {
            title.clear();
        }
        if (fragments != null) {
            fragments.clear();
        }
        title = new ArrayList<>();

        //数据源
        fragments = new ArrayList<>();
        //把key加入到集合中
        title.add("Recommend");
        title.add("Happy");
        title.add("Dance");
        title.add("Romantic");
        title.add("Smooth");
        title.add("Cinematic");
        // title has six entries, one per type entry, so type[i] and the tab title at i always
        // match.
        for (int i = 0, size = title.size(); i < size; i++) {
            brushData(tracksBeanAll, type[i]);
            // brushData refills reduceBeanAll for type[i] just before it is wrapped; for example,
            // i = 2 collects the tracks whose ids occur in item_dance.
            OnlineJsonManage jsonManage = new OnlineJsonManage(reduceBeanAll, type[i]);
            fragments.add(OnlineMusicItemFragment.getInstance(jsonManage));//实例化碎片
        }
        // Checked after the fragments are made but before any view or the child FragmentManager is
        // used, since a late response can reach here after onDestroy.
        if (isDestroy) {
            return;
        }
        // The adapter is given the child FragmentManager, so the page fragments are children of
        // this fragment, which clearFragmentCache relies on.
        adapter = new OnlineMusicPagerAdapter(getChildFragmentManager(), title, fragments);
        //设置适配器
        viewPager.setAdapter(adapter);
        //关联：将tablayout与viewpager关联起来
        tabLayout.setupWithViewPager(viewPager);
        //初始化去默认展示第几页
        viewPager.setCurrentItem(Current);
        // Called after setupWithViewPager because that call creates the tab views whose TextViews
        // receive the font.
        changeTabsFont();
        //tablayout,切换ViewPager里面的界面
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //这个方法传TRUE和FALSE的差别是TRUE会执行滚动到相应的页面，而FALSE是直接切换过去
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //ViewPager切换页面
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //记录当前页面
                Current = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //开始联网加载数据
    private void start() {
        // The first call, from onAttach, only bumps the counter. From the second call on, a load
        // starts only if no tracks have been pooled yet, so resuming after a load does not
        // refetch.
        callStartSum++;
        if (callStartSum > 1) {
            if (tracksBeanAll.size() == 0) {
                // All eleven requests are enqueued from a background thread. enqueue does not
                // block, and each response arrives through getJSonData's callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getJSonData(convertKitkatUrl(url1));
                        getJSonData(convertKitkatUrl(url2));
                        getJSonData(convertKitkatUrl(url3));
                        getJSonData(convertKitkatUrl(url4));
                        getJSonData(convertKitkatUrl(url5));
                        getJSonData(convertKitkatUrl(url6));
                        getJSonData(convertKitkatUrl(url7));
                        getJSonData(convertKitkatUrl(url8));
                        getJSonData(convertKitkatUrl(url9));
                        getJSonData(convertKitkatUrl(url10));
                        getJSonData(convertKitkatUrl(url11));
                    }
                }).start();
            }
            // Hidden on every call after the first, even when no reload starts.
            noNetwork.setVisibility(View.GONE);
        }
    }

    //读取流中的全部内容，异常直接抛给调用者
    public String inputStream2String(InputStream is) {
        // Reads 1024-byte chunks until read returns -1, then decodes the whole body as UTF-8.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            baos.close();
            return new String(baos.toByteArray(), "UTF-8");
        } catch (Throwable e) {
            // sneakyThrow rethrows the original Throwable unchanged; putting throw before it tells
            // the compiler that this path ends.
            throw sneakyThrow(e);
        }
    }


    /**
     * Stores the context used for the retry dialog. The start() call here is the first one, so it
     * loads nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
        start();
    }

    //创建视图并绑定控件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //1，绑定fragment的layout布局
        View view = inflater.inflate(R.layout.fragment_onlinemusic_list, container, false);
        //绑定控件的id
        tabLayout = view.findViewById(R.id.online_viewpager_tab);
        viewPager = view.findViewById(R.id.online_viewpager);
        progress_ll = view.findViewById(R.id.prpgress_ll);
        seekBar = view.findViewById(R.id.view_music_controller);
        seekBarTv = view.findViewById(R.id.tv_progress);
        seekBarTv.setTypeface(MusicSysConfig.TextFont);
        viewLine = view.findViewById(R.id.view);
        //在线歌曲，最下方展示加载成功信息的试图
        viewLine.setVisibility(View.GONE);
        noNetwork = view.findViewById(R.id.txt_online_on_internet);
        noNetwork.setTypeface(MusicSysConfig.TextFont);
        TextView loadingTv = view.findViewById(R.id.loading_text);
        loadingTv.setTypeface(MusicSysConfig.TextFont);

        return view;
    }

    @Override
    public void onDestroy() {
        // Set first so that any handler runnable reaching showData after this point stops before
        // building the pager.
        isDestroy = true;
        super.onDestroy();
        // Cancels queued and running page requests; responses already posted to handler still run.
        if (ok != null) {
            ok.dispatcher().cancelAll();
        }
        // Must run before adapter is cleared, since it looks the fragments up through the adapter.
        clearFragmentCache();
        if (adapter != null) {
            adapter = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }

        if (exitDialog != null) {
            exitDialog = null;
        }
    }

    //页面恢复时开始加载数据
    @Override
    public void onResume() {
        super.onResume();
        // On the first resume this is the second start() call, which triggers the load if nothing
        // is pooled.
        start();
    }

    //延迟刷新标签页
    public void stop() {
        // Acts only when OnlineSoundActivity.CurrentItem equals CurrentItem_Download or
        // CurrentItem_Featured; otherwise nothing happens.
        if (OnlineSoundActivity.CurrentItem == OnlineSoundActivity.CurrentItem_Download
                || OnlineSoundActivity.CurrentItem == OnlineSoundActivity.CurrentItem_Featured) {
            // After 300 ms the adapter is refreshed. A TabLayout linked by setupWithViewPager
            // repopulates its tabs on that change, so the custom font is set again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        //设置自定义字体
                        changeTabsFont();
                    }
                }
            }, 300);
        }
    }

    //不声明受检异常直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is unchecked and not performed at run time, and T is
        // inferred as RuntimeException at the call site, so checked exceptions pass through
        // without a throws clause.
        throw (T) thrown;
    }

}
