/*
 * Groups named int constants into eight nested holder classes by kind: strings, styles, menus,
 * layouts, ids, drawables, animators and animations. Other code reaches each value through a
 * qualified name such as AppResources.Strings.yes. No type here has methods or mutable state, and
 * every field is public static final int with a literal initializer, which makes each one a
 * compile-time constant. Java copies such constants into the class files of code that reads them,
 * so a value changed here reaches a caller only once that caller is recompiled. Nothing checks the
 * values for clashes, and one simple name can appear in two groups with different values, as rate
 * and icon do.
 */
package com.ralvavan.dp.reader;

/**
 * Acts only as a namespace. It declares no fields or methods of its own and no constructor, so
 * Java supplies a public no-argument one and an instance would carry no state. Being final, it
 * cannot be subclassed. Code reaches the groups through the qualified name or a static import.
 */
public final class AppResources {
    /**
     * Every value in this group shares the upper half 0x7f07, so each lies between 0x7f070000 and
     * 0x7f07ffff. Names are listed in case-sensitive ascending order, but values do not follow
     * that order: abc_action_bar_home_description is 0x7f070000, yet
     * abc_toolbar_collapse_description a few lines later is 0x7f07021b. Position in this list
     * therefore says nothing about relative value, and no range of values can be derived from a
     * range of names.
     */
    public static final class Strings {

