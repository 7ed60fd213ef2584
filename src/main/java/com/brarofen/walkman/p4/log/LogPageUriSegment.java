/*
 * Lists named page sections, each tied to a fixed short path string that is set when the constant
 * is created. Callers pass constants in order to buildSegment, which joins their strings into one
 * slash-separated path such as "music/music_songs", while getSegment returns a single constant's
 * string.
 */
package com.brarofen.walkman.p4.log;

public enum LogPageUriSegment
{
    EXPLORE("explore"),
    MY_THINGS("my_things"),
    TOOL("tool"),
    USER_CENTER("profile"),
    START_PAGE("startpage"),
    SEARCH("search"),
    LOGIN("login"),
    ACCOUNT("account"),
    XIBAIBAI("xibaibai"),
    CLOUD_BACKUP("cloudbackup"),
    SETTING("setting"),
    FEEDBACK("feedback"),
    SEARCH_HOT_QUERY("search_hot_query"),
    SEARCH_RESULT("search_result"),
    PLAYER("player"),
    TRASH_CLEAN("trash_clean"),
    DEEP_CLEAN("deep_clean"),
    APP("app"),
    GAME("game"),
    ONLINE_GAME("online_game"),
    VIDEO("video"),
    EBOOK("ebook"),
    RECYCLE("recycle"),
    WALLPAPER("wallpaper"),
    DOWNLOAD("download"),
    MUSIC("music"),
    MUSIC_SONG("music_songs"),
    MUSIC_SINGER("music_singer"),
    MUSIC_ALBUM("music_album"),
    MUSIC_PLAYLIST("music_playlist"),
    TICKET("ticket"),
    TICKET_COUPON("ticket_coupon"),
    FREE_DATA("freedata"),
    FREE_DATA_LAUNCHER("freedata_launcher"),
    USER_CENTER_APPS("apps"),
    USER_CENTER_GAMES("games"),
    /**
     * Shares the string "comments" with COMMENTS, so a segment string alone does not tell these
     * two constants apart.
     */
    USER_CENTER_COMMENTS("comments"),
    USER_CENTER_FACORITES("favorites"),
    USER_CENTER_SAMEAPPS("same_apps"),
    USER_CENTER_SETTINGS("settings"),
    DETAIL("detail"),
    CATEGORY("category"),
    TOP("top"),
    ESSENTIAL("essential"),
    TOPIC("topic"),
    CHOICE("choice"),
    SUBSCRIBE("subscribe"),
    PLAY_EPISODES_LIST("play_episodes_list"),
    DOWNLOAD_EPISODES_LIST("download_episodes_list"),
    PLAY("play"),
    TYPE("TYPE"),
    FINISH("finish"),
    TAG("tag"),
    LATEST("latest"),
    AWARD("award"),
    GUESS("guess"),
    FRIEND("friend"),
    RECOMMEND("recommend"),
    FREE_TRAFFIC("free_traffic"),
    HOT("hot"),
    GIFT("gift"),
    COMMUNITY("community"),
    USER_HOMEPAGE("user_homepage"),
    WAP("wap"),
    HTML5("html5"),
    COMMENTS("comments"),
    GAME_EXTENSION("game_extension"),
    GAME_RANKING("game_ranking"),
    RESULT("result"),
    FAST_CLEAN("fast_clean"),
    INDEPTH_CACHE("indepth_cache"),
    APK("apk"),
    LARGE_FILE("large_file"),
    TRAFFIC_REPORT("traffic_report"),
    GUIDE("guide"),
    UPGRADE("upgrade"),
    USELESS_APP("useless_app"),
    GROUP("group"),
    ADD_TOPIC("add_topic"),
    ADD_REPLY("add_reply"),
    REPLY("reply"),
    COMMUNITY_NOTIFICATION("community_notification"),
    IMAGE_PICKER("image_picker"),
    FOLDER("folder"),
    IMAGE("image"),
    CAMERA("camera");

    // Joins the non-null segments with '/'
    public static String buildSegment(LogPageUriSegment... segments)
    {
        // A null or empty varargs array returns an empty string without creating a builder.
        if (segments == null || segments.length == 0)
        {
            return "";
        } else
        {
            StringBuilder builder = new StringBuilder();
            int count = segments.length;
            for (int i = 0; i < count; i++)
            {
                LogPageUriSegment segment = segments[i];
                // Null entries are skipped without leaving an empty slot, so an array holding only
                // nulls also returns an empty string.
                if (segment != null)
                {
                    // The separator goes only between appended segments, never at the start or
                    // end: for (MUSIC, null, MUSIC_ALBUM) the builder gets "music", skips the
                    // null, then adds "/music_album", giving "music/music_album".
                    if (builder.length() > 0)
                        builder.append('/');
                    builder.append(segment.getSegment());
                }
            }

            return builder.toString();
        }
    }

    public String getSegment()
    {
        return segment;
    }

    /**
     * Runs once per constant when the enum class loads, storing the string given in the constant
     * list.
     */
    private LogPageUriSegment(String segment)
    {
        this.segment = segment;
    }

    /**
     * Assigned only in the constructor and read only through getSegment.
     */
    private String segment;
}
