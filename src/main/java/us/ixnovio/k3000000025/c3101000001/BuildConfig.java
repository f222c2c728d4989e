package us.ixnovio.k3000000025.c3101000001;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
