/*
 * A process-wide instance whose init only writes a debug line; it holds no state and sends
 * nothing. Calling init more than once just logs again.
 */
package com.cytenia.base.analytics.taichi;

import com.cytenia.base.common.utils.LogUtils;

/**
 * Taichi ad-revenue reporting; init logs its start (nothing else reports through it yet).
 */
public class TaichiReportManager {
    private static final String logTag = "com.cytenia.base.TaichiReportManager";
    private static final TaichiReportManager instance = new TaichiReportManager();

    private TaichiReportManager() {}

    public static TaichiReportManager getInstance() {
        return instance;
    }

    public void init() {
        LogUtils.d(logTag, "taichi init");
    }
}
