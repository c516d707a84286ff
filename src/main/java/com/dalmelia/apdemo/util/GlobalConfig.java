/*
 * Holds process-wide protocol constants and mutable connection state: app and robot type codes,
 * socket ports, command bytes, file types, and the robot's address, versions and status. The final
 * values fix the wire protocol. The non-final statics are shared state that any component can read
 * or overwrite, with -1, null or empty strings marking values not yet received.
 */
package com.dalmelia.apdemo.util;

public class GlobalConfig {
    // 应用标识
    public static final int DALMELIA_CHART_APP_FLAG = 0x02;
    /**
     * App flags 0x00 to 0x07 are each used once, so a flag identifies exactly one app.
     */
    public final static int JIUYUAN_APP_FLAG = 0x07;
    public final static int KNOW_ROBOT_APP_FLAG = 0x00;
    public final static int PROGRAM_ROBOT_APP_FLAG = 0x01;
    public final static int SKILL_PLAYER_APP_FLAG = 0x04;
    public final static int TIQIU_APP_FLAG = 0x06;
    public static final int XICHEN_CONTROL_APP_FLAG = 0x05;
    public static final int DALMELIA_SCRATCH_APP_FLAG = 0x03;

    public static final String APP_LIB_VERSION = "1.1.0.44";

    /**
     * 设置日志输出等级
     */
    public static int LOG_LEVEL = 1;

    /**
     * These negative values lie outside the APP_TYPE codes below, which start at 0.
     */
    public static final int APP_DEFAULT = -2;
    public static final int PAD_APP_DISCONNECT = -1;
    // 广播IP
    public static String BROADCAST_IP = "255.255.255.255";
    // 机器人IP
    public static String ROBOT_IP = "";
    /**
     * Empty until set, like ROBOT_IP.
     */
    public static String APP_VERSION = "";

    // 消息包最小长度
    public static final int PROTOCOL_MIN_LENGTH = 12;
    // 文件包最小长度
    public static final int FILE_PROTOCOL_MIN_LENGTH = 10;
    /**
     * 10 * 1024 = 10240 bytes.
     */
    public static final int TCP_BAG_MAX_SIZE = 10 * 1024;
    public static final int CMD_BROADCAST_RETURN_CMD3_1_5_1 = 0x09;
    /**
     * 0xA3 and other codes above 0x7F exceed a signed Java byte, so mask a received byte with &
     * 0xFF before comparing; (byte) 0xA3 is -93.
     */
    public static final int CMD_BROADCAST_RETURN_CMD3_1_5_2 = 0xA3;

    // 机器人类型定义
    public static final int ROBOT_TYPE_COM = 0;//无法识别
    /**
     * Robot type codes skip 7; C0 is 8.
     */
    public static final int ROBOT_TYPE_C = 1;//C
    public static final int ROBOT_TYPE_M = 2;//M		
    public static final int ROBOT_TYPE_H = 3;//H
    public static final int ROBOT_TYPE_F = 4;//F
    public static final int ROBOT_TYPE_S = 5;//S
    public static final int ROBOT_TYPE_AF = 6;//AF
    public static final int ROBOT_TYPE_C0 = 8;//C0
    /**
     * STM32版本
     */
    public static String STM32_VERSION = "255.255.255.255";
    // 机器人程序是否在执行定义
    public static final int REVERSE_DATA_PROGRAMME_STOP = 0x00;
    public static final int REVERSE_DATA_PROGRAMME_RUN = 0x01;
    /**
     * Starts at -1, outside the two REVERSE_DATA_PROGRAMME values above.
     */
    public static int PROGRAMME_RUN = -1;
    // 大脑版本
    public static int BRAIN_VERSION = -1;
    /**
     * Unlike BRAIN_VERSION, which uses -1, the JSON version is null until assigned, so callers
     * check for null before using it.
     */
    public static String BRAIN_JSON_VERSION = null;
    // 电机保护状态,0正常，1保护。
    public static int MOTOR_PROTECTION_STATE = -1;
    // 标示TCP长链是否自动重连
    public static boolean IS_CONNECT_AGAIN = true;
    public static boolean IS_SET_ROBOT_TYPE = false;
    //是否断开链接，套出循环监听
    public static boolean IS_RECONNECT = true;
    /**
     * 记录心跳不需要通知是否连接成功
     */
    public static boolean IS_CANCEL_KEEP_LIVE = false;
    /**
     * 联网失败连接不上弹窗提示，取消弹窗
     */
    public static boolean IS_CANCEL_CONNECT = false;
    /**
     * IS_SCREEN_OFF starts true and IS_CARRY_OUT_OFF starts false; both are plain mutable statics.
     */
    public static boolean IS_SCREEN_OFF = true;
    public static boolean IS_CARRY_OUT_OFF = false;
    // 用来区分一个 flash 应用与另一个 flash 应用的部分控制问题，例如在图灵中下载锁屏问题
    public static String APP_PACKAGE_NAME = null;

