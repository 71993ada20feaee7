package com.seldedex.ma2.messaging;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int nautilus_toast_in = 2130772000;

    public static int nautilus_toast_out = 2130772001;
  }

  public static final class dimen {
    private dimen() {}

    public static int nautilus_toast_bottom_margin = 2131165755;

    public static int nautilus_toast_content_height = 2131165756;

    public static int nautilus_toast_content_horizontal_padding = 2131165757;

    public static int nautilus_toast_content_vertical_margin = 2131165758;

    public static int nautilus_toast_corner_radius = 2131165759;

    public static int nautilus_toast_horizontal_margin = 2131165760;

    public static int nautilus_toast_image_text_margin = 2131165761;

    public static int nautilus_toast_top_margin = 2131165762;
  }

  public static final class id {
    private id() {}

    public static int nautilus_iam_modal_container = 2131296746;

    public static int nautilus_iam_modal_image = 2131296747;

    public static int nautilus_iam_modal_text = 2131296748;

    public static int nautilus_iam_toast_container = 2131296749;

    public static int nautilus_iam_toast_image = 2131296750;

    public static int nautilus_iam_toast_parent = 2131296751;

    public static int nautilus_iam_toast_parent_layout = 2131296752;

    public static int nautilus_iam_toast_text = 2131296753;

    public static int scroll_view = 2131296846;
  }

  public static final class integer {
    private integer() {}

    public static int messaging_api_timer_waiting_mils = 2131361835;

    public static int nautilus_iam_toast_anim_duration = 2131361849;

    public static int nautilus_iam_toast_text_max_lines = 2131361850;
  }

  public static final class layout {
    private layout() {}

    public static int view_iam_modal = 2131493089;

    public static int view_iam_toast = 2131493090;
  }

  public static final class string {
    private string() {}

    public static int nautilus_iam_modal_negative_button_text = 2131889961;
  }
}
