package online.renvaza.twa;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int enableNotification = 0x7f040002;
    public static int enableSiteSettingsShortcut = 0x7f040003;
  }

  public static final class color {
    private color() {}

    public static int backgroundColor = 0x7f05001d;
    public static int colorPrimary = 0x7f050034;
    public static int colorPrimaryDark = 0x7f050035;
    public static int navigationColor = 0x7f0502f5;
    public static int navigationColorDark = 0x7f0502f6;
    public static int navigationDividerColor = 0x7f0502f7;
    public static int navigationDividerColorDark = 0x7f0502f8;
    public static int shortcut_background = 0x7f050309;
  }

  public static final class drawable {
    private drawable() {}

    public static int chip_down = 0x7f070084;
    public static int chip_up = 0x7f070085;
    public static int ic_notification_icon = 0x7f07009d;
    public static int ic_refresh = 0x7f07009e;
    public static int shortcut_legacy_background = 0x7f0700eb;
    public static int splash = 0x7f0700ec;
    public static int widget_bg = 0x7f0700f0;
  }

  public static final class id {
    private id() {}

    public static int btnRefresh = 0x7f09005e;
    public static int cfgAssets = 0x7f090066;
    public static int cfgHint = 0x7f090067;
    public static int cfgSave = 0x7f090068;
    public static int cfgToken = 0x7f090069;
    public static int chg0 = 0x7f09006e;
    public static int chg1 = 0x7f09006f;
    public static int chg2 = 0x7f090070;
    public static int chg3 = 0x7f090071;
    public static int chg4 = 0x7f090072;
    public static int chg5 = 0x7f090073;
    public static int lockBtn = 0x7f0900e7;
    public static int lockMsg = 0x7f0900e8;
    public static int name0 = 0x7f090126;
    public static int name1 = 0x7f090127;
    public static int name2 = 0x7f090128;
    public static int name3 = 0x7f090129;
    public static int name4 = 0x7f09012a;
    public static int name5 = 0x7f09012b;
    public static int pPnl = 0x7f09014c;
    public static int pTotal = 0x7f09014d;
    public static int price0 = 0x7f09015d;
    public static int price1 = 0x7f09015e;
    public static int price2 = 0x7f09015f;
    public static int price3 = 0x7f090160;
    public static int price4 = 0x7f090161;
    public static int price5 = 0x7f090162;
    public static int rowc0 = 0x7f090170;
    public static int rowc1 = 0x7f090171;
    public static int rowc2 = 0x7f090172;
    public static int rowc3 = 0x7f090173;
    public static int rowc4 = 0x7f090174;
    public static int rowc5 = 0x7f090175;
    public static int sChg = 0x7f090176;
    public static int sName = 0x7f090177;
    public static int sPrice = 0x7f090178;
    public static int tvTitle = 0x7f0901e1;
    public static int tvUpdated = 0x7f0901e2;
    public static int widgetRoot = 0x7f0901ef;
  }

  public static final class integer {
    private integer() {}

    public static int splashScreenFadeOutDuration = 0x7f0a0044;
  }

  public static final class layout {
    private layout() {}

    public static int widget_config = 0x7f0c006f;
    public static int widget_list = 0x7f0c0070;
    public static int widget_locked = 0x7f0c0071;
    public static int widget_portfolio = 0x7f0c0072;
    public static int widget_single = 0x7f0c0073;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
    public static int ic_maskable = 0x7f0e0001;
  }

  public static final class raw {
    private raw() {}

    public static int web_app_manifest = 0x7f100000;
  }

  public static final class string {
    private string() {}

    public static int appName = 0x7f11001c;
    public static int assetStatements = 0x7f11001f;
    public static int fallbackType = 0x7f11003b;
    public static int fullScopeUrl = 0x7f11003f;
    public static int generatorApp = 0x7f110040;
    public static int hostName = 0x7f110042;
    public static int launchUrl = 0x7f110045;
    public static int launcherName = 0x7f110046;
    public static int orientation = 0x7f1100ae;
    public static int providerAuthority = 0x7f1100b4;
    public static int w_custom_desc = 0x7f1100bd;
    public static int w_gold_desc = 0x7f1100be;
    public static int w_market_desc = 0x7f1100bf;
    public static int w_portfolio_desc = 0x7f1100c0;
    public static int w_single_desc = 0x7f1100c1;
    public static int webManifestUrl = 0x7f1100c2;
  }

  public static final class xml {
    private xml() {}

    public static int custom_info = 0x7f140000;
    public static int filepaths = 0x7f140001;
    public static int gold_info = 0x7f140002;
    public static int market_info = 0x7f140004;
    public static int portfolio_info = 0x7f140005;
    public static int shortcuts = 0x7f140006;
    public static int single_info = 0x7f140007;
  }
}
