package com.tellenor.basketking.resources;

public final class R {

    private R() {
    }

    public static final class array {
        private array() {
        }

        public static final int feeds_full_screen_video_app = 2130837504;
        public static final int feeds_video_app = 2130837505;
        public static final int feeds_video_link = 2130837506;
        public static final int gdt_native_ad_demo = 2130837507;
        public static final int gdt_native_ad_demo_value = 2130837508;
        public static final int native_ad_unified_ad = 2130837509;
        public static final int native_express_video_ad = 2130837510;
        public static final int native_express_video_ad_value = 2130837511;
        public static final int play_video_network = 2130837512;
        public static final int reward_video = 2130837513;
        public static final int reward_video_app = 2130837514;
        public static final int reward_video_value = 2130837515;
        public static final int unified_interstitial = 2130837516;
        public static final int unified_interstitial_value = 2130837517;
        public static final int unified_interstitial_video = 2130837518;
        public static final int unified_interstitial_video_value = 2130837519;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;
        public static final int button_height = 2131099763;
        public static final int button_padding = 2131099764;
        public static final int button_spacing = 2131099765;
        public static final int content_padding = 2131099773;
        public static final int content_text_size = 2131099774;
        public static final int dialog_horizontal_margin = 2131099775;
        public static final int dialog_margin = 2131099776;
        public static final int dialog_max_height = 2131099777;
        public static final int dialog_min_height = 2131099778;
        public static final int dialog_width = 2131099779;
        public static final int link_container_height = 2131099795;
        public static final int link_item_spacing = 2131099796;
        public static final int link_margin_left = 2131099797;
        public static final int link_margin_right = 2131099798;
        public static final int link_margin_top = 2131099799;
        public static final int link_padding_top = 2131099800;
        public static final int link_text_size = 2131099801;
        public static final int title_padding = 2131099817;
        public static final int title_text_size = 2131099818;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int btn_accept_bg = 2131165402;
        public static final int btn_refuse_bg = 2131165403;
        public static final int dialog_bg = 2131165404;
        public static final int ic_launcher = 2131165407;
        public static final int ic_launcher_background = 2131165408;
        public static final int qk_game_load01 = 2131165424;
        public static final int qk_game_load02 = 2131165425;
        public static final int qk_game_load03 = 2131165426;
        public static final int qk_game_load04 = 2131165427;
        public static final int qk_game_load05 = 2131165428;
        public static final int qk_game_load06 = 2131165429;
        public static final int qk_game_load07 = 2131165430;
        public static final int qk_game_load08 = 2131165431;
        public static final int qk_game_loadbg = 2131165432;
        public static final int qk_game_loading = 2131165433;
    }

    public static final class id {
        private id() {
        }

