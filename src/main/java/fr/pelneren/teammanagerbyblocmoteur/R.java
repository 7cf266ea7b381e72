package fr.pelneren.teammanagerbyblocmoteur;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int purple_200 = 0x7f0503b2;

    public static int purple_500 = 0x7f0503b3;

    public static int purple_700 = 0x7f0503b4;

    public static int teal_200 = 0x7f0503c1;

    public static int teal_700 = 0x7f0503c2;

    public static int white = 0x7f0503c7;
  }

  public static final class drawable {
    private drawable() {}

    public static int garage = 0x7f070087;

    public static int ic_launcher_background = 0x7f070094;

    public static int ic_launcher_foreground = 0x7f070095;

    public static int logo = 0x7f07009f;

    public static int stand = 0x7f070124;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;

    public static int ic_launcher_round = 0x7f0d0002;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f001c;
  }

  public static final class style {
    private style() {}

    public static int Theme_TeamManagerByPelneRen = 0x7f100355;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;

    public static int data_extraction_rules = 0x7f120001;
  }
}
