package com.pelrorex.club.ui.login.utils;

import android.text.TextUtils;

/**
 * 密码验证工具类
 */

public final class PasswordValidator {
    /**
     * 密码验证
     *
     * @param password    the pwd
     * @return     密码是否合法
     */
    public static boolean isValidPassword(String password) {
        // Only length is checked: any text of at least six characters passes.
        return !TextUtils.isEmpty(password) && password.length() >= 6;
    }

    /**
     * 自定义账户验证
     *
     * @param account    the account
     * @return    eg: 必须在8-20位，数字，下划线，字母组成
     */
    public static boolean isValidAccount(String account) {
        // Word characters only (letters, digits and underscore), 8 to 20 of them in total.
        return !TextUtils.isEmpty(account) && account.matches("^\\w{8,20}$");
    }
}
