/*
 * Contract driven by RequestTask: onLoadPre, then onLoadFinish, then onTaskSucc or onTaskError,
 * with onTaskFinish last.
 */
package com.pelrorex.club.common.request;

import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;

public interface ResponseCallback<DATA> {
    void onLoadPre();

    BaseNet<DATA> onLoadFinish(String result) throws Exception;

    void onTaskError(NetError error);

    void onTaskSucc(DATA data);

    void onTaskFinish();
}
