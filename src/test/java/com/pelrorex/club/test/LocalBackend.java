/*
 * Holds one StubServer for the whole test JVM and gives tests a login that goes through the app's
 * own HttpClient.
 */
package com.pelrorex.club.test;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.ui.bean.TokenItem;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import club.server.StubServer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Starts the stand-in backend in-process on a free port once, and points the app's HttpClient at
 * it through its one setting (the system property club.server).
 */
public final class LocalBackend {

    /**
     * Null until the first start, then shared by every test class in the JVM.
     */
    private static StubServer server;

    private LocalBackend() {
    }

    /**
     * Synchronized so that concurrent first calls create only one server; port 0 lets the system
     * pick a free one.
     */
    public static synchronized StubServer start() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
            // Must be set before any request that resolves its host through club.server.
            System.setProperty("club.server", server.baseUrl());
        }
        return server;
    }

    /** Logs in as the seeded phone user and stores the session as the login screen does. */
    public static void logIn(Context context) throws IOException {
        String json = "{\"from\":\"mobile\",\"data\":{\"mobile\":\"13800138000\",\"passwd\":\"club2024pass\"}}";
        Request request = new Request.Builder().url("https://gateway.club.example/api.club.example/user/login")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // A synchronous call; the anonymous TypeToken keeps the generic type BaseNet<TokenItem>
        // for Gson.
        BaseNet<TokenItem> net = new Gson().fromJson(HttpClient.getClient().newCall(request).execute().body().string(),
                new TypeToken<BaseNet<TokenItem>>() { }.getType());
        // Only the data part of the response is stored.
        LoginHelper.saveLoginData(context, net.getData());
    }
}
