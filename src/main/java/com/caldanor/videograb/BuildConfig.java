package com.caldanor.videograb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
