/*
 * Base service whose onDestroy runs the framework teardown first, then the subclass's
 * releaseResources cleanup hook.
 */
package com.dalrelin.paxapp.service;

import android.app.Service;

public abstract class BaseServices extends Service {

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    // 服务销毁时释放资源
    protected abstract void releaseResources();
}
