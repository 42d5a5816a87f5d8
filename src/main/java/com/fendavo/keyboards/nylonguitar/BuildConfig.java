package com.fendavo.keyboards.nylonguitar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
