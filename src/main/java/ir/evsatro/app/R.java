package ir.evsatro.app;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131034168;
    public static int splash_background = 2131034197;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_monochrome = 2131165279;
    public static int ic_stat_evsatro = 2131165280;
    public static int ic_widget_flame = 2131165282;
    public static int ic_widget_flame_off = 2131165283;
    public static int splash = 2131165298;
    public static int widget_bg = 2131165302;

    private drawable() {}
  }

  public static final class id {
    public static int widget_flame = 2131230915;
    public static int widget_root = 2131230916;
    public static int widget_status = 2131230917;
    public static int widget_streak = 2131230918;
    public static int widget_title = 2131230919;
    public static int widget_unit = 2131230920;
    public static int widget_week = 2131230921;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;
    public static int widget_streak = 2131427373;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_foreground = 2131492865;
    public static int ic_launcher_round = 2131492866;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131558428;
    public static int custom_url_scheme = 2131558436;
    public static int health_connect_privacy_policy_url = 2131558437;
    public static int package_name = 2131558439;
    public static int title_activity_main = 2131558442;
    public static int widget_default_status = 2131558443;
    public static int widget_default_streak = 2131558444;
    public static int widget_default_title = 2131558445;
    public static int widget_default_unit = 2131558446;
    public static int widget_default_week = 2131558447;
    public static int widget_preview_status = 2131558448;
    public static int widget_preview_streak = 2131558449;
    public static int widget_preview_title = 2131558450;
    public static int widget_preview_week = 2131558451;
    public static int widget_streak_description = 2131558452;
    public static int widget_streak_label = 2131558453;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131623941;
    public static int AppTheme_NoActionBar = 2131623942;
    public static int AppTheme_NoActionBarLaunch = 2131623943;

    private style() {}
  }

  public static final class xml {
    public static int config = 2131755008;
    public static int file_paths = 2131755009;
    public static int streak_widget_info = 2131755011;

    private xml() {}
  }
}
