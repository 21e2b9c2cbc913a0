/*
 * Binds each name in a fixed set to an int identifier read by field name; the class has only
 * public static final int fields, with no methods, state or call order. Every value carries the
 * upper 16 bits 0x7f07, and the values rise strictly from 0x7f070006 to 0x7f070134 in the order
 * the names sort by character code. In that order capitals come before '_', and '_' comes before
 * lower case. No value repeats here or equals one in LayoutIds (0x7f09) or StringIds (0x7f0b).
 */
package app.resources;

/**
 * All fields are constant expressions, so javac writes their numbers straight into each class that
 * reads them, and they are valid switch case labels; a reading class sees a changed number only
 * once it is recompiled.
 */
public final class ViewIdIds {
    /**
     * The run starts at low half 0x0006 and is not contiguous: action_bar_title is 0x7f07000c but
     * action_context_bar is 0x7f07000e.
     */
    public static final int action_bar = 0x7f070006;
    public static final int action_bar_activity_content = 0x7f070007;
    public static final int action_bar_container = 0x7f070008;
    public static final int action_bar_root = 0x7f070009;
    public static final int action_bar_spinner = 0x7f07000a;
    public static final int action_bar_subtitle = 0x7f07000b;
    public static final int action_bar_title = 0x7f07000c;
    public static final int action_context_bar = 0x7f07000e;
    public static final int action_divider = 0x7f07000f;
    public static final int action_menu_divider = 0x7f070011;
    public static final int action_menu_presenter = 0x7f070012;
    public static final int action_mode_bar = 0x7f070013;
    public static final int action_mode_bar_stub = 0x7f070014;
    public static final int action_mode_close_button = 0x7f070015;
    public static final int activity_chooser_view_content = 0x7f070018;
    public static final int album_list = 0x7f07001a;
    /**
     * alertTitle follows album_list because 'b' sorts before 'e'; mixed-case names are ordered by
     * character code, not with case ignored, and that order decides where each value falls.
     */
    public static final int alertTitle = 0x7f07001b;
    public static final int always = 0x7f07001d;
    public static final int animation = 0x7f07001e;
    /**
     * base_buttons_menu is 0x7f070024, and base_buttons_menu_item_1 to _9 take the next nine
     * values, so item n equals 0x7f070024 + n; for item_9 that is 0x24 + 9 = 0x2d. Single-digit
     * suffixes keep text order and numeric order the same here.
     */
    public static final int base_buttons_menu = 0x7f070024;
    public static final int base_buttons_menu_item_1 = 0x7f070025;
    public static final int base_buttons_menu_item_2 = 0x7f070026;
    public static final int base_buttons_menu_item_3 = 0x7f070027;
    public static final int base_buttons_menu_item_4 = 0x7f070028;
    public static final int base_buttons_menu_item_5 = 0x7f070029;
    public static final int base_buttons_menu_item_6 = 0x7f07002a;
    public static final int base_buttons_menu_item_7 = 0x7f07002b;
    public static final int base_buttons_menu_item_8 = 0x7f07002c;
    public static final int base_buttons_menu_item_9 = 0x7f07002d;
    public static final int base_frame = 0x7f07002e;
    public static final int beginning = 0x7f07002f;
    public static final int box_selected = 0x7f070035;
    public static final int btn_edit = 0x7f07003a;
    public static final int btn_preview = 0x7f07003b;
    public static final int btn_send = 0x7f07003c;
    public static final int buttonPanel = 0x7f07003d;
    public static final int chat_tool_item = 0x7f070041;
    public static final int checkbox = 0x7f070042;
    public static final int checkbox_select_item = 0x7f070043;
    public static final int chronometer = 0x7f070044;
    public static final int circle_loading = 0x7f070045;
    /**
     * collapseActionView comes before content because 'l' sorts before 'n' at the third character.
     */
    public static final int collapseActionView = 0x7f070048;
    public static final int content = 0x7f070049;
    public static final int contentPanel = 0x7f07004a;
    public static final int counter = 0x7f07004b;
    public static final int cover = 0x7f07004c;
    public static final int custom = 0x7f07004d;
    public static final int customPanel = 0x7f07004e;
    public static final int decor_content_parent = 0x7f07004f;
    public static final int default_activity_button = 0x7f070050;
    public static final int disableHome = 0x7f070052;
    public static final int edit_msg = 0x7f070053;
    public static final int edit_query = 0x7f070054;
    public static final int end = 0x7f070055;
    public static final int error = 0x7f070057;
    public static final int expand_activities_button = 0x7f070058;
    public static final int expanded_menu = 0x7f07005a;
    public static final int face = 0x7f07005b;
    public static final int face_item = 0x7f07005c;
    /**
     * foor_variable_rl, foot_rl and foot_variable_rl take the consecutive values 0x60, 0x61 and
     * 0x62; foor sorts first since 'r' is below 't'.
     */
    public static final int foor_variable_rl = 0x7f070060;
    public static final int foot_rl = 0x7f070061;
    public static final int foot_variable_rl = 0x7f070062;
    public static final int function = 0x7f070064;
    public static final int function_view = 0x7f070065;
    public static final int function_view_item = 0x7f070066;
    public static final int gif = 0x7f070067;
    public static final int gifview_image = 0x7f070068;
    public static final int grid = 0x7f070069;
    public static final int holder = 0x7f07006c;
    public static final int home = 0x7f07006d;
    public static final int homeAsUp = 0x7f07006e;
    public static final int icon = 0x7f07006f;
    public static final int ifRoom = 0x7f070071;
    public static final int image = 0x7f070072;
    public static final int imageView_delete = 0x7f070073;
    public static final int imageView_folder = 0x7f070074;
    public static final int imageView_photo = 0x7f070075;
    public static final int info = 0x7f070078;
    public static final int input_bar = 0x7f070079;
    public static final int iv = 0x7f07008d;
    public static final int iv_choose = 0x7f07008e;
    public static final int large = 0x7f07008f;
    public static final int layout_photo_preview_root = 0x7f070090;
    public static final int layout_photo_select_root = 0x7f070091;
    public static final int layout_progressbar = 0x7f070092;
    public static final int left_button = 0x7f070094;
    /**
     * line1 is 0x7f070095 and line3 is 0x7f070097, two apart, yet text2 further down is only one
     * above text, so suffix digits give no fixed offset.
     */
    public static final int line1 = 0x7f070095;
    public static final int line3 = 0x7f070097;
    /**
     * listMode comes before list_item because 'M' (0x4D) is below '_' (0x5F); a case-insensitive
     * sort would reverse them, but the values 0x9a and 0x9b follow character-code order.
     */
    public static final int listMode = 0x7f07009a;
    public static final int list_item = 0x7f07009b;
    public static final int ll_contain_one_bt = 0x7f07009d;
    public static final int ll_contain_two_bt = 0x7f07009e;
    public static final int loading_back = 0x7f07009f;
    public static final int loading_bar = 0x7f0700a0;
    public static final int loading_close = 0x7f0700a1;
    public static final int loading_progress = 0x7f0700a2;
    public static final int loading_progressbar = 0x7f0700a3;
    public static final int main = 0x7f0700a4;
    public static final int main_head = 0x7f0700a5;
    public static final int middle = 0x7f0700a7;
    public static final int multiply = 0x7f0700a8;
    public static final int name = 0x7f0700a9;
    public static final int never = 0x7f0700aa;
    public static final int none = 0x7f0700ab;
    public static final int normal = 0x7f0700ac;
    public static final int page_head_bar = 0x7f0700b1;
    public static final int pager = 0x7f0700b2;
    public static final int parentPanel = 0x7f0700b3;
    /**
     * photoAlbum comes before photo_select for the same reason, 'A' (0x41) being below '_', which
     * gives it 0x7f0700b4.
     */
    public static final int photoAlbum = 0x7f0700b4;
    public static final int photo_select = 0x7f0700b5;
    public static final int photo_select_pull = 0x7f0700b6;
    public static final int point_list = 0x7f0700b7;
    public static final int position = 0x7f0700b8;
    public static final int position_layout = 0x7f0700b9;
    public static final int progress_circular = 0x7f0700ba;
    public static final int progress_horizontal = 0x7f0700bb;
    public static final int radio = 0x7f0700bc;
    public static final int recently_long_menu = 0x7f0700bd;
    public static final int rel = 0x7f0700be;
    /**
     * right_button_1 to _3 hold 0xc2 to 0xc4, and rl_right_button_1 to _3 further down hold 0xdc
     * to 0xde, so each matching pair differs by 0x1a (26), and the values within each trio are
     * consecutive.
     */
    public static final int right_button_1 = 0x7f0700c2;
    public static final int right_button_2 = 0x7f0700c3;
    public static final int right_button_3 = 0x7f0700c4;
    public static final int rl = 0x7f0700c7;
    public static final int rl_bottom_bar_with_bt = 0x7f0700d5;
    public static final int rl_face_preview = 0x7f0700d6;
    public static final int rl_iv = 0x7f0700d7;
    public static final int rl_left_button = 0x7f0700d8;
    public static final int rl_left_shape = 0x7f0700d9;
    public static final int rl_original_photo = 0x7f0700da;
    public static final int rl_refresh = 0x7f0700db;
    public static final int rl_right_button_1 = 0x7f0700dc;
    public static final int rl_right_button_2 = 0x7f0700dd;
    public static final int rl_right_button_3 = 0x7f0700de;
    public static final int rl_right_shape = 0x7f0700df;
    public static final int rl_selected = 0x7f0700e0;
    public static final int rl_top_padding = 0x7f0700e1;
    public static final int rl_tv = 0x7f0700e2;
    public static final int rl_webbrowser = 0x7f0700e3;
    /**
     * screen, scrollIndicatorDown, scrollIndicatorUp and scrollView sort by character code and
     * take 0xe5, 0xe7, 0xe8 and 0xe9.
     */
    public static final int screen = 0x7f0700e5;
    public static final int scrollIndicatorDown = 0x7f0700e7;
    public static final int scrollIndicatorUp = 0x7f0700e8;
    public static final int scrollView = 0x7f0700e9;
    public static final int search_badge = 0x7f0700ea;
    public static final int search_bar = 0x7f0700eb;
    public static final int search_button = 0x7f0700ec;
    public static final int search_close_btn = 0x7f0700ed;
    public static final int search_edit_frame = 0x7f0700ee;
    public static final int search_go_btn = 0x7f0700ef;
    public static final int search_mag_icon = 0x7f0700f0;
    public static final int search_plate = 0x7f0700f1;
    public static final int search_src_text = 0x7f0700f2;
    public static final int search_voice_btn = 0x7f0700f3;
    public static final int select_dialog_listview = 0x7f0700f4;
    public static final int select_photo_box_original_photo = 0x7f0700f5;
    public static final int send = 0x7f0700f6;
    public static final int shortcut = 0x7f0700f9;
    public static final int showCustom = 0x7f0700fa;
    public static final int showHome = 0x7f0700fb;
    public static final int showTitle = 0x7f0700fc;
    public static final int spacer = 0x7f0700fd;
    public static final int split_action_bar = 0x7f0700fe;
    public static final int src_atop = 0x7f0700ff;
    public static final int src_in = 0x7f070100;
    public static final int src_over = 0x7f070101;
    public static final int submit_area = 0x7f070104;
    public static final int sum = 0x7f070105;
    public static final int tabMode = 0x7f070106;
    public static final int take_photo = 0x7f07010a;
    /**
     * text, text2, textSpacerNoButtons and textView_folder_count sort as '2' (0x32) < 'S' (0x53) <
     * 'V' (0x56), giving 0x10c, 0x10d and 0x10e, then 0x110 after a step of two.
     */
    public static final int text = 0x7f07010c;
    public static final int text2 = 0x7f07010d;
    public static final int textSpacerNoButtons = 0x7f07010e;
    public static final int textView_folder_count = 0x7f070110;
    public static final int textView_folder_name = 0x7f070111;
    public static final int textView_original_photo = 0x7f070112;
    public static final int textView_selected = 0x7f070113;
    public static final int time = 0x7f070116;
    public static final int title = 0x7f070117;
    public static final int title_template = 0x7f07011a;
    public static final int tool = 0x7f07011b;
    public static final int topPanel = 0x7f07011d;
    public static final int tv = 0x7f07011e;
    public static final int tv_bt_left = 0x7f070120;
    public static final int tv_bt_right = 0x7f070121;
    public static final int tv_center = 0x7f070122;
    public static final int tv_content = 0x7f070123;
    public static final int tv_face_sign = 0x7f070124;
    public static final int tv_refresh = 0x7f070129;
    public static final int up = 0x7f07012c;
    public static final int useLogo = 0x7f07012e;
    public static final int v_sep_line = 0x7f07012f;
    public static final int wait = 0x7f070130;
    public static final int webbroswer = 0x7f070131;
    public static final int webbroswer_view = 0x7f070132;
    public static final int withText = 0x7f070133;
    /**
     * wrap_content sorts last and holds 0x7f070134, the top of this class's range.
     */
    public static final int wrap_content = 0x7f070134;
}
