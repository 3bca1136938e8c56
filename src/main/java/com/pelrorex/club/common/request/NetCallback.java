package com.pelrorex.club.common.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;

import java.lang.reflect.Type;

public class NetCallback<DATA> implements ResponseCallback<DATA> {

    @Override
    public void onLoadPre() {

    }

    @Override
    public BaseNet<DATA> onLoadFinish(String result) throws Exception {
        // A new Gson is built on every call, and the whole body is parsed as BaseNet.
        Type type = new TypeToken<BaseNet<DATA>>() {}.getType();
        return new Gson().fromJson(result, type);
    }

    @Override
    public void onTaskError(NetError error) {
        // A null error is reported as code 3, the same code used for a missing response.
        if (error != null) {
            onTaskError(error.getErrorCode());
        } else {
            onTaskError(3);
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to the code.
     */
    public void onTaskError(int errorCode) {

    }

    @Override
    public void onTaskSucc(DATA data) {

    }

    @Override
    public void onTaskFinish() {

    }

}