        public static final int addQQinRequest = 2131230779;
        public static final int album_butler_ad = 2131230780;
        public static final int btn = 2131231065;
        public static final int buttonContainer = 2131231066;
        public static final int certain_set = 2131231072;
        public static final int change_orientation_button = 2131231073;
        public static final int checkBox = 2131231074;
        public static final int checkBoxAdLogo = 2131231075;
        public static final int checkBoxFloatView = 2131231076;
        public static final int checkBoxPreloadView = 2131231077;
        public static final int checkButtonGuide = 2131231078;
        public static final int checkCustomSkp = 2131231079;
        public static final int checkVolumeButton = 2131231080;
        public static final int children_privacy = 2131231082;
        public static final int e_sports_ad = 2131231098;
        public static final int fei_reading_ad = 2131231103;
        public static final int fetchAdButton = 2131231104;
        public static final int filterOnShot = 2131231108;
        public static final int fm_ad = 2131231109;
        public static final int gainRewardTime = 2131231111;
        public static final int input = 2131231120;
        public static final int item_bo_dong_immersive = 2131231122;
        public static final int item_fly_read_fixed_ad = 2131231123;
        public static final int item_native_unified = 2131231124;
        public static final int item_reward_url_landload = 2131231125;
        public static final int item_reward_video_k_music = 2131231126;
        public static final int item_reward_video_qq_read = 2131231127;
        public static final int k_music_ad = 2131231132;
        public static final int kandian_ad = 2131231133;
        public static final int kugou_big_font_ad = 2131231134;
        public static final int kugou_music_ad = 2131231135;
        public static final int kugou_ring_ad = 2131231136;
        public static final int load_ad_button = 2131231145;
        public static final int message2 = 2131231147;
        public static final int nobtn = 2131231152;
        public static final int okbtn = 2131231158;
        public static final int p_tu_ad = 2131231159;
        public static final int posId = 2131231162;
        public static final int posIdContainer = 2131231163;
        public static final int position_id = 2131231164;
        public static final int privacy_policy = 2131231165;
        public static final int qidian_ad = 2131231170;
        public static final int qk_img_loading = 2131231171;
        public static final int qq_browser_ad = 2131231172;
        public static final int qq_music_ad = 2131231173;
        public static final int qq_reading_1 = 2131231174;
        public static final int qq_reading_2 = 2131231175;
        public static final int qq_zone_ad = 2131231176;
        public static final int reportOuterCost = 2131231178;
        public static final int scrollView = 2131231185;
        public static final int setButtonGuideHeight = 2131231197;
        public static final int shouguan_ad = 2131231199;
        public static final int show_ad_button = 2131231203;
        public static final int splashADDemoButton = 2131231208;
        public static final int splashADPreloadButton = 2131231209;
        public static final int splashADhotDemoButton = 2131231210;
        public static final int splashADhotPreloadButton = 2131231211;
        public static final int testOutterDemo = 2131231233;
        public static final int third_party_list = 2131231244;
        public static final int title = 2131231246;
        public static final int tv = 2131231272;
        public static final int user_agreement = 2131231286;
        public static final int videoHasDoneTipsText = 2131231287;
        public static final int videoShorterThanRewardTipsText = 2131231288;
        public static final int videoUnmetTipsText = 2131231289;
        public static final int volume_switch = 2131231291;
        public static final int water_mark_camera_ad = 2131231292;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 2131361820;
        public static final int activity_native_inner_list = 2131361821;
        public static final int activity_ng_reward_ad = 2131361822;
        public static final int activity_splash_ad_tangram = 2131361823;
        public static final int alarm = 2131361824;
        public static final int dialog3 = 2131361945;
        public static final int qk_game_view_loading = 2131361953;
    }

    public static final class menu {
        private menu() {
        }

        public static final int menu_posid = 2131427328;
        public static final int splash_menu_posid = 2131427329;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int app_icon = 2131492864;
    }

    public static final class string {
        private string() {
        }

