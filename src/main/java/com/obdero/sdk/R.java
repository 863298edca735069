package com.obdero.sdk;

/**
 * R class holds all resources, such as String
 * 
 */
public final class R {
	public static final class style {
		public static final int D9ThemeDialog = 0x7f080000;
	}

	public static final class anim {
		public static final int d9_cycle = 0x7f040001;
		public static final int d9_exp_bar = 0x7f040002;
		public static final int d9_float_in = 0x7f040003;
		public static final int d9_float_out = 0x7f040004;
		public static final int d9_shake_x = 0x7f040005;
		public static final int d9_user_welcome_in = 0x7f040006;
		public static final int d9_user_welcome_out = 0x7f040007;
	}

	public static final class color {
		public final static int transparent = 0x7f060000;
		public final static int d9_color_transparent = 0x7f060001;
		public final static int d9_color_white = 0x7f060002;
		public final static int d9_color_semi_transparent = 0x7f060003;

		public final static int d9_color_blue = 0x7f060004;
		public final static int d9_color_blue_light = 0x7f060005;

		public final static int d9_color_user_login_btn = 0x7f060006;
		public final static int d9_color_user_login_btn_pressed = 0x7f060007;

		public final static int d9_color_common_text = 0x7f060008;
		public final static int d9_color_edit_text = 0x7f060009;
		public final static int d9_color_item_pressed = 0x7f06000a;
		public final static int d9_color_gray = 0x7f06000b;
	}

	public static final class drawable {
		public static final int d9_account_select_bg = 0x7f020040;
		public static final int d9_background_login = 0x7f020041;
		public static final int d9_browser_exit = 0x7f020042;
		public static final int d9_dropdown = 0x7f020043;
		public static final int d9_dropdown_pic = 0x7f020044;
		public static final int d9_dropdown_pic_pressed = 0x7f020045;
		public static final int d9_float_icon = 0x7f020046;
		public static final int d9_float_icon_bar_bg = 0x7f020047;
		public static final int d9_float_icon_focus = 0x7f020048;
		public static final int d9_float_icon_gamecenter_pic = 0x7f020049;
		public static final int d9_float_icon_homepage = 0x7f02004a;
		public static final int d9_float_icon_homepage_normal = 0x7f02004b;
		public static final int d9_float_icon_homepage_pressed = 0x7f02004c;
		public static final int d9_float_icon_left = 0x7f02004d;
		public static final int d9_float_icon_right = 0x7f02004e;
		public static final int d9_float_icon_ucenter = 0x7f02004f;
		public static final int d9_float_icon_ucenter_normal = 0x7f020050;
		public static final int d9_float_icon_ucenter_pressed = 0x7f020051;
		public static final int d9_header_close = 0x7f020052;
		public static final int d9_pay_alipay_info = 0x7f020053;
		public static final int d9_pay_item_bg = 0x7f020054;
		public static final int d9_pay_item_bg_pic = 0x7f020055;
		public static final int d9_pay_item_bg_pic_pressed = 0x7f020056;
		public static final int d9_pay_main_alipay = 0x7f020057;
		public static final int d9_pay_main_mo9 = 0x7f020058;
		public static final int d9_pay_main_tenpay = 0x7f020059;
		public static final int d9_pay_main_union = 0x7f02005a;
		public static final int d9_pay_main_web = 0x7f02005b;
		public static final int d9_progressbar_bg = 0x7f02005c;
		public static final int d9_progressbar_bg2 = 0x7f02005d;
		public static final int d9_ucenter_btn_bg = 0x7f02005e;
		public static final int d9_ucenter_btn_bg_pic = 0x7f02005f;
		public static final int d9_ucenter_btn_bg_pic_pressed = 0x7f020060;
		public static final int d9_ucenter_chgpwd = 0x7f020061;
		public static final int d9_ucenter_header_bg = 0x7f020062;
		public static final int d9_ucenter_header_bg_pic = 0x7f020063;
		public static final int d9_ucenter_item_arrow_right = 0x7f020064;
		public static final int d9_ucenter_item_bg = 0x7f020065;
		public static final int d9_ucenter_phone = 0x7f020066;
		public static final int d9_ucenter_switch_user = 0x7f020067;
		public static final int d9_user_account_select_del = 0x7f020068;
		public static final int d9_user_edittext_bg = 0x7f020069;
		public static final int d9_user_edittext_bg_pic = 0x7f02006a;
		public static final int d9_user_header_btn = 0x7f02006b;
		public static final int d9_user_header_btn_pic = 0x7f02006c;
		public static final int d9_user_header_btn_pic_pressed = 0x7f02006d;
		public static final int d9_user_header_split = 0x7f02006e;
		public static final int d9_user_login_btn = 0x7f02006f;
		public static final int d9_user_login_btn_pic = 0x7f020070;
		public static final int d9_user_login_btn_pic_pressed = 0x7f020071;
		public static final int d9_user_logo = 0x7f020072;
		public static final int d9_user_main_bg = 0x7f020073;
		public static final int d9_user_welcome_bg = 0x7f020074;
	}