        /**
         * The first fifteen abc_ names run without a gap from 0x7f070000 to 0x7f07000e, in the
         * same order as their names. The common_ block further down carries on from 0x7f07000f.
         */
        public static final int abc_action_bar_home_description = 0x7f070000;
        public static final int abc_action_bar_home_description_format = 0x7f070001;
        public static final int abc_action_bar_home_subtitle_description_format = 0x7f070002;
        public static final int abc_action_bar_up_description = 0x7f070003;
        public static final int abc_action_menu_overflow_description = 0x7f070004;
        public static final int abc_action_mode_done = 0x7f070005;
        public static final int abc_activity_chooser_view_see_all = 0x7f070006;
        public static final int abc_activitychooserview_choose_application = 0x7f070007;
        public static final int abc_searchview_description_clear = 0x7f070008;
        public static final int abc_searchview_description_query = 0x7f070009;
        public static final int abc_searchview_description_search = 0x7f07000a;
        public static final int abc_searchview_description_submit = 0x7f07000b;
        public static final int abc_searchview_description_voice = 0x7f07000c;
        public static final int abc_shareactionprovider_share_with = 0x7f07000d;
        public static final int abc_shareactionprovider_share_with_application = 0x7f07000e;
        /**
         * Breaks the abc_ run: its value 0x7f07021b sits near the top of this group rather than at
         * 0x7f07000f, which belongs to common_android_wear_notification_needs_update_text. Two
         * names with the same prefix therefore need not have neighbouring values.
         */
        public static final int abc_toolbar_collapse_description = 0x7f07021b;
        /**
         * The four afau_ values, 0x7f0700d8 to 0x7f0700db, are consecutive and follow directly
         * after utils_cancel at 0x7f0700d7, which has a different prefix.
         */
        public static final int afau_cameraview_no_camera_error = 0x7f0700d8;
        public static final int afau_cameraview_single_camera_error = 0x7f0700d9;
        public static final int afau_clipping_saved = 0x7f0700da;
        public static final int afau_device_compatibility_error = 0x7f0700db;
        /**
         * The afdpreader_ names draw on three separate value runs. This entry and others such as
         * back_to_kiosk and unbookmark_this_page take 0x7f07010d to 0x7f070115. The four
         * annotations_ entries below take 0x7f0701f2 to 0x7f0701f5. The app_name, fatal_error_,
         * help_popup, module_not_found and settings_ entries take 0x7f0700b9 to 0x7f0700c5.
         * Sharing a prefix therefore tells nothing about where a value falls.
         */
        public static final int afdpreader_action_create = 0x7f07010d;
        public static final int afdpreader_action_delete = 0x7f07010e;
        public static final int afdpreader_action_save = 0x7f07010f;
        public static final int afdpreader_annotations_no_annotations = 0x7f0701f2;
        public static final int afdpreader_annotations_no_bookmarks = 0x7f0701f3;
        public static final int afdpreader_annotations_use_icon_to_add_annotations = 0x7f0701f4;
        public static final int afdpreader_annotations_use_icon_to_add_bookmark = 0x7f0701f5;
        public static final int afdpreader_app_name = 0x7f0700b9;
        public static final int afdpreader_back_to_kiosk = 0x7f070110;
        public static final int afdpreader_bookmark_this_page = 0x7f070111;
        public static final int afdpreader_display_quick_action_buttons = 0x7f070112;
        /**
         * The six afdpreader_fatal_error_ constants take the consecutive values 0x7f0700ba to
         * 0x7f0700bf in name order. The afdpreaderengine_fatal_error_ trio at 0x7f070124 to
         * 0x7f070126 has matching suffixes but different values, so cant_find_document from one
         * set never equals cant_find_document from the other.
         */
        public static final int afdpreader_fatal_error_cant_find_document = 0x7f0700ba;
        public static final int afdpreader_fatal_error_cant_find_reader = 0x7f0700bb;
        public static final int afdpreader_fatal_error_cant_parse_document = 0x7f0700bc;
        public static final int afdpreader_fatal_error_invalid_hash = 0x7f0700bd;
        public static final int afdpreader_fatal_error_missing_issue_id = 0x7f0700be;
        public static final int afdpreader_fatal_error_missing_path = 0x7f0700bf;
        public static final int afdpreader_help_popup_html_asset = 0x7f0700c0;
        public static final int afdpreader_list_of_notes = 0x7f070113;
        public static final int afdpreader_module_not_found_bookMark = 0x7f0700c1;
        public static final int afdpreader_reader = 0x7f070114;
        public static final int afdpreader_settings_content_mode = 0x7f0700c2;
        public static final int afdpreader_settings_show_read_menu = 0x7f0700c3;
        public static final int afdpreader_settings_snap = 0x7f0700c4;
        public static final int afdpreader_settings_zoom_max = 0x7f0700c5;
        public static final int afdpreader_unbookmark_this_page = 0x7f070115;
        /**
         * The afdpreaderengine_ constants form one unbroken run of 46 values, 0x7f070116 through
         * 0x7f070143. Here name order and value order agree from the first entry to the last:
         * annotation_copy is 0x7f070116 and submit_score is 0x7f070143.
         */
        public static final int afdpreaderengine_annotation_copy = 0x7f070116;
        public static final int afdpreaderengine_annotation_crossout = 0x7f070117;
        public static final int afdpreaderengine_annotation_delete = 0x7f070118;
        public static final int afdpreaderengine_annotation_highlight = 0x7f070119;
        public static final int afdpreaderengine_annotation_note = 0x7f07011a;
        public static final int afdpreaderengine_annotation_title = 0x7f07011b;
        public static final int afdpreaderengine_annotation_underline = 0x7f07011c;
        public static final int afdpreaderengine_app_name = 0x7f07011d;
        public static final int afdpreaderengine_cant_read_file = 0x7f07011e;
        public static final int afdpreaderengine_clipping_saved = 0x7f07011f;
        public static final int afdpreaderengine_dialog_btn_close = 0x7f070120;
        public static final int afdpreaderengine_dialog_title_error = 0x7f070121;
        public static final int afdpreaderengine_error_browserapp_notfound = 0x7f070122;
        public static final int afdpreaderengine_error_mailapp_notfound = 0x7f070123;
        public static final int afdpreaderengine_fatal_error_cant_find_document = 0x7f070124;
        public static final int afdpreaderengine_fatal_error_cant_find_reader = 0x7f070125;
        public static final int afdpreaderengine_fatal_error_cant_parse_document = 0x7f070126;
        public static final int afdpreaderengine_ledraw_error = 0x7f070127;
        public static final int afdpreaderengine_ledraw_saving = 0x7f070128;
        public static final int afdpreaderengine_ledraw_wait = 0x7f070129;
        public static final int afdpreaderengine_lekaraoke_error = 0x7f07012a;
        public static final int afdpreaderengine_lemap_amazon_map_api_key = 0x7f07012b;
        public static final int afdpreaderengine_lemap_btn_geolocalisation_waiting = 0x7f07012c;
        public static final int afdpreaderengine_lemap_btn_geolocalitaion_ok = 0x7f07012d;
        public static final int afdpreaderengine_lemap_btn_go_to_origine = 0x7f07012e;
        public static final int afdpreaderengine_lemap_btn_maptype_hybrid = 0x7f07012f;
        public static final int afdpreaderengine_lemap_btn_maptype_satellite = 0x7f070130;
        public static final int afdpreaderengine_lemap_btn_maptype_standard = 0x7f070131;
        public static final int afdpreaderengine_lemap_btn_maptype_terrain = 0x7f070132;
        public static final int afdpreaderengine_lemap_map_error_text_view = 0x7f070133;
        public static final int afdpreaderengine_lemap_text_view_full_screen = 0x7f070134;
        public static final int afdpreaderengine_lequizz_check_correctanswers = 0x7f070135;
        public static final int afdpreaderengine_lequizz_check_incorrectanswers = 0x7f070136;
        public static final int afdpreaderengine_lequizz_check_percentresult = 0x7f070137;
        public static final int afdpreaderengine_lesound_no_file = 0x7f070138;
        public static final int afdpreaderengine_lesound_record = 0x7f070139;
        public static final int afdpreaderengine_levideo_can_t_read_video_file = 0x7f07013a;
        public static final int afdpreaderengine_levideo_fullscreen = 0x7f07013b;
        public static final int afdpreaderengine_levideo_fullscreen_no = 0x7f07013c;
        public static final int afdpreaderengine_levideo_fullscreen_question = 0x7f07013d;
        public static final int afdpreaderengine_levideo_fullscreen_yes = 0x7f07013e;
        public static final int afdpreaderengine_levideo_loading = 0x7f07013f;
        public static final int afdpreaderengine_name_request = 0x7f070140;
        public static final int afdpreaderengine_scores = 0x7f070141;
        public static final int afdpreaderengine_send_email = 0x7f070142;
        public static final int afdpreaderengine_submit_score = 0x7f070143;
        /**
         * The afdpreadermodel_ names split between two runs. Most take 0x7f0700c6 to 0x7f0700d5,
         * directly after the last afdpreader_settings_ value 0x7f0700c5. The annotations,
         * screenshot, zoom_in_text and zoom_out_text entries take 0x7f070144 to 0x7f070147,
         * directly after the last afdpreaderengine_ value 0x7f070143.
         */
        public static final int afdpreadermodel_menubar_item_abig = 0x7f0700c6;
        public static final int afdpreadermodel_menubar_item_addbookmark = 0x7f0700c7;
        public static final int afdpreadermodel_menubar_item_addnote = 0x7f0700c8;
        public static final int afdpreadermodel_menubar_item_annotations = 0x7f070144;
        public static final int afdpreadermodel_menubar_item_asmall = 0x7f0700c9;
        public static final int afdpreadermodel_menubar_item_browser = 0x7f0700ca;
        public static final int afdpreadermodel_menubar_item_close = 0x7f0700cb;
        public static final int afdpreadermodel_menubar_item_gallery = 0x7f0700cc;
        public static final int afdpreadermodel_menubar_item_help = 0x7f0700cd;
        public static final int afdpreadermodel_menubar_item_screenshot = 0x7f070145;
        public static final int afdpreadermodel_menubar_item_search = 0x7f0700ce;
        public static final int afdpreadermodel_menubar_item_settings = 0x7f0700cf;
        public static final int afdpreadermodel_menubar_item_show_toc = 0x7f0700d0;
        public static final int afdpreadermodel_menubar_item_showbookmarks = 0x7f0700d1;
        public static final int afdpreadermodel_menubar_item_summary = 0x7f0700d2;
        public static final int afdpreadermodel_menubar_item_zoom_in_text = 0x7f070146;
        public static final int afdpreadermodel_menubar_item_zoom_out_text = 0x7f070147;
        public static final int afdpreadermodel_menubar_label_page = 0x7f0700d3;
        public static final int afdpreadermodel_menubar_label_page_of = 0x7f0700d4;
        public static final int afdpreadermodel_menubar_spinner = 0x7f0700d5;
        /**
         * These three afutils_unzip_task_progress_ values, 0x7f07015e to 0x7f070160, are
         * numerically apart from the unzip_task_error_ constants near the end of the group, which
         * run from 0x7f070198.
         */
        public static final int afutils_unzip_task_progress_done = 0x7f07015e;
        public static final int afutils_unzip_task_progress_rm_old = 0x7f07015f;
        public static final int afutils_unzip_task_progress_unziping = 0x7f070160;
        public static final int annotations = 0x7f070161;
        /**
         * Three distinct constants end in app_name: this one at 0x7f0701f6, afdpreader_app_name at
         * 0x7f0700b9 and afdpreaderengine_app_name at 0x7f07011d. Each must be named exactly,
         * since none of them equals another.
         */
        public static final int app_name = 0x7f0701f6;
        public static final int appirator_app_title = 0x7f07021f;
        public static final int appirator_market_url = 0x7f070220;
        public static final int avepublishing_publisher_url = 0x7f07021a;
        /**
         * Adjacent by name but far apart by value: bookmarked is 0x7f0701a6 while bookmarks is
         * 0x7f07003c.
         */
        public static final int bookmarked = 0x7f0701a6;
        public static final int bookmarks = 0x7f07003c;
        public static final int change_password = 0x7f0701a7;
        /**
         * The common_ names fill 28 consecutive values, 0x7f07000f through 0x7f07002a, picking up
         * where the abc_ run stops. The five rate entries further down continue the run at
         * 0x7f07002b to 0x7f07002f.
         */
        public static final int common_android_wear_notification_needs_update_text = 0x7f07000f;
        public static final int common_android_wear_update_text = 0x7f070010;
        public static final int common_android_wear_update_title = 0x7f070011;
        public static final int common_google_play_services_enable_button = 0x7f070012;
        public static final int common_google_play_services_enable_text = 0x7f070013;
        public static final int common_google_play_services_enable_title = 0x7f070014;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f070015;
        public static final int common_google_play_services_install_button = 0x7f070016;
        public static final int common_google_play_services_install_text_phone = 0x7f070017;
        public static final int common_google_play_services_install_text_tablet = 0x7f070018;
        public static final int common_google_play_services_install_title = 0x7f070019;
        public static final int common_google_play_services_invalid_account_text = 0x7f07001a;
        public static final int common_google_play_services_invalid_account_title = 0x7f07001b;
        public static final int common_google_play_services_needs_enabling_title = 0x7f07001c;
        public static final int common_google_play_services_network_error_text = 0x7f07001d;
        public static final int common_google_play_services_network_error_title = 0x7f07001e;
        public static final int common_google_play_services_notification_needs_installation_title = 0x7f07001f;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f070020;
        public static final int common_google_play_services_notification_ticker = 0x7f070021;
        public static final int common_google_play_services_unknown_issue = 0x7f070022;
        public static final int common_google_play_services_unsupported_text = 0x7f070023;
        public static final int common_google_play_services_unsupported_title = 0x7f070024;
        public static final int common_google_play_services_update_button = 0x7f070025;
        public static final int common_google_play_services_update_text = 0x7f070026;
        public static final int common_google_play_services_update_title = 0x7f070027;
        public static final int common_open_on_phone = 0x7f070028;
        public static final int common_signin_button_text = 0x7f070029;
        public static final int common_signin_button_text_long = 0x7f07002a;
        public static final int confirm_cancel = 0x7f070162;
        public static final int connection_failed = 0x7f0701a8;
        /**
         * The eight download_error_ values run 0x7f070163 to 0x7f07016a. From there one chain of
         * consecutive values crosses several prefixes: download_task_ takes 0x7f07016b to
         * 0x7f07016e, error_ takes 0x7f07016f to 0x7f070172, note_added and note_deleted take
         * 0x7f070173 and 0x7f070174, and playerscreen_ takes 0x7f070175 onward. The one
         * download_task_ exception is label_downloading at 0x7f0700d6.
         */
        public static final int download_error = 0x7f070163;
        public static final int download_error_cannot_resume = 0x7f070164;
        public static final int download_error_device_not_found = 0x7f070165;
        public static final int download_error_file_already_exists = 0x7f070166;
        public static final int download_error_http_data_error = 0x7f070167;
        public static final int download_error_insufficient_space = 0x7f070168;
        public static final int download_error_too_many_redirects = 0x7f070169;
        public static final int download_error_unhandled_http_code = 0x7f07016a;
        public static final int download_task_error_connection_lost = 0x7f07016b;
        public static final int download_task_error_no_enough_space_sdard = 0x7f07016c;
        public static final int download_task_error_no_space_sdard = 0x7f07016d;
        public static final int download_task_label_download_finished = 0x7f07016e;
        public static final int download_task_label_downloading = 0x7f0700d6;
        public static final int downloads_complete = 0x7f0701aa;
        /**
         * The dp_connection_ names mix two runs. account_not_valid through
         * valid_application_certificate fill 0x7f070056 to 0x7f07006f. Entries such as 503,
         * bad_marketplace, inapp_invalid_sku, location_unavailable, the push_service_ group,
         * no_content_available and this_product_does_not_exist fall in 0x7f0701ab to 0x7f0701b4.
         * voucher_not_valid sits alone at 0x7f0701f7. An offset from 0x7f070056 spans only the
         * first run: account_not_valid gives 0 and valid_application_certificate gives 0x19, while
         * this entry at 0x7f0701ab lies far outside it.
         */
        public static final int dp_connection_error_503 = 0x7f0701ab;
        public static final int dp_connection_error_account_not_valid = 0x7f070056;
        public static final int dp_connection_error_action_failed = 0x7f070057;
        public static final int dp_connection_error_bad_application = 0x7f070058;
        public static final int dp_connection_error_bad_marketplace = 0x7f0701ac;
        public static final int dp_connection_error_bad_parameter = 0x7f070059;
        public static final int dp_connection_error_check_login = 0x7f07005a;
        public static final int dp_connection_error_database = 0x7f07005b;
        public static final int dp_connection_error_inapp_invalid_sku = 0x7f0701ad;
        public static final int dp_connection_error_issue_not_acquired = 0x7f07005c;
        public static final int dp_connection_error_issue_not_found = 0x7f07005d;
        public static final int dp_connection_error_limit_reached = 0x7f07005e;
        public static final int dp_connection_error_location_unavailable = 0x7f0701ae;
        public static final int dp_connection_error_login_already_created = 0x7f07005f;
        public static final int dp_connection_error_malformed_data = 0x7f070060;
        public static final int dp_connection_error_manifest_mismatch = 0x7f070061;
        public static final int dp_connection_error_missing_certificate = 0x7f070062;
        public static final int dp_connection_error_missing_fields = 0x7f070063;
        public static final int dp_connection_error_no_connection = 0x7f070064;
        public static final int dp_connection_error_no_server_connection = 0x7f070065;
        public static final int dp_connection_error_no_session = 0x7f070066;
        /**
         * dp_connection_error_ok is just one more value inside the error run, 0x7f070067, between
         * no_session at 0x7f070066 and server at 0x7f070068.
         */
        public static final int dp_connection_error_ok = 0x7f070067;
        public static final int dp_connection_error_push_service = 0x7f0701af;
        public static final int dp_connection_error_push_service_disabled = 0x7f0701b0;
        public static final int dp_connection_error_push_service_missing = 0x7f0701b1;
        public static final int dp_connection_error_push_service_update_required = 0x7f0701b2;
        public static final int dp_connection_error_server = 0x7f070068;
        public static final int dp_connection_error_session_already_exists = 0x7f070069;
        public static final int dp_connection_error_this_mobile_app_is_running_in_demo_mode = 0x7f07006a;
        public static final int dp_connection_error_timeout = 0x7f07006b;
        public static final int dp_connection_error_unknown = 0x7f07006c;
        public static final int dp_connection_error_user_creation = 0x7f07006d;
        public static final int dp_connection_error_user_session_already_exists = 0x7f07006e;
        public static final int dp_connection_error_valid_application_certificate = 0x7f07006f;
        public static final int dp_connection_error_voucher_not_valid = 0x7f0701f7;
        public static final int dp_connection_no_content_available = 0x7f0701b3;
        public static final int dp_connection_this_product_does_not_exist = 0x7f0701b4;
        public static final int error_connection_lost = 0x7f07016f;
        public static final int error_no_active_connection = 0x7f070170;
        public static final int error_no_connection = 0x7f070171;
        public static final int error_not_enough_space_sdard = 0x7f070172;
        /**
         * hello, at 0x7f070222, holds the largest value in Strings, although yes, listed last,
         * holds only 0x7f0700af. The maximum of the group cannot be read from the final line.
         */
        public static final int hello = 0x7f070222;
        public static final int no = 0x7f070087;
        public static final int note_added = 0x7f070173;
        public static final int note_deleted = 0x7f070174;
        /**
         * The playeranime_ names fill 23 consecutive values, 0x7f0701fb through 0x7f070211, in
         * name order. Because uppercase letters sort before lowercase,
         * playeranime_menu_Instructions comes before playeranime_menu_go_to, and their values
         * 0x7f070208 and 0x7f070209 follow the same order.
         */
        public static final int playeranime_dialog_button_cancel = 0x7f0701fb;
        public static final int playeranime_dialog_page = 0x7f0701fc;
        public static final int playeranime_dialog_scene = 0x7f0701fd;
        public static final int playeranime_inSelection_back_librairy = 0x7f0701fe;
        public static final int playeranime_inSelection_buy_button = 0x7f0701ff;
        public static final int playeranime_inSelection_close_window = 0x7f070200;
        public static final int playeranime_inSelection_display_next = 0x7f070201;
        public static final int playeranime_info_1_2_3_zone = 0x7f070202;
        public static final int playeranime_info_poweredBy = 0x7f070203;
        public static final int playeranime_info_touchez_les_zones_pour = 0x7f070204;
        public static final int playeranime_loading = 0x7f070205;
        public static final int playeranime_loading_data = 0x7f070206;
        public static final int playeranime_loading_pictures = 0x7f070207;
        public static final int playeranime_menu_Instructions = 0x7f070208;
        public static final int playeranime_menu_go_to = 0x7f070209;
        public static final int playeranime_menu_pages = 0x7f07020a;
        public static final int playeranime_menu_scenes = 0x7f07020b;
        public static final int playeranime_menu_settings = 0x7f07020c;
        public static final int playeranime_ok = 0x7f07020d;
        public static final int playeranime_pages = 0x7f07020e;
        public static final int playeranime_prefs_readingSpeed = 0x7f07020f;
        public static final int playeranime_prefs_swap_to_anim = 0x7f070210;
        public static final int playeranime_prefs_use_trackball = 0x7f070211;
        /**
         * The playerscreen_ names fill 31 consecutive values, 0x7f070175 through 0x7f070193,
         * directly after note_deleted at 0x7f070174.
         */
        public static final int playerscreen_dialog_button_cancel = 0x7f070175;
        public static final int playerscreen_dialog_button_ok = 0x7f070176;
        public static final int playerscreen_dialog_error_title = 0x7f070177;
        public static final int playerscreen_dialog_instructions_title = 0x7f070178;
        public static final int playerscreen_dialog_settings_title = 0x7f070179;
        public static final int playerscreen_dialog_wait_title = 0x7f07017a;
        public static final int playerscreen_error_message_decode_comic = 0x7f07017b;
        public static final int playerscreen_error_message_outofmemory = 0x7f07017c;
        public static final int playerscreen_error_message_param_dir_release = 0x7f07017d;
        public static final int playerscreen_error_message_param_missing_dir_comic = 0x7f07017e;
        /**
         * The numbered parts keep their numbers in value order: footer_part1 to footer_part4 are
         * 0x7f07017f to 0x7f070182, and zone3_content_part1 to part3 further down are 0x7f070189
         * to 0x7f07018b.
         */
        public static final int playerscreen_instructions_footer_part1 = 0x7f07017f;
        public static final int playerscreen_instructions_footer_part2 = 0x7f070180;
        public static final int playerscreen_instructions_footer_part3 = 0x7f070181;
        public static final int playerscreen_instructions_footer_part4 = 0x7f070182;
        public static final int playerscreen_instructions_startup_content = 0x7f070183;
        public static final int playerscreen_instructions_title = 0x7f070184;
        public static final int playerscreen_instructions_zone1_content = 0x7f070185;
        public static final int playerscreen_instructions_zone1_title = 0x7f070186;
        public static final int playerscreen_instructions_zone2_content = 0x7f070187;
        public static final int playerscreen_instructions_zone2_title = 0x7f070188;
        public static final int playerscreen_instructions_zone3_content_part1 = 0x7f070189;
        public static final int playerscreen_instructions_zone3_content_part2 = 0x7f07018a;
        public static final int playerscreen_instructions_zone3_content_part3 = 0x7f07018b;
        public static final int playerscreen_instructions_zone3_title = 0x7f07018c;
        public static final int playerscreen_loading_player = 0x7f07018d;
        public static final int playerscreen_mode_free_navigation = 0x7f07018e;
        public static final int playerscreen_mode_guided_navigation = 0x7f07018f;
        public static final int playerscreen_mode_pages_title = 0x7f070190;
        public static final int playerscreen_mode_player_title = 0x7f070191;
        public static final int playerscreen_settings_keypad = 0x7f070192;
        public static final int playerscreen_settings_mask = 0x7f070193;
        /**
         * Strings.rate (0x7f07002b) shares its simple name with Ids.rate (0x7f0e00bb). If both
         * groups are brought in by on-demand static imports, an unqualified rate is ambiguous and
         * does not compile, so use the qualified form.
         */
        public static final int rate = 0x7f07002b;
        public static final int rate_cancel = 0x7f07002c;
        public static final int rate_later = 0x7f07002d;
        public static final int rate_message = 0x7f07002e;
        public static final int rate_title = 0x7f07002f;
        public static final int request_send_successful = 0x7f0701c1;
        /**
         * The two task_notif_ values are 0x7f070194 and 0x7f070195. No constant in this group
         * takes 0x7f070196, so the next value, unzip_ioerror, is 0x7f070197.
         */
        public static final int task_notif_pending_download = 0x7f070194;
        public static final int task_notif_pending_downloads = 0x7f070195;
        /**
         * The five unzip_ values run from 0x7f070197 to 0x7f07019b in name order. utils_extracting
         * follows at 0x7f07019c.
         */
        public static final int unzip_ioerror = 0x7f070197;
        public static final int unzip_task_error_cancelled = 0x7f070198;
        public static final int unzip_task_error_filenotfound = 0x7f070199;
        public static final int unzip_task_error_nospace = 0x7f07019a;
        public static final int unzip_task_error_ziperror = 0x7f07019b;
        /**
         * The utils_ entries are spread out: back is 0x7f0700ac, error 0x7f0700ad, cancel
         * 0x7f0700d7 and extracting 0x7f07019c.
         */
        public static final int utils_back = 0x7f0700ac;
        public static final int utils_cancel = 0x7f0700d7;
        public static final int utils_error = 0x7f0700ad;
        public static final int utils_extracting = 0x7f07019c;
        /**
         * utlis_error and utils_error are two separate names with different values, 0x7f070217 and
         * 0x7f0700ad. Referring to one never yields the other's value.
         */
        public static final int utlis_error = 0x7f070217;
        public static final int yes = 0x7f0700af;
    }

