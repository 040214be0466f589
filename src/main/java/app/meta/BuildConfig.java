package app.meta;

public final class BuildConfig {

    public static final boolean DEBUG = false;  // android的debug
    public static final String VERSION_NAME = "3.95.12";  // version name
    public static final int VERSION_CODE = 39512;  // version code
    public static final String APPLICATION_ID = "com.identity.judge.recall";  // application id(包名)
    public static final String BUILD_TYPE = "release";  // package type(包类型，release/debug)
}
