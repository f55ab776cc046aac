package com.xm4399.nzxy.aligames;

public final class R {
    public static final class drawable {
        public static final int bg_loading_view = 0x7f020002;
        public static final int sdk_init_loading = 0x7f02001c;
    }
    public static final class layout {
        public static final int loading_view = 0x7f04000d;
        public static final int fnsdk_demo_activity_main_v2 = 0x7f040002;
        public static final int fnsdk_demo_trace_list_item = 0x7f040006;
        public static final int fnsdk_demo_panel_view = 0x7f040004;
        public static final int fnsdk_demo_panel_view_tab_btn = 0x7f040005;
        public static final int fnsdk_demo_div_line = 0x7f040003;
    }
    public static final class xml {
        public static final int fn_file_paths = 0x7f070000;
        public static final int adp_file_path = 0x7f070001;
        public static final int sdk_file_paths = 0x7f070003;
    }

    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int fnsdk_demo_app_name = 0x7f06000b;
    }
    public static final class id {
        public static final int tv_text = 0x7f030029;
        public static final int fn_trace_tv_expand = 0x7f030013;
        public static final int fn_trace_tv_msg = 0x7f030014;
        public static final int fn_div_line_title = 0x7f030004;
        public static final int fn_line_for_horizontal = 0x7f030008;
        public static final int fn_panel_tab_btn_bg = 0x7f030011;
        public static final int fn_panel_tab_btn = 0x7f030010;
        public static final int fn_line_for_vertical = 0x7f030009;
        public static final int fn_title = 0x7f030012;
        public static final int fn_panel_layout_title = 0x7f03000d;
        public static final int fn_panel_layout_title_tab = 0x7f03000f;
        public static final int ll_content = 0x7f030028;
        public static final int fn_panel_layout_title_extra = 0x7f03000e;
        public static final int fn_btn_clear = 0x7f030003;
        public static final int fn_layout_trace = 0x7f030007;
        public static final int fn_layout_all = 0x7f030005;
        public static final int fn_list = 0x7f03000a;
        public static final int fn_layout_custom = 0x7f030006;
        public static final int fn_panel_layout_content = 0x7f03000c;
        public static final int fn_panel_layout = 0x7f03000b;
        public static final int iv_icon = 0x7f030027;
    }
}
