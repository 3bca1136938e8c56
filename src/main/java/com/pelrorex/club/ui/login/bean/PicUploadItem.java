/*
 * Holds the uploaded avatar's URL, readable only through its getter.
 */
package com.pelrorex.club.ui.login.bean;

/**
 * 类描述：头像上传结果, the new avatar's URL.
 **/

public class PicUploadItem {

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
