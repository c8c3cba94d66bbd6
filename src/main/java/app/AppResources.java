/*
 * Maps resource names to fixed int identifiers in three nested holder classes: drawable images,
 * shader sources and strings. Nothing here runs; other code reads the constants by name, as
 * RatesLoader does when it picks the gold, silver and bronze medals and the strings_fon row
 * background.
 */
package app;

/**
 * Every member is a static final int with a constant initializer, so each is a constant
 * expression: it can label a switch case, and its value is fixed for the life of the program.
 */
public final class AppResources {

    /**
     * Values here are neither sorted nor gap-free, so no id can be derived from another by
     * arithmetic: adding one to common_google_signin_btn_text_light_normal_background (2131034139)
     * gives 2131034140, which no field holds, while enot is 2131034141.
     */
    public static final class DrawableResources {

        public static final int common_full_open_on_phone = 2131034121;
        public static final int common_google_signin_btn_icon_dark = 2131034122;
        public static final int common_google_signin_btn_icon_dark_focused = 2131034123;
        public static final int common_google_signin_btn_icon_dark_normal = 2131034124;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131034125;
        public static final int common_google_signin_btn_icon_disabled = 2131034126;
        public static final int common_google_signin_btn_icon_light = 2131034127;
        public static final int common_google_signin_btn_icon_light_focused = 2131034128;
        public static final int common_google_signin_btn_icon_light_normal = 2131034129;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131034130;
        public static final int common_google_signin_btn_text_dark = 2131034131;
        public static final int common_google_signin_btn_text_dark_focused = 2131034132;
        public static final int common_google_signin_btn_text_dark_normal = 2131034133;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131034134;
        public static final int common_google_signin_btn_text_disabled = 2131034135;
        public static final int common_google_signin_btn_text_light = 2131034136;
        public static final int common_google_signin_btn_text_light_focused = 2131034137;
        public static final int common_google_signin_btn_text_light_normal = 2131034138;
        public static final int common_google_signin_btn_text_light_normal_background = 2131034139;
        public static final int enot = 2131034141;
        public static final int frame1 = 2131034142;
        public static final int frame2 = 2131034143;
        public static final int googleg_disabled_color_18 = 2131034237;
        public static final int googleg_standard_color_18 = 2131034238;
        public static final int notification_action_background = 2131034244;
        public static final int notification_bg = 2131034245;
        public static final int notification_bg_low = 2131034246;
        public static final int notification_bg_low_normal = 2131034247;
        public static final int notification_bg_low_pressed = 2131034248;
        public static final int notification_bg_normal = 2131034249;
        public static final int notification_bg_normal_pressed = 2131034250;
        public static final int notification_icon_background = 2131034251;
        public static final int notification_template_icon_bg = 2131034252;
        public static final int notification_template_icon_low_bg = 2131034253;
        public static final int notification_tile_bg = 2131034254;
        public static final int notify_panel_notification_icon_bg = 2131034255;
        /**
         * From bronze down, entries are listed out of numeric order, bronze at 2131034115 being
         * below every value above it; lookup is by field name, so reordering these lines changes
         * nothing.
         */
        public static final int bronze = 2131034115;
        public static final int button_0_decor = 2131034116;
        public static final int button_0_fon = 2131034117;
        public static final int button_1_decor = 2131034118;
        public static final int button_1_fon = 2131034119;
        /**
         * gold, silver and bronze fill RatesLoader's medal array in that order, index 0 to 2, and
         * go to the first three rows of a rates table.
         */
        public static final int gold = 2131034236;
        public static final int levels_separator = 2131034242;
        public static final int krestik = 2131034241;
        public static final int zamok = 2131034299;
        public static final int silver = 2131034273;
        public static final int rates_fon = 2131034257;
        public static final int settings = 2131034271;
        /**
         * strings_fon is set as the background of every row RatesLoader builds.
         */
        public static final int strings_fon = 2131034285;
    }

    /**
     * Sixteen consecutive ids, 2131361794 through 2131361809: nine fragment entries followed by
     * seven vertex entries.
     */
    public static final class ShaderResources {

