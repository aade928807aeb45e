/*
 * Bit masks for printer status bytes, each a single bit from 1<<0 to 1<<7. Several names share one
 * bit: four use 1<<3 = 8 = 00001000. A value therefore cannot tell them apart.
 */
package com.example.uniplugin_dsbluetooth.print.Utils;

public class Constant {
    /**
     * These fields are public static but not final, so an assignment anywhere changes the mask for
     * every reader.
     */
    public static byte STATE_PAPER_RUN_OUT          = (1 << 0);// 缺纸 1<<0	00000001
    // 打印机在0行高上进行切纸，快速切纸,返回报错。
    public static byte STATE_PAPER_JAM_ERROR        = (1 << 1);// 卡纸 1<<1	00000010

    public static byte STATE_DEVICE_HOMING_ERROR    = (1 << 2);// 指打印机长时间在切纸位置等待切断后的打印起始行，或忙碌状态下，如果切刀复位错误，会报错该错误信息 1<<2	00000100
    public static byte STATE_THERE_PAPER_TYPE       = (1 << 2);// 是1和2指令的约束是两个版本的不同
    public static byte STATE_ONLINE                 = (1 << 4);// 打印机是否在线 1<<4 00010000
    public static byte STATE_THERE_PAPER_MODEL      = (1 << 3);// 1<<3 	00001000
    public static byte STATE_PAPER_HAVE       = (1 << 3);// 1<<3 	00001000

    public static byte STATE_THERE_POWER_RESET      = (1 << 5);// 是否上电复位 1<<5 00100000
    public static byte STATE_ONE_PAPER_LACK        = (1 << 5);// 是否缺纸 1<<5 00100000
    public static byte STATE_PAPER_LACK        = (1 << 5);// 是否缺纸 1<<5 00100000

    /**
     * 1<<7 is 128, which is outside the byte range, so the cast stores -128. Test a bit with
     * status & mask instead of comparing with 128.
     */
    public static byte STATE_DEVICE_BUSY            = (byte) (1 << 7);// 打印机是否忙碌状态 1<<7 10000000

    public static byte STATE_TWO_CACHE_NO_EMPTY = (1 << 3);// 打印缓冲区数据不为空 1<<3 00001000

    public static byte STATE_THERE_PRINTER_UP = (1 << 1);// 打印头是否抬起 1<<1 00000010
    public static byte STATE_ONE_PAPER_JAM_ERROR = (1 << 1);// 是否卡纸 1<<1 00000010
    // 指打印机在0行高快速切纸时，且上一次的切纸操作还没有完成，这时会返回切刀正在忙，电机正在转，可等待
    public static byte STATE_ONE_DEVICE_BUSY = (byte) (1 << 7);// 1<<7 10000000

    public static byte STATE_CUTTER_ERROR = (1 << 6);// 切纸器是否错误 1<<6 01000000

    public static byte STATE_THERE_PRINTER_HOT = (1 << 6);// 打印头是否过热 1<<6 01000000

}