	public static final class dimen {
		// General

		// Dimension representing a line height
		public final static int d9_dimen_general_line_height = 0x7f070000;

		// Dimension representing margin for a line
		public final static int d9_dimen_general_line_margin = 0x7f070001;

		// Dimension representing paddings
		public final static int d9_dimen_general_padding = 0x7f070002;

		// Pop-up window
		public final static int d9_dimen_user_main_width = 0x7f070003;
		public final static int d9_dimen_user_main_height = 0x7f070004;

		// Sub-title height
		public final static int d9_dimen_user_header_logo_width = 0x7f070005;
		public final static int d9_dimen_user_header_button_width = 0x7f070006;
		public final static int d9_dimen_user_header_hint = 0x7f070007;

		// User login & register
		public final static int d9_dimen_user_login_edittext_height = 0x7f070008;
		public final static int d9_dimen_user_login_margin_top = 0x7f070009;
		public final static int d9_dimen_user_login_left_width = 0x7f07000a;
		public final static int d9_dimen_user_login_button_width = 0x7f07000b;
		public final static int d9_dimen_user_account_select_width = 0x7f07000c;
		public final static int d9_dimen_user_account_select_height = 0x7f07000d;

		// Ucenter
		public final static int d9_dimen_ucenter_button_width = 0x7f07000e;
		public final static int d9_dimen_ucenter_bind_phone_button_width = 0x7f07000f;
		// Pay
		public final static int d9_dimen_header_logo_width = 0x7f070010;
		public final static int d9_dimen_header_close_width = 0x7f070011;
		public final static int d9_dimen_header_close_height = 0x7f070012;

		public final static int d9_dimen_pay_main_width = 0x7f070013;
		public final static int d9_dimen_pay_main_height = 0x7f070014;
		public final static int d9_dimen_pay_main_vendor_width = 0x7f070015;
		public final static int d9_dimen_pay_main_vendor_margin = 0x7f070016;
		public final static int d9_dimen_pay_main_hint_height = 0x7f070017;

		// Dimension representing a text
		public final static int d9_dimen_text_xsmall = 0x7f070018;
		public final static int d9_dimen_text_small = 0x7f070019;
		public final static int d9_dimen_text_middle = 0x7f07001a;
		public final static int d9_dimen_text_large = 0x7f07001c;
		public final static int d9_dimen_text_normal = 0x7f07001b;
		public final static int d9_dimen_text_xlarge = 0x7f07001d;

		// Float icon
		public final static int d9_dimen_float_item_bg_height = 0x7f07001e;
	}

	public static final class id {

		public final static int d9_header_inc = 0x7f09004e;

