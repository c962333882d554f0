/*
 * Five log severities, each carrying a Chinese display label that stays public and mutable.
 */
package com.quanelia.klib.logger;

public enum LogLevel {
    /**
     * 调试
     */
    DEBUG("调试"),
    /**
     * 信息
     */
    INFO("信息"),
    /**
     * 警告
     */
    WARNING("警告"),

    /**
     * 错误
     */
    ERROR("错误"),

    /**
     * 打印
     */
    PRINT("打印");
    public String descript;
    LogLevel(String descript){
       this.descript = descript;
    }


}
