// Stand-in for the TapJoy ad SDK, which no package registry serves: it only takes the connect
// call that home makes at launch, logs it, and shows or tracks nothing.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		Log.d("TapjoyConnect", "stand-in: connect requested for " + appID);
	}
}
