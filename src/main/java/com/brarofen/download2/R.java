package com.brarofen.download2;

public final class R {

    public static final class anim {
        public static final int fade_in_quickly = 2130968599;
        public static final int fade_out_quickly = 2130968603;
        public static final int video_bottom_bar_down_anim = 2130968611;
        public static final int video_bottom_bar_up_anim = 2130968612;
        public static final int video_top_bar_down_anim = 2130968613;
        public static final int video_top_bar_up_anim = 2130968614;
    }

    public static final class array {
        public static final int month_array = 2131623946;
    }

    public static final class attr {
        public static final int layoutManager = 2130772305;
        public static final int reverseLayout = 2130772307;
        public static final int spanCount = 2130772306;
        public static final int stackFromEnd = 2130772308;
    }

    public static final class color {
        public static final int bg_list_content = 2131558494;
        public static final int explore_video_color_normal = 2131558555;
        public static final int play_exp_web_view_loading_bg = 2131558627;
        public static final int player_progress_bg = 2131558628;
        public static final int player_progress_cache_bg = 2131558629;
        public static final int player_progress_current_bg = 2131558630;
        public static final int text_color_black = 2131558670;
        public static final int text_color_gray = 2131558674;
        public static final int text_color_lite = 2131558677;
        public static final int text_color_white = 2131558680;
    }

    public static final class dimen {
        public static final int card_subtitle_size = 2131296442;
        public static final int floating_tip_margin = 2131296496;
        public static final int floating_tips_image_margin = 2131296497;
        public static final int floationg_tips_height = 2131296498;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296571;
        public static final int margin_huge = 2131296587;
        public static final int margin_large = 2131296588;
        public static final int margin_medium = 2131296589;
        public static final int margin_small = 2131296591;
        public static final int margin_xhuge = 2131296592;
        public static final int margin_xlarge = 2131296593;
        public static final int margin_xsmall = 2131296594;
        public static final int margin_xxsmall = 2131296596;
        public static final int padding_huge = 2131296610;
        public static final int padding_large = 2131296611;
        public static final int padding_medium = 2131296612;
        public static final int padding_medium_plus = 2131296613;
        public static final int padding_small = 2131296614;
        public static final int padding_xhuge = 2131296615;
        public static final int padding_xlarge = 2131296616;
        public static final int padding_xxlarge = 2131296617;
        public static final int play_exp_main_menu_size = 2131296620;
        public static final int play_exp_main_origin_link_text_padding = 2131296621;
        public static final int play_exp_provider_icon_height = 2131296622;
        public static final int play_exp_provider_icon_width = 2131296623;
        public static final int play_exp_provider_padding_left = 2131296624;
        public static final int play_exp_provider_play_by_app_icon_height = 2131296625;
        public static final int play_exp_provider_play_by_app_icon_width = 2131296626;
        public static final int play_exp_provider_source_selected_view_width = 2131296627;
        public static final int play_exp_source_item_height = 2131296628;
        public static final int play_exp_source_selected_icon_height = 2131296629;
        public static final int play_exp_source_selected_icon_weight = 2131296630;
        public static final int play_exp_web_loading_tips_height = 2131296631;
        public static final int player_loading_progress_bar_height = 2131296632;
        public static final int player_loading_progress_bar_weight = 2131296633;
        public static final int simple_video_player_back_icon_height = 2131296648;
        public static final int simple_video_player_back_icon_width = 2131296649;
        public static final int simple_video_player_bottom_bar_height = 2131296650;
        public static final int simple_video_player_top_bar_height = 2131296651;
        public static final int text_size_huge = 2131296680;
        public static final int text_size_large = 2131296681;
        public static final int text_size_micro = 2131296682;
        public static final int text_size_middle = 2131296683;
        public static final int text_size_small = 2131296684;
        public static final int text_size_tiny = 2131296685;
        public static final int text_size_xlarge = 2131296687;
        public static final int text_size_xmicro = 2131296688;
        public static final int text_size_xsmall = 2131296689;
        public static final int text_size_xtiny = 2131296690;
        public static final int text_size_xxhuge = 2131296691;
        public static final int text_size_xxlarge = 2131296692;
        public static final int text_size_xxxhuge = 2131296693;
        public static final int text_size_xxxlarge = 2131296694;
        public static final int walkman_float_point_size = 2131296710;
        public static final int walkman_line_control_button_padding = 2131296711;
        public static final int walkman_main_control_heavy_button_padding = 2131296712;
        public static final int walkman_main_control_light_button_padding = 2131296713;
        public static final int walkman_main_horizontal_padding = 2131296714;
        public static final int walkman_main_menu_size = 2131296715;
        public static final int walkman_main_origin_link_text_padding = 2131296716;
        public static final int walkman_main_progress_text_padding = 2131296717;
    }

