package com.seldedex.ma2.stamp_rally_ui;

public final class R {
    private R() {}

    public static final class color {
        public static int colorButtonBackgroundDisable = 2131099707;
        public static int colorButtonUseBackground = 2131099708;
        public static int colorButtonUseText = 2131099709;
        public static int nautilus_round_btn_bg_color_selector_dark = 2131100256;
        public static int nautilus_round_btn_bg_color_selector_light = 2131100257;
        public static int nautilus_stamp_rally_color_state_use = 2131100259;

        private color() {}
    }

    public static final class dimen {
        public static int ma_stamprally_spot_info_window_content_width = 2131165520;

        private dimen() {}
    }

    public static final class drawable {
        public static int ma_stamprally_detail_close_button = 2131230986;
        public static int ma_stamprally_detail_complete_dialog_close_button = 2131230987;
        public static int ma_stamprally_detail_no_header_image = 2131230988;
        public static int ma_stamprally_detail_no_prize_image = 2131230989;
        public static int ma_stamprally_detail_stamp_prize_auto_exchanged_dialog_close_button = 2131230990;
        public static int ma_stamprally_detail_stamp_prize_auto_exchanged_dialog_no_prize_image = 2131230991;
        public static int ma_stamprally_list_cell_no_image = 2131230992;
        public static int ma_stamprally_list_cell_overlay_icon_stamprally_new = 2131230993;
        public static int ma_stamprally_spot_list_cell_not_visited_no_image = 2131230994;
        public static int ma_stamprally_spot_list_cell_visited_no_image = 2131230995;
        public static int ma_stamprally_spot_list_information_disclosure_indicator = 2131230996;
        public static int ma_stamprally_spot_list_map_current_location_button = 2131230997;
        public static int ma_stamprally_spot_list_marker_not_visited = 2131230998;
        public static int ma_stamprally_spot_list_marker_visited = 2131230999;
        public static int ma_stamprally_spot_list_overlay_visited = 2131231000;

        private drawable() {}
    }

    public static final class id {
        public static int barrier = 2131296370;
        public static int border = 2131296377;
        public static int bottom_sheet = 2131296379;
        public static int bottom_sheet_divider = 2131296380;
        public static int bottom_sheet_shadow = 2131296381;
        public static int button_check_in = 2131296395;
        public static int button_exchange = 2131296398;
        public static int button_show_list = 2131296402;
        public static int button_spot_list = 2131296404;
        public static int compose_exchange_limit_datetime = 2131296449;
        public static int constraint = 2131296455;
        public static int container = 2131296457;
        public static int container_button_check_in = 2131296461;
        public static int container_overlay = 2131296463;
        public static int container_prize = 2131296464;
        public static int container_prize_exchange_enable = 2131296465;
        public static int container_stamp_number = 2131296466;
        public static int container_stamp_rally = 2131296467;
        public static int content_handle = 2131296476;
        public static int content_handle_view = 2131296477;
        public static int divider = 2131296515;
        public static int dummy_text_button = 2131296527;
        public static int fab = 2131296547;
        public static int image_button_close = 2131296615;
        public static int image_view_arrow = 2131296617;
        public static int image_view_complete = 2131296619;
        public static int image_view_header = 2131296623;
        public static int image_view_header_overlay = 2131296624;
        public static int image_view_overlay = 2131296628;
        public static int image_view_prize = 2131296629;
        public static int image_view_spot = 2131296632;
        public static int list_error_view = 2131296676;
        public static int list_state_view = 2131296678;
        public static int map_container = 2131296685;
        public static int recycler = 2131296815;
        public static int recycler_prize = 2131296816;
        public static int recycler_spot_list = 2131296817;
        public static int scroll_view = 2131296846;
        public static int spot_list_container = 2131296922;
        public static int stamp_rally_detail_container = 2131296932;
        public static int stamp_rally_list_container = 2131296933;
        public static int stamp_rally_spot_list_container = 2131296934;
        public static int swipe_refresh = 2131296948;
        public static int text_view_exchange_limit_datetime = 2131296997;
        public static int text_view_information = 2131296998;
        public static int text_view_message = 2131297000;
        public static int text_view_period = 2131297002;
        public static int text_view_prize = 2131297005;
        public static int text_view_prize_exchange_enable = 2131297006;
        public static int text_view_prize_header_text = 2131297008;
        public static int text_view_prize_header_title = 2131297009;
        public static int text_view_stamp_number = 2131297018;
        public static int text_view_stamp_number_base = 2131297019;
        public static int text_view_stamp_number_title = 2131297020;
        public static int text_view_title = 2131297023;
        public static int toolbar = 2131297043;
        public static int view_check_in_shadow = 2131297070;
        public static int view_overlay = 2131297082;

        private id() {}
    }

    public static final class layout {
        public static int activity_stamp_rally_detail = 2131492915;
        public static int activity_stamp_rally_list = 2131492916;
        public static int activity_stamp_rally_spot_list = 2131492917;
        public static int fragment_stamp_rally_check_in_prize = 2131492983;
        public static int fragment_stamp_rally_complete = 2131492984;
        public static int fragment_stamp_rally_container = 2131492985;
        public static int fragment_stamp_rally_detail = 2131492986;
        public static int fragment_stamp_rally_list = 2131492987;
        public static int fragment_stamp_rally_spot_list = 2131492988;
        public static int view_spot_info_window = 2131493117;
        public static int view_stamp_rally_check_in_prize_item = 2131493122;
        public static int view_stamp_rally_item = 2131493123;
        public static int view_stamp_rally_prize_item = 2131493124;
        public static int view_stamp_rally_spot_item = 2131493125;

        private layout() {}
    }

    public static final class style {
        public static int NautilusOutlinedButton_Dark = 2131951929;
        public static int NautilusRoundButton_CheckIn = 2131951932;
        public static int NautilusRoundButton_Prize = 2131951933;

        private style() {}
    }
}
