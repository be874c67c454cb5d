package com.valmetor.gbpassenger;

import android.support.v4.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as Robolectric starts it for each test (robolectric.properties): PaxApp in a fresh
 * process. The JVM outlives a test, and the EventBus and LocalBroadcastManager singletons would
 * keep the screens of earlier tests subscribed, showing dialogs on windows that are gone; they are
 * dropped before PaxApp starts.
 */
public class TestPaxApp extends PaxApp {
    @Override
    public void onCreate() {
        forget(EventBus.class, "defaultInstance");
        forget(LocalBroadcastManager.class, "mInstance");
        super.onCreate();
    }

    private static void forget(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
