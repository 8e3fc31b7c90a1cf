// Stand-in for the Facebook SDK's LoginBehavior.
package com.facebook.login;

public enum LoginBehavior {
    /** The Facebook app if installed, else a web login (which this host lacks). */
    NATIVE_WITH_FALLBACK,
    /** Only through the installed Facebook app. */
    NATIVE_ONLY
}
