package com.dalmelia.learn.loginmodule.utils.res;

/**
 * 全局配置
 */
public class GlobalConfig {

    // package configure for all apps
    public static String APP_PACKAGE_NAME = "";

    // 老师宝
    public static final int APP_TYPE_0 = 0;
    // BO
    public static final int APP_TYPE_1 = 1;
    // BB
    public static final int APP_TYPE_2 = 2;
    // BC
    public static final int APP_TYPE_3 = 3;
    // BLOCK
    public static final int APP_TYPE_4 = 4;
    // ED
    public static final int APP_TYPE_5 = 5;
    // DANCE
    public static final int APP_TYPE_6 = 6;

    // 同步诊断
    public static final int APP_TYPE_7 = 7;

    // 编程
    public static final int APP_TYPE_8 = 8;
    // 诊断
    public static final int APP_TYPE_9 = 9;

    // BS
    public static final int APP_TYPE_S = 12;

    // Skill Creator
    public static final int APP_TYPE_SKILL_CREATOR = 13;

}