        public static final int fragment_shader_no_textures_amblight = 2131361794;
        public static final int fragment_shader_points = 2131361795;
        public static final int fragment_shader_textured = 2131361796;
        public static final int fragment_shader_textured_amblight = 2131361797;
        public static final int fragment_shader_textured_amblight_1spotlight = 2131361798;
        public static final int fragment_shader_textured_amblight_2spotlight = 2131361799;
        /**
         * This and fragment_shader_textured_water_3drop are the two fragment names with no vertex
         * entry of the same suffix.
         */
        public static final int fragment_shader_textured_amblight_highp = 2131361800;
        public static final int fragment_shader_textured_water = 2131361801;
        public static final int fragment_shader_textured_water_3drop = 2131361802;
        public static final int vertex_shader_no_textures_amblight = 2131361803;
        public static final int vertex_shader_points = 2131361804;
        public static final int vertex_shader_textured = 2131361805;
        public static final int vertex_shader_textured_amblight = 2131361806;
        public static final int vertex_shader_textured_amblight_1spotlight = 2131361807;
        public static final int vertex_shader_textured_amblight_2spotlight = 2131361808;
        public static final int vertex_shader_textured_water = 2131361809;
    }

    /**
     * Ids in this class skip values such as 2131427330, 2131427349 and 2131427357, and several
     * fields sit out of numeric order, so only the field itself gives a valid id, never a computed
     * neighbour.
     */
    public static final class StringResources {

        public static final int appName = 2131427329;
        public static final int common_google_play_services_enable_button = 2131427331;
        public static final int common_google_play_services_enable_text = 2131427332;
        public static final int common_google_play_services_enable_title = 2131427333;
        public static final int common_google_play_services_install_button = 2131427334;
        public static final int common_google_play_services_install_text = 2131427335;
        public static final int common_google_play_services_install_title = 2131427336;
        public static final int common_google_play_services_notification_channel_name = 2131427337;
        public static final int common_google_play_services_notification_ticker = 2131427338;
        public static final int common_google_play_services_unknown_issue = 2131427339;
        public static final int common_google_play_services_unsupported_text = 2131427340;
        public static final int common_google_play_services_update_button = 2131427341;
        public static final int common_google_play_services_update_text = 2131427342;
        public static final int common_google_play_services_update_title = 2131427343;
        public static final int common_google_play_services_updating_text = 2131427344;
        public static final int common_google_play_services_wear_update_text = 2131427345;
        public static final int common_open_on_phone = 2131427346;
        public static final int common_signin_button_text = 2131427347;
        public static final int common_signin_button_text_long = 2131427348;
        /**
         * Close holds the lowest value in the class, 2131427328, one below appName.
         */
        public static final int Close = 2131427328;
        public static final int enterName = 2131427351;
        public static final int exit = 2131427352;
        public static final int feedback = 2131427353;
        public static final int feedback1 = 2131427354;
        public static final int feedback2 = 2131427355;
        public static final int gameRates = 2131427356;
        public static final int level = 2131427358;
        public static final int loginError = 2131427360;
        public static final int loginTooShort = 2131427361;
        public static final int musicVolume = 2131427362;
        public static final int resume = 2131427363;
        /**
         * s1 to s7 are consecutive, 2131427364 through 2131427370.
         */
        public static final int s1 = 2131427364;
        public static final int s2 = 2131427365;
        public static final int s3 = 2131427366;
        public static final int s4 = 2131427367;
        public static final int s5 = 2131427368;
        public static final int s6 = 2131427369;
        public static final int s7 = 2131427370;
        public static final int score = 2131427371;
        public static final int status_bar_notification_info_overflow = 2131427374;
        public static final int startButton = 2131427373;
        public static final int tryNewGame = 2131427377;
        public static final int version = 2131427378;
        public static final int volume = 2131427379;
        /**
         * loadingText (2131427359) lies numerically between level and loginError although it is
         * listed last.
         */
        public static final int loadingText = 2131427359;
    }

}