    /**
     * Holds a single constant. Its upper half 0x7f08 appears in no other group of this class.
     */
    public static final class Styles {

        public static final int afdpreader_article = 0x7f080001;
    }

    /**
     * Values share the upper half 0x7f0f and take 0x7f0f0001, 0x0002, 0x0003, 0x0005 and 0x0006.
     * No constant takes 0x7f0f0004, so the five names cannot be counted from the spread of values:
     * 0x6 − 0x1 + 1 gives 6.
     */
    public static final class Menus {

        public static final int context_menu_annotations_multiselection = 0x7f0f0001;
        public static final int menu_annotation_details = 0x7f0f0002;
        public static final int menu_annotations = 0x7f0f0003;
        public static final int multi_selection_contextual_menu = 0x7f0f0005;
        public static final int pdf_text_selection_contextual_menu = 0x7f0f0006;
    }


    /**
     * Values share the upper half 0x7f03. They are not contiguous: no layout here takes 0x7f030017
     * to 0x7f03001f, 0x7f030037 and 0x7f030038, or 0x7f03003e to 0x7f030041.
     */
    public static final class Layouts {

        /**
         * The 23 abc_ entries fill 0x7f030000 through 0x7f030016 without a gap, in name order.
         */
        public static final int abc_action_bar_title_item = 0x7f030000;
        public static final int abc_action_bar_up_container = 0x7f030001;
        public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
        public static final int abc_action_menu_item_layout = 0x7f030003;
        public static final int abc_action_menu_layout = 0x7f030004;
        public static final int abc_action_mode_bar = 0x7f030005;
        public static final int abc_action_mode_close_item_material = 0x7f030006;
        public static final int abc_activity_chooser_view = 0x7f030007;
        public static final int abc_activity_chooser_view_include = 0x7f030008;
        public static final int abc_activity_chooser_view_list_item = 0x7f030009;
        public static final int abc_expanded_menu_layout = 0x7f03000a;
        public static final int abc_list_menu_item_checkbox = 0x7f03000b;
        public static final int abc_list_menu_item_icon = 0x7f03000c;
        public static final int abc_list_menu_item_layout = 0x7f03000d;
        public static final int abc_list_menu_item_radio = 0x7f03000e;
        public static final int abc_popup_menu_item_layout = 0x7f03000f;
        public static final int abc_screen_content_include = 0x7f030010;
        public static final int abc_screen_simple = 0x7f030011;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f030012;
        public static final int abc_screen_toolbar = 0x7f030013;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f030014;
        public static final int abc_search_view = 0x7f030015;
        public static final int abc_simple_dropdown_hint = 0x7f030016;
        /**
         * The afdpreader_ and afdpreaderengine_ layouts, followed by appirater, form one
         * consecutive run of 23 values, 0x7f030020 through 0x7f030036, in name order.
         */
        public static final int afdpreader_activity_notes = 0x7f030020;
        public static final int afdpreader_annotations_item_view = 0x7f030021;
        public static final int afdpreader_bookmark_toggle = 0x7f030022;
        public static final int afdpreader_bookmarknote_toggle = 0x7f030023;
        public static final int afdpreader_bookmarks_item_view = 0x7f030024;
        public static final int afdpreader_fragment_annotation_details = 0x7f030025;
        public static final int afdpreader_fragment_annotation_grid = 0x7f030026;
        public static final int afdpreader_fragment_annotation_list = 0x7f030027;
        public static final int afdpreader_gen_list_view = 0x7f030028;
        public static final int afdpreader_highlight_menu = 0x7f030029;
        public static final int afdpreader_layout_action_buttons = 0x7f03002a;
        public static final int afdpreader_layout_list_annotations_bookmarks = 0x7f03002b;
        public static final int afdpreader_layout_notes_item = 0x7f03002c;
        public static final int afdpreader_matrice_grid_item = 0x7f03002d;
        public static final int afdpreader_settings_layout = 0x7f03002e;
        public static final int afdpreader_show_bookmarks = 0x7f03002f;
        public static final int afdpreaderengine_annotations_dialog_note = 0x7f030030;
        public static final int afdpreaderengine_gallery_spinner_button = 0x7f030031;
        public static final int afdpreaderengine_gallery_spinner_item = 0x7f030032;
        public static final int afdpreaderengine_quizzelement_popup_item = 0x7f030033;
        public static final int afdpreaderengine_search_item_view = 0x7f030034;
        public static final int afdpreaderengine_webview = 0x7f030035;
        public static final int appirater = 0x7f030036;
        /**
         * Listed before main (0x7f030039) by name, yet fragment_annotation holds the largest value
         * in this group, 0x7f030047, one above support_simple_spinner_dropdown_item.
         */
        public static final int fragment_annotation = 0x7f030047;
        public static final int main = 0x7f030039;
        /**
         * media_controller, media_controller_recorder, notification_template_download and
         * progress_layout take the consecutive values 0x7f03003a to 0x7f03003d. The status_
         * entries resume at 0x7f030042 and run to 0x7f030045.
         */
        public static final int media_controller = 0x7f03003a;
        public static final int media_controller_recorder = 0x7f03003b;
        public static final int notification_template_download = 0x7f03003c;
        public static final int progress_layout = 0x7f03003d;
        public static final int status_bar_progress_download_last = 0x7f030042;
        public static final int status_double_progress_download = 0x7f030043;
        public static final int status_error = 0x7f030044;
        public static final int status_simple = 0x7f030045;
        public static final int support_simple_spinner_dropdown_item = 0x7f030046;
    }
    /**
     * Values share the upper half 0x7f0e. Names sort case-sensitively, so AFDragableAnimatedGrid
     * comes first, and afdpreaderContentModeDefaultButton precedes afdpreader_menubar_bookmark
     * because 'C' sorts before '_'. Value order differs from name order in many places, so look
     * each value up by name.
     */
    public static final class Ids {

