/*
 * Logging contract: error, debug, info and warning calls take either a string tag or an object,
 * plus a level-based print and a list of past entries.
 */
package com.quanelia.klib.logger;

import java.util.List;

public interface ILogger {
    //打印错误信息
    void e(String TAG, String msg);
    void e(Object object, String msg);

    //打印调试信息
    void d(String TAG, String msg);
    void d(Object object, String msg);

    //打印信息
    void i(String TAG, String msg);
    void i(Object object, String msg);

    //打印警告信息
    void w(String TAG, String msg);
    void w(Object object, String msg);

    //打印
    void printlog(LogLevel level, String TAG, String msg);

    //获取日志列表
    List<LoggerBo> getHistoryLogs();
}
