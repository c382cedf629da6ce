package com.LorlaNo.SalonManagement;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