        /**
         * Holds 0x7f0e0000, the lowest value in Ids.
         */
        public static final int AFDragableAnimatedGrid = 0x7f0e0000;
        public static final int action_bar = 0x7f0e004a;
        public static final int action_bar_activity_content = 0x7f0e0001;
        public static final int action_bar_container = 0x7f0e0049;
        public static final int action_bar_root = 0x7f0e0045;
        public static final int action_bar_spinner = 0x7f0e0002;
        public static final int action_bar_subtitle = 0x7f0e0038;
        public static final int action_bar_title = 0x7f0e0037;
        public static final int action_context_bar = 0x7f0e004b;
        /**
         * Listed create before delete, but action_delete holds the lower value: 0x7f0e00f2 against
         * action_create's 0x7f0e00f3. item_delete follows at 0x7f0e00f5.
         */
        public static final int action_create = 0x7f0e00f3;
        public static final int action_delete = 0x7f0e00f2;
        public static final int action_menu_divider = 0x7f0e0003;
        public static final int action_menu_presenter = 0x7f0e0004;
        public static final int action_mode_bar = 0x7f0e0047;
        public static final int action_mode_bar_stub = 0x7f0e0046;
        public static final int action_mode_close_button = 0x7f0e0039;
        public static final int activity_chooser_view_content = 0x7f0e003a;
        public static final int adjust_height = 0x7f0e0026;
        public static final int adjust_width = 0x7f0e0027;
        public static final int afau_clipping_menubar_element_tag = 0x7f0e0005;
        /**
         * The camel-case afdpreader entries fill 0x7f0e00a8 to 0x7f0e00b4 in an order unrelated to
         * their names. afdpreaderTextView1 is 0x7f0e00a8, afdpreaderLinearLayout2 is 0x7f0e00a9,
         * and afdpreaderSmartFitButton (0x7f0e00ae) sits above afdpreaderSmartFitCenterButton
         * (0x7f0e00ad) although it sorts first. The run continues without a break through the
         * afdpreaderengine_annotations_dialog_ and search_item_view_ entries and then message,
         * rate, rateLater and cancel, up to 0x7f0e00bd.
         */
        public static final int afdpreaderContentModeDefaultButton = 0x7f0e00aa;
        public static final int afdpreaderFillButton = 0x7f0e00ab;
        public static final int afdpreaderFitButton = 0x7f0e00ac;
        public static final int afdpreaderLinearLayout2 = 0x7f0e00a9;
        public static final int afdpreaderShowReadMenuOnOff = 0x7f0e00b4;
        public static final int afdpreaderSmartFitButton = 0x7f0e00ae;
        public static final int afdpreaderSmartFitCenterButton = 0x7f0e00ad;
        public static final int afdpreaderSnapOnOff = 0x7f0e00b0;
        public static final int afdpreaderSnapTextView = 0x7f0e00af;
        public static final int afdpreaderTextView1 = 0x7f0e00a8;
        public static final int afdpreaderTextView3 = 0x7f0e00b1;
        public static final int afdpreaderTextView4 = 0x7f0e00b3;
        public static final int afdpreaderZoomMaxSeek = 0x7f0e00b2;
        /**
         * The five afdpreader_menubar_ values, 0x7f0e0008 to 0x7f0e000c, run straight on into
         * afdpreaderengine_cameracapture_gallerycamera_button and validate_button at 0x7f0e000d
         * and 0x7f0e000e.
         */
        public static final int afdpreader_menubar_bookmark = 0x7f0e0008;
        public static final int afdpreader_menubar_clip = 0x7f0e0009;
        public static final int afdpreader_menubar_quit = 0x7f0e000a;
        public static final int afdpreader_menubar_quit_help = 0x7f0e000b;
        public static final int afdpreader_menubar_show_toc = 0x7f0e000c;
        /**
         * The order is reversed by value: noteEditText is 0x7f0e00b6 while titleEditText is
         * 0x7f0e00b5.
         */
        public static final int afdpreaderengine_annotations_dialog_noteEditText = 0x7f0e00b6;
        public static final int afdpreaderengine_annotations_dialog_titleEditText = 0x7f0e00b5;
        /**
         * The annotations_item_view_ entries share 0x7f0e0081 to 0x7f0e0088 with imageViewNote,
         * which has another prefix. By value the order is preview, page_text, text, note_Layout,
         * note, imageViewNote (0x7f0e0086), preview_left, then delete at 0x7f0e0088.
         */
        public static final int afdpreaderengine_annotations_item_view_delete = 0x7f0e0088;
        public static final int afdpreaderengine_annotations_item_view_note = 0x7f0e0085;
        public static final int afdpreaderengine_annotations_item_view_note_Layout = 0x7f0e0084;
        public static final int afdpreaderengine_annotations_item_view_page_text = 0x7f0e0082;
        public static final int afdpreaderengine_annotations_item_view_preview = 0x7f0e0081;
        public static final int afdpreaderengine_annotations_item_view_preview_left = 0x7f0e0087;
        public static final int afdpreaderengine_annotations_item_view_text = 0x7f0e0083;
        public static final int afdpreaderengine_cameracapture_gallerycamera_button = 0x7f0e000d;
        public static final int afdpreaderengine_cameracapture_validate_button = 0x7f0e000e;
        public static final int afdpreaderengine_clipping_menubar_element_tag = 0x7f0e000f;
        public static final int afdpreaderengine_search_item_view_preview = 0x7f0e00b8;
        public static final int afdpreaderengine_search_item_view_text = 0x7f0e00b9;
        public static final int afdpreaderengine_search_item_view_title_text = 0x7f0e00b7;
        /**
         * always, collapseActionView, ifRoom, never and withText together fill 0x7f0e002b to
         * 0x7f0e002f, but not in name order: collapseActionView is 0x7f0e002c, ifRoom 0x7f0e002d
         * and always the lowest.
         */
        public static final int always = 0x7f0e002b;
        public static final int annotations_fragment_container = 0x7f0e0080;
        public static final int beginning = 0x7f0e0023;
        public static final int bookmarkFrameLayout = 0x7f0e0097;
        public static final int button_bookmark = 0x7f0e0092;
        public static final int button_create_note = 0x7f0e008e;
        public static final int button_display_quick_action_button = 0x7f0e00a0;
        public static final int button_show_notes = 0x7f0e0090;
        public static final int button_show_notes_container = 0x7f0e008f;
        public static final int cancel = 0x7f0e00bd;
        public static final int cancelButton = 0x7f0e00da;
        public static final int caption = 0x7f0e00c6;
        public static final int checkbox = 0x7f0e0042;
        public static final int collapseActionView = 0x7f0e002c;
        public static final int contener = 0x7f0e00c4;
        public static final int contener2 = 0x7f0e00ce;
        public static final int decor_content_parent = 0x7f0e0048;
        public static final int default_activity_button = 0x7f0e003d;
        public static final int dialog = 0x7f0e0034;
        /**
         * disableHome, homeAsUp, none, showCustom, showHome, showTitle and useLogo take the seven
         * consecutive values 0x7f0e0018 through 0x7f0e001e, in name order.
         */
        public static final int disableHome = 0x7f0e0018;
        public static final int dropdown = 0x7f0e0035;
        public static final int edit_query = 0x7f0e004c;
        public static final int empty_annotations_layout = 0x7f0e009f;
        public static final int empty_bookmarks_layout = 0x7f0e009a;
        public static final int end = 0x7f0e0024;
        public static final int expand_activities_button = 0x7f0e003b;
        public static final int expanded_menu = 0x7f0e0041;
        public static final int flip = 0x7f0e0096;
        public static final int fullscreen = 0x7f0e00cd;
        public static final int gen_recycler_view = 0x7f0e008b;
        /**
         * hdpi, ldpi, mdpi and xhdpi take 0x7f0e001f to 0x7f0e0022. beginning, end and middle
         * continue from 0x7f0e0023, then adjust_height and adjust_width at 0x7f0e0026 and
         * 0x7f0e0027.
         */
        public static final int hdpi = 0x7f0e001f;
        public static final int home = 0x7f0e0010;
        public static final int homeAsUp = 0x7f0e0019;
        public static final int horizontal = 0x7f0e0030;
        /**
         * hybrid, satellite and terrain take the consecutive values 0x7f0e0028 to 0x7f0e002a,
         * directly after adjust_width.
         */
        public static final int hybrid = 0x7f0e0028;
        public static final int icon = 0x7f0e003f;
        public static final int icon_bookmarked_left = 0x7f0e00a1;
        public static final int icon_bookmarked_right = 0x7f0e00a7;
        public static final int icon_nb_notes_left = 0x7f0e00a2;
        public static final int icon_nb_notes_right = 0x7f0e00a5;
        public static final int ifRoom = 0x7f0e002d;
        public static final int image = 0x7f0e003c;
        public static final int imageViewNote = 0x7f0e0086;
        public static final int item_delete = 0x7f0e00f5;
        public static final int layout_progress = 0x7f0e00c9;
        public static final int ldpi = 0x7f0e0020;
        public static final int linearLayout = 0x7f0e00d6;
        public static final int linearLayout1 = 0x7f0e00ed;
        public static final int linearLayout2 = 0x7f0e00d7;
        public static final int listMode = 0x7f0e0015;
        public static final int list_bookmarks = 0x7f0e0099;
        public static final int list_item = 0x7f0e003e;
        public static final int list_notes_annotations = 0x7f0e009e;
        public static final int mdpi = 0x7f0e0021;
        public static final int mediacontroller_progress = 0x7f0e00ca;
        public static final int mediacontroller_progress2 = 0x7f0e00d0;
        public static final int message = 0x7f0e00ba;
        public static final int middle = 0x7f0e0025;
        public static final int multiple = 0x7f0e0032;
        public static final int never = 0x7f0e002e;
        public static final int none = 0x7f0e001a;
        public static final int normal = 0x7f0e0016;
        public static final int note_text = 0x7f0e008a;
        public static final int note_title = 0x7f0e0089;
        public static final int notesFrameLayout = 0x7f0e009b;
        public static final int notes_counter = 0x7f0e0091;
        public static final int notes_counter_left = 0x7f0e00a4;
        public static final int notes_counter_right = 0x7f0e00a6;
        public static final int notifDownloadImage = 0x7f0e00d2;
        public static final int notifDownloadLayout = 0x7f0e00d1;
        public static final int notifDownloadProgressBar = 0x7f0e00d4;
        public static final int notifDownloadSubTitle = 0x7f0e00d5;
        public static final int notifDownloadTitle = 0x7f0e00d3;
        public static final int notifGlobalProgressBar = 0x7f0e00ec;
        public static final int notifGlobalText = 0x7f0e00eb;
        public static final int notifImage = 0x7f0e00e7;
        public static final int notifLayout = 0x7f0e00e6;
        public static final int notifProgressBar = 0x7f0e00ea;
        public static final int notifText = 0x7f0e00e9;
        public static final int notifTitle = 0x7f0e00e8;
        public static final int pause = 0x7f0e00c5;
        /**
         * The ten pdf_selection_action_bar_ entries fill 0x7f0e00f6 through 0x7f0e00ff, but not in
         * name order. delete is 0x7f0e00f7, squeezed between add_note and color, and copy holds
         * the highest value although it sorts second.
         */
        public static final int pdf_selection_action_bar_add_note = 0x7f0e00f6;
        public static final int pdf_selection_action_bar_color = 0x7f0e00f8;
        public static final int pdf_selection_action_bar_color_blue = 0x7f0e00f9;
        public static final int pdf_selection_action_bar_color_green = 0x7f0e00fa;
        public static final int pdf_selection_action_bar_color_pink = 0x7f0e00fb;
        public static final int pdf_selection_action_bar_color_yellow = 0x7f0e00fc;
        public static final int pdf_selection_action_bar_copy = 0x7f0e00ff;
        public static final int pdf_selection_action_bar_cross_out = 0x7f0e00fe;
        public static final int pdf_selection_action_bar_delete = 0x7f0e00f7;
        public static final int pdf_selection_action_bar_underline = 0x7f0e00fd;
        public static final int progressBar1 = 0x7f0e00d8;
        public static final int progress_circular = 0x7f0e0011;
        public static final int progress_horizontal = 0x7f0e0012;
        public static final int radio = 0x7f0e0044;
        /**
         * rate and rateLater take 0x7f0e00bb and 0x7f0e00bc, between message at 0x7f0e00ba and
         * cancel at 0x7f0e00bd.
         */
        public static final int rate = 0x7f0e00bb;
        public static final int rateLater = 0x7f0e00bc;
        public static final int rlayout = 0x7f0e008c;
        public static final int satellite = 0x7f0e0029;
        public static final int search = 0x7f0e009c;
        public static final int search_badge = 0x7f0e004e;
        public static final int search_bar = 0x7f0e004d;
        public static final int search_button = 0x7f0e004f;
        public static final int search_close_btn = 0x7f0e0054;
        public static final int search_edit_frame = 0x7f0e0050;
        public static final int search_go_btn = 0x7f0e0056;
        public static final int search_mag_icon = 0x7f0e0051;
        public static final int search_plate = 0x7f0e0052;
        public static final int search_src_text = 0x7f0e0053;
        public static final int search_voice_btn = 0x7f0e0057;
        public static final int shortcut = 0x7f0e0043;
        public static final int showCustom = 0x7f0e001b;
        public static final int showHome = 0x7f0e001c;
        public static final int showTitle = 0x7f0e001d;
        public static final int single = 0x7f0e0033;
        public static final int slash = 0x7f0e00cb;
        public static final int split_action_bar = 0x7f0e0013;
        public static final int submit_area = 0x7f0e0055;
        public static final int swipe_container_annotations = 0x7f0e009d;
        public static final int swipe_container_bookmark = 0x7f0e0098;
        public static final int tabMode = 0x7f0e0017;
        public static final int terrain = 0x7f0e002a;
        public static final int textView2 = 0x7f0e00d9;
        public static final int textview_nb_pages = 0x7f0e00a3;
        public static final int time = 0x7f0e00cc;
        public static final int time_control = 0x7f0e00c7;
        public static final int time_current = 0x7f0e00c8;
        public static final int time_current2 = 0x7f0e00cf;
        /**
         * Ids.title is 0x7f0e0040, in a short run with image (0x7f0e003c),
         * default_activity_button, list_item and icon (0x7f0e003f).
         */
        public static final int title = 0x7f0e0040;
        public static final int toggleBookmark = 0x7f0e0094;
        public static final int toggleGroup = 0x7f0e0093;
        public static final int toggleNote = 0x7f0e0095;
        public static final int txtCount = 0x7f0e008d;
        public static final int up = 0x7f0e0014;
        public static final int useLogo = 0x7f0e001e;
        public static final int vertical = 0x7f0e0031;
        public static final int withText = 0x7f0e002f;
        public static final int wrap_content = 0x7f0e0036;
        public static final int xhdpi = 0x7f0e0022;
    }
    /**
     * Values share the upper half 0x7f02. The 53 abc_ entries fill 0x7f020000 through 0x7f020034.
     * No constant takes 0x7f020035, and afau_ begins at 0x7f020036.
     */
    public static final class Drawables {

