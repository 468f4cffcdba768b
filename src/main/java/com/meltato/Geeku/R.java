package com.meltato.Geeku;

// Generated code. Do not modify!
public final class R {

  private R() {
  }

  public static final class color {

    private color() {
    }

    public static int black = 0x7f050021;
    public static int blue = 0x7f050022;
    public static int gray = 0x7f05006a;
    public static int grey = 0x7f05006b;
    public static int ic_launcher_background = 0x7f05006e;
    public static int orange = 0x7f0502ff;
    public static int red = 0x7f050470;
    public static int tra = 0x7f05047f;
    public static int white = 0x7f050480;
  }

  public static final class drawable {

    private drawable() {
    }

    public static int baseline_call_24 = 0x7f07007a;
    public static int baseline_discount_24 = 0x7f07007b;
    public static int dialog_bg = 0x7f07009c;
    public static int fb = 0x7f07009d;
    public static int geeku_loader_logo = 0x7f07009e;
    public static int ic_baseline_books_24 = 0x7f0700a2;
    public static int ic_baseline_check_circle_24 = 0x7f0700a3;
    public static int ic_baseline_home_24 = 0x7f0700a4;
    public static int ic_baseline_library_books_24 = 0x7f0700a5;
    public static int ic_baseline_logout_24 = 0x7f0700a6;
    public static int ic_baseline_map_24 = 0x7f0700a7;
    public static int ic_baseline_menu_book_24 = 0x7f0700a8;
    public static int ic_baseline_person_24 = 0x7f0700a9;
    public static int ic_baseline_search_24 = 0x7f0700aa;
    public static int ic_baseline_settings_24 = 0x7f0700ab;
    public static int ic_bungkag = 0x7f0700ac;
    public static int ic_bungkag_black = 0x7f0700ad;
    public static int ic_launcher_background = 0x7f0700b7;
    public static int ic_launcher_foreground = 0x7f0700b8;
    public static int instagram = 0x7f0700c2;
    public static int kamitek_loader_logo = 0x7f0700c3;
    public static int kapyot_loader_logo = 0x7f0700c4;
    public static int logo = 0x7f0700c5;
    public static int map_marker_flag_icon = 0x7f0700d1;
    public static int map_open_icon = 0x7f0700d2;
    public static int placeholder = 0x7f070110;
    public static int profile = 0x7f070114;
    public static int trust_icon = 0x7f07011c;
    public static int twitter = 0x7f07011d;
  }

  public static final class id {

    private id() {
    }

