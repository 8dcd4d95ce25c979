/*
 * Static logging entry points that callers use for debug, info and error text.
 */
package com.tw.dm.util;

// 日志输出已关闭，各方法均为空实现
public class LogUtil {
    public static void d(final String info) {
    }

    public static void i(final String info) {
    }

    public static void e(final String info) {
    }
}
