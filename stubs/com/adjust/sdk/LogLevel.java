// Stand-in for the Adjust SDK's log levels (com.adjust.sdk.LogLevel).
package com.adjust.sdk;

/**
 * Only VERBOSE and INFO exist in this stub, unlike Adjust's LogLevel, which also has DEBUG, WARN,
 * ERROR and more.
 */
public enum LogLevel {
    VERBOSE,
    INFO
}
