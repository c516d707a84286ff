package com.dalmelia.appsphone;

// Generated resource-identifier class: resource ID constants for integer, layout, menu,
// mipmap and raw resources.
public final class R {

    public static final class integer {
        public static final int pickerview_animation_default_duration = 0x7f0c0000;
    }


    public static final class layout {
        public static final int activity_about = 0x7f040000;
        public static final int activity_all_download = 0x7f040001;
        public static final int activity_appdetails = 0x7f040002;
        public static final int activity_bootpage = 0x7f040003;
        public static final int activity_c0 = 0x7f040004;
        public static final int activity_checkrobot = 0x7f040005;
        public static final int activity_download = 0x7f040006;
        public static final int activity_guide = 0x7f040007;
        public static final int activity_main = 0x7f040008;
        public static final int activity_main1 = 0x7f040009;
        public static final int activity_main_top = 0x7f04000a;
        public static final int activity_more_app = 0x7f04000b;
        public static final int activity_scan = 0x7f04000c;
        public static final int activity_search = 0x7f04000d;
        public static final int activity_writemessage = 0x7f04000e;
        public static final int app_update_fragment = 0x7f04000f;
        public static final int braind_toast_layout = 0x7f040010;
        public static final int comment_dialog = 0x7f040011;
        public static final int confirm_dialog = 0x7f040012;
        public static final int confirm_prompt_dialog_new = 0x7f040013;
        public static final int confirm_select_dialog_new = 0x7f040014;
        public static final int dialog_brain_d_new_version_notify = 0x7f040015;
        public static final int dialog_double = 0x7f040016;
        public static final int dialog_stars = 0x7f040017;
        public static final int dialog_trans = 0x7f040018;
        public static final int down_status = 0x7f040019;
        public static final int fragment_add_robot_confirm_new = 0x7f04001a;
        public static final int fragment_add_robot_input_wifi_new = 0x7f04001b;
        public static final int fragment_banner = 0x7f04001c;
        public static final int fragment_details_info = 0x7f04001d;
        public static final int fragment_details_message = 0x7f04001e;
        public static final int fragment_dialog_activity = 0x7f04001f;
        public static final int fragment_download = 0x7f040020;
        public static final int fragment_photoviewlist = 0x7f040021;
        public static final int fragment_robot_updating = 0x7f040022;
        public static final int fragment_scan_result_new = 0x7f040023;
        public static final int fragment_sync_robot_updating = 0x7f040024;
        public static final int fragment_upgrage_robot_failed = 0x7f040025;
        public static final int fragment_upgrage_robot_success = 0x7f040026;
        public static final int fragment_view_img01 = 0x7f040027;
        public static final int gridview_item = 0x7f040028;
        public static final int home_banner = 0x7f040029;
        public static final int include_pickerview_topbar = 0x7f04002a;
        public static final int item_app = 0x7f04002b;
        public static final int item_chanpin = 0x7f04002c;
        public static final int item_check_robot = 0x7f04002d;
        public static final int item_chooise = 0x7f04002e;
        public static final int item_download = 0x7f04002f;
        public static final int item_downloaded = 0x7f040030;
        public static final int item_gv_chanpin = 0x7f040031;
        public static final int item_image = 0x7f040032;
        public static final int item_robot = 0x7f040033;
        public static final int layout_basepickerview = 0x7f040034;
        public static final int lm_activity_change_password = 0x7f040035;
        public static final int lm_activity_change_user_info = 0x7f040036;
        public static final int lm_activity_country_list = 0x7f040037;
        public static final int lm_activity_foregin_login = 0x7f040038;
        public static final int lm_activity_foreign_forget_password = 0x7f040039;
        public static final int lm_activity_foreign_register = 0x7f04003a;
        public static final int lm_activity_forget_password = 0x7f04003b;
        public static final int lm_activity_login = 0x7f04003c;
        public static final int lm_activity_login_success = 0x7f04003d;
        public static final int lm_activity_my_center = 0x7f04003e;
        public static final int lm_activity_normal_question = 0x7f04003f;
        public static final int lm_activity_register = 0x7f040040;
        public static final int lm_activity_transparent = 0x7f040041;
        public static final int lm_item_logout_popup = 0x7f040042;
        public static final int lm_item_logout_popup_land = 0x7f040043;
        public static final int lm_item_popupwindows = 0x7f040044;
        public static final int lm_item_popupwindows_land = 0x7f040045;
        public static final int lm_list_item = 0x7f040046;
        public static final int lm_overlay = 0x7f040047;
        public static final int lm_title = 0x7f040048;
        public static final int load_more = 0x7f040049;
        public static final int my_banner = 0x7f04004a;
        public static final int no_wifi = 0x7f04004b;
        public static final int notification_contentview = 0x7f04004c;
        public static final int pickerview_options = 0x7f04004d;
        public static final int pickerview_time = 0x7f04004e;
        public static final int progressbar = 0x7f04004f;
        public static final int pullable_listview = 0x7f040050;
        public static final int refresh_head = 0x7f040051;
        public static final int resume_item = 0x7f040052;
        public static final int robot_list_item = 0x7f040053;
        public static final int seting_wifi_dialog = 0x7f040054;
        public static final int show_message_dialog_all = 0x7f040055;
        public static final int update_dialog = 0x7f040056;
        public static final int update_progress = 0x7f040057;
        public static final int view_loading = 0x7f040058;
        public static final int what_new_four = 0x7f040059;
        public static final int what_new_one = 0x7f04005a;
        public static final int what_new_three = 0x7f04005b;
        public static final int what_new_two = 0x7f04005c;
        public static final int wifi_chaining_dialog_new = 0x7f04005d;
    }


    public static final class menu {
        public static final int main = 0x7f0e0000;
    }


    public static final class mipmap {
        public static final int lm_androidphone_icon = 0x7f030000;
        public static final int lm_back = 0x7f030001;
        public static final int lm_back_land = 0x7f030002;
        public static final int lm_black_bg = 0x7f030003;
        public static final int lm_editorselect = 0x7f030004;
        public static final int lm_email_icon = 0x7f030005;
        public static final int lm_facebook = 0x7f030006;
        public static final int lm_ic_launcher = 0x7f030007;
        public static final int lm_iv_return_unenable = 0x7f030008;
        public static final int lm_iv_shadow = 0x7f030009;
        public static final int lm_mimaeyeclose = 0x7f03000a;
        public static final int lm_mimaeyeopen = 0x7f03000b;
        public static final int lm_next_right = 0x7f03000c;
        public static final int lm_password_icon = 0x7f03000d;
        public static final int lm_photo_head = 0x7f03000e;
        public static final int lm_photo_head_transparent = 0x7f03000f;
        public static final int lm_photo_message = 0x7f030010;
        public static final int lm_selectdown = 0x7f030011;
        public static final int lm_thirdhengxian = 0x7f030012;
        public static final int lm_user_icon = 0x7f030013;
        public static final int lm_weixin_icon = 0x7f030014;
        public static final int lm_white_bg = 0x7f030015;
        public static final int lm_yanzhengma_icon = 0x7f030016;
    }


    public static final class raw {
        public static final int beep = 0x7f060000;
    }

}