        public static final int abc_ab_bottom_solid_dark_holo_bookmark = 0x7f020000;
        public static final int abc_ab_bottom_solid_light_holo_bookmark = 0x7f020001;
        public static final int abc_ab_share_pack_holo_dark = 0x7f020002;
        public static final int abc_ab_share_pack_holo_light = 0x7f020003;
        public static final int abc_btn_check_material = 0x7f020004;
        public static final int abc_btn_check_to_on_mtrl_000 = 0x7f020005;
        public static final int abc_btn_check_to_on_mtrl_015 = 0x7f020006;
        public static final int abc_btn_radio_material = 0x7f020007;
        public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f020008;
        public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f020009;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f02000a;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f02000b;
        public static final int abc_cab_background_internal_bg = 0x7f02000c;
        public static final int abc_cab_background_top_material = 0x7f02000d;
        public static final int abc_cab_background_top_mtrl_alpha = 0x7f02000e;
        public static final int abc_edit_text_material = 0x7f02000f;
        public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f020010;
        public static final int abc_ic_clear_mtrl_alpha = 0x7f020011;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f020012;
        public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f020013;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f020014;
        public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f020015;
        public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f020016;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f020017;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f020018;
        public static final int abc_ic_menu_share_mtrl_alpha = 0x7f020019;
        public static final int abc_ic_search_api_mtrl_alpha = 0x7f02001a;
        public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f02001b;
        public static final int abc_item_background_holo_dark = 0x7f02001c;
        public static final int abc_item_background_holo_light = 0x7f02001d;
        public static final int abc_list_divider_mtrl_alpha = 0x7f02001e;
        public static final int abc_list_focused_holo = 0x7f02001f;
        public static final int abc_list_longpressed_holo = 0x7f020020;
        public static final int abc_list_pressed_holo_dark = 0x7f020021;
        public static final int abc_list_pressed_holo_light = 0x7f020022;
        public static final int abc_list_selector_background_transition_holo_dark = 0x7f020023;
        public static final int abc_list_selector_background_transition_holo_light = 0x7f020024;
        public static final int abc_list_selector_disabled_holo_dark = 0x7f020025;
        public static final int abc_list_selector_disabled_holo_light = 0x7f020026;
        public static final int abc_list_selector_holo_dark = 0x7f020027;
        public static final int abc_list_selector_holo_light = 0x7f020028;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f020029;
        public static final int abc_popup_background_mtrl_mult = 0x7f02002a;
        public static final int abc_spinner_mtrl_am_alpha = 0x7f02002b;
        public static final int abc_switch_thumb_material = 0x7f02002c;
        public static final int abc_switch_track_mtrl_alpha = 0x7f02002d;
        public static final int abc_tab_indicator_material = 0x7f02002e;
        public static final int abc_tab_indicator_mtrl_alpha = 0x7f02002f;
        public static final int abc_textfield_activated_mtrl_alpha = 0x7f020030;
        public static final int abc_textfield_default_mtrl_alpha = 0x7f020031;
        public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f020032;
        public static final int abc_textfield_search_default_mtrl_alpha = 0x7f020033;
        public static final int abc_textfield_search_material = 0x7f020034;
        public static final int afau_cameracapture_cancel_button = 0x7f020036;
        public static final int afau_cameracapture_capture_button = 0x7f020037;
        public static final int afau_cameracapture_gallery_button = 0x7f020038;
        public static final int afau_cameracapture_horizontal_arrow = 0x7f020039;
        public static final int afau_cameracapture_switch_button = 0x7f02003a;
        public static final int afau_cameracapture_validate_button = 0x7f02003b;
        public static final int afau_cameracapture_vertical_arrow = 0x7f02003c;
        public static final int afau_clipping_button_divider_shape = 0x7f02003d;
        public static final int afau_clipping_moveto_button = 0x7f02003e;
        public static final int afau_clipping_save_button = 0x7f02003f;
        public static final int afau_clipping_share_facebook_button = 0x7f020040;
        public static final int afau_clipping_share_mail_button = 0x7f020041;
        public static final int afau_clipping_share_twitter_button = 0x7f020042;
        public static final int afau_drop_shadow_5 = 0x7f020043;
        public static final int afau_popup_arrow_down = 0x7f020044;
        public static final int afau_popup_arrow_left = 0x7f020045;
        public static final int afau_popup_arrow_right = 0x7f020046;
        public static final int afau_popup_arrow_up = 0x7f020047;
        public static final int afau_rounded_rect_10 = 0x7f020048;
        public static final int afau_shadow15_down = 0x7f020049;
        public static final int afau_shadow15_left = 0x7f02004a;
        public static final int afau_shadow15_right = 0x7f02004b;
        public static final int afau_shadow15_up = 0x7f02004c;
        /**
         * Names with numeric suffixes sort as text, and their values follow that text order.
         * afau_spinner_0 is 0x7f02004d and afau_spinner_1 is 0x7f02004e, then afau_spinner_10 is
         * 0x7f02004f and afau_spinner_11 is 0x7f020050, with afau_spinner_2 only at 0x7f020051.
         * Stepping through the values in order visits 0, 1, 10, 11, 2, 3 and so on, not 0 to 11.
         */
        public static final int afau_spinner_0 = 0x7f02004d;
        public static final int afau_spinner_1 = 0x7f02004e;
        public static final int afau_spinner_10 = 0x7f02004f;
        public static final int afau_spinner_11 = 0x7f020050;
        public static final int afau_spinner_2 = 0x7f020051;
        public static final int afau_spinner_3 = 0x7f020052;
        public static final int afau_spinner_4 = 0x7f020053;
        public static final int afau_spinner_5 = 0x7f020054;
        public static final int afau_spinner_6 = 0x7f020055;
        public static final int afau_spinner_7 = 0x7f020056;
        public static final int afau_spinner_8 = 0x7f020057;
        public static final int afau_spinner_9 = 0x7f020058;
        public static final int afau_spinner_background_frame = 0x7f020059;
        /**
         * The 18 afdpbm_ entries fill 0x7f02005a through 0x7f02006b, in name order.
         */
        public static final int afdpbm_btn_add_bookmark_layer = 0x7f02005a;
        public static final int afdpbm_btn_add_bookmark_note_layer = 0x7f02005b;
        public static final int afdpbm_btn_pressed_add_bookmark_layer = 0x7f02005c;
        public static final int afdpbm_btn_pressed_add_bookmark_note_layer = 0x7f02005d;
        public static final int afdpbm_btn_pressed_show_bookmark_layer = 0x7f02005e;
        public static final int afdpbm_btn_show_bookmark_layer = 0x7f02005f;
        public static final int afdpbm_btn_show_bookmarks_selector = 0x7f020060;
        public static final int afdpbm_btn_toggle_bg = 0x7f020061;
        public static final int afdpbm_btn_toggle_bookmark_selector = 0x7f020062;
        public static final int afdpbm_btn_toggle_bookmarknote_selector = 0x7f020063;
        public static final int afdpbm_ic_bookmark = 0x7f020064;
        public static final int afdpbm_ic_menubar_bookmark_normal = 0x7f020065;
        public static final int afdpbm_ic_menubar_bookmark_selected = 0x7f020066;
        public static final int afdpbm_ic_post_it = 0x7f020067;
        public static final int afdpbm_note_normal = 0x7f020068;
        public static final int afdpbm_note_selected = 0x7f020069;
        public static final int afdpbm_show_bookmark_normal = 0x7f02006a;
        public static final int afdpbm_show_bookmark_selected = 0x7f02006b;
        /**
         * afdpeader_grip (0x7f02006c) and afdpreader_grip (0x7f0200a3) are two separate constants
         * with different values. Each must be referenced by its exact spelling.
         */
        public static final int afdpeader_grip = 0x7f02006c;
        /**
         * No drawable here takes 0x7f02006d to 0x7f020081. From this entry at 0x7f020082, one
         * consecutive run covers every afdpreader_, afdpreaderengine_ and afdpreadermodel_ entry,
         * ending at afdpreadermodel_button_settings, 0x7f02013a.
         */
        public static final int afdpreader_annotations_notes_selected = 0x7f020082;
        public static final int afdpreader_background_progress_bar = 0x7f020083;
        public static final int afdpreader_bg_menu_bar_v1 = 0x7f020084;
        public static final int afdpreader_bg_menu_bar_v2 = 0x7f020085;
        public static final int afdpreader_bg_menu_bar_v3 = 0x7f020086;
        public static final int afdpreader_bookmark = 0x7f020087;
        public static final int afdpreader_bookmark_on = 0x7f020088;
        public static final int afdpreader_bookmark_toggle_selector = 0x7f020089;
        public static final int afdpreader_bt_menu_bar_close = 0x7f02008a;
        public static final int afdpreader_button_close = 0x7f02008b;
        public static final int afdpreader_button_help = 0x7f02008c;
        public static final int afdpreader_button_search = 0x7f02008d;
        public static final int afdpreader_button_settings = 0x7f02008e;
        public static final int afdpreader_check_off = 0x7f02008f;
        public static final int afdpreader_check_on = 0x7f020090;
        public static final int afdpreader_clipping = 0x7f020091;
        public static final int afdpreader_clipping_red = 0x7f020092;
        public static final int afdpreader_current_page = 0x7f020093;
        /**
         * The eleven customisation_action_bar_ entries take the consecutive values 0x7f020094 to
         * 0x7f02009e, in name order.
         */
        public static final int afdpreader_customisation_action_bar_add_note = 0x7f020094;
        public static final int afdpreader_customisation_action_bar_barre = 0x7f020095;
        public static final int afdpreader_customisation_action_bar_copy = 0x7f020096;
        public static final int afdpreader_customisation_action_bar_cross_out = 0x7f020097;
        public static final int afdpreader_customisation_action_bar_delete = 0x7f020098;
        public static final int afdpreader_customisation_action_bar_highlight = 0x7f020099;
        public static final int afdpreader_customisation_action_bar_notes = 0x7f02009a;
        public static final int afdpreader_customisation_action_bar_save = 0x7f02009b;
        public static final int afdpreader_customisation_action_bar_souligne = 0x7f02009c;
        public static final int afdpreader_customisation_action_bar_surligne = 0x7f02009d;
        public static final int afdpreader_customisation_action_bar_underline = 0x7f02009e;
        public static final int afdpreader_default_cover = 0x7f02009f;
        public static final int afdpreader_gd_page_indicator_dot = 0x7f0200a0;
        public static final int afdpreader_gd_page_indicator_dot_normal_normal = 0x7f0200a1;
        public static final int afdpreader_gd_page_indicator_dot_selected_normal = 0x7f0200a2;
        public static final int afdpreader_grip = 0x7f0200a3;
        public static final int afdpreader_home = 0x7f0200a4;
        public static final int afdpreader_ic_active_bookmark = 0x7f0200a5;
        public static final int afdpreader_ic_bookmarked = 0x7f0200a6;
        public static final int afdpreader_ic_create_note = 0x7f0200a7;
        public static final int afdpreader_ic_delete = 0x7f0200a8;
        public static final int afdpreader_ic_duplicate = 0x7f0200a9;
        public static final int afdpreader_ic_edit_note = 0x7f0200aa;
        public static final int afdpreader_ic_make_note = 0x7f0200ab;
        /**
         * Each gnav_ base name is followed by its _normal and _pressed variants at the next two
         * values. For example, begin is 0x7f0200ac, begin_normal 0x7f0200ad and begin_pressed
         * 0x7f0200ae. Five such triples fill 0x7f0200ac through 0x7f0200ba.
         */
        public static final int afdpreader_ic_menu_gnav_begin = 0x7f0200ac;
        public static final int afdpreader_ic_menu_gnav_begin_normal = 0x7f0200ad;
        public static final int afdpreader_ic_menu_gnav_begin_pressed = 0x7f0200ae;
        public static final int afdpreader_ic_menu_gnav_close = 0x7f0200af;
        public static final int afdpreader_ic_menu_gnav_close_normal = 0x7f0200b0;
        public static final int afdpreader_ic_menu_gnav_close_pressed = 0x7f0200b1;
        public static final int afdpreader_ic_menu_gnav_resume = 0x7f0200b2;
        public static final int afdpreader_ic_menu_gnav_resume_normal = 0x7f0200b3;
        public static final int afdpreader_ic_menu_gnav_resume_pressed = 0x7f0200b4;
        public static final int afdpreader_ic_menu_gnav_zoom_in = 0x7f0200b5;
        public static final int afdpreader_ic_menu_gnav_zoom_in_normal = 0x7f0200b6;
        public static final int afdpreader_ic_menu_gnav_zoom_in_pressed = 0x7f0200b7;
        public static final int afdpreader_ic_menu_gnav_zoom_out = 0x7f0200b8;
        public static final int afdpreader_ic_menu_gnav_zoom_out_normal = 0x7f0200b9;
        public static final int afdpreader_ic_menu_gnav_zoom_out_pressed = 0x7f0200ba;
        public static final int afdpreader_ic_menubar_bookmark = 0x7f0200bb;
        public static final int afdpreader_ic_menubar_bookmark_on = 0x7f0200bc;
        public static final int afdpreader_ic_menubar_createicon = 0x7f0200bd;
        public static final int afdpreader_ic_menubar_createicon_on = 0x7f0200be;
        public static final int afdpreader_ic_menubar_viewlist = 0x7f0200bf;
        public static final int afdpreader_ic_menubar_viewlist_on = 0x7f0200c0;
        public static final int afdpreader_ic_note = 0x7f0200c1;
        public static final int afdpreader_ic_note_icon = 0x7f0200c2;
        public static final int afdpreader_ic_picto_bookmark = 0x7f0200c3;
        public static final int afdpreader_ic_picto_notes = 0x7f0200c4;
        public static final int afdpreader_ic_show_note = 0x7f0200c5;
        public static final int afdpreader_icon_bookmarked = 0x7f0200c6;
        public static final int afdpreader_icon_create_note = 0x7f0200c7;
        public static final int afdpreader_icon_duplicate = 0x7f0200c8;
        public static final int afdpreader_icon_make_note = 0x7f0200c9;
        public static final int afdpreader_icon_note = 0x7f0200ca;
        public static final int afdpreader_icon_show_note = 0x7f0200cb;
        public static final int afdpreader_item_background_selection = 0x7f0200cc;
        public static final int afdpreader_matrice_view_bg = 0x7f0200cd;
        public static final int afdpreader_matrice_view_ic = 0x7f0200ce;
        public static final int afdpreader_matrice_view_item_focused = 0x7f0200cf;
        public static final int afdpreader_matrice_view_item_selected = 0x7f0200d0;
        public static final int afdpreader_matrice_view_item_selector = 0x7f0200d1;
        public static final int afdpreader_matrice_view_no_thumb = 0x7f0200d2;
        public static final int afdpreader_menu_bar_button = 0x7f0200d3;
        public static final int afdpreader_menu_blue = 0x7f0200d4;
        public static final int afdpreader_menu_green = 0x7f0200d5;
        public static final int afdpreader_menu_pink = 0x7f0200d6;
        public static final int afdpreader_menu_yellow = 0x7f0200d7;
        public static final int afdpreader_menubar_spinner_menu_v2 = 0x7f0200d8;
        public static final int afdpreader_navbar_end_next_zones_button_without_bc = 0x7f0200d9;
        public static final int afdpreader_navbar_end_previous_zones_button_without_bc = 0x7f0200da;
        public static final int afdpreader_navigation_bar_enable_button = 0x7f0200db;
        public static final int afdpreader_navigation_bar_middle_background = 0x7f0200dc;
        public static final int afdpreader_navigation_bar_next_end_button = 0x7f0200dd;
        public static final int afdpreader_navigation_bar_next_end_button_normal = 0x7f0200de;
        public static final int afdpreader_navigation_bar_next_end_button_pressed = 0x7f0200df;
        public static final int afdpreader_navigation_bar_next_zones = 0x7f0200e0;
        public static final int afdpreader_navigation_bar_next_zones_disable = 0x7f0200e1;
        public static final int afdpreader_navigation_bar_next_zones_without_bc = 0x7f0200e2;
        public static final int afdpreader_navigation_bar_previous_end_button = 0x7f0200e3;
        public static final int afdpreader_navigation_bar_previous_end_button_normal = 0x7f0200e4;
        public static final int afdpreader_navigation_bar_previous_end_button_pressed = 0x7f0200e5;
        public static final int afdpreader_navigation_bar_previous_zones = 0x7f0200e6;
        public static final int afdpreader_navigation_bar_previous_zones_disable = 0x7f0200e7;
        public static final int afdpreader_navigation_bar_previous_zones_without_bc = 0x7f0200e8;
        public static final int afdpreader_no_video = 0x7f0200e9;
        public static final int afdpreader_note_icon = 0x7f0200ea;
        public static final int afdpreader_paged_indicator = 0x7f0200eb;
        public static final int afdpreader_paged_indicator_active = 0x7f0200ec;
        public static final int afdpreader_paged_indicator_inactive = 0x7f0200ed;
        public static final int afdpreader_progressbar = 0x7f0200ee;
        public static final int afdpreader_reflow_arrow_bottom = 0x7f0200ef;
        public static final int afdpreader_reflow_arrow_left = 0x7f0200f0;
        public static final int afdpreader_reflow_arrow_right = 0x7f0200f1;
        public static final int afdpreader_reflow_arrow_top = 0x7f0200f2;
        public static final int afdpreader_reflow_button = 0x7f0200f3;
        public static final int afdpreader_reflow_close_browser_bar = 0x7f0200f4;
        public static final int afdpreader_reflow_open_browser_bar = 0x7f0200f5;
        public static final int afdpreader_reflow_popup_separator = 0x7f0200f6;
        public static final int afdpreader_right_arrow = 0x7f0200f7;
        public static final int afdpreader_settings_back_normal = 0x7f0200f8;
        public static final int afdpreader_settings_back_pressed = 0x7f0200f9;
        public static final int afdpreader_settings_back_selected = 0x7f0200fa;
        public static final int afdpreader_settings_button_selector = 0x7f0200fb;
        public static final int afdpreader_settings_cm_auto = 0x7f0200fc;
        public static final int afdpreader_settings_cm_fill = 0x7f0200fd;
        public static final int afdpreader_settings_cm_fit = 0x7f0200fe;
        public static final int afdpreader_settings_cm_smart = 0x7f0200ff;
        public static final int afdpreader_settings_cm_smart_center = 0x7f020100;
        public static final int afdpreader_shape_count = 0x7f020101;
        public static final int afdpreader_simple_help = 0x7f020102;
        public static final int afdpreader_spread_bar_next_arrow = 0x7f020103;
        public static final int afdpreader_spread_bar_popup_arrow = 0x7f020104;
        public static final int afdpreader_spread_bar_popup_arrow_up = 0x7f020105;
        public static final int afdpreader_spread_bar_popup_edges = 0x7f020106;
        public static final int afdpreader_spread_bar_previous_arrow = 0x7f020107;
        public static final int afdpreader_spread_bar_rond = 0x7f020108;
        public static final int afdpreader_spread_bar_white = 0x7f020109;
        public static final int afdpreader_stackbar_decrease_size = 0x7f02010a;
        public static final int afdpreader_stackbar_increase_size = 0x7f02010b;
        public static final int afdpreader_stackbar_indicator = 0x7f02010c;
        public static final int afdpreader_stackbar_indicator_arrow = 0x7f02010d;
        public static final int afdpreader_stackbar_indicator_arrow_line = 0x7f02010e;
        public static final int afdpreader_toggle_button_bookmark = 0x7f02010f;
        public static final int afdpreaderengine_annotations_item_note = 0x7f020110;
        public static final int afdpreaderengine_background_annotations_note = 0x7f020111;
        public static final int afdpreaderengine_background_solid_annotations_note = 0x7f020112;
        public static final int afdpreaderengine_background_waiting = 0x7f020113;
        public static final int afdpreaderengine_bayard_background_menu = 0x7f020114;
        public static final int afdpreaderengine_bayard_close_definition = 0x7f020115;
        public static final int afdpreaderengine_bayard_close_menu_single = 0x7f020116;
        public static final int afdpreaderengine_bayard_home = 0x7f020117;
        public static final int afdpreaderengine_bayard_macollec = 0x7f020118;
        public static final int afdpreaderengine_bayard_tache = 0x7f020119;
        public static final int afdpreaderengine_cameracapture_shadow = 0x7f02011a;
        public static final int afdpreaderengine_down_arrow = 0x7f02011b;
        public static final int afdpreaderengine_dp_scrollbar_handle_holo_dark = 0x7f02011c;
        public static final int afdpreaderengine_gallery_image_waiting = 0x7f02011d;
        public static final int afdpreaderengine_gallery_spinner = 0x7f02011e;
        public static final int afdpreaderengine_gallery_spinner_default = 0x7f02011f;
        public static final int afdpreaderengine_gallery_spinner_selected = 0x7f020120;
        public static final int afdpreaderengine_ic_fullscreen = 0x7f020121;
        public static final int afdpreaderengine_imagecomparator_after = 0x7f020122;
        public static final int afdpreaderengine_imagecomparator_before = 0x7f020123;
        public static final int afdpreaderengine_imagecomparator_listbg = 0x7f020124;
        public static final int afdpreaderengine_info_window_bubble = 0x7f020125;
        public static final int afdpreaderengine_left_arrow = 0x7f020126;
        public static final int afdpreaderengine_map_error = 0x7f020127;
        public static final int afdpreaderengine_map_fullscreen_btn = 0x7f020128;
        public static final int afdpreaderengine_map_problem = 0x7f020129;
        public static final int afdpreaderengine_marker_green = 0x7f02012a;
        public static final int afdpreaderengine_marker_purple = 0x7f02012b;
        public static final int afdpreaderengine_marker_red = 0x7f02012c;
        public static final int afdpreaderengine_no_connection = 0x7f02012d;
        public static final int afdpreaderengine_popup_background = 0x7f02012e;
        public static final int afdpreaderengine_quizzelement_item_selector = 0x7f02012f;
        public static final int afdpreaderengine_right_arrow = 0x7f020130;
        public static final int afdpreaderengine_shadowed_rounded_rect50 = 0x7f020131;
        public static final int afdpreaderengine_simpledraw_brush = 0x7f020132;
        public static final int afdpreaderengine_simpledraw_cellshadow = 0x7f020133;
        public static final int afdpreaderengine_simpledraw_showmodel = 0x7f020134;
        public static final int afdpreaderengine_up_arrow = 0x7f020135;
        public static final int afdpreaderengine_video_problem = 0x7f020136;
        public static final int afdpreadermodel_button_close = 0x7f020137;
        public static final int afdpreadermodel_button_help = 0x7f020138;
        public static final int afdpreadermodel_button_search = 0x7f020139;
        public static final int afdpreadermodel_button_settings = 0x7f02013a;
        /**
         * No drawable takes 0x7f02013b to 0x7f02013e, so this value, 0x7f02013f, does not directly
         * follow afdpreadermodel_button_settings.
         */
        public static final int arrow_readmore = 0x7f02013f;
        public static final int background_waiting = 0x7f020140;
        public static final int btn_toggle = 0x7f020141;
        public static final int btn_toggle_off = 0x7f020142;
        public static final int btn_toggle_on = 0x7f020143;
        public static final int button_active = 0x7f020144;
        public static final int button_appirator = 0x7f020145;
        public static final int button_down = 0x7f020146;
        /**
         * No constant takes 0x7f020147 between button_down and this entry. The 26 common_ entries
         * then fill 0x7f020148 through 0x7f020161 in name order.
         */
        public static final int common_full_open_on_phone = 0x7f020148;
        public static final int common_ic_googleplayservices = 0x7f020149;
        public static final int common_signin_btn_icon_dark = 0x7f02014a;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f02014b;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02014c;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02014d;
        public static final int common_signin_btn_icon_disabled_light = 0x7f02014e;
        public static final int common_signin_btn_icon_focus_dark = 0x7f02014f;
        public static final int common_signin_btn_icon_focus_light = 0x7f020150;
        public static final int common_signin_btn_icon_light = 0x7f020151;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020152;
        public static final int common_signin_btn_icon_normal_light = 0x7f020153;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020154;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020155;
        public static final int common_signin_btn_text_dark = 0x7f020156;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020157;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020158;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020159;
        public static final int common_signin_btn_text_disabled_light = 0x7f02015a;
        public static final int common_signin_btn_text_focus_dark = 0x7f02015b;
        public static final int common_signin_btn_text_focus_light = 0x7f02015c;
        public static final int common_signin_btn_text_light = 0x7f02015d;
        public static final int common_signin_btn_text_normal_dark = 0x7f02015e;
        public static final int common_signin_btn_text_normal_light = 0x7f02015f;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020160;
        public static final int common_signin_btn_text_pressed_light = 0x7f020161;
        public static final int container_drop_shadow = 0x7f020162;
        public static final int frame = 0x7f020163;
        public static final int ic_action_select_all = 0x7f020164;
        public static final int ic_fullscreen = 0x7f020165;
        public static final int ic_launcher = 0x7f020166;
        public static final int ic_pause = 0x7f020167;
        public static final int ic_play = 0x7f020168;
        public static final int ic_plusone_medium_off_client = 0x7f020169;
        public static final int ic_plusone_small_off_client = 0x7f02016a;
        public static final int ic_plusone_standard_off_client = 0x7f02016b;
        public static final int ic_plusone_tall_off_client = 0x7f02016c;
        /**
         * Drawables.icon (0x7f02016d) shares its simple name with Ids.icon (0x7f0e003f). As with
         * rate, on-demand static imports of both groups make an unqualified icon ambiguous.
         */
        public static final int icon = 0x7f02016d;
        /**
         * No drawable takes 0x7f02016e to 0x7f020172 after icon.
         */
        public static final int media_control_bar_back = 0x7f020173;
        public static final int media_control_bar_strech = 0x7f020174;
        public static final int paged_indicator_dot = 0x7f020175;
        public static final int paged_indicator_dot_normal = 0x7f020176;
        public static final int paged_indicator_dot_selected = 0x7f020177;
        public static final int popup_arrow_bottom = 0x7f020178;
        public static final int popup_arrow_left = 0x7f020179;
        public static final int popup_arrow_right = 0x7f02017a;
        public static final int popup_arrow_top = 0x7f02017b;
        public static final int popup_edges = 0x7f02017c;
        /**
         * No drawable takes 0x7f02017d. From this entry the values run consecutively to
         * text_select_handle_right, 0x7f020184, the highest in the group.
         */
        public static final int scrollbar_handle_holo_dark = 0x7f02017e;
        public static final int scrollbar_handle_horizontal = 0x7f02017f;
        public static final int scrollbar_handle_vertical = 0x7f020180;
        public static final int shape_ring = 0x7f020181;
        public static final int surligner = 0x7f020182;
        public static final int text_select_handle_left = 0x7f020183;
        public static final int text_select_handle_right = 0x7f020184;
    }

