package com.brarofen.shared_storage;

public final class R {
  public static final class string {
    public static final int num_split_level_base = 0x7f080251;
    public static final int num_split_level_base_one = 0x7f080252;
    public static final int num_split_level_base_two = 0x7f080254;
    public static final int num_split_level_base_three = 0x7f080253;
    public static final int days_ago = 0x7f08017b;
    public static final int days_later= 0x7f08017c;
    public static final int today= 0x7f080307;
    public static final int yesterday= 0x7f08033c;
    public static final int ago= 0x7f080133;
    public static final int last_week_prefix= 0x7f08021c;
    public static final int two_weeks= 0x7f08030f;
    public static final int one_week= 0x7f080277;
    public static final int and_so_on= 0x7f080136;
    public static final int friday= 0x7f0801da;
    public static final int thursday = 0x7f080304;
    public static final int wednesday = 0x7f080336;
    public static final int tuesday = 0x7f08030e;
    public static final int monday = 0x7f08023c;
    public static final int saturday = 0x7f0802d4;
    public static final int sunday= 0x7f0802fd;
    public static final int one_month = 0x7f080276;
    public static final int seperator_mark = 0x7f0802dd;
    public static final int app_name = 0x7f080148;
    public static final int january= 0x7f080216;
    public static final int february = 0x7f0801b8;
    public static final int march = 0x7f080235;
    public static final int april = 0x7f08014e;
    public static final int may = 0x7f080236;
    public static final int june = 0x7f080218;
    public static final int july = 0x7f080217;
    public static final int august = 0x7f080150;
    public static final int september = 0x7f0802de;
    public static final int october = 0x7f080258;
    public static final int november = 0x7f08024e;
    public static final int december = 0x7f08017e;
  }
  public static final class raw {
    public static final int wdjssl = 0x7f070005;
  }
  public static final class drawable {
    public static final int bg_explore_card_normal =0x7f0200f5;
  }
  public static final class array {
    public static final int month_array = 0x7f0e000a;
  }
}
