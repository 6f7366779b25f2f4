package common.sdk.core.platform;

/**
 * Apps a video can be shared to, with their package names.
 */
public enum SharePlatform {
    INSTAGRAM("com.instagram.android"),
    WHATSAPP("com.whatsapp"),
    YOUTUBE("com.google.android.youtube"),
    WEIBO("com.sina.weibo"),
    YOUKU("com.youku.phone"),
    WECHAT("com.tencent.mm");

    private final String packageName;

    SharePlatform(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