    public static final class drawable {
        public static final int bg_drawable_explore_video_normal = 2130837744;
        public static final int bg_explore_card_normal = 2130837749;
        public static final int play_exp_back_btn_normal = 2130838017;
        public static final int play_exp_origin_link_bg = 2130838018;
        public static final int play_exp_refresh_btn_normal = 2130838019;
        public static final int player_back_icon_normal = 2130838021;
        public static final int player_back_icon_pressed = 2130838022;
        public static final int player_back_icon_selector = 2130838023;
        public static final int player_bottom_bar_bg = 2130838024;
        public static final int player_pause_btn_bg_normal = 2130838025;
        public static final int player_pause_btn_bg_pressed = 2130838026;
        public static final int player_pause_btn_selector = 2130838027;
        public static final int player_play_btn_bg_normal = 2130838028;
        public static final int player_play_btn_bg_pressed = 2130838029;
        public static final int player_play_btn_selector = 2130838030;
        public static final int player_progress_layer = 2130838031;
        public static final int player_progress_thumb = 2130838032;
        public static final int player_progress_thumb_normal = 2130838033;
        public static final int player_progress_thumb_pressed = 2130838034;
        public static final int player_top_bar_bg = 2130838035;
    }

    public static final class id {
        public static final int back = 2131689773;
        public static final int bottom_bar = 2131689776;
        public static final int container = 2131689808;
        public static final int current_time = 2131689777;
        public static final int direct_play_button = 2131689993;
        public static final int download = 2131690245;
        public static final int item_touch_helper_previous_elevation = 2131689507;
        public static final int loading_page = 2131689780;
        public static final int loading_view = 2131689775;
        public static final int offline = 2131690246;
        public static final int parent = 2131690244;
        public static final int play_btn = 2131689774;
        public static final int play_exp_back_btn = 2131689783;
        public static final int play_exp_menu_layout = 2131689782;
        public static final int play_exp_origin_url_text = 2131689785;
        public static final int play_exp_refresh_btn = 2131689784;
        public static final int play_tips_layout = 2131689992;
        public static final int progress = 2131689781;
        public static final int refresh = 2131690248;
        public static final int seek_bar = 2131689779;
        public static final int select_src = 2131690247;
        public static final int tag_log_card_show_action = 2131689542;
        public static final int tag_log_extra_packages = 2131689543;
        public static final int tag_log_forbidden_page_show = 2131689544;
        public static final int tag_log_index_packages = 2131689545;
        public static final int tag_log_module = 2131689546;
        public static final int tag_log_page_uri = 2131689547;
        public static final int tag_log_page_uri_anchor = 2131689548;
        public static final int tag_log_page_uri_params = 2131689549;
        public static final int tag_log_page_vertical = 2131689550;
        public static final int tag_log_view_enable_card_show = 2131689551;
        public static final int tag_log_view_enable_sub_card_show = 2131689552;
        public static final int tag_log_view_packages = 2131689553;
        public static final int title = 2131689560;
        public static final int top_bar = 2131689772;
        public static final int total_time = 2131689778;
        public static final int webview = 2131690040;
    }

    public static final class layout {
        public static final int common_video_controller_cover = 2130903087;
        public static final int common_video_page_loading_cover = 2130903088;
        public static final int common_video_page_loading_cover_item = 2130903089;
        public static final int common_video_webview_container = 2130903090;
        public static final int offline_video_page_loading_cover = 2130903200;
        public static final int video_offline_page = 2130903369;
        public static final int video_player_layout = 2130903370;
        public static final int web_download_layout = 2130903377;
    }

    public static final class raw {
        public static final int wdjssl = 2131165189;
    }

