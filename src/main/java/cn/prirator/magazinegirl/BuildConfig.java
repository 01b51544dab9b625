package cn.prirator.magazinegirl;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