        public static final int ALBUM_BUTLER_AD = 2131623936;
        public static final int ALBUM_BUTLER_AD_2 = 2131623937;
        public static final int BANNER = 2131623938;
        public static final int BANNER_2 = 2131623939;
        public static final int BO_DONG_IMMERSIVE_AD = 2131623940;
        public static final int BO_DONG_IMMERSIVE_AD_2 = 2131623941;
        public static final int CONTENT_AD = 2131623942;
        public static final int CONTENT_AD_2 = 2131623943;
        public static final int E_SPORTS_AD = 2131623944;
        public static final int E_SPORTS_AD_2 = 2131623945;
        public static final int FEI_READING_AD = 2131623946;
        public static final int FEI_READING_AD_2 = 2131623947;
        public static final int FLY_READ_FIXED_AD = 2131623948;
        public static final int FLY_READ_FIXED_AD_2 = 2131623949;
        public static final int FM_AD = 2131623950;
        public static final int FM_AD_2 = 2131623951;
        public static final int INPUT = 2131623952;
        public static final int INTERTERISTAL = 2131623953;
        public static final int INTERTERISTAL_2 = 2131623954;
        public static final int KANDIAN_AD = 2131623955;
        public static final int KANDIAN_AD_2 = 2131623956;
        public static final int KUGOU_BIG_FONT_AD = 2131623957;
        public static final int KUGOU_BIG_FONT_AD_2 = 2131623958;
        public static final int KUGOU_MUSIC_AD = 2131623959;
        public static final int KUGOU_MUSIC_AD_2 = 2131623960;
        public static final int KUGOU_RING_AD = 2131623961;
        public static final int KUGOU_RING_AD_2 = 2131623962;
        public static final int K_MUSIC_AD = 2131623963;
        public static final int K_MUSIC_AD_2 = 2131623964;
        public static final int NATIVE = 2131623965;
        public static final int NATIVE_2 = 2131623966;
        public static final int NATIVE_EXPRESS = 2131623967;
        public static final int NATIVE_EXPRESS_2 = 2131623968;
        public static final int NATIVE_EXPRESS_SUPPORT_VIDEO = 2131623969;
        public static final int NATIVE_EXPRESS_SUPPORT_VIDEO_2 = 2131623970;
        public static final int NATIVE_UNIFIED = 2131623971;
        public static final int NATIVE_UNIFIED_2 = 2131623972;
        public static final int NATIVE_UNIFIED_VERTICAL = 2131623973;
        public static final int NATIVE_UNIFIED_VERTICAL_2 = 2131623974;
        public static final int NATIVE_VIDEO = 2131623975;
        public static final int NATIVE_VIDEO_2 = 2131623976;
        public static final int N_A = 2131623977;
        public static final int P_TU_AD = 2131623978;
        public static final int P_TU_AD_2 = 2131623979;
        public static final int QIDIAN_AD = 2131623980;
        public static final int QIDIAN_AD_2 = 2131623981;
        public static final int QQ_BROWSER_AD = 2131623982;
        public static final int QQ_BROWSER_AD_2 = 2131623983;
        public static final int QQ_MUSIC_AD = 2131623984;
        public static final int QQ_MUSIC_AD_2 = 2131623985;
        public static final int QQ_READING_AD = 2131623986;
        public static final int QQ_READING_AD_2 = 2131623987;
        public static final int QQ_READING_AD_3 = 2131623988;
        public static final int QQ_READING_AD_4 = 2131623989;
        public static final int QQ_ZONE_AD = 2131623990;
        public static final int QQ_ZONE_AD_2 = 2131623991;
        public static final int REWARD_URL_LANDLORD = 2131623992;
        public static final int REWARD_URL_LANDLORD_2 = 2131623993;
        public static final int REWARD_VIDEO_AD_K_MUSIC = 2131623994;
        public static final int REWARD_VIDEO_AD_K_MUSIC_2 = 2131623995;
        public static final int REWARD_VIDEO_AD_QQ_READ = 2131623996;
        public static final int REWARD_VIDEO_AD_QQ_READ_2 = 2131623997;
        public static final int REWARD_VIDEO_AD_SUPPORT_H = 2131623998;
        public static final int REWARD_VIDEO_AD_SUPPORT_H_2 = 2131623999;
        public static final int REWARD_VIDEO_AD_UNSUPPORT_H = 2131624000;
        public static final int REWARD_VIDEO_AD_UNSUPPORT_H_2 = 2131624001;
        public static final int SHOUGUAN_AD = 2131624002;
        public static final int SHOUGUAN_AD_2 = 2131624003;
        public static final int SPLASH = 2131624004;
        public static final int SPLASH_2 = 2131624005;
        public static final int TANGRAM_REWARD_VIDEO_AD = 2131624006;
        public static final int TANGRAM_REWARD_VIDEO_AD_2 = 2131624007;
        public static final int TrackType_audio = 2131624008;
        public static final int TrackType_metadata = 2131624009;
        public static final int TrackType_subtitle = 2131624010;
        public static final int TrackType_timedtext = 2131624011;
        public static final int TrackType_unknown = 2131624012;
        public static final int TrackType_video = 2131624013;
        public static final int UNIFIED_BANNER = 2131624014;
        public static final int UNIFIED_BANNER_2 = 2131624015;
        public static final int UNIFIED_INTERSTITIAL_LARGE_SMALL = 2131624016;
        public static final int UNIFIED_INTERSTITIAL_LARGE_SMALL_2 = 2131624017;
        public static final int UNIFIED_INTERSTITIAL_ONLY_SMALL = 2131624018;
        public static final int UNIFIED_INTERSTITIAL_ONLY_SMALL_2 = 2131624019;
        public static final int VideoView_ar_16_9_fit_parent = 2131624020;
        public static final int VideoView_ar_4_3_fit_parent = 2131624021;
        public static final int VideoView_ar_aspect_fill_parent = 2131624022;
        public static final int VideoView_ar_aspect_fit_parent = 2131624023;
        public static final int VideoView_ar_aspect_wrap_content = 2131624024;
        public static final int VideoView_ar_match_parent = 2131624025;
        public static final int VideoView_error_button = 2131624026;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131624027;
        public static final int VideoView_error_text_unknown = 2131624028;
        public static final int VideoView_player_AndroidMediaPlayer = 2131624029;
        public static final int VideoView_player_IjkExoMediaPlayer = 2131624030;
        public static final int VideoView_player_IjkMediaPlayer = 2131624031;
        public static final int VideoView_player_none = 2131624032;
        public static final int VideoView_render_none = 2131624033;
        public static final int VideoView_render_surface_view = 2131624034;
        public static final int VideoView_render_texture_view = 2131624035;
        public static final int WATER_MARK_CAMERA_AD = 2131624036;
        public static final int WATER_MARK_CAMERA_AD_2 = 2131624037;
        public static final int a_cache = 2131624038;
        public static final int action_muid = 2131624078;
        public static final int action_settings = 2131624079;
        public static final int app_name = 2131624234;
        public static final int autoInstall = 2131624235;
        public static final int banner = 2131624236;
        public static final int bit_rate = 2131624237;
        public static final int children_privacy_text = 2131624238;
        public static final int children_privacy_url = 2131624239;
        public static final int click_to_skip = 2131624240;
        public static final int close = 2131624241;
        public static final int configure = 2131624243;
        public static final int content = 2131624244;
        public static final int custom_loading = 2131624245;
        public static final int custom_play_video = 2131624246;
        public static final int developmentTestArea = 2131624247;
        public static final int deviceInfo = 2131624248;
        public static final int exit = 2131624249;
        public static final int featureDisplayArea = 2131624250;
        public static final int filePath = 2131624251;
        public static final int fps = 2131624252;
        public static final int gdtslogan = 2131624254;
        public static final int hello_world = 2131624255;
        public static final int hybrid = 2131624256;
        public static final int icon_desc = 2131624257;
        public static final int image_desc = 2131624260;
        public static final int interstitial = 2131624261;
        public static final int jsonViewer_icon_minus = 2131624262;
        public static final int jsonViewer_icon_plus = 2131624263;
        public static final int load_cost = 2131624266;
        public static final int media_information = 2131624267;
        public static final int mi__selected_audio_track = 2131624268;
        public static final int mi__selected_subtitle_track = 2131624269;
        public static final int mi__selected_video_track = 2131624270;
        public static final int mi_bit_rate = 2131624271;
        public static final int mi_channels = 2131624272;
        public static final int mi_codec = 2131624273;
        public static final int mi_frame_rate = 2131624274;
        public static final int mi_language = 2131624275;
        public static final int mi_length = 2131624276;
        public static final int mi_media = 2131624277;
        public static final int mi_pixel_format = 2131624278;
        public static final int mi_player = 2131624279;
        public static final int mi_profile_level = 2131624280;
        public static final int mi_resolution = 2131624281;
        public static final int mi_sample_rate = 2131624282;
        public static final int mi_stream_fmt1 = 2131624283;
        public static final int mi_type = 2131624284;
        public static final int midas_month_remark = 2131624285;
        public static final int msdkKey = 2131624286;
        public static final int nativeContainer = 2131624287;
        public static final int nativeExpress = 2131624288;
        public static final int nativeSelf = 2131624289;
        public static final int nativeSelfMp = 2131624290;
        public static final int nativeVideo = 2131624291;
        public static final int newtangramrewardVideo = 2131624292;
        public static final int offerId = 2131624293;
        public static final int privacy_policy_text = 2131624294;
        public static final int privacy_policy_url = 2131624295;
        public static final int qqAppId = 2131624296;
        public static final int qq_scheme = 2131624297;
        public static final int qwallet_scheme = 2131624298;
        public static final int recent = 2131624299;
        public static final int rewardVideo = 2131624300;
        public static final int sample = 2131624301;
        public static final int seek_cost = 2131624303;
        public static final int seek_load_cost = 2131624304;
        public static final int selfServiceAdvertisingArea = 2131624305;
        public static final int settingDownloader = 2131624306;
        public static final int settings = 2131624307;
        public static final int show_info = 2131624308;
        public static final int splash = 2131624309;
        public static final int splash_loading = 2131624310;
        public static final int sponsored = 2131624311;
        public static final int stream = 2131624313;
        public static final int tangram = 2131624314;
        public static final int tangramHippy = 2131624315;
        public static final int tangramWebview = 2131624316;
        public static final int tangramrewardVideo = 2131624317;
        public static final int tcp_speed = 2131624318;
        public static final int third_party_list_text = 2131624319;
        public static final int third_party_list_url = 2131624320;
        public static final int title_acticity_hippy_demo = 2131624321;
        public static final int title_activity_auto_instally = 2131624322;
        public static final int title_activity_banner = 2131624323;
        public static final int title_activity_configure_display = 2131624324;
        public static final int title_activity_device_info = 2131624325;
        public static final int title_activity_file_path = 2131624326;
        public static final int title_activity_gdtnative_video_ad = 2131624327;
        public static final int title_activity_interstitial_ad = 2131624328;
        public static final int title_activity_main2 = 2131624329;
        public static final int title_activity_maindemo = 2131624330;
        public static final int title_activity_native_express_ad = 2131624331;
        public static final int title_activity_native_express_demo = 2131624332;
        public static final int title_activity_native_express_recycler_view = 2131624333;
        public static final int title_activity_native_unified_demo = 2131624334;
        public static final int title_activity_native_video_ad = 2131624335;
        public static final int title_activity_native_video_demo = 2131624336;
        public static final int title_activity_native_video_pre_movie = 2131624337;
        public static final int title_activity_native_video_recycler_view = 2131624338;
        public static final int title_activity_native_video_scroll_view = 2131624339;
        public static final int title_activity_set_custom_downloader = 2131624340;
        public static final int title_activity_splash = 2131624341;
        public static final int title_activity_tangram_ad = 2131624342;
        public static final int title_activity_unified_banner = 2131624343;
        public static final int title_activity_unified_interstitial_ad = 2131624344;
        public static final int title_activity_wuji_configure_display = 2131624345;
        public static final int title_contentad = 2131624346;
        public static final int title_developmentTestArea = 2131624347;
        public static final int title_featureDisplayArea = 2131624348;
        public static final int title_gdtapkdownloader = 2131624349;
        public static final int title_hybrid = 2131624350;
        public static final int title_mute_video = 2131624351;
        public static final int title_mute_video_landing_page = 2131624352;
        public static final int title_nativead = 2131624353;
        public static final int title_new_reward_video = 2131624354;
        public static final int title_pause_video = 2131624355;
        public static final int title_play_video = 2131624356;
        public static final int title_resume_video = 2131624357;
        public static final int title_reward_video = 2131624358;
        public static final int title_selfServiceAdvertisingArea = 2131624359;
        public static final int title_stop_video = 2131624360;
        public static final int title_stream = 2131624361;
        public static final int title_tg_cachevideo = 2131624362;
        public static final int title_tg_canvas = 2131624363;
        public static final int title_tg_resdownloader = 2131624364;
        public static final int toggle_player = 2131624365;
        public static final int toggle_ratio = 2131624366;
        public static final int toggle_render = 2131624367;
        public static final int tracks = 2131624368;
        public static final int unified_banner = 2131624528;
        public static final int unified_interstitial = 2131624529;
        public static final int unified_interstitial_fullscreen_video = 2131624530;
        public static final int user_agreement_text = 2131624531;
        public static final int user_agreement_url = 2131624532;
        public static final int v_cache = 2131624533;
        public static final int vdec = 2131624534;
        public static final int wuji_configure = 2131624535;
        public static final int wx_scheme = 2131624536;
        public static final int xad_text_highlight_ad_ad = 2131624537;
        public static final int xad_text_highlight_ad_bring_you = 2131624538;
        public static final int xad_text_highlight_ad_immediate_view = 2131624539;
        public static final int xad_text_highlight_ad_wonderful_time = 2131624540;
        public static final int xad_text_idle_ad_ad = 2131624541;
        public static final int xad_xad_text_ad = 2131624542;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131689478;
        public static final int AppTheme = 2131689479;
        public static final int qk_game_style_loading = 2131689862;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 2131820550;
        public static final int filepaths = 2131820551;
        public static final int gdt_file_path = 2131820552;
    }
}
