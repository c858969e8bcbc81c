// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK, Mob; not served by any registry): nothing to set up here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Does nothing here; the real initSDK sets up ShareSDK for the app.
     */
    public static void initSDK(Context context) {
    }
}