		public final static int header = 0x7f090046;
		public final static int d9_browser_webview = 0x7f090047;
		public final static int d9_browser_loading = 0x7f090049;
		public final static int d9_float_icon = 0x7f09004a;
		public final static int d9_float_icon_items = 0x7f09004b;
		public final static int d9_float_icon_item_logout = 0x7f09004c;
		public final static int d9_float_icon_item_homepage = 0x7f09004d;
		public final static int d9_header_inc_title = 0x7f09004f;
		public final static int d9_header_close = 0x7f090050;
		public final static int pay_root_view = 0x7f090051;
		public final static int d9_pay_hint = 0x7f090053;
		public final static int web = 0x7f090054;
		public final static int d9_progress_text = 0x7f090055;
		public final static int d9_ucenter_top = 0x7f090056;
		public final static int d9_ucenter_name = 0x7f090057;
		public final static int d9_bind_tobind_1 = 0x7f090058;
		public final static int d9_bind_tobind_2 = 0x7f090059;
		public final static int d9_bind_tobind_3 = 0x7f09005a;
		public final static int d9_bind_tobind_4 = 0x7f09005d;
		public final static int d9_bind_phone_get_code_btn = 0x7f09005c;
		public final static int d9_bind_phone_edit = 0x7f09005b;
		public final static int d9_bind_phone_bind_btn = 0x7f09005f;
		public final static int d9_bind_phone_code_edit = 0x7f09005e;
		public final static int d9_bind_bound_1 = 0x7f090060;
		public final static int d9_ucenter_list = 0x7f090061;
		public final static int d9_ucenter_chgpwd_old = 0x7f090062;
		public final static int d9_ucenter_chgpwd_new = 0x7f090063;
		public final static int d9_ucenter_chgpwd_btn = 0x7f090064;
		public final static int d9_ucenter_switch_user = 0x7f090065;
		public final static int d9_ucenter_icon_chgpwd = 0x7f090066;
		public final static int d9_ucenter_chgpwd = 0x7f090067;
		public final static int d9_ucenter_bind_phone = 0x7f090069;
		public final static int d9_ucenter_item_bind_phone = 0x7f090068;
		public final static int d9_ucenter_phone_bound = 0x7f09006a;
		public final static int d9_resetpwd_hint = 0x7f09006b;
		public final static int d9_resetpwd_main = 0x7f09006c;
		public final static int d9_ucenter_resetpwd_acc = 0x7f09006d;
		public final static int d9_ucenter_resetpwd_phonenum = 0x7f09006e;
		public final static int d9_ucenter_resetpwd_btn = 0x7f09006f;

		// Other item
		public final static int listview = 0x7f090043;
		public final static int d9_account_selector_item_text = 0x7f090044;
		public final static int d9_account_selector_item_btn = 0x7f090045;
		// User login & register
		public final static int d9_user_header_reg_hint = 0x7f090071;
		public final static int d9_user_main_tab_login = 0x7f090052;
		public final static int d9_user_main_tab_reg = 0x7f090070;
		public final static int d9_user_login_view = 0x7f090072;
		public final static int d9_user_select_account = 0x7f090074;
		public final static int d9_user_edittext_account = 0x7f090073;
		public final static int d9_user_edittext_pwd = 0x7f090075;
		public final static int d9_user_login_btn = 0x7f090076;
		public final static int d9_user_login_forget = 0x7f090077;
		public final static int d9_user_reg_view = 0x7f090078;
		public final static int d9_user_edittext_reg_account = 0x7f090079;
		public final static int d9_user_edittext_reg_pwd = 0x7f09007a;
		public final static int d9_user_reg_btn = 0x7f09007b;
		public final static int d9_user_welcome = 0x7f09007c;
		public final static int d9_user_welcome_text = 0x7f09007d;
		public final static int progressbar = 0x7f09007e;
		public final static int webview1 = 0x7f090081;
		public final static int d9app_update_title = 0x7f090080;
		public final static int d9app_update_confirm = 0x7f090082;
		public final static int d9app_update_cancel = 0x7f090083;
		public final static int guides_title_exit = 0x7f090048;
		public final static int webview_pay = 0x7f09007f;
	}

	public static final class layout {
		public final static int d9app_update = 0x7f030023;
		public final static int d9_account_selector = 0x7f030011;
		public final static int d9_account_selector_item = 0x7f030012;
		public final static int d9_browser = 0x7f030013;
		public final static int d9_float_icon = 0x7f030014;
		public final static int d9_float_icon_items = 0x7f030015;
		public final static int d9_header_inc = 0x7f030016;
		public final static int d9_pay_main = 0x7f030017;

