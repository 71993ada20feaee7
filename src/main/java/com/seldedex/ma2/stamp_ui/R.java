package com.seldedex.ma2.stamp_ui;

public final class R {
    private R() {}

    public static final class color {
        public static int colorButtonBackgroundDisable = 2131099707;
        public static int colorButtonUseBackground = 2131099708;
        public static int colorButtonUseText = 2131099709;
        public static int nautilus_stamp_card_color_state_use = 2131100258;

        private color() {}
    }

    public static final class drawable {
        public static int before_stamp = 2131230808;
        public static int ma_stampcard_detail_checkin_button_icon = 2131230970;
        public static int ma_stampcard_detail_close_button = 2131230971;
        public static int ma_stampcard_detail_collected_stamp_last = 2131230972;
        public static int ma_stampcard_detail_collected_stamp_normal = 2131230973;
        public static int ma_stampcard_detail_complete_dialog_close_button = 2131230974;
        public static int ma_stampcard_detail_description_dialog_close_button = 2131230975;
        public static int ma_stampcard_detail_no_header_image = 2131230976;
        public static int ma_stampcard_detail_no_prize_image = 2131230977;
        public static int ma_stampcard_detail_non_collected_stamp_last = 2131230978;
        public static int ma_stampcard_detail_non_collected_stamp_normal = 2131230979;
        public static int ma_stampcard_detail_show_description_button = 2131230980;
        public static int ma_stampcard_detail_stamp_prize_auto_exchanged_dialog_close_button = 2131230981;
        public static int ma_stampcard_detail_stamp_prize_auto_exchanged_dialog_no_prize_image = 2131230982;
        public static int ma_stampcard_exchange_prize_success_dialog_close_button = 2131230983;
        public static int ma_stampcard_list_cell_no_image = 2131230984;
        public static int ma_stampcard_list_cell_overlay_icon_stampcard_new = 2131230985;

        private drawable() {}
    }

    public static final class id {
        public static int button_check_in = 2131296395;
        public static int button_exchange = 2131296398;
        public static int card_view_stamp = 2131296416;
        public static int compose_exchange_limit_datetime = 2131296449;
        public static int compose_stamp = 2131296450;
        public static int constraint = 2131296455;
        public static int container = 2131296457;
        public static int container_prize_exchange_enable = 2131296465;
        public static int divider = 2131296515;
        public static int image_button_close = 2131296615;
        public static int image_view_complete = 2131296619;
        public static int image_view_header = 2131296623;
        public static int image_view_header_overlay = 2131296624;
        public static int image_view_information = 2131296626;
        public static int image_view_prize = 2131296629;
        public static int list_state_view = 2131296678;
        public static int recycler = 2131296815;
        public static int recycler_prize = 2131296816;
        public static int recycler_stamp = 2131296818;
        public static int scroll_view = 2131296846;
        public static int stamp_card_detail_container = 2131296930;
        public static int stamp_card_list_container = 2131296931;
        public static int swipe_refresh = 2131296948;
        public static int text_view_description = 2131296994;
        public static int text_view_exchange_limit_datetime = 2131296997;
        public static int text_view_message = 2131297000;
        public static int text_view_period = 2131297002;
        public static int text_view_prize = 2131297005;
        public static int text_view_prize_exchange_enable = 2131297006;
        public static int text_view_prize_header = 2131297007;
        public static int text_view_remaining_exchange_count = 2131297011;
        public static int text_view_remaining_exchange_count_alt = 2131297012;
        public static int text_view_stamp_num = 2131297017;
        public static int text_view_title = 2131297023;
        public static int toolbar = 2131297043;
        public static int view_button_shadow = 2131297068;
        public static int view_buttons = 2131297069;
        public static int view_stamp_container = 2131297087;

        private id() {}
    }

    public static final class layout {
        public static int activity_stamp_card_detail = 2131492913;
        public static int activity_stamp_card_list = 2131492914;
        public static int fragment_stamp_card_check_in_prize = 2131492977;
        public static int fragment_stamp_card_complete = 2131492978;
        public static int fragment_stamp_card_container = 2131492979;
        public static int fragment_stamp_card_description = 2131492980;
        public static int fragment_stamp_card_detail = 2131492981;
        public static int fragment_stamp_card_list = 2131492982;
        public static int view_stamp_card_item = 2131493118;
        public static int view_stamp_card_prize_item = 2131493119;
        public static int view_stamp_check_in_prize_item = 2131493120;
        public static int view_stamp_item = 2131493121;

        private layout() {}
    }

    public static final class style {
        public static int NautilusRoundButton_CheckIn = 2131951932;

        private style() {}
    }
}
