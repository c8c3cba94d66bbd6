/*
 * Stand-in for the Google ads banner sizes.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize e = new AdSize();
}
