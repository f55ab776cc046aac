package com.vellanix.zzxy.aligames;

public final class R {

    public static final class mipmap {
        public static final int ic_launcher = 0x7f050000;
        public static final int splash_fn_union = 0x7f050001;
    }

    public static final class color {
        public static final int black = 0x7f010000;
        public static final int purple_200 = 0x7f010001;
        public static final int purple_500 = 0x7f010002;
        public static final int purple_700 = 0x7f010003;
        public static final int teal_200 = 0x7f010004;
        public static final int teal_700 = 0x7f010005;
        public static final int white = 0x7f010006;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int enable_assets_custom_splash = 0x7f060001;
        public static final int fn_web_cache_open = 0x7f060002;
        public static final int home_page = 0x7f060003;
        public static final int fn_android_id_as_did = 0x7f060004;
        public static final int fn_ap = 0x7f060005;
        public static final int fn_get_ap_list = 0x7f060006;
        public static final int fn_need_req_permission_for_init = 0x7f060007;
        public static final int fn_plugin_tool_list = 0x7f060008;
        public static final int fnlog1_disable = 0x7f060009;
        public static final int fnlog2_enable = 0x7f06000a;
        public static final int fnsdk_demo_app_name = 0x7f06000b;
        public static final int fnsdk_sensor_enable = 0x7f060014;
        public static final int init_httpdns_after_hegui = 0x7f060015;
    }
    public static final class layout {
        public static final int activity_main = 0x7f040000;
        public static final int activity_policy = 0x7f040001;
        public static final int fnsdk_demo_activity_main_v2 = 0x7f040002;
        public static final int fnsdk_demo_div_line = 0x7f040003;
        public static final int fnsdk_demo_panel_view = 0x7f040004;
        public static final int fnsdk_demo_panel_view_tab_btn = 0x7f040005;
        public static final int fnsdk_demo_trace_list_item = 0x7f040006;
        public static final int fnsdk_pop_webview_dialog = 0x7f040007;
        public static final int fnsdk_pop_webview_helper_include = 0x7f040008;
        public static final int fnsdk_privacy_dialog_8 = 0x7f040009;
        public static final int fnsdk_privacy_dialog_9 = 0x7f04000a;
        public static final int fnsdk_privacy_dialog_disagree_tip_view_8 = 0x7f04000b;
        public static final int fnsdk_privacy_dialog_disagree_tip_view_9 = 0x7f04000c;
        public static final int loading_view = 0x7f04000d;
    }
    public static final class xml {
        public static final int adp_file_path = 0x7f070001;
        public static final int fn_file_paths = 0x7f070000;
        public static final int network_security_config = 0x7f070002;
        public static final int sdk_file_paths = 0x7f070003;
    }
    public static final class id {
        public static final int fn_btn_clear = 0x7f030003;
        public static final int fn_div_line_title = 0x7f030004;
        public static final int fn_layout_all = 0x7f030005;
        public static final int fn_layout_custom = 0x7f030006;
        public static final int fn_layout_trace = 0x7f030007;
        public static final int fn_line_for_horizontal = 0x7f030008;
        public static final int fn_line_for_vertical = 0x7f030009;
        public static final int fn_list = 0x7f03000a;
        public static final int fn_panel_layout = 0x7f03000b;
        public static final int fn_panel_layout_content = 0x7f03000c;
        public static final int fn_panel_layout_title = 0x7f03000d;
        public static final int fn_panel_layout_title_extra = 0x7f03000e;
        public static final int fn_panel_layout_title_tab = 0x7f03000f;
        public static final int fn_panel_tab_btn = 0x7f030010;
        public static final int fn_panel_tab_btn_bg = 0x7f030011;
        public static final int fn_title = 0x7f030012;
        public static final int fn_trace_tv_expand = 0x7f030013;
        public static final int fn_trace_tv_msg = 0x7f030014;
        public static final int fn_webview_btn_back = 0x7f030015;
        public static final int fn_webview_btn_close = 0x7f030016;
        public static final int fn_webview_btn_forward = 0x7f030017;
        public static final int fn_webview_btn_refresh = 0x7f030018;
        public static final int fnsdk_pop_webview = 0x7f030019;
        public static final int fnsdk_privacy_btn_accept = 0x7f03001a;
        public static final int fnsdk_privacy_btn_reject = 0x7f03001b;
        public static final int fnsdk_privacy_disagree_view_btn_accept = 0x7f03001c;
        public static final int fnsdk_privacy_disagree_view_btn_reject = 0x7f03001d;
        public static final int fnsdk_privacy_disagree_view_scroll_content = 0x7f03001e;
        public static final int fnsdk_privacy_disagree_view_tv_content = 0x7f03001f;
        public static final int fnsdk_privacy_disagree_view_tv_title = 0x7f030020;
        public static final int fnsdk_privacy_scroll_content = 0x7f030021;
        public static final int fnsdk_privacy_tv_content = 0x7f030022;
        public static final int fnsdk_privacy_tv_title = 0x7f030023;
        public static final int fnsdk_progressbar = 0x7f030024;
        public static final int fnsdk_webview_frame = 0x7f030025;
        public static final int fnsdk_webview_helper = 0x7f030026;
        public static final int iv_icon = 0x7f030027;
        public static final int ll_content = 0x7f030028;
        public static final int tv_text = 0x7f030029;
        public static final int video_fullView = 0x7f03002a;
        public static final int progress = 0x7f030000;
        public static final int splash_bg = 0x7f030001;
        public static final int web_content = 0x7f030002;
    }
    public static final class drawable {
        public static final int bg_loading_view = 0x7f020002;
        public static final int fn_little_user_privacy_agree_btn_8 = 0x7f020003;
        public static final int fn_little_user_privacy_agree_btn_9 = 0x7f020004;
        public static final int fn_little_user_privacy_disagree_btn_8 = 0x7f020005;
        public static final int fn_little_user_privacy_disagree_btn_9 = 0x7f020006;
        public static final int fnsdk_pop_loading_circle = 0x7f020007;
        public static final int fnsdk_pop_loading_text = 0x7f020008;
        public static final int fnsdk_pop_webview_btn_back = 0x7f020009;
        public static final int fnsdk_pop_webview_btn_back_red = 0x7f02000a;
        public static final int fnsdk_pop_webview_btn_back_selector = 0x7f02000b;
        public static final int fnsdk_pop_webview_btn_back_white = 0x7f02000c;
        public static final int fnsdk_pop_webview_btn_close_red = 0x7f02000d;
        public static final int fnsdk_pop_webview_btn_close_selector = 0x7f02000e;
        public static final int fnsdk_pop_webview_btn_close_white = 0x7f02000f;
        public static final int fnsdk_pop_webview_btn_forward = 0x7f020010;
        public static final int fnsdk_pop_webview_btn_forward_red = 0x7f020011;
        public static final int fnsdk_pop_webview_btn_forward_selector = 0x7f020012;
        public static final int fnsdk_pop_webview_btn_forward_white = 0x7f020013;
        public static final int fnsdk_pop_webview_btn_refresh = 0x7f020014;
        public static final int fnsdk_pop_webview_btn_refresh_red = 0x7f020015;
        public static final int fnsdk_pop_webview_btn_refresh_selector = 0x7f020016;
        public static final int fnsdk_pop_webview_btn_refresh_white = 0x7f020017;
        public static final int fnsdk_pop_webview_progressbar = 0x7f020018;
        public static final int fnsdk_privacy_dialog_bg_8 = 0x7f020019;
        public static final int fnsdk_privacy_dialog_bg_9 = 0x7f02001a;
        public static final int fnsdk_privacy_dialog_tip_bg_9 = 0x7f02001b;
        public static final int h5_load_tip_kefu_bg = 0x7f020000;
        public static final int progress_bar = 0x7f020001;
        public static final int sdk_init_loading = 0x7f02001c;
    }
}
