package com.pribelio.starglitch.vlogstar.vidvlog.video.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.video.logging.LoggerHolder;
import com.pribelio.starglitch.vlogstar.vidvlog.video.model.Asset;
import com.pribelio.starglitch.vlogstar.vidvlog.video.model.Clip;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class SettingsStore {

    private static SettingsStore instance;
    private static Context appContext;
    public static int mode = 0;
    private static final String[] keys;

    public static String userKey;
    public static String tokenKey;
    public static String secondaryKey;
    public static String flagKey;
    public static String prefsName;
    private static String sessionKey;
    private static String extraKey;
    public static String pathKey;
    public static String counterKey;
    private static String valueKey;

    // Decodes the key table
    static {
        String[] decoded = new String[32];
        String encoded = "";
        int encodedLength = ""
                .length();
        int position = -1;
        char chunkLength = '\u000f';
        int count = 0;
        outer: while (true) {
            int start = position + 1;
            String chunk = encoded.substring(start, start + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                for (int k = 0; charCount > k; k++) {
                    char ch = chars[k];
                    int slot = k % 7;
                    chars[k] = (char) ((slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 112 : 50 : 67 : 56 : 100 : 48 : 75) ^ ch);
                }
                String value = new String(chars).intern();
                int next;
                if (pass != 0) {
                    int nextCount = count + 1;
                    decoded[count] = value;
                    position = start + chunkLength;
                    if (position < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        count = nextCount;
                        break;
                    }
                    encoded = "";
                    encodedLength = "".length();
                    count = nextCount;
                    next = -1;
                    chunkLength = '\f';
                } else {
                    int nextCount = count + 1;
                    decoded[count] = value;
                    next = start + chunkLength;
                    if (next >= encodedLength) {
                        keys = decoded;
                        userKey = keys[12];
                        tokenKey = keys[17];
                        secondaryKey = keys[14];
                        flagKey = keys[1];
                        prefsName = keys[18];
                        sessionKey = keys[4];
                        extraKey = keys[15];
                        pathKey = keys[23];
                        counterKey = keys[7];
                        valueKey = keys[16];
                        break outer;
                    }
                    chunkLength = encoded.charAt(next);
                    count = nextCount;
                }
                start = next + 1;
                chunk = encoded.substring(start, start + chunkLength);
                pass = 0;
            }
        }
    }

    public SettingsStore(Context context) {
        int pendingFlag = DeviceInfo.pendingFlag;
        appContext = context;
        prefsName = CryptoUtils.md5Hex(CryptoUtils.getDeviceKey(context));
        sessionKey = CryptoUtils.md5Hex(CryptoUtils.getPackageKey(context));
        pathKey = CryptoUtils.md5Hex(CryptoUtils.derivePackageKey2(context));
        secondaryKey = CryptoUtils.md5Hex(CryptoUtils.derivePackageKey4(context));
        flagKey = CryptoUtils.md5Hex(CryptoUtils.derivePackageKey5(context));
        userKey = CryptoUtils.md5Hex(CryptoUtils.derivePackageKey6(context));
        tokenKey = CryptoUtils.md5Hex(CryptoUtils.derivePackageKey7(context));
        if(mode!=0){
            pendingFlag++; DeviceInfo.pendingFlag = pendingFlag;
        }

    }

    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }
    public void setSelectedIndex(int value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[30]), value);
        LoggerHolder.getInstance().debug(keys[3] + value);
        editor.apply();
    }
    public int getSelectedIndex() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        return p_Prefs.getInt(CryptoUtils.deriveKey(appContext, keys[30]), 0);
    }

    public int getBitrate() {
        int p_BitrateValue = 0;

        try {
            SharedPreferences prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String p_BitrateKey = keys[0];
            p_BitrateKey = CryptoUtils.deriveKey(appContext, p_BitrateKey);

            p_BitrateValue = prefs.getInt(p_BitrateKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return p_BitrateValue;
    }
    public void setBitrate(int value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[0]), value);
        editor.apply();
    }
    public void setLaunchCount(int count) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, counterKey), count);

        editor.apply();
    }

    public int getFrameRate() {
        int p_FrameRate = 0;

        try {
            SharedPreferences prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String p_FrameRateKey = keys[6];
            p_FrameRateKey = CryptoUtils.deriveKey(appContext, p_FrameRateKey);

            p_FrameRate = prefs.getInt(p_FrameRateKey, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return p_FrameRate;
    }
    public void setFrameRate(int value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[6]), value);
        editor.apply();
    }
    public void saveSession(Clip p_Config, boolean p_MergeOverrides) {
        try {
            if (p_MergeOverrides) {
                Clip p_ExistingConfig = loadSession();
                if (p_ExistingConfig != null) {
                    try {
                        p_Config.copyFrom(p_ExistingConfig);
                    } catch (Exception e) {
                        throw e;
                    }

                }
            }

            SharedPreferences p_Prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            SharedPreferences.Editor p_Editor = p_Prefs.edit();

            Gson p_GsonParser = new Gson();
            String p_ClipJson = p_GsonParser.toJson(p_Config);

            String p_EncryptedJson =
                    CryptoUtils.encrypt(p_ClipJson, CryptoUtils.getDeviceKey(appContext));

            p_Editor.putString(sessionKey, p_EncryptedJson);
            p_Editor.apply();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }







    public ArrayList<Asset> getHistoryEntries() {
        Gson p_Gson = new Gson();

        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String p_Json = p_Prefs.getString(CryptoUtils.deriveKey(appContext,keys[24]), "");

        String p_DecryptedJson =
                CryptoUtils.decrypt(p_Json, CryptoUtils.getDeviceKey(appContext));

        Type p_ListType = new VideoListTypeToken(this).getType();
        ArrayList<Asset> p_Items = (p_DecryptedJson == null
                || p_DecryptedJson.equalsIgnoreCase("")) ? null :
                (ArrayList<Asset>) p_Gson.fromJson(p_DecryptedJson, p_ListType);
        return p_Items != null ? p_Items : new ArrayList<Asset>();
    }
    public void setHistoryJson(String p_Json) {
        SharedPreferences p_Prefs = appContext
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor p_Editor = p_Prefs.edit();
        String p_DecryptedJson =
                CryptoUtils.encrypt(p_Json, CryptoUtils.getDeviceKey(appContext));


        LoggerHolder.getInstance().debug(keys[2] + p_Json);
        p_Editor.putString(CryptoUtils.deriveKey(appContext,keys[24]), p_DecryptedJson);
        p_Editor.apply();
    }


    public void recordEntry(String p_FileHash, String p_FileName, String p_FilePath, String p_DownloadUrl) {
        int pendingFlag = DeviceInfo.pendingFlag;
            try {
                Gson p_Gson = new Gson();
                ArrayList<Asset> p_History = getHistoryEntries();
                boolean p_Found = false;
                Iterator p_HistoryIterator = p_History.iterator();
                while (p_HistoryIterator.hasNext()) {
                    try {
                        Asset p_Entry = (Asset) p_HistoryIterator.next();
                        if (p_Entry.getName().equals(p_FileName)) {
                            try {
                                if (p_Entry.getPath().equals(p_FilePath)) {

                                    if (p_Entry.getMd5().equals(p_FileHash)) {

                                        if (p_Entry.getUrl().equalsIgnoreCase(p_DownloadUrl)) {

                                            p_Entry.setSize(p_Entry.getSize() + 1);
                                            p_Found = true;
                                            break;

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                throw e;
                            }
                        }
                        if(pendingFlag!=0){
                            break;
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
                try {
                    if (!p_Found) {
                        try {
                            p_History.add(new Asset(p_FileName, p_FilePath, 1, p_FileHash, p_DownloadUrl));
                        } catch (Exception e) {
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }

                setHistoryJson(p_Gson.toJson(p_History));
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    // Subtracts the counts of matching entries from the stored history, dropping exhausted ones
    public void mergeEntries(ArrayList<Asset> p_OtherHistory) {
        int pendingFlag = DeviceInfo.pendingFlag;
            ArrayList<Asset> p_History = getHistoryEntries();
            Iterator p_HistoryIterator = p_History.iterator();
            while (p_HistoryIterator.hasNext()) {
                Asset p_Entry = (Asset) p_HistoryIterator.next();
                Iterator p_OtherHistoryIterator = p_OtherHistory.iterator();
                while (p_OtherHistoryIterator.hasNext()) {
                    Asset p_OtherEntry = (Asset) p_OtherHistoryIterator.next();
                    if (p_Entry.getName().equals(p_OtherEntry.getName())
                            && p_Entry.getPath().equals(p_OtherEntry.getPath())
                            && p_Entry.getUrl().equalsIgnoreCase(p_OtherEntry.getUrl())
                            && p_Entry.getMd5().equalsIgnoreCase(p_OtherEntry.getMd5())) {
                        if (p_Entry.getSize() >= p_OtherEntry.getSize()) {
                            int p_Remaining = p_Entry.getSize() - p_OtherEntry.getSize();
                            if (p_Remaining > 0) {
                                p_Entry.setSize(p_Remaining);
                                if(pendingFlag!=0){
                                    p_HistoryIterator.remove();}
                            } else {
                                p_HistoryIterator.remove();
                            }
                        }
                        break;
                    }
                    if(pendingFlag!=0){
                        break;
                    }
                }
                if(pendingFlag!=0){
                    break;
                }
            }
            Gson p_Gson = new Gson();
            setHistoryJson(p_Gson.toJson(p_History));

    }

    public int getVolume() {
        int p_BottomColor = 0;

        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        p_BottomColor =
                p_Prefs.getInt(CryptoUtils.deriveKey(appContext, keys[0x15]), 0);

        return p_BottomColor;
    }
    public Clip loadSession() {
        Clip p_Config = null;

        try {
            SharedPreferences p_Prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String p_EncryptedJson = p_Prefs.getString(sessionKey, null);
            if (p_EncryptedJson != null) {
                try {
                    if (!p_EncryptedJson.equalsIgnoreCase("")) {
                        String p_DecryptedJson = CryptoUtils.decrypt(
                                p_EncryptedJson,
                                CryptoUtils.getDeviceKey(appContext)
                        );

                        Gson p_GsonParser = new Gson();
                        p_Config =
                                (Clip) p_GsonParser.fromJson(p_DecryptedJson, new ConfigTypeToken(this).getType());
                    }
                } catch (Exception e) {
                    throw e;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return p_Config;
    }
    public int getLaunchCount() {
        int p_LaunchCount = 0;
        try {
            SharedPreferences p_Prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String p_CounterKey = CryptoUtils.deriveKey(appContext, counterKey);
            p_LaunchCount = p_Prefs.getInt(p_CounterKey, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return p_LaunchCount;
    }
    public String getFilePath() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String p_OutputPathKey = CryptoUtils.deriveKey(appContext, keys[20]);
        String p_EncryptedPath = p_Prefs.getString(p_OutputPathKey, "");

        String p_DecryptedPath =
                CryptoUtils.decrypt(p_EncryptedPath, CryptoUtils.derivePackageKey3(appContext));

        return p_DecryptedPath;
    }

    public int getRotation() {
        int p_RotationValue = 0;

        try {
            SharedPreferences p_Prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String p_RotationKey = keys[19];
            p_RotationKey = CryptoUtils.deriveKey(appContext, p_RotationKey);

            p_RotationValue = p_Prefs.getInt(p_RotationKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return p_RotationValue;
    }
    public void setRotation(int value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[19]), value);
        editor.apply();
    }
    public void setFilePath(String value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        String p_DecryptedString =
                CryptoUtils.encrypt(value, CryptoUtils.derivePackageKey3(appContext));
        editor.putString(CryptoUtils.deriveKey(appContext, keys[20]),
                p_DecryptedString);
        editor.apply();
    }
    public int getColorMode() {
        int p_ColorModeValue = 0;

        try {
            SharedPreferences p_Prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String p_ColorModeKey = keys[11];
            p_ColorModeKey = CryptoUtils.deriveKey(appContext, p_ColorModeKey);

            p_ColorModeValue = p_Prefs.getInt(p_ColorModeKey, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return p_ColorModeValue;
    }
    public void setColorMode(int value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[11]), value);
        editor.apply();
    }
    public void setMaxItems(int value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[21]), value);
        LoggerHolder.getInstance().debug(keys[13] + value);
        editor.apply();
    }
    public int getTheme() {
        int p_ThemeValue = 0;

        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        p_ThemeValue =
                p_Prefs.getInt(CryptoUtils.deriveKey(appContext, keys[0x16]), 0);

        return p_ThemeValue;
    }
    public void setTheme(int value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[0x16]), value);

        editor.apply();
    }
    public void setEntryLog(String p_Value) {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putString(CryptoUtils.deriveKey(appContext, keys[0x19]), p_Value);

        editor.apply();
    }
    public String getEntryLog() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        return p_Prefs.getString(CryptoUtils.deriveKey(appContext, keys[0x19]), "");
    }
    public void setVersionCode(int p_Value) {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, valueKey), p_Value);
        editor.apply();
    }
    public int getVersionCode() {
        int p_VersionCode = 0;
        try {
            SharedPreferences p_Prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String p_VersionKey = CryptoUtils.deriveKey(appContext, valueKey);
            p_VersionCode = p_Prefs.getInt(p_VersionKey, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return p_VersionCode;
    }

    public void setDraftTitle(String value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        String p_DecryptedString =
                CryptoUtils.encrypt(value, CryptoUtils.derivePackageKey3(appContext));
        editor.putString(CryptoUtils.deriveKey(appContext, keys[27]),
                p_DecryptedString);
        editor.apply();
    }
    public void setScrollPos(int p_Value) {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[31]), p_Value);
        editor.apply();
    }
    public void setLastSearch(String value) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putString(CryptoUtils.deriveKey(appContext, keys[28]), value);
        editor.apply();
    }
    public String getDraftTitle() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String p_OutputPathKey = CryptoUtils.deriveKey(appContext, keys[27]);
        String p_EncryptedPath = p_Prefs.getString(p_OutputPathKey, "");

        String p_DecryptedPath =
                CryptoUtils.decrypt(p_EncryptedPath, CryptoUtils.derivePackageKey3(appContext));

        return p_DecryptedPath;
    }
    public void setAutoPlay(boolean p_Return) {
        try {
            SharedPreferences p_SharedPrefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor p_Editor = p_SharedPrefs.edit();

            p_Editor.putBoolean(CryptoUtils.deriveKey(appContext,keys[0x8]), p_Return);
            p_Editor.apply();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    public int getScrollPos() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        return p_Prefs.getInt(CryptoUtils.deriveKey(appContext, keys[31]), 0);
    }
    public String getLastSearch() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String p_SearchTermKey = CryptoUtils.deriveKey(appContext, keys[28]);
        return p_Prefs.getString(p_SearchTermKey, "");
    }
    public boolean isAutoPlay() {
        boolean p_IsAutoPlay = false;

        try {
            SharedPreferences p_Prefs =
                    appContext.getSharedPreferences(CryptoUtils.deriveKey(appContext,keys[0x8]), Context.MODE_PRIVATE);

            String p_AutoPlayKey = flagKey;


            p_IsAutoPlay = p_Prefs.getBoolean(p_AutoPlayKey, false);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return p_IsAutoPlay;
    }
    public void setRetryCount(int p_Count) {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putInt(CryptoUtils.deriveKey(appContext, keys[26]), p_Count);

        editor.apply();
    }
    public String getOutputPath() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        String p_OutputPathKey = CryptoUtils.deriveKey(appContext, keys[10]);
        String p_EncryptedPath = p_Prefs.getString(p_OutputPathKey, "");

        String p_DecryptedPath =
                CryptoUtils.decrypt(p_EncryptedPath, CryptoUtils.derivePackageKey3(appContext));

        return p_DecryptedPath;
    }
    public String getTempDir() {
        String p_TempDir = "";

        try {
            SharedPreferences p_Prefs =
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            String p_TempDirKey = keys[29];
            p_TempDirKey = CryptoUtils.deriveKey(appContext, p_TempDirKey);

            String p_TempDirValue = p_Prefs.getString(p_TempDirKey, "");
            p_TempDir = CryptoUtils.decrypt(p_TempDirValue,
                    CryptoUtils.derivePackageKey3(appContext));
        } catch (Exception e) {
            e.printStackTrace();

        }

        return p_TempDir;
    }
    public int getRetryCount() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        return p_Prefs.getInt(CryptoUtils.deriveKey(appContext, keys[26]), 0);
    }
    public void setOutputPath(String p_Path) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        String p_DecryptedString =
                CryptoUtils.encrypt(p_Path, CryptoUtils.derivePackageKey3(appContext));
        editor.putString(CryptoUtils.deriveKey(appContext, keys[10]),
                p_DecryptedString);
        editor.apply();
    }

    public void setTempDir(String p_Path) {
        SharedPreferences p_Prefs = appContext.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor p_Editor = p_Prefs.edit();

        String p_DecryptedString =
                CryptoUtils.encrypt(p_Path, CryptoUtils.derivePackageKey3(appContext));

        p_Editor.putString(CryptoUtils.deriveKey(appContext,keys[29]),
                p_DecryptedString);
        p_Editor.apply();

    }
    public void setEnabled(boolean p_Return) {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();
        editor.putBoolean(CryptoUtils.deriveKey(appContext,keys[9]), p_Return);
        editor.apply();
    }
    public boolean isEnabled() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        return p_Prefs.getBoolean(CryptoUtils.deriveKey(appContext, keys[9]),
                true);
    }
    public String getUserName() {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);


        String p_UserNameKey = CryptoUtils.deriveKey(appContext, keys[0x5]);


        String p_EncryptedJson = p_Prefs.getString(p_UserNameKey, "");

        String p_DecryptedJson = CryptoUtils.decrypt(p_EncryptedJson,
                CryptoUtils.getDeviceKey(appContext));

        return p_DecryptedJson;
    }
    public void setUserName(String p_Key) {
        SharedPreferences p_Prefs =
                appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p_Prefs.edit();

        String p_UserNameKey = CryptoUtils.deriveKey(appContext, keys[0x5]);


        String p_EncryptedKey = CryptoUtils.encrypt(p_Key,
                CryptoUtils.getDeviceKey(appContext));

        editor.putString(p_UserNameKey, p_EncryptedKey);

        editor.apply();
    }

}