    /**
     * Values share the upper half 0x7f05. The six entries fill 0x7f050000 through 0x7f050005, in
     * name order.
     */
    public static final class Animators {

        public static final int fragment_slide_left_enter = 0x7f050000;
        public static final int fragment_slide_left_exit = 0x7f050001;
        public static final int fragment_slide_right_enter = 0x7f050002;
        public static final int fragment_slide_right_exit = 0x7f050003;
        public static final int slide_left = 0x7f050004;
        public static final int slide_right = 0x7f050005;
    }

    /**
     * Values share the upper half 0x7f04. The 26 entries fill 0x7f040000 through 0x7f040019
     * without a gap, and name order matches value order. afdpreader_slide_top_to_bottom is
     * therefore last at 0x19, which is 25.
     */
    public static final class Animations {

        public static final int abc_fade_in = 0x7f040000;
        public static final int abc_fade_out = 0x7f040001;
        public static final int abc_slide_in_bottom = 0x7f040002;
        public static final int abc_slide_in_top = 0x7f040003;
        public static final int abc_slide_out_bottom = 0x7f040004;
        public static final int abc_slide_out_top = 0x7f040005;
        public static final int afau_appear = 0x7f040006;
        public static final int afau_fade_in = 0x7f040007;
        public static final int afau_fade_out = 0x7f040008;
        /**
         * Each afau_push direction has an _in value immediately followed by its _out value, as
         * with pushdown_in at 0x7f040009 and pushdown_out at 0x7f04000a.
         */
        public static final int afau_pushdown_in = 0x7f040009;
        public static final int afau_pushdown_out = 0x7f04000a;
        public static final int afau_pushleft_in = 0x7f04000b;
        public static final int afau_pushleft_out = 0x7f04000c;
        public static final int afau_pushright_in = 0x7f04000d;
        public static final int afau_pushright_out = 0x7f04000e;
        public static final int afau_pushup_in = 0x7f04000f;
        public static final int afau_pushup_out = 0x7f040010;
        public static final int afau_rotation = 0x7f040011;
        public static final int afau_spinner_indeterminate_anim = 0x7f040012;
        public static final int afdpof_text_enter = 0x7f040013;
        public static final int afdpof_text_exit = 0x7f040014;
        public static final int afdpreader_none = 0x7f040015;
        public static final int afdpreader_slide_bottom_to_top = 0x7f040016;
        public static final int afdpreader_slide_left_to_right = 0x7f040017;
        public static final int afdpreader_slide_right_to_left = 0x7f040018;
        public static final int afdpreader_slide_top_to_bottom = 0x7f040019;
    }

}
