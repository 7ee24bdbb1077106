package com.cyvetec.mediasdk;

public final class R {

    public static final class anim {
        public static final int video_beautify_button_exit = 2131034134;
        public static final int voide_beautify_button_enter = 2131034135;
        public static final int voide_button_reenter = 2131034136;
    }

    public static final class attr {
        public static final int border = 2130771968;
        public static final int borderColor = 2130771969;
        public static final int borderPadding = 2130771970;
        public static final int borderWidth = 2130771971;
        public static final int cornerBottomLeftRadius = 2130771973;
        public static final int cornerBottomRightRadius = 2130771974;
        public static final int cornerRadius = 2130771975;
        public static final int cornerTopLeftRadius = 2130771976;
        public static final int cornerTopRightRadius = 2130771977;
        public static final int shape = 2130772022;
    }

    public static final class color {
        public static final int video_beautify_bootom = 2131427388;
        public static final int video_beautify_bottom_bg = 2131427389;
        public static final int video_beautify_bottom_bg_selected = 2131427390;
        public static final int video_beautify_decorate_bgimage_bg = 2131427391;
        public static final int video_beautify_dialog_bg = 2131427392;
        public static final int video_beautify_dialog_text = 2131427393;
        public static final int video_beautify_filter_button = 2131427394;
        public static final int video_beautify_local_music_buttom_bg = 2131427395;
        public static final int video_beautify_local_music_list_item_bg = 2131427396;
        public static final int video_beautify_local_music_list_item_introduction = 2131427397;
        public static final int video_beautify_local_music_list_item_name = 2131427398;
        public static final int video_beautify_local_music_list_item_play_bg = 2131427399;
        public static final int video_beautify_local_music_list_item_playing_time = 2131427400;
        public static final int video_beautify_local_music_list_item_playpro_bg = 2131427401;
        public static final int video_beautify_local_music_list_item_playpro_bgpro = 2131427402;
        public static final int video_beautify_local_music_list_item_playpro_secondbg = 2131427403;
        public static final int video_beautify_local_music_list_item_select_bg = 2131427404;
        public static final int video_beautify_local_music_list_line = 2131427405;
        public static final int video_beautify_local_music_table_normal_text = 2131427406;
        public static final int video_beautify_local_music_table_select_text = 2131427407;
        public static final int video_beautify_local_music_table_underlined_normal = 2131427408;
        public static final int video_beautify_local_music_table_underlined_select = 2131427409;
        public static final int video_beautify_local_music_writer = 2131427410;
        public static final int video_beautify_ok_title = 2131427411;
        public static final int video_beautify_play_time_text = 2131427412;
        public static final int video_beautify_subtitle_pro_select = 2131427413;
        public static final int video_beautify_theme_button = 2131427414;
        public static final int video_beautify_theme_secected_bg = 2131427415;
        public static final int video_beautify_theme_secected_item = 2131427416;
        public static final int video_beautify_title = 2131427417;
        public static final int video_beautify_title_bg = 2131427418;
        public static final int video_beautify_video_bg = 2131427419;
        public static final int video_record_delay_text_color = 2131427420;
        public static final int video_record_delete_progress = 2131427421;
        public static final int video_record_guide_notice = 2131427422;
        public static final int video_record_next_enable = 2131427423;
        public static final int video_record_next_press = 2131427424;
        public static final int video_record_progress = 2131427425;
        public static final int video_record_progress_bg = 2131427426;
        public static final int video_record_progress_min_time = 2131427427;
        public static final int video_record_tip_color1 = 2131427428;
        public static final int white = 2131427429;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296256;
        public static final int activity_vertical_margin = 2131296257;
        public static final int alert_dialog_textview_height_max = 2131296265;
        public static final int progress_dialog_hight = 2131296404;
        public static final int progress_dialog_width = 2131296405;
        public static final int video_beautify_bootom = 2131296473;
        public static final int video_beautify_bootom_button_width = 2131296474;
        public static final int video_beautify_bootom_height = 2131296475;
        public static final int video_beautify_bootom_image_bottom = 2131296476;
        public static final int video_beautify_bootom_image_text = 2131296477;
        public static final int video_beautify_bootom_image_top = 2131296478;
        public static final int video_beautify_bootom_image_topbottom = 2131296479;
        public static final int video_beautify_bootom_text = 2131296480;
        public static final int video_beautify_bootom_theme_area = 2131296481;
        public static final int video_beautify_bootom_theme_height = 2131296482;
        public static final int video_beautify_bootom_theme_imageview_height = 2131296483;
        public static final int video_beautify_bootom_theme_imageview_width = 2131296484;
        public static final int video_beautify_bottom_dis = 2131296485;
        public static final int video_beautify_local_music_list_item = 2131296486;
        public static final int video_beautify_local_music_list_item_addbtn_right = 2131296487;
        public static final int video_beautify_local_music_list_item_addbtn_top = 2131296488;
        public static final int video_beautify_local_music_list_item_introduction_by_name = 2131296489;
        public static final int video_beautify_local_music_list_item_introduction_size = 2131296490;
        public static final int video_beautify_local_music_list_item_name = 2131296491;
        public static final int video_beautify_local_music_list_item_name_left = 2131296492;
        public static final int video_beautify_local_music_list_item_name_top = 2131296493;
        public static final int video_beautify_local_music_list_item_play = 2131296494;
        public static final int video_beautify_local_music_list_item_play_time_right = 2131296495;
        public static final int video_beautify_local_music_list_item_play_time_size = 2131296496;
        public static final int video_beautify_local_music_list_item_play_time_top = 2131296497;
        public static final int video_beautify_local_music_list_item_playbtn_left = 2131296498;
        public static final int video_beautify_local_music_list_item_playing_size = 2131296499;
        public static final int video_beautify_local_music_list_item_playing_time = 2131296500;
        public static final int video_beautify_local_music_list_item_playpro_height = 2131296501;
        public static final int video_beautify_local_music_list_item_playpro_left = 2131296502;
        public static final int video_beautify_local_music_list_item_playpro_right = 2131296503;
        public static final int video_beautify_local_music_list_item_playpro_time_left = 2131296504;
        public static final int video_beautify_local_music_list_line_height = 2131296505;
        public static final int video_beautify_local_music_play_edit_time_bottom_right = 2131296506;
        public static final int video_beautify_local_music_table_text_size = 2131296507;
        public static final int video_beautify_local_music_table_underlined = 2131296508;
        public static final int video_beautify_ok_title = 2131296509;
        public static final int video_beautify_play_time_over_right = 2131296510;
        public static final int video_beautify_play_time_over_top = 2131296511;
        public static final int video_beautify_play_time_start_left = 2131296512;
        public static final int video_beautify_play_time_start_top = 2131296513;
        public static final int video_beautify_play_time_text = 2131296514;
        public static final int video_beautify_progressbar_height = 2131296515;
        public static final int video_beautify_theme_image_text_height = 2131296516;
        public static final int video_beautify_theme_secected_item_left = 2131296517;
        public static final int video_beautify_theme_secected_item_right = 2131296518;
        public static final int video_beautify_theme_secected_item_text = 2131296519;
        public static final int video_beautify_title = 2131296520;
        public static final int video_beautify_title_back_Bottom = 2131296521;
        public static final int video_beautify_title_back_left = 2131296522;
        public static final int video_beautify_title_back_top = 2131296523;
        public static final int video_beautify_title_height = 2131296524;
        public static final int video_beautify_title_ok_Bottom = 2131296525;
        public static final int video_beautify_title_ok_button_width = 2131296526;
        public static final int video_beautify_title_ok_right = 2131296527;
        public static final int video_beautify_title_ok_top = 2131296528;
    }

