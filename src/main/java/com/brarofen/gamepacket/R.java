package com.brarofen.gamepacket;

public final class R {
    public static final class array {
        public static final int month_array=0x7f0e000a;
    }
    public static final class drawable {
        public static final int bg_explore_card_normal=0x7f0200f5;
        public static final int game_packet_bg_drawable_unhighlight=0x7f02013c;
        public static final int game_packet_button_bg_normal=0x7f02013d;
        public static final int game_packet_dialog=0x7f02013e;
        public static final int game_packet_drawable_un_high_light_normal=0x7f02013f;
        public static final int game_packet_drawable_un_high_light_pressed=0x7f020140;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f09008c;
        public static final int activity_vertical_margin=0x7f09008d;
    }
    public static final class id {
        public static final int dialog_button_container=0x7f0f00d9;
        public static final int dialog_custom=0x7f0f00d8;
        public static final int dialog_custom_container=0x7f0f00d7;
        public static final int dialog_message=0x7f0f00d6;
        public static final int dialog_message_container=0x7f0f00d5;
        public static final int dialog_negativeButton=0x7f0f00da;
        public static final int dialog_positiveButton=0x7f0f00db;
        public static final int dialog_title=0x7f0f00d4;
        public static final int extension_listview=0x7f0f014e;
        public static final int extension_radioButton=0x7f0f014c;
        public static final int extension_textview=0x7f0f014d;
    }
    public static final class layout {
        public static final int game_packet_dialog=0x7f030043;
        public static final int game_packet_gpu_select_item_view=0x7f030044;
        public static final int game_packet_gpu_select_view=0x7f030045;
    }
    public static final class raw {
        public static final int wdjssl=0x7f070005;
    }
    public static final class string {
        public static final int ago=0x7f080133;
        public static final int and_so_on=0x7f080136;
        public static final int app_name=0x7f080148;
        public static final int april=0x7f08014e;
        public static final int august=0x7f080150;
        public static final int cancel=0x7f080163;
        public static final int confirm=0x7f080170;
        public static final int days_ago=0x7f08017b;
        public static final int days_later=0x7f08017c;
        public static final int december=0x7f08017e;
        public static final int download_gamepacket_detail=0x7f080189;
        public static final int download_gamepacket_title=0x7f08018a;
        public static final int february=0x7f0801b8;
        public static final int friday=0x7f0801da;
        public static final int game_packet_network_wait=0x7f0801de;
        public static final int game_packet_not_available=0x7f0801df;
        public static final int gamepacket_unzip_warning_confirm=0x7f0801e0;
        public static final int gamepacket_unzip_warning_message=0x7f0801e1;
        public static final int gamepacket_unzip_warning_title=0x7f0801e2;
        public static final int january=0x7f080216;
        public static final int july=0x7f080217;
        public static final int june=0x7f080218;
        public static final int last_week_prefix=0x7f08021c;
        public static final int march=0x7f080235;
        public static final int may=0x7f080236;
        public static final int monday=0x7f08023c;
        public static final int no_enough_storage_tips=0x7f08024a;
        public static final int november=0x7f08024e;
        public static final int num_split_level_base=0x7f080251;
        public static final int num_split_level_base_one=0x7f080252;
        public static final int num_split_level_base_three=0x7f080253;
        public static final int num_split_level_base_two=0x7f080254;
        public static final int october=0x7f080258;
        public static final int one_month=0x7f080276;
        public static final int one_week=0x7f080277;
        public static final int saturday=0x7f0802d4;
        public static final int seperator_mark=0x7f0802dd;
        public static final int september=0x7f0802de;
        public static final int sunday=0x7f0802fd;
        public static final int thursday=0x7f080304;
        public static final int today=0x7f080307;
        public static final int tuesday=0x7f08030e;
        public static final int two_weeks=0x7f08030f;
        public static final int unzipping_failed=0x7f080312;
        public static final int unzipping_failed_insufficient_storage=0x7f080313;
        public static final int wednesday=0x7f080336;
        public static final int yesterday=0x7f08033c;
    }
    public static final class style {
        public static final int GamePacketDialog=0x7f0a00db;
        public static final int game_packet_dialog_button_highlight_style=0x7f0a01c5;
        public static final int game_packet_dialog_button_normal_style=0x7f0a01c6;
        public static final int game_packet_dialog_button_style=0x7f0a01c7;
        public static final int game_packet_dialog_message_style=0x7f0a01c8;
        public static final int game_packet_dialog_title_style=0x7f0a01c9;
    }
}
