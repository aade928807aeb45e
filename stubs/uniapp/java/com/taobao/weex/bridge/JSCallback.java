// Stand-in for the uni-app SDK (no registry serves it): only what TestModel uses.
package com.taobao.weex.bridge;

/**
 * Hands one result back to the page that made the call.
 */
public interface JSCallback {
    void invoke(Object data);
}
