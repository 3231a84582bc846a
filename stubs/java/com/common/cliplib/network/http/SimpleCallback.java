// Stand-in for the maker's clip library (com.common.cliplib): an xUtils CommonCallback whose
// error, cancel and finish hooks do nothing unless a caller overrides them.
package com.common.cliplib.network.http;

import org.xutils.common.Callback;

public abstract class SimpleCallback<T> implements Callback.CommonCallback<T> {

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
