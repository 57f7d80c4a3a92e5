package prisara.soundfun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
