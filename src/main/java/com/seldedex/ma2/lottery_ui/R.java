package com.seldedex.ma2.lottery_ui;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int overlay_height = 2130969405;

    public static int overlay_image = 2130969406;

    public static int overlay_width = 2130969407;
  }

  public static final class drawable {
    private drawable() {}

    public static int ma_lottery_detail_winning_result_rank_0 = 2131230923;

    public static int ma_lottery_detail_winning_result_rank_1 = 2131230924;

    public static int ma_lottery_detail_winning_result_rank_10 = 2131230925;

    public static int ma_lottery_detail_winning_result_rank_2 = 2131230926;

    public static int ma_lottery_detail_winning_result_rank_3 = 2131230927;

    public static int ma_lottery_detail_winning_result_rank_4 = 2131230928;

    public static int ma_lottery_detail_winning_result_rank_5 = 2131230929;

    public static int ma_lottery_detail_winning_result_rank_6 = 2131230930;

    public static int ma_lottery_detail_winning_result_rank_7 = 2131230931;

    public static int ma_lottery_detail_winning_result_rank_8 = 2131230932;

    public static int ma_lottery_detail_winning_result_rank_9 = 2131230933;

    public static int ma_lottery_list_cell_no_image = 2131230934;

    public static int ma_lottery_list_cell_overlay_applied = 2131230935;

    public static int ma_lottery_scratch_card_cover_image = 2131230936;

    public static int ma_lottery_scratch_card_secret_image = 2131230937;
  }

  public static final class id {
    private id() {}

    public static int button_losing_result = 2131296400;

    public static int button_winning_result = 2131296409;

    public static int constraint = 2131296455;

    public static int container = 2131296457;

    public static int image_view_lottery = 2131296627;

    public static int image_view_overlay = 2131296628;

    public static int image_view_result = 2131296630;

    public static int image_view_scratch_card_secret = 2131296631;

    public static int list_state_view = 2131296678;

    public static int lottie_animation_view_result_background = 2131296682;

    public static int recycler = 2131296815;

    public static int result_view = 2131296823;

    public static int scratch_view_scratch_card_cover = 2131296840;

    public static int scroll = 2131296842;

    public static int swipe_refresh = 2131296948;

    public static int text_view_period_date_time = 2131297003;

    public static int text_view_result = 2131297013;

    public static int text_view_title = 2131297023;

    public static int toolbar = 2131297043;

    public static int view_container = 2131297071;

    public static int view_image_divider = 2131297077;

    public static int view_info_container = 2131297078;

    public static int view_overlay = 2131297082;

    public static int view_result_container = 2131297084;

    public static int view_root_constraint = 2131297085;

    public static int view_scratch_card = 2131297086;
  }

  public static final class layout {
    private layout() {}

    public static int activity_lottery_detail = 2131492899;

    public static int activity_lottery_list = 2131492900;

    public static int fragment_lottery_detail = 2131492959;

    public static int fragment_lottery_list = 2131492960;

    public static int view_lottery_list_item = 2131493096;
  }

  public static final class raw {
    private raw() {}

    public static int ma_lottery_lottery_winning_animation = 2131820555;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] NautilusLotteryScratchView = new int[] {
      2130969405,
      2130969406,
      2130969407
    };

    public static int NautilusLotteryScratchView_overlay_height = 0;

    public static int NautilusLotteryScratchView_overlay_image = 1;

    public static int NautilusLotteryScratchView_overlay_width = 2;
  }
}