    public static final class drawable {
        public static final int circles = 2130837604;
        public static final int close_bn = 2130837607;
        public static final int cloud = 2130837608;
        public static final int easy_logo = 2130837621;
        public static final int ic_launcher = 2130837656;
        public static final int icon_button_left_white = 2130837657;
        public static final int lookup_amatorka = 2130837679;
        public static final int spiral = 2130837754;
        public static final int stripes = 2130837755;
        public static final int video_beautify_back_down = 2130837810;
        public static final int video_beautify_back_normal = 2130837811;
        public static final int video_beautify_listview_item_selector = 2130837812;
        public static final int video_beautify_local_add_music_down = 2130837813;
        public static final int video_beautify_local_music = 2130837814;
        public static final int video_beautify_local_music_back_down = 2130837815;
        public static final int video_beautify_local_music_back_normal = 2130837816;
        public static final int video_beautify_local_music_play_music_selector = 2130837817;
        public static final int video_beautify_local_music_play_progress_style = 2130837818;
        public static final int video_beautify_local_music_stop_music_selector = 2130837819;
        public static final int video_beautify_local_music_table_text_selector = 2130837820;
        public static final int video_beautify_local_no_music = 2130837821;
        public static final int video_beautify_local_nusic_back_selector = 2130837822;
        public static final int video_beautify_local_play_music_down = 2130837823;
        public static final int video_beautify_local_play_music_normal = 2130837824;
        public static final int video_beautify_local_stop_music_down = 2130837825;
        public static final int video_beautify_local_stop_music_normal = 2130837826;
        public static final int video_beautify_local_switch_line = 2130837827;
        public static final int video_beautify_localmusic_edit_seekbar_thumbl = 2130837828;
        public static final int video_beautify_no_theme_filter = 2130837829;
        public static final int video_beautify_silencer_normal = 2130837830;
        public static final int video_beautify_silencer_selected = 2130837831;
        public static final int video_beautify_title_back_button = 2130837832;
        public static final int video_player_play_icon = 2130837837;
        public static final int video_process_filter_icon = 2130837838;
        public static final int video_process_filter_icon_bg = 2130837839;
        public static final int video_process_filter_item_selector = 2130837840;
        public static final int video_process_filter_item_shap = 2130837841;
        public static final int video_process_seekbar = 2130837842;
        public static final int video_process_seekbar_thumb = 2130837843;
        public static final int video_record_backspace = 2130837844;
        public static final int video_record_chage_camrea_arrow = 2130837845;
        public static final int video_record_delete = 2130837846;
        public static final int video_record_image_focus = 2130837847;
        public static final int video_record_light_off_normal = 2130837848;
        public static final int video_record_ok = 2130837849;
        public static final int video_record_start_btn = 2130837850;
        public static final int video_record_start_btn_pressed = 2130837851;
        public static final int video_record_start_btn_selector = 2130837852;
        public static final int video_record_switch_camera = 2130837853;
        public static final int video_watermark_logo = 2130837857;
    }

