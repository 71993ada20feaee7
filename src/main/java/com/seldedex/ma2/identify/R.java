package com.seldedex.ma2.identify;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static int barcode_container = 2131296366;

    public static int barcode_time_text = 2131296367;

    public static int barcode_title_text = 2131296368;

    public static int barcode_use_description_text = 2131296369;

    public static int nautilus_user_info_code_image = 2131296754;

    public static int nautilus_user_info_code_label = 2131296755;
  }

  public static final class layout {
    private layout() {}

    public static int nautilus_user_info_view = 2131493050;
  }
}
