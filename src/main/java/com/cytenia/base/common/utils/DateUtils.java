/*
 * Keeps an estimate of the server's clock between syncs and compares instants by local calendar
 * day.
 */
package com.cytenia.base.common.utils;

import android.os.SystemClock;

import java.util.Calendar;

public class DateUtils {
    private static long serverTime;
    /**
     * Elapsed-realtime reading taken when serverTime was set. Both are written together under the
     * class lock.
     */
    private static long syncedAt;

    /**
     * Records the server's time (ms) as just received.
     */
    public static synchronized void setServerTime(long time) {
        serverTime = time;
        syncedAt = SystemClock.elapsedRealtime();
    }

    /**
     * The server's time now (ms), or 0 while no server time is known.
     */
    public static synchronized long getStandardTime() {
        if (serverTime <= 0) {
            return 0;
        }
        // Advances the server time by the time elapsed on the monotonic clock, so changes to the
        // device clock don't shift it. For example, setting 1,000,000 at elapsed 5,000 and reading
        // at elapsed 8,000 gives 1,003,000.
        return serverTime + (SystemClock.elapsedRealtime() - syncedAt);
    }

    /**
     * True when both times fall on the same local calendar day.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Uses the device's default time zone, so two instants can share a day in one zone and not
        // in another.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