    public static final class id {
        public static final int ScrollLayout = 2131493359;
        public static final int btnIndexer = 2131493350;
        public static final int circle = 2131492881;
        public static final int filterlistview = 2131493353;
        public static final int llayout = 2131493358;
        public static final int local_library = 2131493375;
        public static final int local_library_underlined = 2131493376;
        public static final int local_music_add_music = 2131493357;
        public static final int local_music_hostory_list = 2131493360;
        public static final int local_music_introduction = 2131493367;
        public static final int local_music_list = 2131493362;
        public static final int local_music_list_item = 2131493364;
        public static final int local_music_list_item_play = 2131493368;
        public static final int local_music_name = 2131493365;
        public static final int local_music_play = 2131493369;
        public static final int local_music_play_time = 2131493366;
        public static final int local_music_play_time_bottom = 2131493371;
        public static final int local_music_playpro = 2131493373;
        public static final int local_music_playpro_time = 2131493372;
        public static final int music_history = 2131493377;
        public static final int music_history_underlined = 2131493378;
        public static final int musiclistview = 2131493355;
        public static final int none = 2131492880;
        public static final int player = 2131493382;
        public static final int secected_item_image = 2131493379;
        public static final int secected_item_text = 2131493380;
        public static final int square = 2131492882;
        public static final int start = 2131493022;
        public static final int tablelayout = 2131493374;
        public static final int test = 2131493370;
        public static final int themelistview = 2131493352;
        public static final int tips = 2131493021;
        public static final int toplayout = 2131493356;
        public static final int transitionlistview = 2131493354;
        public static final int video_beautify_back = 2131493340;
        public static final int video_beautify_menu_filter = 2131493346;
        public static final int video_beautify_menu_music = 2131493349;
        public static final int video_beautify_menu_theme = 2131493347;
        public static final int video_beautify_menu_transition = 2131493348;
        public static final int video_beautify_no_history_music = 2131493361;
        public static final int video_beautify_no_music = 2131493363;
        public static final int video_beautify_play = 2131493344;
        public static final int video_beautify_play_area = 2131493342;
        public static final int video_beautify_silencer = 2131493345;
        public static final int video_beautify_submit = 2131493341;
        public static final int video_beautify_theme_filter = 2131493351;
        public static final int video_real_time_view = 2131493343;
    }

