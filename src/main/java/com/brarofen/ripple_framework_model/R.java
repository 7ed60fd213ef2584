package com.brarofen.ripple_framework_model;

@SuppressWarnings({"MissingUtilityClassConstructor", "NonFinalUtilityClass"})
public final class R {
    public static final class raw {
        public static final int wdjssl = 2131165189;
    }
    public static final class drawable {
        public static final int bg_explore_card_normal = 2130837749;
    }
    public static final class string {
        public static final int num_split_level_base_one = 2131231314;
        public static final int num_split_level_base_two = 2131231316;
        public static final int num_split_level_base_three = 2131231315;
        public static final int num_split_level_base = 2131231313;
        public static final int app_name = 2131231048;

        // relative time related
        public static final int today = 2131231495;
        public static final int yesterday = 2131231548;
        public static final int last_week_prefix = 2131231260;
        public static final int days_ago = 2131231099;
        public static final int days_later = 2131231100;
        public static final int ago = 2131231027;

        public static final int and_so_on = 2131231030;
        public static final int seperator_mark = 2131231453;

        public static final int january=2131231254;
        public static final int february=2131231160;
        public static final int march=2131231285;
        public static final int april=2131231054;
        public static final int may=2131231286;
        public static final int june=2131231256;
        public static final int july=2131231255;
        public static final int august=2131231056;
        public static final int september=2131231454;
        public static final int october=2131231320;
        public static final int november=2131231310;
        public static final int december=2131231102;

        public static final int sunday=2131231485;
        public static final int monday=2131231292;
        public static final int tuesday=2131231502;
        public static final int wednesday=2131231542;
        public static final int thursday=2131231492;
        public static final int friday=2131231194;
        public static final int saturday=2131231444;

        public static final int one_week=2131231351;
        public static final int two_weeks=2131231503;
        public static final int one_month=2131231350;
    }

    public static final class array {
        public static final int month_array=2131623946;
    }
}
