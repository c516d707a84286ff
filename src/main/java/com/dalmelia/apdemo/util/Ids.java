/*
 * Fixed int identifiers: twelve consecutive values from 0x2711 to 0x271c (10001 to 10012), each
 * distinct.
 */
package com.dalmelia.apdemo.util;

public class Ids {

    /**
     * The values are not in name order: R_id_decode is 0x2711 and R_id_auto_focus is 0x2712, so a
     * new identifier takes the next free value, 0x271d.
     */
    public static final int R_id_auto_focus = 0x00002712;
    public static final int R_id_decode = 0x00002711;
    public static final int R_id_decode_failed = 0x00002713;
    public static final int R_id_decode_succeeded = 0x00002714;
    public static final int R_id_encode_failed = 0x00002715;
    public static final int R_id_encode_succeeded = 0x00002716;
    public static final int R_id_launch_product_query = 0x00002717;
    public static final int R_id_quit = 0x00002718;
    public static final int R_id_restart_preview = 0x00002719;
    public static final int R_id_return_scan_result = 0x0000271a;
    public static final int R_id_search_book_contents_failed = 0x0000271b;
    public static final int R_id_search_book_contents_succeeded = 0x0000271c;
}
