package com.brarofen.appmanager;

public final class R {

    public static final class string {
        /**
         * Split Level
         */
        public static final int num_split_level_base = 0x7f080251;
        public static final int num_split_level_base_one = 0x7f080252;
        public static final int num_split_level_base_three = 0x7f080253;
        public static final int num_split_level_base_two = 0x7f080254;

        /**
         * Date Day Month
         */
        public static final int ago = 0x7f080133;
        public static final int days_ago = 0x7f08017b;
        public static final int days_later = 0x7f08017c;
        public static final int last_week_prefix = 0x7f08021c;
        public static final int today = 0x7f080307;
        public static final int yesterday = 0x7f08033c;
        public static final int one_week = 0x7f080277;
        public static final int two_weeks = 0x7f08030f;
        public static final int one_month = 0x7f080276;
        public static final int seperator_mark = 0x7f0802dd;
        public static final int monday = 0x7f08023c;
        public static final int tuesday = 0x7f08030e;
        public static final int wednesday = 0x7f080336;
        public static final int thursday = 0x7f080304;
        public static final int friday = 0x7f0801da;
        public static final int saturday = 0x7f0802d4;
        public static final int sunday = 0x7f0802fd;
        public static final int january = 0x7f080216;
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
        public static final int and_so_on = 0x7f080136;
        public static final int app_name = 0x7f080148;
        public static final int ni_app_name = 0x7f080247;

    }
    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#orientation}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr android:orientation
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
         * Attribute name for the class for {@link android.support.v7.widget.RecyclerView}'s
         * LayoutManager. Could be a full package name of the class
         * or a name which will be resolved in the context of RecyclerView's package.
         */
        public static final int RecyclerView_layoutManager = 2;
        /**
         * Used by GridLayoutManager to decide how many columns should be created. When
         * orientation is vertical, it also decides how many rows should be created.
         */
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] RecyclerView = {
            0x010100c4, 0x010100f1, 0x7f010151, 0x7f010152,
            0x7f010153, 0x7f010154
        };
    }

    public static final class id {
        public static final int tag_log_page_uri             = 0x7f0f004b;
        public static final int tag_log_page_uri_anchor      = 0x7f0f004c;
        public static final int tag_log_page_uri_params      = 0x7f0f004d;
        public static final int tag_log_page_vertical        = 0x7f0f004e;
        public static final int tag_log_module               = 0x7f0f004a;
        public static final int tag_log_card_show_action     = 0x7f0f0046;
        public static final int tag_log_view_enable_card_show = 0x7f0f004f;
        public static final int tag_log_view_enable_sub_card_show = 0x7f0f0050;
        public static final int tag_log_forbidden_page_show  = 0x7f0f0048;
        public static final int tag_log_view_packages        = 0x7f0f0051;
        public static final int tag_log_index_packages       = 0x7f0f0049;
        public static final int tag_log_extra_packages       = 0x7f0f0047;

        /**
         * item touch helper
         */
        public static final int item_touch_helper_previous_elevation = 0x7f0f0023;

    }

    public static final class layout {
        public static final int main = 0x7f030090;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f09013b;
    }

    public static final class attr {
        public static final int layoutManager = 0x7f010151;
        public static final int reverseLayout = 0x7f010153;
        public static final int spanCount = 0x7f010152;
        public static final int stackFromEnd = 0x7f010154;
    }

    public static final class raw {
        public static final int wdjssl = 0x7f070005;
    }

    public static final class drawable{
        public static final int bg_explore_card_normal = 0x7f0200f5;
    }

    public static final class array {
        public static final int month_array = 0x7f0e000a;
    }
}
