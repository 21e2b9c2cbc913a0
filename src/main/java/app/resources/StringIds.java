/*
 * Binds each name in a fixed set to an int identifier read by field name; there are only public
 * static final int fields, with no methods, state or call order. All values carry the upper 16
 * bits 0x7f0b and rise strictly in the order the names sort as text, so each is unique here and
 * cannot equal a value in LayoutIds (0x7f09) or ViewIdIds (0x7f07). Most of the fields form a
 * numbered run of face constants, whose values follow text order rather than the numbers in their
 * names.
 */
package app.resources;

/**
 * Being constant expressions, these values are inlined by javac into every class that reads them
 * and may appear as switch case labels; a changed number here reaches a reading class only after
 * that class is recompiled.
 */
public final class StringIds {
    /**
     * The first eight values run without gaps from 0x7f0b0000 to 0x7f0b0007; abc_search_hint then
     * jumps to 0x7f0b001e, so neighbours cannot be found by adding 1.
     */
    public static final int abc_action_bar_home_description = 0x7f0b0000;
    public static final int abc_action_bar_up_description = 0x7f0b0001;
    public static final int abc_action_menu_overflow_description = 0x7f0b0002;
    public static final int abc_action_mode_done = 0x7f0b0003;
    public static final int abc_activity_chooser_view_see_all = 0x7f0b0004;
    public static final int abc_activitychooserview_choose_application = 0x7f0b0005;
    public static final int abc_capital_off = 0x7f0b0006;
    public static final int abc_capital_on = 0x7f0b0007;
    public static final int abc_search_hint = 0x7f0b001e;
    public static final int abc_searchview_description_clear = 0x7f0b001f;
    public static final int abc_searchview_description_query = 0x7f0b0020;
    public static final int abc_searchview_description_search = 0x7f0b0021;
    public static final int abc_searchview_description_submit = 0x7f0b0022;
    public static final int abc_searchview_description_voice = 0x7f0b0023;
    public static final int abc_shareactionprovider_share_with = 0x7f0b0024;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0b0025;
    public static final int abc_toolbar_collapse_description = 0x7f0b0026;
    /**
     * app_name is 0x7f0b0028 and face01 on the next line is 0x7f0b002b, another step of more than
     * one between adjacent fields.
     */
    public static final int app_name = 0x7f0b0028;
    /**
     * The face fields are 126 constants whose values form one unbroken run from 0x7f0b002b to
     * 0x7f0b00a8 (0xa8 − 0x2b + 1 = 126). They are numbered in text order of the names, not by the
     * number in each name, so a field's value cannot be computed from its suffix.
     */
    public static final int face01 = 0x7f0b002b;
    public static final int face02 = 0x7f0b002c;
    public static final int face03 = 0x7f0b002d;
    public static final int face04 = 0x7f0b002e;
    public static final int face05 = 0x7f0b002f;
    public static final int face06 = 0x7f0b0030;
    public static final int face07 = 0x7f0b0031;
    public static final int face08 = 0x7f0b0032;
    public static final int face09 = 0x7f0b0033;
    public static final int face10 = 0x7f0b0034;
    /**
     * face100 directly follows face10 (0x7f0b0034, then 0x7f0b0035) because the string face10 is a
     * prefix of face100 and sorts first; face100 through face109 then take 0x35 to 0x3e.
     */
    public static final int face100 = 0x7f0b0035;
    public static final int face101 = 0x7f0b0036;
    public static final int face102 = 0x7f0b0037;
    public static final int face103 = 0x7f0b0038;
    public static final int face104 = 0x7f0b0039;
    public static final int face105 = 0x7f0b003a;
    public static final int face106 = 0x7f0b003b;
    public static final int face107 = 0x7f0b003c;
    public static final int face108 = 0x7f0b003d;
    public static final int face109 = 0x7f0b003e;
    /**
     * Worked example of suffix and value diverging: face10 is 0x7f0b0034 but face11 is 0x7f0b003f,
     * eleven higher, because the ten fields face100 to face109 sort between them.
     */
    public static final int face11 = 0x7f0b003f;
    public static final int face110 = 0x7f0b0040;
    public static final int face111 = 0x7f0b0041;
    public static final int face112 = 0x7f0b0042;
    public static final int face113 = 0x7f0b0043;
    public static final int face114 = 0x7f0b0044;
    /**
     * face114 is 0x7f0b0044 and face116 is 0x7f0b0045: the suffix rises by two while the value
     * rises by one, because the values are dense while the suffixes are not.
     */
    public static final int face116 = 0x7f0b0045;
    public static final int face117 = 0x7f0b0046;
    public static final int face118 = 0x7f0b0047;
    /**
     * face12 sorts after face118 because its sixth character '2' is above the '1' in face118, so
     * it gets 0x7f0b0048, one above face118.
     */
    public static final int face12 = 0x7f0b0048;
    public static final int face122 = 0x7f0b0049;
    public static final int face123 = 0x7f0b004a;
    public static final int face124 = 0x7f0b004b;
    public static final int face125 = 0x7f0b004c;
    public static final int face126 = 0x7f0b004d;
    public static final int face127 = 0x7f0b004e;
    public static final int face128 = 0x7f0b004f;
    public static final int face129 = 0x7f0b0050;
    public static final int face13 = 0x7f0b0051;
    public static final int face130 = 0x7f0b0052;
    /**
     * From face14 (0x7f0b0053) to face99 (0x7f0b00a8) no three-digit name sorts between two-digit
     * ones, so suffix and value move together: 0x53 + (99 − 14) = 0x53 + 0x55 = 0xa8. The relation
     * fails below face14, where face130 sits between face13 and face14.
     */
    public static final int face14 = 0x7f0b0053;
    public static final int face15 = 0x7f0b0054;
    public static final int face16 = 0x7f0b0055;
    public static final int face17 = 0x7f0b0056;
    public static final int face18 = 0x7f0b0057;
    public static final int face19 = 0x7f0b0058;
    public static final int face20 = 0x7f0b0059;
    public static final int face21 = 0x7f0b005a;
    public static final int face22 = 0x7f0b005b;
    public static final int face23 = 0x7f0b005c;
    public static final int face24 = 0x7f0b005d;
    public static final int face25 = 0x7f0b005e;
    public static final int face26 = 0x7f0b005f;
    public static final int face27 = 0x7f0b0060;
    public static final int face28 = 0x7f0b0061;
    public static final int face29 = 0x7f0b0062;
    public static final int face30 = 0x7f0b0063;
    public static final int face31 = 0x7f0b0064;
    public static final int face32 = 0x7f0b0065;
    public static final int face33 = 0x7f0b0066;
    public static final int face34 = 0x7f0b0067;
    public static final int face35 = 0x7f0b0068;
    public static final int face36 = 0x7f0b0069;
    public static final int face37 = 0x7f0b006a;
    public static final int face38 = 0x7f0b006b;
    public static final int face39 = 0x7f0b006c;
    public static final int face40 = 0x7f0b006d;
    public static final int face41 = 0x7f0b006e;
    public static final int face42 = 0x7f0b006f;
    public static final int face43 = 0x7f0b0070;
    public static final int face44 = 0x7f0b0071;
    public static final int face45 = 0x7f0b0072;
    public static final int face46 = 0x7f0b0073;
    public static final int face47 = 0x7f0b0074;
    public static final int face48 = 0x7f0b0075;
    public static final int face49 = 0x7f0b0076;
    public static final int face50 = 0x7f0b0077;
    public static final int face51 = 0x7f0b0078;
    public static final int face52 = 0x7f0b0079;
    public static final int face53 = 0x7f0b007a;
    public static final int face54 = 0x7f0b007b;
    public static final int face55 = 0x7f0b007c;
    public static final int face56 = 0x7f0b007d;
    public static final int face57 = 0x7f0b007e;
    public static final int face58 = 0x7f0b007f;
    public static final int face59 = 0x7f0b0080;
    public static final int face60 = 0x7f0b0081;
    public static final int face61 = 0x7f0b0082;
    public static final int face62 = 0x7f0b0083;
    public static final int face63 = 0x7f0b0084;
    public static final int face64 = 0x7f0b0085;
    public static final int face65 = 0x7f0b0086;
    public static final int face66 = 0x7f0b0087;
    public static final int face67 = 0x7f0b0088;
    public static final int face68 = 0x7f0b0089;
    public static final int face69 = 0x7f0b008a;
    public static final int face70 = 0x7f0b008b;
    public static final int face71 = 0x7f0b008c;
    public static final int face72 = 0x7f0b008d;
    public static final int face73 = 0x7f0b008e;
    public static final int face74 = 0x7f0b008f;
    public static final int face75 = 0x7f0b0090;
    public static final int face76 = 0x7f0b0091;
    public static final int face77 = 0x7f0b0092;
    public static final int face78 = 0x7f0b0093;
    public static final int face79 = 0x7f0b0094;
    public static final int face80 = 0x7f0b0095;
    public static final int face81 = 0x7f0b0096;
    public static final int face82 = 0x7f0b0097;
    public static final int face83 = 0x7f0b0098;
    public static final int face84 = 0x7f0b0099;
    public static final int face85 = 0x7f0b009a;
    public static final int face86 = 0x7f0b009b;
    public static final int face87 = 0x7f0b009c;
    public static final int face88 = 0x7f0b009d;
    public static final int face89 = 0x7f0b009e;
    public static final int face90 = 0x7f0b009f;
    public static final int face91 = 0x7f0b00a0;
    public static final int face92 = 0x7f0b00a1;
    public static final int face93 = 0x7f0b00a2;
    public static final int face94 = 0x7f0b00a3;
    public static final int face95 = 0x7f0b00a4;
    public static final int face96 = 0x7f0b00a5;
    public static final int face97 = 0x7f0b00a6;
    public static final int face98 = 0x7f0b00a7;
    public static final int face99 = 0x7f0b00a8;
    /**
     * After face99 at 0x7f0b00a8 the next value is 0x7f0b00bb, so the face run is bounded by jumps
     * at both ends.
     */
    public static final int status_bar_notification_info_overflow = 0x7f0b00bb;
    /**
     * The web_sdk_ fields, web_sdk_album through web_sdk_zhang, are 38 constants in one unbroken
     * run from 0x7f0b00bf to 0x7f0b00e4, alphabetical by name, so each value is 0x7f0b00bf plus
     * the field's zero-based position in this block; web_sdk_at, for example, is 0xbf + 1 = 0xc0.
     */
    public static final int web_sdk_album = 0x7f0b00bf;
    public static final int web_sdk_at = 0x7f0b00c0;
    public static final int web_sdk_cancel = 0x7f0b00c1;
    public static final int web_sdk_click_to_refresh = 0x7f0b00c2;
    public static final int web_sdk_click_to_retry = 0x7f0b00c3;
    public static final int web_sdk_confirm = 0x7f0b00c4;
    public static final int web_sdk_copy_failed = 0x7f0b00c5;
    public static final int web_sdk_copy_success = 0x7f0b00c6;
    public static final int web_sdk_download_finished_but_cant_read_picture_file = 0x7f0b00c7;
    public static final int web_sdk_edit = 0x7f0b00c8;
    public static final int web_sdk_face_num_greater_than_max = 0x7f0b00c9;
    public static final int web_sdk_fail_open_pay_app = 0x7f0b00ca;
    public static final int web_sdk_file_not_exist = 0x7f0b00cb;
    public static final int web_sdk_intent_sys_app_failed = 0x7f0b00cc;
    public static final int web_sdk_loading = 0x7f0b00cd;
    public static final int web_sdk_mention_max_upload_size = 0x7f0b00ce;
    public static final int web_sdk_network_error = 0x7f0b00cf;
    public static final int web_sdk_original_photo = 0x7f0b00d0;
    public static final int web_sdk_photo = 0x7f0b00d1;
    public static final int web_sdk_photo_per = 0x7f0b00d2;
    public static final int web_sdk_pick_photo = 0x7f0b00d3;
    public static final int web_sdk_picture_cant_download_or_sd_cant_read = 0x7f0b00d4;
    public static final int web_sdk_picture_read_failed = 0x7f0b00d5;
    public static final int web_sdk_picture_too_large = 0x7f0b00d6;
    public static final int web_sdk_preview = 0x7f0b00d7;
    public static final int web_sdk_save_path_not_found = 0x7f0b00d8;
    public static final int web_sdk_save_success = 0x7f0b00d9;
    public static final int web_sdk_save_to_phone = 0x7f0b00da;
    public static final int web_sdk_sdcard_not_found = 0x7f0b00db;
    public static final int web_sdk_selected = 0x7f0b00dc;
    public static final int web_sdk_send = 0x7f0b00dd;
    public static final int web_sdk_ssl_cancel = 0x7f0b00de;
    public static final int web_sdk_ssl_continue = 0x7f0b00df;
    public static final int web_sdk_ssl_error = 0x7f0b00e0;
    public static final int web_sdk_take_photo = 0x7f0b00e1;
    public static final int web_sdk_text_num_greater_than_max = 0x7f0b00e2;
    public static final int web_sdk_wait_for_download_picture = 0x7f0b00e3;
    /**
     * web_sdk_zhang holds 0x7f0b00e4, the largest value in this class, as its name sorts last.
     */
    public static final int web_sdk_zhang = 0x7f0b00e4;
}
