// Stand-in for Google's mobile ads service (not the real library): no ad service is asked.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