    public static int approved = 0x7f080053;
    public static int autosuggest = 0x7f08005b;
    public static int bClick = 0x7f08005d;
    public static int bUpload = 0x7f08005e;
    public static int book = 0x7f080066;
    public static int booking_logs = 0x7f080067;
    public static int bookings = 0x7f080068;
    public static int bottommenu = 0x7f08006a;
    public static int btn_balance = 0x7f08006f;
    public static int btn_completed = 0x7f080070;
    public static int btn_confirm = 0x7f080071;
    public static int btn_register = 0x7f080072;
    public static int buttons = 0x7f080074;
    public static int call = 0x7f080076;
    public static int call_rider = 0x7f080078;
    public static int city = 0x7f080087;
    public static int cname = 0x7f08008d;
    public static int cs_note = 0x7f08009b;
    public static int customer_cancel = 0x7f08009f;
    public static int details = 0x7f0800ae;
    public static int df = 0x7f0800af;
    public static int dftext = 0x7f0800b0;
    public static int drop_off = 0x7f0800c1;
    public static int editText = 0x7f0800c8;
    public static int email = 0x7f0800cc;
    public static int end = 0x7f0800ce;
    public static int facebook = 0x7f0800d6;
    public static int field = 0x7f0800d8;
    public static int guide = 0x7f0800f3;
    public static int home = 0x7f0800f7;
    public static int imageView = 0x7f080104;
    public static int label_approved = 0x7f080110;
    public static int label_approved1 = 0x7f080111;
    public static int label_approved2 = 0x7f080112;
    public static int label_image = 0x7f080113;
    public static int label_mobile = 0x7f080114;
    public static int label_model = 0x7f080115;
    public static int label_status = 0x7f080116;
    public static int location = 0x7f080122;
    public static int login_btn = 0x7f080123;
    public static int logout = 0x7f080124;
    public static int logs = 0x7f080125;
    public static int main = 0x7f080127;
    public static int maps = 0x7f080128;
    public static int mobile = 0x7f080145;
    public static int mobile1 = 0x7f080146;
    public static int model = 0x7f080147;
    public static int motor_plate = 0x7f08014f;
    public static int name = 0x7f080168;
    public static int name1 = 0x7f080169;
    public static int papalit = 0x7f080191;
    public static int pasahero = 0x7f080197;
    public static int password = 0x7f080198;
    public static int password1 = 0x7f080199;
    public static int pickup = 0x7f08019f;
    public static int plate = 0x7f0801b3;
    public static int profile = 0x7f0801b8;
    public static int profile_image = 0x7f0801b9;
    public static int radio_services = 0x7f0801bd;
    public static int reg_city = 0x7f0801c0;
    public static int reg_name = 0x7f0801c1;
    public static int registration = 0x7f0801c2;
    public static int request = 0x7f0801c4;
    public static int rider = 0x7f0801c6;
    public static int rider_name = 0x7f0801c7;
    public static int rider_update = 0x7f0801c8;
    public static int rl = 0x7f0801cd;
    public static int services = 0x7f0801e8;
    public static int show_password = 0x7f0801ef;
    public static int sms = 0x7f0801f4;
    public static int social = 0x7f0801f9;
    public static int start = 0x7f080207;
    public static int status = 0x7f08020d;
    public static int submit = 0x7f080211;
    public static int tech = 0x7f080222;
    public static int tech_cancel = 0x7f080223;
    public static int tech_details = 0x7f080224;
    public static int text = 0x7f080226;
    public static int textFieldLayout = 0x7f080229;
    public static int upload_image = 0x7f08024e;
    public static int user_type = 0x7f080250;
  }

  public static final class layout {

    private layout() {
    }

    public static int activity_booking = 0x7f0b001c;
    public static int activity_dfactivity = 0x7f0b001d;
    public static int activity_login = 0x7f0b001e;
    public static int activity_logs = 0x7f0b001f;
    public static int activity_main = 0x7f0b0020;
    public static int activity_profile = 0x7f0b0021;
    public static int activity_splash = 0x7f0b0022;
    public static int activity_tech = 0x7f0b0023;
    public static int activity_trusted = 0x7f0b0024;
    public static int activity_update_rider = 0x7f0b0025;
    public static int customer_booked = 0x7f0b0027;
    public static int customer_booking = 0x7f0b0028;
    public static int dropoff_location = 0x7f0b0038;
    public static int open_booking = 0x7f0b0074;
    public static int pickup_location = 0x7f0b0075;
    public static int serviceslayout = 0x7f0b0081;
    public static int tech_booked = 0x7f0b0083;
    public static int user_registration = 0x7f0b0084;
  }

  public static final class menu {

    private menu() {
    }

    public static int bottom_nav_menu = 0x7f0d0000;
    public static int bottom_nav_menu_rider = 0x7f0d0001;
  }

  public static final class mipmap {

    private mipmap() {
    }

    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_foreground = 0x7f0e0001;
    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class string {

    private string() {
    }

    public static int app_name = 0x7f11001c;
    public static int map_key = 0x7f110059;
  }

  public static final class style {

    private style() {
    }

    public static int Base_Theme_Geeku = 0x7f120059;
    public static int Theme_Geeku = 0x7f12022d;
  }

  public static final class xml {

    private xml() {
    }

    public static int backup_rules = 0x7f140000;
    public static int data_extraction_rules = 0x7f140001;
  }
}
