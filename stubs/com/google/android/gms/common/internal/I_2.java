// Stand-in for the services library's argument and state checks.
package com.google.android.gms.common.internal;

public final class I_2 {
    public static String d(String value) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        return value;
    }

    public static void b(boolean condition) {
        if (!condition) throw new IllegalArgumentException();
    }

    public static String g(String value) {
        return d(value);
    }

    public static void i(String message, boolean condition) {
        if (!condition) throw new IllegalStateException(message);
    }
}
