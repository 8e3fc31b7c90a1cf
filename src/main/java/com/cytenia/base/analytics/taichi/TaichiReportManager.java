package com.cytenia.base.analytics.taichi;

import com.cytenia.base.common.utils.LogUtils;

/**
 * Taichi ad-revenue reporting; init marks it started.
 */
public class TaichiReportManager {
    private static final String logTag = "com.cytenia.base.TaichiReportManager";
    private static final TaichiReportManager instance = new TaichiReportManager();
    private boolean initialized;

    private TaichiReportManager() {}

    public static TaichiReportManager getInstance() {
        return instance;
    }

    public void init() {
        initialized = true;
        LogUtils.d(logTag, "taichi init");
    }
}
