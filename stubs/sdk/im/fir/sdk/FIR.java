// Stand-in for the fir.im crash/update SDK's FIR (nothing is reported).
package im.fir.sdk;

import android.content.Context;

public class FIR {

	public static void init(Context context) {
	}
}
