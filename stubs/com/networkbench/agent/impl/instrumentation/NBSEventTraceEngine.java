package com.networkbench.agent.impl.instrumentation;

import android.view.View;

/** Stand-in for the networkbench (Tingyun) NBS click tracer: it records nothing. */
public class NBSEventTraceEngine {
    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }

    public static void onItemClickEnter(View view, int position, Object listener) {
    }

    public static void onItemClickExit() {
    }
}
