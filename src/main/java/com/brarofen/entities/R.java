package com.brarofen.entities;

/**
 * fake R
 */
public final class R {
    
    /**
     * fake string
     */
    public static final class string {
        public static final int ebook_state_finish          = 0x7f08019f;
        public static final int ebook_state_stop          = 0x7f0801a0;
        public static final int ebook_state_updating          = 0x7f0801a1;

        public static final int recommend_award             = 0x7f0802c8;
        public static final int recommend_by                = 0x7f0802c9;
        public static final int recommend_download_change   = 0x7f0802ca;
        public static final int recommend_hot               = 0x7f0802cb;
        public static final int recommend_rating            = 0x7f0802cd;
        public static final int wan_recommend_card_content  = 0x7f080333;
        public static final int invalid_url = 0x7f080213;
        public static final int recommend_provider_app_tips = 0x7f0802cc;
        public static final int invalid_package_name = 0x7f080212;    }

    

    /**
     * fake dimen
     */
    public static final class dimen {
        public static final int card_share_item_width = 0x7f0900b9;
        public static final int story_text_size_normal          = 0x7f090195;
        public static final int story_text_size_quote           = 0x7f090196;
        public static final int story_text_size_quote_author    = 0x7f090197;
        public static final int story_text_size_subtitle        = 0x7f090198;
        public static final int story_text_size_title           = 0x7f090199;
        public static final int homepage_cover_panel_item_min_border = 2131296509;
        public static final int homepage_cover_panel_item_width = 0x7f0900fe;
        public static final int homepage_cover_panel_line_item_padding_bottom = 0x7f0900ff;
    }
    
    /**
     * fake color
     */
    public static final class color {
        public static final int text_color_black            = 0x7f0d010e;
        public static final int text_color_dark             = 0x7f0d0110;
        public static final int transparent_black           = 0x7f0d0126;
    }
    
    /**
     * fake drawable
     */
    public static final class drawable {
        public static final int ic_launcher             = 0x7f020170;
    }

}