    public static final class layout {
        public static final int activity_start = 2130968591;
        public static final int splash_activity = 2130968661;
        public static final int video_beautify_activity = 2130968666;
        public static final int video_beautify_local_music_activity = 2130968667;
        public static final int video_beautify_local_music_hostory_list = 2130968668;
        public static final int video_beautify_local_music_list = 2130968669;
        public static final int video_beautify_local_music_list_item = 2130968670;
        public static final int video_beautify_local_music_play_edit = 2130968671;
        public static final int video_beautify_local_music_table_content = 2130968672;
        public static final int video_beautify_secected_item = 2130968673;
        public static final int video_play_activity = 2130968676;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903046;
    }

    public static final class raw {
        public static final int amaro = 2131165184;
        public static final int antique = 2131165185;
        public static final int beauty = 2131165186;
        public static final int blackcat = 2131165187;
        public static final int blur = 2131165188;
        public static final int brannan = 2131165189;
        public static final int brooklyn = 2131165190;
        public static final int burn_f = 2131165191;
        public static final int calm = 2131165192;
        public static final int circleopen = 2131165193;
        public static final int cool = 2131165194;
        public static final int crayon = 2131165195;
        public static final int crosshatch_f = 2131165196;
        public static final int default_fragment = 2131165197;
        public static final int default_vertex = 2131165198;
        public static final int doorway = 2131165199;
        public static final int dreamyzoom_f = 2131165200;
        public static final int earlybird = 2131165201;
        public static final int emerald = 2131165202;
        public static final int evergreen = 2131165203;
        public static final int fade = 2131165204;
        public static final int fadegrayscale = 2131165205;
        public static final int fadetocolor = 2131165206;
        public static final int flash = 2131165207;
        public static final int flyeye = 2131165208;
        public static final int freud = 2131165210;
        public static final int healthy = 2131165212;
        public static final int heartwipe = 2131165213;
        public static final int hefe = 2131165214;
        public static final int hudson = 2131165215;
        public static final int inkwell = 2131165216;
        public static final int kevin_new = 2131165217;
        public static final int latte = 2131165218;
        public static final int lomo = 2131165219;
        public static final int lumawipe_f = 2131165220;
        public static final int luminancemelt_f = 2131165221;
        public static final int morph_f = 2131165222;
        public static final int n1977 = 2131165223;
        public static final int nashville = 2131165224;
        public static final int nostalgia = 2131165225;
        public static final int page = 2131165226;
        public static final int pinwheel_f = 2131165227;
        public static final int pixar = 2131165228;
        public static final int polkadotscurtain_f = 2131165229;
        public static final int potleaf_f = 2131165230;
        public static final int radial_f = 2131165231;
        public static final int rainbowwipe = 2131165232;
        public static final int ripple = 2131165233;
        public static final int rise = 2131165234;
        public static final int romance = 2131165236;
        public static final int sakura = 2131165237;
        public static final int sierra = 2131165238;
        public static final int sketch = 2131165239;
        public static final int skinwhiten = 2131165240;
        public static final int squares = 2131165241;
        public static final int starwipe_f = 2131165242;
        public static final int suger_tablets = 2131165243;
        public static final int sunrise = 2131165244;
        public static final int sunset = 2131165245;
        public static final int sutro = 2131165246;
        public static final int swap = 2131165247;
        public static final int sweets = 2131165248;
        public static final int tender = 2131165249;
        public static final int toaster2_filter_shader = 2131165250;
        public static final int tone_cuver_sample = 2131165251;
        public static final int valencia = 2131165252;
        public static final int walden = 2131165254;
        public static final int warm = 2131165255;
        public static final int warpfade_f = 2131165256;
        public static final int waterdrop_f = 2131165257;
        public static final int whitecat = 2131165258;
        public static final int wind = 2131165259;
        public static final int wipe = 2131165260;
        public static final int xproii_filter_shader = 2131165261;
    }