		public final static int d9_progress_dialog = 0x7f030018;
		public final static int d9_ucenter_bind_phone = 0x7f030019;
		public final static int d9_ucenter_chgpwd = 0x7f03001a;
		public final static int d9_ucenter_main = 0x7f03001b;
		public final static int d9_ucenter_resetpwd = 0x7f03001c;
		// User login & register
		public final static int d9_user_header_inc = 0x7f03001d;
		public final static int d9_user_login_inc = 0x7f03001e;
		public final static int d9_user_main = 0x7f03001f;
		public final static int d9_user_reg_inc = 0x7f030020;
		public final static int d9_user_welcome = 0x7f030021;
		public final static int d9_webpay = 0x7f030022;
	}

	public static final class string {
		// User management
		public final static int d9_string_user_main_tab_login = 0x7f050005;
		public final static int d9_string_user_main_tab_reg = 0x7f050006;

		// login
		public final static int d9_string_user_login_account = 0x7f050007;
		public final static int d9_string_user_login_account_hint = 0x7f050008;
		public final static int d9_string_user_login_pwd = 0x7f050009;
		public final static int d9_string_user_login_pwd_hint = 0x7f05000a;
		public final static int d9_string_user_login_btn = 0x7f05000b;
		public final static int d9_string_user_login_forget = 0x7f05000c;

		// Login fail reasons
		public final static int d9_string_user_login_fail_user_inexist = 0x7f05000d;
		public final static int d9_string_user_login_fail_pwd_invalid = 0x7f05000e;

		public final static int d9_string_user_login_loading = 0x7f050010;
		public final static int d9_string_user_login_fail = 0x7f05000f;

		// reg
		public final static int d9_string_user_reg_btn = 0x7f050011;

		// Reg fail reasons
		public final static int d9_string_user_reg_fail_user_exist = 0x7f050013;
		public final static int d9_string_user_reg_fail_param_invalid = 0x7f050014;
		public final static int d9_string_user_reg_fail = 0x7f050012;

		// Reg hints
		public final static int d9_string_user_reg_hint_random_name = 0x7f050015;

		// Hints
		public final static int d9_string_user_hint_name_empty = 0x7f050016;
		public final static int d9_string_user_hint_name_short = 0x7f050017;
		public final static int d9_string_user_hint_name_long = 0x7f050018;
		public final static int d9_string_user_hint_name_invalid = 0x7f050019;
		public final static int d9_string_user_hint_pwd_empty = 0x7f05001b;
		public final static int d9_string_user_hint_pwd_invalid = 0x7f05001a;
		public final static int d9_string_user_hint_pwd_short = 0x7f05001c;
		public final static int d9_string_user_hint_pwd_long = 0x7f05001d;

		// User welcome
		public final static int d9_string_user_welcome = 0x7f05001e;

		// Pay
		public final static int d9_string_pay_main_header = 0x7f05001f;
		public final static int d9_string_pay_text_d9_order = 0x7f050020;
		public final static int d9_string_pay_err_d9_order = 0x7f050021;
		public final static int d9_string_pay_err_no_user = 0x7f050022;
		public final static int d9_string_pay_hint_price_suffix = 0x7f050023;
		public final static int d9_string_pay_alipay_ensure = 0x7f050024;
		public final static int d9_string_pay_alipay_cancel = 0x7f050025;
		public final static int d9_string_pay_alipay_confirm_install_hint = 0x7f050026;
		public final static int d9_string_pay_alipay_confirm_install = 0x7f050027;

		// Float icon
		public final static int d9_string_float_item_logout = 0x7f050028;
		public final static int d9_string_float_item_homepage = 0x7f050029;

		// User enters game
		public final static int d9_string_welcome_new = 0x7f05002a;
		public final static int d9_string_welcome_back = 0x7f05002b;

		// Ucenter
		public final static int d9_ucenter_title = 0x7f05002c;
		public final static int d9_ucenter_switch_user = 0x7f05002d;
		public final static int d9_ucenter_chgpwd = 0x7f05002e;
		public final static int d9_ucenter_bind_phone = 0x7f05002f;
		public final static int d9_ucenter_phone_bound = 0x7f050030;

