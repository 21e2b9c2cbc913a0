/*
 * Binds each name in a fixed set to an int identifier that other code reads by field name; the
 * class holds only public static final int fields, with no methods, state or call order. Every
 * value has the upper 16 bits 0x7f09, and the values rise strictly in the same order as the field
 * names sort as text. So no two fields here share a value, and none equals a value in StringIds
 * (0x7f0b) or ViewIdIds (0x7f07).
 */
package app.resources;

/**
 * Each field is a compile-time constant, so javac copies its number into every class that reads
 * it, and the fields can serve as switch case labels; after a value here changes, each reading
 * class must be recompiled or it keeps the old number.
 */
public final class LayoutIds {
    public static final int abc_action_bar_title_item = 0x7f090000;
    public static final int abc_action_bar_up_container = 0x7f090001;
    public static final int abc_action_menu_item_layout = 0x7f090002;
    public static final int abc_action_menu_layout = 0x7f090003;
    public static final int abc_action_mode_bar = 0x7f090004;
    public static final int abc_action_mode_close_item_material = 0x7f090005;
    public static final int abc_activity_chooser_view = 0x7f090006;
    public static final int abc_activity_chooser_view_list_item = 0x7f090007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f090008;
    public static final int abc_alert_dialog_material = 0x7f090009;
    /**
     * Values are not contiguous: abc_alert_dialog_material is 0x7f090009 but this field is
     * 0x7f09000c, so adding 1 to one ID does not give the ID of the next field.
     */
    public static final int abc_dialog_title_material = 0x7f09000c;
    public static final int abc_expanded_menu_layout = 0x7f09000d;
    public static final int abc_list_menu_item_checkbox = 0x7f09000e;
    public static final int abc_list_menu_item_icon = 0x7f09000f;
    public static final int abc_list_menu_item_layout = 0x7f090010;
    public static final int abc_list_menu_item_radio = 0x7f090011;
    public static final int abc_popup_menu_item_layout = 0x7f090013;
    public static final int abc_screen_content_include = 0x7f090014;
    public static final int abc_screen_simple = 0x7f090015;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f090016;
    public static final int abc_screen_toolbar = 0x7f090017;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f090018;
    public static final int abc_search_view = 0x7f090019;
    public static final int abc_select_dialog_material = 0x7f09001a;
    /**
     * Here the value jumps from 0x7f09001a on the line above to 0x7f090028; value order still
     * matches name order, since notification_ sorts after abc_.
     */
    public static final int notification_template_part_chronometer = 0x7f090028;
    public static final int notification_template_part_time = 0x7f090029;
    public static final int sdk_activity_photo_album = 0x7f09002a;
    public static final int sdk_activity_photo_preview = 0x7f09002b;
    public static final int sdk_activity_photo_select = 0x7f09002c;
    public static final int sdk_activity_web_withinput = 0x7f09002d;
    public static final int sdk_base_buttons_menu_for_round_corner = 0x7f09002e;
    public static final int sdk_base_buttons_menu_item = 0x7f09002f;
    public static final int sdk_base_frame = 0x7f090030;
    public static final int sdk_bottom_bt = 0x7f090031;
    public static final int sdk_chat_tool_item = 0x7f090032;
    public static final int sdk_face_item = 0x7f090033;
    public static final int sdk_fake_bg = 0x7f090034;
    public static final int sdk_function_view = 0x7f090035;
    public static final int sdk_function_view_item = 0x7f090036;
    public static final int sdk_galleryactivity_item = 0x7f090037;
    public static final int sdk_page_head_bar = 0x7f090038;
    public static final int sdk_photo_folder_item = 0x7f090039;
    public static final int sdk_photo_item = 0x7f09003a;
    public static final int sdk_photo_prepare_item = 0x7f09003b;
    public static final int sdk_photo_prepare_view = 0x7f09003c;
    public static final int sdk_text_image_item_layout = 0x7f09003d;
    public static final int sdk_webview_file_choose_menu = 0x7f09003e;
    public static final int select_dialog_item_material = 0x7f09003f;
    public static final int select_dialog_multichoice_material = 0x7f090040;
    public static final int select_dialog_singlechoice_material = 0x7f090041;
    public static final int support_simple_spinner_dropdown_item = 0x7f090042;
}
