// Stand-in for the WeChat SDK (request base class): lets the app's code compile and run locally; not the real service.
package com.tencent.mm.sdk.modelbase;

/** A request the app hands to WeChat; subclasses say which kind they are. */
public abstract class BaseReq {
    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}
