package com.eltator.adv;

/**
 * These are compile-time constants, so code that reads them gets the values inlined at build time.
 */
public final class AdvBuildConfig {
    /**
     * 包名
     */
    public static final String packageName = "com.eltator.adv";

    /**
     * 渠道号
     */
    public static final String channel = "tobid";

    /**
     * debug 版本 or release 版本
     */
    public static final String buildType = "release";

    /**
     * 是否开启 Debug 模式
     */
    public static final boolean isDebug = false;
}
