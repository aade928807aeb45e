// Stand-in for the uni-app SDK (no registry serves it): only what TestModel uses.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

/**
 * Base of a uni-app module: the host sets its instance and forwards the Activity's results and
 * permission answers to it.
 */
public abstract class UniDestroyableModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public abstract void destroy();
}