    public static final class string {
        public static final int app_name = 2131361796;
        public static final int button_share = 2131361960;
        public static final int edit_video = 2131361961;
        public static final int menu_settings = 2131361867;
        public static final int progress_dialog_loadingmsg = 2131361963;
        public static final int progress_dialog_loadingmsg_num = 2131361964;
        public static final int progress_dialog_loadingmsg_percent = 2131361965;
        public static final int progress_dialog_waitingmsg = 2131361966;
        public static final int video_beautify_cancel_msg = 2131361967;
        public static final int video_beautify_decorate_button = 2131361968;
        public static final int video_beautify_dub_button = 2131361969;
        public static final int video_beautify_fabu = 2131361970;
        public static final int video_beautify_filter_button = 2131361971;
        public static final int video_beautify_local_music_history = 2131361972;
        public static final int video_beautify_local_music_list_item_introduction = 2131361973;
        public static final int video_beautify_local_music_list_item_name = 2131361974;
        public static final int video_beautify_local_music_list_item_play_time = 2131361975;
        public static final int video_beautify_local_music_local_library = 2131361976;
        public static final int video_beautify_local_music_msg_when_quite = 2131361977;
        public static final int video_beautify_local_music_title_text = 2131361978;
        public static final int video_beautify_msg_when_album = 2131361979;
        public static final int video_beautify_msg_when_cancel = 2131361980;
        public static final int video_beautify_msg_when_localvideo = 2131361981;
        public static final int video_beautify_msg_when_quite = 2131361982;
        public static final int video_beautify_msg_when_save = 2131361983;
        public static final int video_beautify_msg_when_sub = 2131361984;
        public static final int video_beautify_music_button = 2131361985;
        public static final int video_beautify_no_local_music_history_text = 2131361986;
        public static final int video_beautify_no_local_music_text = 2131361987;
        public static final int video_beautify_ok_msg = 2131361988;
        public static final int video_beautify_play_time_over = 2131361989;
        public static final int video_beautify_play_time_start = 2131361990;
        public static final int video_beautify_prompt_msg = 2131361991;
        public static final int video_beautify_save_success = 2131361992;
        public static final int video_beautify_silencer_mute = 2131361993;
        public static final int video_beautify_silencer_unmute = 2131361994;
        public static final int video_beautify_subtitle_button = 2131361995;
        public static final int video_beautify_theme_button = 2131361996;
        public static final int video_beautify_theme_secected_item = 2131361997;
        public static final int video_beautify_title = 2131361998;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
    }

    public static final class styleable {
        public static final int[] CustomImageView = {R.attr.border, R.attr.borderColor, R.attr.borderPadding, R.attr.borderWidth, R.attr.cornerBottomLeftRadius, R.attr.cornerBottomRightRadius, R.attr.cornerRadius, R.attr.cornerTopLeftRadius, R.attr.cornerTopRightRadius, R.attr.shape};
        public static final int CustomImageView_border = 0;
        public static final int CustomImageView_borderColor = 1;
        public static final int CustomImageView_borderPadding = 2;
        public static final int CustomImageView_borderWidth = 3;
        public static final int CustomImageView_cornerBottomLeftRadius = 4;
        public static final int CustomImageView_cornerBottomRightRadius = 5;
        public static final int CustomImageView_cornerRadius = 6;
        public static final int CustomImageView_cornerTopLeftRadius = 7;
        public static final int CustomImageView_cornerTopRightRadius = 8;
        public static final int CustomImageView_shape = 9;
    }
}
