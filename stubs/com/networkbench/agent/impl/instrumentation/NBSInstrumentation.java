package com.networkbench.agent.impl.instrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/** Stand-in for the networkbench (Tingyun) NBS HTTP tracer: it hands the request on to the client. */
public class NBSInstrumentation {
    public static HttpResponse execute(HttpClient client, HttpGet get) throws IOException {
        return client.execute(get);
    }
}
