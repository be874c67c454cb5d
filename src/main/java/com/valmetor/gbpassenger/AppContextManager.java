package com.valmetor.gbpassenger;

import android.content.Context;

/**
 * Holds the application context, set once by PaxApp at start-up.
 */
public class AppContextManager {

    private static final AppContextManager instance = new AppContextManager();

    private Context context;

    public static AppContextManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