		public final static int d9_ucenter_bind_phone_hint = 0x7f050031;
		public final static int d9_ucenter_bind_phone_hint_detail = 0x7f050032;
		public final static int d9_ucenter_bind_phone_title = 0x7f050033;
		public final static int d9_ucenter_bind_phone_hint_input_phone = 0x7f050034;
		public final static int d9_ucenter_bind_phone_btn_get_code = 0x7f050035;
		public final static int d9_ucenter_bind_phone_btn_get_code_again = 0x7f050036;
		public final static int d9_ucenter_bind_phone_hint_code = 0x7f050037;
		public final static int d9_ucenter_bind_phone_btn_bind = 0x7f050038;
		public final static int d9_ucenter_bind_phone_code_cd = 0x7f050039;
		public final static int d9_ucenter_bind_phone_num_invalid = 0x7f05003a;
		public final static int d9_ucenter_bind_phone_get_success = 0x7f05003b;
		public final static int d9_ucenter_bind_phone_get_failed = 0x7f05003c;
		public final static int d9_ucenter_bind_phone_no_code = 0x7f05003d;
		public final static int d9_ucenter_bind_phone_num_changed = 0x7f05003e;
		public final static int d9_ucenter_bind_phone_success = 0x7f05003f;
		public final static int d9_ucenter_bind_phone_fail = 0x7f050040;
		public final static int d9_ucenter_bind_phone_binding = 0x7f050041;
		public final static int d9_ucenter_bind_phone_already = 0x7f050042;

		public final static int d9_str_bind_svr_err_101 = 0x7f050043;
		public final static int d9_str_bind_svr_err_102 = 0x7f050044;
		public final static int d9_str_bind_svr_err_103 = 0x7f050045;
		public final static int d9_str_bind_svr_err_104 = 0x7f050046;
		public final static int d9_str_bind_svr_err_105 = 0x7f050047;
		public final static int d9_str_bind_svr_err_106 = 0x7f050048;
		public final static int d9_str_bind_svr_err_107 = 0x7f050049;
		public final static int d9_str_bind_svr_err_109 = 0x7f05004a;

		public final static int d9_ucenter_reset_pwd_title = 0x7f05004b;
		public final static int d9_ucenter_reset_pwd_hint_condition = 0x7f05004c;
		public final static int d9_ucenter_reset_pwd_acc = 0x7f05004d;
		public final static int d9_ucenter_reset_pwd_phone = 0x7f05004e;
		public final static int d9_ucenter_reset_pwd_err_input_invalid = 0x7f05004f;
		public final static int d9_ucenter_reset_pwd_success = 0x7f050050;
		public final static int d9_ucenter_reset_pwd_fail = 0x7f050051;
		public final static int d9_ucenter_reset_pwd_btn_reset = 0x7f050052;
		public final static int d9_ucenter_reset_pwd_btn_resetting = 0x7f050053;

		public final static int d9_gamecenter_title = 0x7f050054;
		public final static int d9_ucenter_chgpwd_title = 0x7f050055;

		public final static int d9_ucenter_chgpwd_hint_old_pwd = 0x7f050056;
		public final static int d9_ucenter_chgpwd_hint_new_pwd = 0x7f050057;
		public final static int d9_ucenter_chgpwd_succeed = 0x7f050058;
		public final static int d9_ucenter_chgpwd_pwd_wrong = 0x7f050059;
		public final static int d9_ucenter_chgpwd_failed = 0x7f05005a;

		// Update
		public final static int d9app_string_update_url = 0x7f05005b;
		public final static int d9app_string_stats_url = 0x7f05005c;
		public final static int d9app_string_update_title = 0x7f05005d;
		public final static int d9app_string_update_force_title = 0x7f05005e;
		public final static int d9app_string_update_diffsize = 0x7f05005f;
		public final static int d9app_string_update_confirm = 0x7f050060;
		public final static int d9app_string_update_cancel = 0x7f050061;
		public final static int d9app_string_update_force_cancel = 0x7f050062;
		public final static int d9app_string_update_download_started = 0x7f050063;
		public final static int d9app_string_update_diff_install_failed = 0x7f050064;

		// Config string
		public final static int d9_string_game_homepage = 0x7f050001;
		public final static int d9_string_cfg_enable_homepage = 0x7f050000;
		public final static int d9_string_cfg_enable_bind_phone = 0x7f050002;
		public final static int d9_string_cfg_enable_reset_pwd = 0x7f050003;
		public final static int d9_string_general_ok = 0x7f050004;
	}
}
