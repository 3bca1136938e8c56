package com.pelrorex.club.test;

import club.server.StubServer;

/**
 * Starts the stand-in backend in-process on a free port once, and points the app's HttpClient at
 * it through its one setting (the system property club.server).
 */
public final class Backend {

    private static StubServer server;

    private Backend() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("club.server", server.baseUrl());
        }
        return server;
    }
}
