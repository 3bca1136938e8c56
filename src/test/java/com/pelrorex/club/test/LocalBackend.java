package com.pelrorex.club.test;

import club.server.StubServer;

import java.io.IOException;

/**
 * Starts the stand-in backend in-process on a free port once, and points the app's HttpClient at
 * it through its one setting (the system property club.server).
 */
public final class LocalBackend {

    private static StubServer server;

    private LocalBackend() {
    }

    public static synchronized StubServer start() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("club.server", server.baseUrl());
        }
        return server;
    }
}