    // 用来区分s的版本号
    public static int BRAIN_TYPE = 0;

    /**
     * 应用类型
     */
    public static int APP_TYPE = 0;
    /**
     * APP_TYPE codes jump from 9 to 12 and 13; APP_TYPE holds the current one and starts at
     * APP_TYPE_0.
     */
    public static final int APP_TYPE_0 = 0;
    public static final int APP_TYPE_1 = 1;
    public static final int APP_TYPE_2 = 2;
    public static final int APP_TYPE_3 = 3;
    public static final int APP_TYPE_4 = 4;
    public static final int APP_TYPE_5 = 5;
    public static final int APP_TYPE_6 = 6;
    public static final int APP_TYPE_7 = 7;
    public static final int APP_TYPE_8 = 8;
    public static final int APP_TYPE_9 = 9;
    public static final int APP_TYPE_S = 12;
    public static final int APP_TYPE_SKILL_CREATOR = 13;

    /**
     * Membership list of app types; only types 2 and 3 are in it.
     */
    public static final int[] CLOSE_SOCKET_AFTER_CONNECTED = {APP_TYPE_2, APP_TYPE_3};

    // 分类领航版本STM32版本号
    public static String BRAIN_D_STM32_VERSION = null;
    // 分类领航硬件语言，0 中文 ，1 英文，2 台湾
    public static int BRAIN_D_LANGUAGE = -1;
    // 分类领航APP端是否允许打开是否运行中。
    public static int APP_OPS_STATE = 0;
    // 分类领航接收HeartBeat正常收到的包数量。
    public static int BRAIND_HEARDBEAT_INDEX = 0;

    // 平台
    // 0--native
    // 1--flash
    public final static int PLATFORM_FLASH = 1;
    public final static int PLATFORM_NATIVE = 0;

    /**
     * Starts as PLATFORM_NATIVE (0); the only other defined value is PLATFORM_FLASH (1).
     */
    public static int PLATFORM = PLATFORM_NATIVE;

