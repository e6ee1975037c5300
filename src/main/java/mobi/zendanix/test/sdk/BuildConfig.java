package mobi.zendanix.test.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
