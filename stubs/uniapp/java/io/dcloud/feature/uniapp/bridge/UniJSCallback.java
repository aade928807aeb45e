// Stand-in for the uni-app SDK (no registry serves it): only what TestModel uses.
package io.dcloud.feature.uniapp.bridge;

import com.taobao.weex.bridge.JSCallback;

public interface UniJSCallback extends JSCallback {
}