    // 机器人SN编号，用于标示机器人的唯一性
    public static String ROBOT_SN = "";
    // 全象限定义
    public static byte[] QUADS;
    /**
     * Changing any port breaks contact with a peer that still uses the old number.
     */
    public static final int UDP_FILE_PORT = 8888;
    public static final int UDP_CONTROL_PORT = 9999;
    public static final int UDP_BROADCAST_PORT = 7777;
    public static final int TCP_FILE_PORT = 8890;
    public static final int TCP_CONTROL_PORT = 8889;
    /**
     * Extra UDP ports outside the 7777 to 9999 block used for files, control and broadcast.
     */
    public static final int UDP_PORT_TYPE_F = 40001;
    public static final int UDP_PORT_TYPE_CAMERA = 40004;
    public static final int UDP_PORT_TYPE_DISPLAYWINDOW = 8686;
    //长链端口
    public static final int TCP_LONG_LINKS_PORT = 10086;
    /**
     * Broadcast return codes; 0x00 to 0x04 and 0xFF are single-byte values that repeat elsewhere
     * in this class.
     */
    public static final int CMD_BROADCAST_RETURN_CMD1 = 0X00;
    public static final int CMD_BROADCAST_RETURN_CMD2_1 = 0XA0;
    public static final int CMD_BROADCAST_RETURN_CMD3_2 = 0X01;
    public static final int CMD_BROADCAST_RETURN_CMD5_2 = 0X02;
    public static final int CMD_BROADCAST_RETURN_CMD7_2 = 0X03;
    public static final int CMD_BROADCAST_RETURN_CMD6_2 = 0X04;
    public static final int CMD_BROADCAST_RETURN_CMD4_2 = 0XFF;
    public static final int CMD_FILE_RETURN_CMD1 = 0X01;
    public static final int CMD_FILE_RETURN_CMD2 = 0X02;
    public static final int CMD_FILE_RETURN_CMD3 = 0X03;
    public static final int CMD_FILE_RETURN_CMD4 = 0X04;
    /**
     * 0xA0 also appears as CMD_BROADCAST_RETURN_CMD2_1 and CMMD_OXA0, so a value alone does not
     * tell which table it came from.
     */
    public static final int CMD_FILE_RETURN_CMD5 = 0XA0;
    public static final int CMD_FILE_RETURN_CMD6 = 0X05;
    public static final int CMD_FILE_RETURN_CMD7 = 0X06;
    public static final int CMD_FILE_RETURN_CMD8 = 0X07;
    public static final int CMMD_OX00 = 0X00;// 用于正常校验命令
    public static final int CMMD_OX01 = 0X01;// 正常校验，用于APP准备好，通知小车，和pad可以正常连接的广播命令， 等待下一步生成二维码
    public static final int CMMD_OX02 = 0X02;// GATT校验
    public static final int CMMD_OX03 = 0X03;// 数据点对点，用于接收发送数据包
    public static final int CMMD_OX04 = 0X04;// App 下次启动。
    public static final int CMMD_OX05 = 0X05;// 设置全象能
    public static final int CMMD_OX06 = 0X06;// 执行动作等（播放声音）
    public static final int CMMD_OX07 = 0X07;
    public static final int CMMD_OX08 = 0X08;// 运行自定脚本
    public static final int CMMD_OX09 = 0X09;// 下载脚本。
    public static final int CMMD_OX0F = 0X0F;// 文件校验完成，开始执行。
    public static final int CMMD_OX10 = 0X10;// 文件下载成功
    public static final int CMMD_OX11 = 0X11;// 下载结束 大脑向 STM发送下载成功
    public static final int CMMD_OX12 = 0X12;// 执行脚本
    public static final int CMMD_OX20 = 0X20;// 释放APP
    public static final int CMMD_OX21 = 0X21;// 硬件控制端发送的命令 。
    public static final int CMMD_OX22 = 0X22;// 干扰恢复
    public static final int CMMD_OX40 = 0X40;// 用于确认环是否占用的 干扰发送
    public static final int CMMD_OX50 = 0X50;// 广播命令，用于过设置生产次数的 应用程序，文件同步完成
    public static final int CMMD_OX51 = 0X51;// 广播命令，用于过设置生产次数的 应用程序，文件同步完成
    public static final int CMMD_OX52 = 0X52;// 接收从APP端发送过来的命令 0代表删除h所有图片， 1代表删除所有音频 3.删除所有应用 选择10M进行
    // 若没有空间，给出回复；如果没有返回命令默认为48MB用于存放图片
    public static final int CMMD_OX54 = 0X54;// 返回作品张数的命令，APP端发出。
    public static final int CMMD_OXA0 = 0XA0;// 用于发送文件(txt) 。 cmd3
    public static final int CMMD_OXA1 = 0XA1;
    public static final int CMMD_OXA6 = 0XA6;//水彩机专用 8 字节协议
    public static final int CMMD_OXF0 = 0XF0;
    public static final int CMMD_OXFF = 0XFF;
    /**
     * Media types 1 to 3 overlap FILE_TYPE values 1 to 3 below, which are a separate set.
     */
    public static final int MEDIA_FILE_TYPE_AUDIO = 1;// 音频
    public static final int MEDIA_FILE_TYPE_VIDEO = 2;// 视频
    public static final int MEDIA_FILE_TYPE_IMG = 3;// 图片
    /**
     * 0xC0 is above 0x7F, so the same & 0xFF rule applies when matching it against a byte.
     */
    public static final int GET_IP = 0xC0;
    public final static int FILE_TYPE_apk = 1;
    public final static int FILE_TYPE_zip = 2;
    public final static int FILE_TYPE_bin = 3;


    /**
     * Starts false; it is not final, so any component may switch it.
     */
    public static boolean IS_OPEN_FILE_SYNC = false;
}
