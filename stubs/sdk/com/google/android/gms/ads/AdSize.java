package com.google.android.gms.ads;

/**
 * Stand-in for the Google ads banner sizes.
 */
public class AdSize {
    public static final AdSize e = new AdSize();
}