    public static final class string {
        public static final int ago = 2131231027;
        public static final int and_so_on = 2131231030;
        public static final int app_name = 2131231048;
        public static final int april = 2131231054;
        public static final int august = 2131231056;
        public static final int days_ago = 2131231099;
        public static final int days_later = 2131231100;
        public static final int december = 2131231102;
        public static final int february = 2131231160;
        public static final int friday = 2131231194;
        public static final int january = 2131231254;
        public static final int july = 2131231255;
        public static final int june = 2131231256;
        public static final int last_week_prefix = 2131231260;
        public static final int march = 2131231285;
        public static final int may = 2131231286;
        public static final int monday = 2131231292;
        public static final int non_wifi_play_tips = 2131231308;
        public static final int november = 2131231310;
        public static final int num_split_level_base = 2131231313;
        public static final int num_split_level_base_one = 2131231314;
        public static final int num_split_level_base_three = 2131231315;
        public static final int num_split_level_base_two = 2131231316;
        public static final int october = 2131231320;
        public static final int one_month = 2131231350;
        public static final int one_week = 2131231351;
        public static final int p4_walkman_2g_no_flow_hint = 2131231357;
        public static final int p4_walkman_2g_no_flow_hint_p1 = 2131231358;
        public static final int p4_walkman_2g_no_flow_hint_p2 = 2131231359;
        public static final int p4_walkman_album_blank_text = 2131231360;
        public static final int p4_walkman_cancel = 2131231361;
        public static final int p4_walkman_connection_network_setting = 2131231362;
        public static final int p4_walkman_download_provider_text = 2131231363;
        public static final int p4_walkman_download_start_hint = 2131231364;
        public static final int p4_walkman_float_provider_format = 2131231365;
        public static final int p4_walkman_i_know = 2131231366;
        public static final int p4_walkman_menu_item_album_text = 2131231367;
        public static final int p4_walkman_menu_item_copy_link_text = 2131231368;
        public static final int p4_walkman_menu_item_exit_text = 2131231369;
        public static final int p4_walkman_menu_item_open_link_text = 2131231370;
        public static final int p4_walkman_menu_item_widget_text = 2131231371;
        public static final int p4_walkman_no_network = 2131231372;
        public static final int p4_walkman_no_network_hint_p1 = 2131231373;
        public static final int p4_walkman_no_network_hint_p2 = 2131231374;
        public static final int p4_walkman_open_provider_text = 2131231375;
        public static final int p4_walkman_open_url_dialog_message = 2131231376;
        public static final int p4_walkman_open_url_dialog_neg = 2131231377;
        public static final int p4_walkman_open_url_dialog_pos = 2131231378;
        public static final int p4_walkman_open_url_dialog_title = 2131231379;
        public static final int p4_walkman_open_url_failed_hint = 2131231380;
        public static final int p4_walkman_play = 2131231381;
        public static final int p4_walkman_playlist_mything = 2131231382;
        public static final int p4_walkman_playlist_time_format = 2131231383;
        public static final int p4_walkman_playlist_title = 2131231384;
        public static final int p4_walkman_playmode_list = 2131231385;
        public static final int p4_walkman_playmode_list_loop = 2131231386;
        public static final int p4_walkman_playmode_random = 2131231387;
        public static final int p4_walkman_playmode_single_loop = 2131231388;
        public static final int p4_walkman_provider_163_key = 2131231389;
        public static final int p4_walkman_provider_baidu_key = 2131231390;
        public static final int p4_walkman_provider_default_name = 2131231391;
        public static final int p4_walkman_provider_dongting_key = 2131231392;
        public static final int p4_walkman_provider_duomi_key = 2131231393;
        public static final int p4_walkman_provider_install_alert_message = 2131231394;
        public static final int p4_walkman_provider_install_alert_neg = 2131231395;
        public static final int p4_walkman_provider_install_alert_pos = 2131231396;
        public static final int p4_walkman_provider_install_alert_title = 2131231397;
        public static final int p4_walkman_provider_install_no_info_hint = 2131231398;
        public static final int p4_walkman_provider_kugou_key = 2131231399;
        public static final int p4_walkman_provider_qq_key = 2131231400;
        public static final int p4_walkman_provider_xiami_key = 2131231401;
        public static final int p4_walkman_redirect_failed_low_version = 2131231402;
        public static final int p4_walkman_redirect_failed_no_info = 2131231403;
        public static final int p4_walkman_singer_album_divider = 2131231404;
        public static final int p4_walkman_singer_blank_text = 2131231405;
        public static final int p4_walkman_song_blank_text = 2131231406;
        public static final int p4_walkman_start_download_provider_hint = 2131231407;
        public static final int p4_walkman_switch_off_text = 2131231408;
        public static final int p4_walkman_switch_on_text = 2131231409;
        public static final int p4_walkman_tip_no_network_title = 2131231410;
        public static final int play_exp_local_play_tips = 2131231414;
        public static final int play_exp_web_loading_tips = 2131231415;
        public static final int play_exp_webview_open_url_leave = 2131231416;
        public static final int play_exp_webview_open_url_msg = 2131231417;
        public static final int play_exp_webview_open_url_title = 2131231418;
        public static final int play_local = 2131231419;
        public static final int play_online = 2131231421;
        public static final int problem_feedback = 2131231425;
        public static final int saturday = 2131231444;
        public static final int seperator_mark = 2131231453;
        public static final int september = 2131231454;
        public static final int sunday = 2131231485;
        public static final int thursday = 2131231492;
        public static final int tips_no_notwork = 2131231494;
        public static final int today = 2131231495;
        public static final int tuesday = 2131231502;
        public static final int two_weeks = 2131231503;
        public static final int view = 2131231531;
        public static final int wednesday = 2131231542;
        public static final int yesterday = 2131231548;
    }

    public static final class styleable {
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] RecyclerView = {16842948, 16842993, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd};
    }
}
