// Stand-in for the Umeng Push SDK's enable/disable callback (com.umeng.message.IUmengCallback).
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String s, String s1);
}
