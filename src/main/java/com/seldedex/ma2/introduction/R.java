package com.seldedex.ma2.introduction;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int shape_action_button = 2131231035;
  }

  public static final class id {
    private id() {}

    public static int action_button = 2131296326;

    public static int constraint = 2131296455;

    public static int container = 2131296457;

    public static int guideline_button_horizontal_end = 2131296592;

    public static int item_action_button_shape = 2131296644;

    public static int item_image = 2131296645;

    public static int page_indicator = 2131296785;

    public static int pager = 2131296787;
  }

  public static final class layout {
    private layout() {}

    public static int activity_introduction = 2131492898;

    public static int fragment_introduction = 2131492958;

    public static int view_introduction_item = 2131493091;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131951625;
  }
}
