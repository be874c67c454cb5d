package com.networkbench.agent.impl.instrumentation;

/** Stand-in for the networkbench (Tingyun) NBS agent's class marker: no agent runs here. */
public @interface NBSInstrumented {
}
