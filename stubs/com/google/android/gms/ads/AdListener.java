/* Stand-in for the ad service's listener: told by the stand-in AdView when a load fails. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
