// Stand-in for the Youzan SDK's com.youzan.spiderman.utils.StringUtils: the empty-string check.
package com.youzan.spiderman.utils;

public class StringUtils {
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
