/*
 * Holds a table of named int identifiers as public static final fields, all inside the nested
 * class Ids; the outer class only scopes them. Most fields are compile-time constants whose value
 * is written on the declaration itself. The rest are blank finals, declared bare and given their
 * numbers in the static initializer at the end of Ids. The values climb by one from declaration to
 * declaration, from 2131296256 up to 2131297780, and the blank finals receive the numbers that
 * fill the gaps. There are no methods, so callers only read fields, and the JVM runs the static
 * block once before any blank final can be read.
 */
package com.veldetro.myq.resources;

/**
 * Final, so it cannot be subclassed. It has no fields or methods of its own, so every identifier
 * is reached as ResourceIds.Ids followed by the field name.
 */
public final class ResourceIds {

    /**
     * Static nested class holding the whole table, so no ResourceIds instance is needed to read
     * it. Being final, it cannot be extended, so the fields declared here are the full set callers
     * can use. Its static initializer runs once, the first time Ids is actively used, which
     * includes reading any field that is not a compile-time constant.
     */
    public static final class Ids {
        /**
         * Start of the sequence and its smallest value. Each later declaration holds one more than
         * the previous one: CTRL just below is 2131296257, and EditRule_TextView_FromTime,
         * twenty-one places on, is 2131296256 + 21 = 2131296277. Because this field is a
         * compile-time constant, a class that reads it gets the literal copied in when it is
         * compiled, so it must be recompiled to see a new value here.
         */
        public static final int ALT = 2131296256;
        public static final int CTRL = 2131296257;
        public static final int EditRuleFragment_EditText_RuleName = 2131296258;
        public static final int EditRuleFragment_TextView_DeviceName = 2131296259;
        /**
         * The EditRule_ entries run from 2131296260 up to EditRule_Toggle_SendPush at 2131296288,
         * in the order shown. The two EditRuleFragment_ entries sit just before them at 2131296258
         * and 2131296259, so a range check on the EditRule_ prefix alone must start at 2131296258
         * if it is meant to include them.
         */
        public static final int EditRule_ChooseNestStructureButton = 2131296260;
        public static final int EditRule_ChooseNestStructureButtonBottomDivider = 2131296261;
        public static final int EditRule_FromTimeRow = 2131296262;
        public static final int EditRule_ImageView_FromArrow = 2131296263;
        public static final int EditRule_ImageView_ToArrow = 2131296264;
        public static final int EditRule_Layout_DeviceOffClosed = 2131296265;
        public static final int EditRule_Layout_Device_Stopped = 2131296266;
        public static final int EditRule_Layout_Toggle_AlertInstantly = 2131296267;
        public static final int EditRule_LinearLayout_ForLongerThanRows = 2131296268;
        public static final int EditRule_NestStructureRuleRadioGroup = 2131296269;
        public static final int EditRule_NestStructuresSection = 2131296270;
        public static final int EditRule_TestRow = 2131296271;
        public static final int EditRule_TextView_AlertDelay = 2131296272;
        public static final int EditRule_TextView_Days = 2131296273;
        public static final int EditRule_TextView_DeviceOffClosed = 2131296274;
        public static final int EditRule_TextView_DeviceOnOpen = 2131296275;
        public static final int EditRule_TextView_DeviceStopped = 2131296276;
        public static final int EditRule_TextView_FromTime = 2131296277;
        public static final int EditRule_TextView_ToTime = 2131296278;
        public static final int EditRule_TimeDaysSection = 2131296279;
        public static final int EditRule_ToTimeRow = 2131296280;
        public static final int EditRule_Toggle_AlertAlways = 2131296281;
        public static final int EditRule_Toggle_AlertInstantly = 2131296282;
        public static final int EditRule_Toggle_AlertOffClosed = 2131296283;
        public static final int EditRule_Toggle_AlertOnOpen = 2131296284;
        public static final int EditRule_Toggle_AlertStopped = 2131296285;
        public static final int EditRule_Toggle_Enabled = 2131296286;
        public static final int EditRule_Toggle_SendEmail = 2131296287;
        public static final int EditRule_Toggle_SendPush = 2131296288;
        public static final int EventsTab_ProgressBar = 2131296289;
        public static final int EventsTab_TextView_EmptyList = 2131296290;
        public static final int FUNCTION = 2131296291;
        public static final int HorizantalScrollView_alerts_devices_images = 2131296292;
        public static final int LL_password_requirements = 2131296293;
        public static final int LL_password_requirements_container = 2131296294;
        public static final int META = 2131296295;
        public static final int RulesList_HeadingTextView = 2131296296;
        public static final int RulesList_RowTextView = 2131296297;
        public static final int RulesList_Toggle_Enabled = 2131296298;
        public static final int Rules_List_Fragment_No_Rules_TextView = 2131296299;
        public static final int Rules_List_Fragment_ProgressBar = 2131296300;
        /**
         * The upper-case names are not numbered as one block. ALT and CTRL are 2131296256 and
         * 2131296257, FUNCTION is 2131296291, META 2131296295, SHIFT 2131296301 and SYM
         * 2131296302. A test that treats the lowest and highest of them as a range would also
         * match every field declared in between.
         */
        public static final int SHIFT = 2131296301;
        public static final int SYM = 2131296302;
        public static final int Success = 2131296303;
        public static final int TextView_EmptyList = 2131296304;
        public static final int access_debied_container = 2131296305;
        public static final int access_denied__details = 2131296306;
        public static final int access_details = 2131296307;
        public static final int access_level_container = 2131296308;
        public static final int access_title = 2131296309;
        public static final int account_address = 2131296310;
        public static final int account_address1 = 2131296311;
        public static final int account_address2 = 2131296312;
        public static final int account_city = 2131296313;
        public static final int account_country = 2131296314;
        public static final int account_country_container = 2131296315;
        public static final int account_email = 2131296316;
        public static final int account_first_name = 2131296317;
        public static final int account_language = 2131296318;
        public static final int account_language_container = 2131296319;
        public static final int account_last_name = 2131296320;
        public static final int account_list_container = 2131296321;
        public static final int account_mobile_phone = 2131296322;
        public static final int account_name = 2131296323;
        public static final int account_no_scedules_layout = 2131296324;
        public static final int account_row = 2131296325;
        public static final int account_scrollview = 2131296326;
        public static final int account_state = 2131296327;
        public static final int account_timezone = 2131296328;
        public static final int account_timezone_container = 2131296329;
        public static final int account_user = 2131296330;
        public static final int account_view = 2131296331;
        public static final int account_zip = 2131296332;
        public static final int action0 = 2131296333;
        /**
         * The action_bar entries run from 2131296334 through 2131296340, with action_container
         * next at 2131296341. Because all of them are literal constants, a switch statement can
         * use any of them directly as case labels.
         */
        public static final int action_bar = 2131296334;
        public static final int action_bar_activity_content = 2131296335;
        public static final int action_bar_container = 2131296336;
        public static final int action_bar_root = 2131296337;
        public static final int action_bar_spinner = 2131296338;
        public static final int action_bar_subtitle = 2131296339;
        public static final int action_bar_title = 2131296340;
        public static final int action_container = 2131296341;
        public static final int action_context_bar = 2131296342;
        public static final int action_divider = 2131296343;
        public static final int action_image = 2131296344;
        public static final int action_menu_divider = 2131296345;
        public static final int action_menu_presenter = 2131296346;
        public static final int action_mode_bar = 2131296347;
        public static final int action_mode_bar_stub = 2131296348;
        public static final int action_mode_close_button = 2131296349;
        public static final int action_text = 2131296350;
        public static final int actions = 2131296351;
        public static final int activity_chooser_view_content = 2131296352;
        public static final int activity_zone = 2131296353;
        public static final int adapter_divider_bottom = 2131296354;
        public static final int add = 2131296355;
        /**
         * Blank final with no value here. The static initializer gives it 2131296356, the number
         * between add (2131296355) and add_device_row (2131296357), so it keeps its place in the
         * sequence. Since it is not a constant variable, other classes read it from Ids at run
         * time instead of copying the literal, and it cannot be used as a switch case label.
         */
        public static final int addNewButton;
        public static final int add_device_row = 2131296357;
        public static final int add_intro_text = 2131296358;
        /**
         * Declared without a value and assigned 2131296359 in the static block, between
         * add_intro_text at 2131296358 and add_new_device at 2131296360. Reading it from another
         * class counts as access to a non-constant static field, so the JVM initializes Ids first
         * if that has not happened yet.
         */
        public static final int add_new;
        public static final int add_new_device = 2131296360;
        public static final int add_new_epd_row = 2131296361;
        public static final int adjust_height = 2131296362;
        public static final int adjust_width = 2131296363;
        public static final int alertTitle = 2131296364;
        public static final int alert_list = 2131296365;
        public static final int all = 2131296366;
        public static final int always = 2131296367;
        public static final int arrow_days = 2131296368;
        public static final int arrow_time = 2131296369;
        public static final int async = 2131296370;
        public static final int at_this_heading = 2131296371;
        public static final int at_this_time_row = 2131296372;
        public static final int auto = 2131296373;
        public static final int awayRadioButton = 2131296374;
        /**
         * Gets 2131296375 from the static initializer, filling the slot after awayRadioButton
         * (2131296374). Its value is not a constant expression, so it cannot go where Java
         * requires one, such as a switch case label or an annotation element value. Compare
         * against it with an if instead.
         */
        public static final int backButton;
        public static final int badge_count = 2131296376;
        public static final int banner_body = 2131296377;
        public static final int banner_content_root = 2131296378;
        public static final int banner_image = 2131296379;
        public static final int banner_root = 2131296380;
        public static final int banner_title = 2131296381;
        public static final int barcode_layout_fragment_camera_set_up_qr_scan_view_scanner = 2131296382;
        public static final int barrier = 2131296383;
        public static final int battery_container = 2131296384;
        public static final int beginning = 2131296385;
        public static final int blocking = 2131296386;
        public static final int body_scroll = 2131296387;
        public static final int bottom = 2131296388;
        public static final int bottom_bar_top_border = 2131296389;
        public static final int bottom_line = 2131296390;
        public static final int bottombutton_bar = 2131296391;
        /**
         * The browser_actions entries occupy 2131296392 through 2131296396 in declaration order,
         * directly after bottombutton_bar at 2131296391.
         */
        public static final int browser_actions_header_text = 2131296392;
        public static final int browser_actions_menu_item_icon = 2131296393;
        public static final int browser_actions_menu_item_text = 2131296394;
        public static final int browser_actions_menu_items = 2131296395;
        public static final int browser_actions_menu_view = 2131296396;
        public static final int btn_layout_camera_set_up_choose_network_current_network = 2131296397;
        public static final int btn_layout_camera_set_up_choose_network_different_network = 2131296398;
        public static final int button = 2131296399;
        public static final int buttonPanel = 2131296400;
        /**
         * button_accept_signup is 2131296401, and the button_acctpartners entries that follow take
         * 2131296402 through 2131296408. The blank final button_action then takes 2131296409, so
         * the last of these constants and the next field differ in kind even though their numbers
         * are adjacent.
         */
        public static final int button_accept_signup = 2131296401;
        public static final int button_acctpartners_edit_subscription = 2131296402;
        public static final int button_acctpartners_getapp = 2131296403;
        public static final int button_acctpartners_launch = 2131296404;
        public static final int button_acctpartners_link = 2131296405;
        public static final int button_acctpartners_subscribe = 2131296406;
        public static final int button_acctpartners_subscription_status = 2131296407;
        public static final int button_acctpartners_unlink = 2131296408;
        /**
         * Assigned 2131296409 below, one past button_acctpartners_unlink (2131296408) and one
         * before button_alerts_ReqDurationBtn (2131296410). It must be assigned exactly once in
         * the static block. Removing that assignment leaves a blank final unassigned, and the
         * compiler rejects the class.
         */
        public static final int button_action;
        /**
         * The button_alerts entries take 2131296410 through 2131296413, in declaration order
         * rather than by what the suffixes describe.
         */
        public static final int button_alerts_ReqDurationBtn = 2131296410;
        public static final int button_alerts_SaveButton = 2131296411;
        public static final int button_alerts_showAlerts = 2131296412;
        public static final int button_alerts_whenEnabledBtn = 2131296413;
        public static final int button_bar = 2131296414;
        public static final int button_call_customer_service = 2131296415;
        public static final int button_camera_set_up_connection_status_next = 2131296416;
        public static final int button_cancel = 2131296417;
        /**
         * The button_compatibility entries run from 2131296418 to 2131296428 in the order they are
         * declared here. That order is not strictly alphabetical, so sorting the names would not
         * reproduce their numbers; look the value up on the field itself.
         */
        public static final int button_compatibility_buy_now = 2131296418;
        public static final int button_compatibility_veldetro_logo = 2131296419;
        public static final int button_compatibility_craftsman_logo = 2131296420;
        public static final int button_compatibility_get_started = 2131296421;
        public static final int button_compatibility_liftmaster_logo = 2131296422;
        public static final int button_compatibility_merlin_logo = 2131296423;
        public static final int button_compatibility_myq_no = 2131296424;
        public static final int button_compatibility_myq_yes = 2131296425;
        public static final int button_compatibility_other = 2131296426;
        public static final int button_compatibility_wifi_no = 2131296427;
        public static final int button_compatibility_wifi_yes = 2131296428;
        public static final int button_compatible_guide_ok = 2131296429;
        public static final int button_connect = 2131296430;
        public static final int button_device_managenment = 2131296431;
        public static final int button_deviceedit_program_opener = 2131296432;
        public static final int button_deviceedit_sensor_setup = 2131296433;
        public static final int button_done = 2131296434;
        /**
         * Blank final set to 2131296435 in the static initializer. A class compiled against it
         * keeps a field reference rather than the literal, so changing the number here reaches
         * that class without recompiling it. This differs from button_done (2131296434), whose
         * value is copied into callers when they compile.
         */
        public static final int button_download_now_new_app;
        public static final int button_finish = 2131296436;
        /**
         * This field and button_found_it_top are assigned 2131296437 and 2131296438, so in this
         * table the bottom one gets the smaller number. Code must not assume the top one has the
         * lower id.
         */
        public static final int button_found_it_bottom;
        /**
         * Gets 2131296438 in the static block, between button_found_it_bottom and the constant
         * button_gdpr_consent_remind_me_later at 2131296439. Like the other blank finals, it
         * cannot label a switch case.
         */
        public static final int button_found_it_top;
        public static final int button_gdpr_consent_remind_me_later = 2131296439;
        public static final int button_gdpr_give_consent = 2131296440;
        public static final int button_get_to_know_you_next = 2131296441;
        public static final int button_got_it = 2131296442;
        public static final int button_inviteitem_accept = 2131296443;
        public static final int button_inviteitem_decline = 2131296444;
        public static final int button_layout_camera_provisioning_failure_try_again = 2131296445;
        public static final int button_layout_camera_set_up_instructions_title_next = 2131296446;
        public static final int button_layout_camera_set_up_qr_next = 2131296447;
        public static final int button_layout_camera_setup_rename_camera_camera_name_done = 2131296448;
        public static final int button_layout_generate_qr_next = 2131296449;
        /**
         * Its value, 2131296450, comes from the static initializer, one above
         * button_layout_generate_qr_next (2131296449) and one below button_left (2131296451). The
         * first access from another class makes Ids initialize, and the field then reads as this
         * number for as long as the class is loaded.
         */
        public static final int button_led_status;
        public static final int button_left = 2131296451;
        public static final int button_location_enter_address = 2131296452;
        public static final int button_location_next = 2131296453;
        public static final int button_location_yes = 2131296454;
        public static final int button_mu_onboarding_add_user = 2131296455;
        public static final int button_mu_onboarding_dismiss = 2131296456;
        public static final int button_mu_onboarding_skip = 2131296457;
        public static final int button_need_help = 2131296458;
        /**
         * Assigned 2131296459 in the static block. Its neighbours button_need_help (2131296458)
         * and button_no_thanks (2131296460) are compile-time constants. A switch over these three
         * ids can label the neighbours but not this one, so it needs an if comparison against the
         * field.
         */
        public static final int button_next;
        public static final int button_no_thanks = 2131296460;
        public static final int button_playstore = 2131296461;
        public static final int button_programdoor_overlay = 2131296462;
        public static final int button_programdoor_overlay_second = 2131296463;
        public static final int button_questions_help = 2131296464;
        public static final int button_questions_learn = 2131296465;
        public static final int button_questions_monitor = 2131296466;
        /**
         * With button_redirect_new_app it forms a pair of consecutive blank finals, 2131296467 and
         * 2131296468. Both are set in the static initializer, between the constants
         * button_questions_monitor (2131296466) and button_register_gateway_find_serial
         * (2131296469).
         */
        public static final int button_ready;
        /**
         * Set to 2131296468 in the static block. Changing this assignment alone would break the
         * one-step progression the rest of the table follows. Setting it to 2131296467 or
         * 2131296469 would make it equal to a neighbour's value.
         */
        public static final int button_redirect_new_app;
        public static final int button_register_gateway_find_serial = 2131296469;
        public static final int button_removepii_submit_request = 2131296470;
        public static final int button_requires_consent_return = 2131296471;
        public static final int button_right = 2131296472;
        /**
         * Receives 2131296473 in the static initializer, right before button_setup_ok at
         * 2131296474. Other classes load its value from Ids rather than carrying the literal in
         * their own code.
         */
        public static final int button_setup_next;
        public static final int button_setup_ok = 2131296474;
        public static final int button_sign_in = 2131296475;
        public static final int button_sign_up = 2131296476;
        public static final int button_smart_garage_reset_try_again = 2131296477;
        public static final int button_smartnest_finish = 2131296478;
        public static final int button_specifichelp_add_device = 2131296479;
        public static final int button_start_over = 2131296480;
        public static final int button_startup_get_started = 2131296481;
        public static final int button_textOff = 2131296482;
        public static final int button_textOn = 2131296483;
        public static final int button_tos_agree = 2131296484;
        /**
         * The static block gives this field 2131296485, just after button_tos_agree (2131296484)
         * and before the button_wall_control entries that begin at 2131296486.
         */
        public static final int button_tryAgain;
        /**
         * The four button_wall_control model entries take 2131296486, 2131296487, 2131296488 and
         * 2131296489, and button_wall_control_next follows at 2131296490. The digits in the names
         * are not the gaps between the values: the values step by one while the digits step by 3,
         * 3 and 2.
         */
        public static final int button_wall_control_880lm = 2131296486;
        public static final int button_wall_control_883lm = 2131296487;
        public static final int button_wall_control_886lm = 2131296488;
        public static final int button_wall_control_888lm = 2131296489;
        public static final int button_wall_control_next = 2131296490;
        public static final int button_widget_action_close = 2131296491;
        public static final int button_widget_action_open = 2131296492;
        public static final int button_widget_refresh = 2131296493;
        public static final int buttons = 2131296494;
        /**
         * Assigned 2131296495 in the static initializer, following buttons at 2131296494 and
         * preceding call_tech_support at 2131296496. Final fields cannot be reassigned once the
         * initializer has run, so other code can only read this value.
         */
        public static final int buttonsSpace;
        public static final int call_tech_support = 2131296496;
        public static final int camera_divider = 2131296497;
        public static final int camera_icon = 2131296498;
        public static final int camera_preview = 2131296499;
        public static final int camera_settings = 2131296500;
        public static final int cancel = 2131296501;
        public static final int cancel_action = 2131296502;
        public static final int cancel_button = 2131296503;
        public static final int cdo_label = 2131296504;
        public static final int cdo_right_arrow = 2131296505;
        public static final int cdo_row = 2131296506;
        public static final int center = 2131296507;
        public static final int centerCrop = 2131296508;
        public static final int center_horizontal = 2131296509;
        public static final int center_vertical = 2131296510;
        public static final int chains = 2131296511;
        public static final int change_passcode = 2131296512;
        public static final int change_wifi_settings_row = 2131296513;
        /**
         * The four checkBox_alerts entries hold 2131296514 through 2131296517 in declaration
         * order. The check_acctcreate entries follow at 2131296518 through 2131296520.
         */
        public static final int checkBox_alerts_ClosedBox = 2131296514;
        public static final int checkBox_alerts_EmailBox = 2131296515;
        public static final int checkBox_alerts_OpenedBox = 2131296516;
        public static final int checkBox_alerts_PushBox = 2131296517;
        public static final int check_acctcreate_accept_invitation = 2131296518;
        public static final int check_acctcreate_agree = 2131296519;
        public static final int check_acctcreate_opt_in = 2131296520;
        public static final int check_box1 = 2131296521;
        public static final int check_box2 = 2131296522;
        /**
         * The day fields are numbered in declaration order, not weekday order: friday 2131296523,
         * monday 2131296524, saturday 2131296525, sunday 2131296526, thursday 2131296527, tuesday
         * 2131296528, wednesday 2131296529. Finding a day by adding an offset to the sunday id
         * gives wrong answers; sunday plus one is 2131296527, which is the thursday field. Mapping
         * days to ids needs an explicit table.
         */
        public static final int check_daypicker_friday = 2131296523;
        public static final int check_daypicker_monday = 2131296524;
        public static final int check_daypicker_saturday = 2131296525;
        public static final int check_daypicker_sunday = 2131296526;
        public static final int check_daypicker_thursday = 2131296527;
        public static final int check_daypicker_tuesday = 2131296528;
        public static final int check_daypicker_wednesday = 2131296529;
        public static final int check_mark = 2131296530;
        public static final int check_states_device = 2131296531;
        public static final int checkbox = 2131296532;
        public static final int checkbox_remove_pii = 2131296533;
        public static final int checkbox_request_myqdata = 2131296534;
        public static final int checkbox_show_password = 2131296535;
        public static final int child_position = 2131296536;
        public static final int chronometer = 2131296537;
        public static final int clear_event_history = 2131296538;
        public static final int clip_horizontal = 2131296539;
        public static final int clip_vertical = 2131296540;
        public static final int close = 2131296541;
        public static final int collapseActionView = 2131296542;
        public static final int collapse_button = 2131296543;
        public static final int confirm_email = 2131296544;
        public static final int connect_fail_container = 2131296545;
        public static final int connect_hub_message = 2131296546;
        public static final int connect_success_container = 2131296547;
        public static final int contacts = 2131296548;
        public static final int container = 2131296549;
        public static final int container_bullet_list = 2131296550;
        public static final int container_consent_signup = 2131296551;
        public static final int container_enable_fp = 2131296552;
        public static final int container_no_thanks = 2131296553;
        public static final int container_policy_update = 2131296554;
        public static final int container_signup_fields = 2131296555;
        public static final int content = 2131296556;
        public static final int contentPanel = 2131296557;
        public static final int context_menu_delete = 2131296558;
        public static final int context_menu_edit = 2131296559;
        public static final int coordinator = 2131296560;
        public static final int copy_rights = 2131296561;
        public static final int country_progressbar = 2131296562;
        public static final int create_new_rule = 2131296563;
        public static final int create_new_schedule = 2131296564;
        public static final int custom = 2131296565;
        public static final int customPanel = 2131296566;
        public static final int customer_support = 2131296567;
        public static final int dark = 2131296568;
        public static final int daysOfWeek = 2131296569;
        public static final int daysOfWeekLabel = 2131296570;
        public static final int deactivation_msg = 2131296571;
        public static final int decor_content_parent = 2131296572;
        public static final int default_activity_button = 2131296573;
        public static final int delete = 2131296574;
        public static final int delete_device = 2131296575;
        public static final int delete_gateway = 2131296576;
        public static final int delete_lock = 2131296577;
        public static final int description = 2131296578;
        public static final int design_bottom_sheet = 2131296579;
        public static final int design_menu_item_action_area = 2131296580;
        public static final int design_menu_item_action_area_stub = 2131296581;
        public static final int design_menu_item_text = 2131296582;
        public static final int design_navigation_view = 2131296583;
        public static final int deviceListContainer = 2131296584;
        public static final int device_button_id = 2131296585;
        public static final int device_gallery_view = 2131296586;
        public static final int device_header = 2131296587;
        public static final int device_icon = 2131296588;
        public static final int device_icon_layout = 2131296589;
        public static final int device_info_id = 2131296590;
        public static final int device_info_label = 2131296591;
        public static final int device_label = 2131296592;
        public static final int device_row_exclamation_point = 2131296593;
        public static final int device_state = 2131296594;
        public static final int device_state_id = 2131296595;
        public static final int device_state_info = 2131296596;
        public static final int device_stronghold_icon = 2131296597;
        public static final int device_view = 2131296598;
        public static final int device_view_progress_indicator = 2131296599;
        public static final int devices = 2131296600;
        /**
         * Blank final given 2131296601 in the static block, between devices (2131296600) and
         * devices_list_view (2131296602). It cannot be a switch case label or an annotation
         * element value.
         */
        public static final int devicesFrame;
        public static final int devices_list_view = 2131296602;
        public static final int devices_view = 2131296603;
        public static final int dimensions = 2131296604;
        public static final int direct = 2131296605;
        public static final int disableHome = 2131296606;
        public static final int discovered_device_container = 2131296607;
        public static final int discovered_devices_divider = 2131296608;
        public static final int discovered_devices_header = 2131296609;
        public static final int dismiss = 2131296610;
        public static final int door_sensor_text = 2131296611;
        public static final int download_new_app_button = 2131296612;
        public static final int drawer_layout = 2131296613;
        public static final int drops_view = 2131296614;
        public static final int edit = 2131296615;
        public static final int edit_account_zip_code = 2131296616;
        public static final int edit_device_edit_device_name = 2131296617;
        public static final int edit_device_name = 2131296618;
        public static final int edit_deviceedit_device_name = 2131296619;
        public static final int edit_email_confirm_new = 2131296620;
        public static final int edit_email_new = 2131296621;
        public static final int edit_email_password = 2131296622;
        public static final int edit_enter_password = 2131296623;
        public static final int edit_enter_ssid = 2131296624;
        public static final int edit_filterable_list_filter = 2131296625;
        public static final int edit_layout_camera_setup_rename_camera_camera_name = 2131296626;
        public static final int edit_location_address = 2131296627;
        public static final int edit_location_address_line2 = 2131296628;
        public static final int edit_location_state = 2131296629;
        public static final int edit_location_zipcode = 2131296630;
        public static final int edit_lock_name = 2131296631;
        /**
         * Set to 2131296632 by the static initializer, between edit_lock_name (2131296631) and
         * edit_network_name (2131296633). Only reads are possible from outside, since a final
         * field cannot be reassigned once the initializer has finished.
         */
        public static final int edit_lock_serial_number;
        public static final int edit_network_name = 2131296633;
        public static final int edit_network_password = 2131296634;
        public static final int edit_password = 2131296635;
        public static final int edit_password_confirm = 2131296636;
        public static final int edit_password_new = 2131296637;
        public static final int edit_query = 2131296638;
        public static final int edit_register_device_name = 2131296639;
        public static final int edit_register_gateway_name = 2131296640;
        /**
         * edit_register_gateway_serial1 to serial3 hold 2131296641 to 2131296643.
         * edit_setup_serial1 to serial3 follow at 2131296644 to 2131296646, so each setup field is
         * exactly 3 above the register field with the same digit, for example 2131296641 + 3 =
         * 2131296644.
         */
        public static final int edit_register_gateway_serial1 = 2131296641;
        public static final int edit_register_gateway_serial2 = 2131296642;
        public static final int edit_register_gateway_serial3 = 2131296643;
        public static final int edit_setup_serial1 = 2131296644;
        public static final int edit_setup_serial2 = 2131296645;
        public static final int edit_setup_serial3 = 2131296646;
        public static final int edit_text_get_to_know_you_first_name = 2131296647;
        public static final int edit_text_get_to_know_you_last_name = 2131296648;
        public static final int edit_text_layout_camera_set_up_wifi_password_password = 2131296649;
        public static final int email_liftmaster = 2131296650;
        public static final int empty_devices_container = 2131296651;
        public static final int end = 2131296652;
        public static final int end_padder = 2131296653;
        public static final int enterAlways = 2131296654;
        public static final int enterAlwaysCollapsed = 2131296655;
        public static final int enter_hub_name = 2131296656;
        public static final int enter_name = 2131296657;
        public static final int enter_new_smart_hub = 2131296658;
        public static final int et_address = 2131296659;
        /**
         * Gets 2131296660 in the static block, the slot after et_address at 2131296659. et_address
         * is a compile-time constant, so the two behave differently for callers even though their
         * numbers are adjacent.
         */
        public static final int et_relationship;
        public static final int event_container = 2131296661;
        public static final int event_icon = 2131296662;
        public static final int event_list_item = 2131296663;
        public static final int event_name = 2131296664;
        public static final int events_list = 2131296665;
        public static final int exit = 2131296666;
        public static final int exitUntilCollapsed = 2131296667;
        /**
         * The exo_ entries form one unbroken run of eighteen values, 2131296668 for exo_artwork
         * through 2131296685 for exo_subtitles. expand_activities_button comes next at 2131296686.
         */
        public static final int exo_artwork = 2131296668;
        public static final int exo_content_frame = 2131296669;
        public static final int exo_controller = 2131296670;
        public static final int exo_controller_placeholder = 2131296671;
        public static final int exo_duration = 2131296672;
        public static final int exo_ffwd = 2131296673;
        public static final int exo_next = 2131296674;
        public static final int exo_overlay = 2131296675;
        public static final int exo_pause = 2131296676;
        public static final int exo_play = 2131296677;
        public static final int exo_position = 2131296678;
        public static final int exo_prev = 2131296679;
        public static final int exo_progress = 2131296680;
        public static final int exo_repeat_toggle = 2131296681;
        public static final int exo_rew = 2131296682;
        public static final int exo_shuffle = 2131296683;
        public static final int exo_shutter = 2131296684;
        public static final int exo_subtitles = 2131296685;
        public static final int expand_activities_button = 2131296686;
        public static final int expandableList_alerts = 2131296687;
        public static final int expanded_menu = 2131296688;
        public static final int extra_menu = 2131296689;
        public static final int extra_menu2 = 2131296690;
        public static final int fill = 2131296691;
        public static final int fill_horizontal = 2131296692;
        public static final int fill_vertical = 2131296693;
        public static final int filled = 2131296694;
        public static final int fingerprint_disable = 2131296695;
        public static final int fingerprint_enable = 2131296696;
        public static final int fingerprint_icon = 2131296697;
        public static final int fingerprint_status = 2131296698;
        /**
         * The row pairs are not numbered in row order. first_row is 2131296699 and 2131296700,
         * fourth_row 2131296709 and 2131296710, second_row 2131297301 and 2131297302, and
         * third_row 2131297701 and 2131297702. Within each pair the text id is the image id plus
         * one, but no fixed stride leads from one row to the next.
         */
        public static final int first_row_image = 2131296699;
        public static final int first_row_text = 2131296700;
        public static final int fit = 2131296701;
        public static final int fitCenter = 2131296702;
        public static final int fitXY = 2131296703;
        public static final int fixed = 2131296704;
        public static final int fixed_height = 2131296705;
        public static final int fixed_width = 2131296706;
        /**
         * Assigned 2131296707, one below forever (2131296708). A caller that reads it forces Ids
         * to initialize, which runs each assignment in the static block once.
         */
        public static final int fl_progress;
        public static final int forever = 2131296708;
        /**
         * The fourth_row pair gets its values, 2131296709 here and 2131296710 next, from the
         * static block. Both fields are blank finals, while the first_row and second_row pairs are
         * literal constants.
         */
        public static final int fourth_row_image;
        /**
         * Assigned 2131296710, one above fourth_row_image, so this pair keeps the same
         * image-then-text offset of one as the other row pairs.
         */
        public static final int fourth_row_text;
        /**
         * The fragment_account_create entries run 2131296711 to 2131296720. The two
         * fragment_account_edit spinners follow at 2131296721 and 2131296722, so the create and
         * edit spinners for the same fields are not adjacent.
         */
        public static final int fragment_account_create_account_linking_checkbox = 2131296711;
        public static final int fragment_account_create_confirm_password_edittext = 2131296712;
        public static final int fragment_account_create_email_edittext = 2131296713;
        public static final int fragment_account_create_firstname_edittext = 2131296714;
        public static final int fragment_account_create_lastname_edittext = 2131296715;
        public static final int fragment_account_create_password_edittext = 2131296716;
        public static final int fragment_account_create_passwordguide = 2131296717;
        public static final int fragment_account_create_spinner_country = 2131296718;
        public static final int fragment_account_create_spinner_time_zone = 2131296719;
        public static final int fragment_account_create_zip_edittext = 2131296720;
        public static final int fragment_account_edit_spinner_country = 2131296721;
        public static final int fragment_account_edit_spinner_timezone = 2131296722;
        public static final int fragment_base_header_frame = 2131296723;
        public static final int fragment_buttons = 2131296724;
        public static final int fragment_compatibility_container = 2131296725;
        public static final int fragment_edit_account_email_checkbox = 2131296726;
        public static final int fragment_learn_explanation_next_button = 2131296727;
        public static final int fragment_learning_device_image = 2131296728;
        public static final int fragment_register_hub_button = 2131296729;
        public static final int fragment_sensor_directions_text = 2131296730;
        public static final int fragment_sensor_error_webview = 2131296731;
        public static final int fragment_sensor_error_webview_progress_bar = 2131296732;
        public static final int fragment_webview_progressbar_bar = 2131296733;
        public static final int fragment_webview_progressbar_spinner = 2131296734;
        public static final int fragment_webview_webview = 2131296735;
        public static final int frame = 2131296736;
        public static final int frame_layout_widget = 2131296737;
        public static final int gate_label = 2131296738;
        public static final int gate_right_arrow = 2131296739;
        public static final int gate_row = 2131296740;
        public static final int gateway_devices_container = 2131296741;
        public static final int gateway_devices_header = 2131296742;
        public static final int gateway_serial_number = 2131296743;
        public static final int gateways_list_container = 2131296744;
        public static final int gd_motor_unit = 2131296745;
        public static final int gd_wall_unit = 2131296746;
        public static final int gdo_label = 2131296747;
        public static final int gdo_right_arrow = 2131296748;
        public static final int gdo_row = 2131296749;
        public static final int ghost_view = 2131296750;
        public static final int gif_eventdetails_snapshot = 2131296751;
        public static final int glide_custom_view_target_tag = 2131296752;
        public static final int gone = 2131296753;
        public static final int graphic_overlay = 2131296754;
        /**
         * The static block gives it 2131296755, between graphic_overlay (2131296754) and
         * grid_layout_wall_control_selection (2131296756). Its value is fixed once Ids is
         * initialized.
         */
        public static final int grid_errors;
        public static final int grid_layout_wall_control_selection = 2131296756;
        public static final int grid_view = 2131296757;
        public static final int group_divider = 2131296758;
        public static final int group_indicator = 2131296759;
        public static final int group_position = 2131296760;
        public static final int groups = 2131296761;
        public static final int guest = 2131296762;
        public static final int guestListView = 2131296763;
        public static final int guest_layout = 2131296764;
        /**
         * Gets 2131296765, following guest_layout at 2131296764 and preceding guideline_end at
         * 2131296766. As a blank final, its value reaches other classes through the field, so they
         * see a changed assignment without being recompiled.
         */
        public static final int guestsNone;
        public static final int guideline_end = 2131296766;
        public static final int guideline_map = 2131296767;
        public static final int guideline_start = 2131296768;
        public static final int home = 2131296769;
        public static final int homeAsUp = 2131296770;
        public static final int homeRadioButton = 2131296771;
        public static final int hybrid = 2131296772;
        public static final int icon = 2131296773;
        public static final int icon_group = 2131296774;
        public static final int icon_only = 2131296775;
        public static final int ifRoom = 2131296776;
        public static final int image = 2131296777;
        public static final int image_acctheader_account_icon = 2131296778;
        public static final int image_acctheader_switch_account = 2131296779;
        public static final int image_acctpartners_logo = 2131296780;
        public static final int image_alerts_deviceIcon = 2131296781;
        public static final int image_alerts_deviceIcon_split = 2131296782;
        public static final int image_appirater_myq_logo = 2131296783;
        public static final int image_bullet_item = 2131296784;
        public static final int image_call_customer_service = 2131296785;
        public static final int image_camera_event_thumbnail = 2131296786;
        public static final int image_camera_set_up_connection_status_camera_without_light = 2131296787;
        public static final int image_camera_set_up_plugin_camera = 2131296788;
        public static final int image_veldetro_motor = 2131296789;
        public static final int image_choose_led_color = 2131296790;
        public static final int image_clock_phone = 2131296791;
        public static final int image_compatibility_buy_device = 2131296792;
        public static final int image_compatibility_get_started = 2131296793;
        public static final int image_compatibility_myq_logo = 2131296794;
        public static final int image_compatibility_wifi_logo = 2131296795;
        public static final int image_content_root = 2131296796;
        public static final int image_device = 2131296797;
        public static final int image_error_flag_disclose_arrow = 2131296798;
        public static final int image_error_flag_icon = 2131296799;
        public static final int image_eventdetails_icon = 2131296800;
        public static final int image_eventdetails_share = 2131296801;
        /**
         * Set to 2131296802 in the static initializer, between image_eventdetails_share
         * (2131296801) and image_gdo_installation (2131296803).
         */
        public static final int image_exit_white;
        public static final int image_gdo_installation = 2131296803;
        public static final int image_gdo_pairing = 2131296804;
        public static final int image_genie_motor = 2131296805;
        public static final int image_genie_motor_overhead = 2131296806;
        public static final int image_hub_sensor = 2131296807;
        public static final int image_icon = 2131296808;
        public static final int image_layout_camera_events_history = 2131296809;
        public static final int image_layout_camera_provisioning_failure_circle = 2131296810;
        public static final int image_layout_camera_set_up_connection_status_red_circle = 2131296811;
        public static final int image_layout_camera_set_up_instructions_wifi = 2131296812;
        public static final int image_layout_camera_set_up_qr_image = 2131296813;
        public static final int image_layout_camera_setup_rename_camera_check = 2131296814;
        /**
         * image_layout_generate_qa_bullet_b is 2131296815 and image_layout_generate_qr_bullet_a
         * follows at 2131296816, so the b bullet here has the lower number. Pick each by its own
         * field rather than assuming a comes first.
         */
        public static final int image_layout_generate_qa_bullet_b = 2131296815;
        public static final int image_layout_generate_qr_bullet_a = 2131296816;
        public static final int image_layout_generate_qr_camera_qr_scan = 2131296817;
        public static final int image_layout_network_instruction_bullet_circle = 2131296818;
        public static final int image_led_adjustment_color = 2131296819;
        /**
         * Assigned 2131296820. image_led_adjustment_color just above holds 2131296819 as a literal
         * constant, so of these two only this one has to be read at run time.
         */
        public static final int image_led_color;
        public static final int image_linear_motor = 2131296821;
        public static final int image_login_brand = 2131296822;
        public static final int image_login_myq_logo = 2131296823;
        public static final int image_mu_onboarding_main = 2131296824;
        public static final int image_mu_onboarding_overlay = 2131296825;
        public static final int image_myq_app_icon = 2131296826;
        public static final int image_network_lock = 2131296827;
        public static final int image_next = 2131296828;
        public static final int image_overhead_motor = 2131296829;
        public static final int image_password_toggle = 2131296830;
        public static final int image_push_button = 2131296831;
        public static final int image_redirect = 2131296832;
        public static final int image_right_arrow = 2131296833;
        public static final int image_root = 2131296834;
        public static final int image_setup_cancel = 2131296835;
        public static final int image_setup_device_state = 2131296836;
        public static final int image_setup_door_sensor = 2131296837;
        public static final int image_setup_serial_number = 2131296838;
        public static final int image_signal_strength = 2131296839;
        /**
         * The three step images are numbered one, three, two: 2131296840, 2131296841, 2131296842.
         * The matching text fields below follow the same pattern at 2131297645, 2131297646,
         * 2131297647, so adding one to the step one id reaches step three.
         */
        public static final int image_smart_garage_reset_step_one = 2131296840;
        public static final int image_smart_garage_reset_step_three = 2131296841;
        public static final int image_smart_garage_reset_step_two = 2131296842;
        public static final int image_specifichelp_above_divider = 2131296843;
        public static final int image_specifichelp_main_image = 2131296844;
        public static final int image_splash_logo = 2131296845;
        public static final int image_splashdetails_background = 2131296846;
        public static final int image_splashdetails_start_now = 2131296847;
        public static final int image_stanley_motor = 2131296848;
        public static final int image_startup_logo = 2131296849;
        /**
         * Blank final that receives 2131296850 from the static block, immediately before
         * image_to_live_view_arrow_up at 2131296851.
         */
        public static final int image_success;
        public static final int image_to_live_view_arrow_up = 2131296851;
        public static final int image_toolbar_nav_icon = 2131296852;
        public static final int image_tos_logo = 2131296853;
        public static final int image_view = 2131296854;
        public static final int image_wall_control = 2131296855;
        public static final int image_wayne_dalton_motor = 2131296856;
        public static final int image_widget_status = 2131296857;
        public static final int imgbtn_filterable_clear_filter = 2131296858;
        public static final int in_app_image = 2131296859;
        public static final int in_app_message = 2131296860;
        public static final int in_app_title_expanded = 2131296861;
        public static final int inapp_messaging_banner = 2131296862;
        public static final int include_acctedit_language_selector = 2131296863;
        public static final int include_cdo_row = 2131296864;
        public static final int include_devicelist_swipe_container = 2131296865;
        public static final int include_envmanager_show_env_picker = 2131296866;
        public static final int include_eventhistory_none = 2131296867;
        public static final int include_filechooser_buttonbar = 2131296868;
        public static final int include_gate_row = 2131296869;
        public static final int include_gdo_row = 2131296870;
        public static final int include_help_gateway = 2131296871;
        public static final int include_help_gdo = 2131296872;
        public static final int include_help_myq_garage = 2131296873;
        public static final int include_invites_no_guests = 2131296874;
        public static final int include_layout_camera_set_up_choose_network_bullet_layout_bullet_a = 2131296875;
        public static final int include_layout_camera_set_up_choose_network_bullet_layout_bullet_b = 2131296876;
        public static final int include_layout_camera_set_up_choose_network_bullet_layout_bullet_c = 2131296877;
        public static final int include_layout_camera_set_up_instructions_title_bullet_a = 2131296878;
        public static final int include_layout_camera_set_up_instructions_title_bullet_b = 2131296879;
        public static final int include_light_row = 2131296880;
        public static final int include_lock_row = 2131296881;
        public static final int include_merge_selected_device = 2131296882;
        public static final int include_merge_selected_device_container = 2131296883;
        public static final int include_password_guide = 2131296884;
        public static final int include_register_gateway_buttons = 2131296885;
        public static final int include_register_name = 2131296886;
        public static final int include_remote_led_row = 2131296887;
        public static final int include_save_button_bar = 2131296888;
        public static final int info = 2131296889;
        public static final int initial = 2131296890;
        /**
         * The input_layout_account entries take 2131296891 through 2131296907.
         * input_layout_first_name comes after them at 2131296908, not beside the create-form first
         * name field at 2131296897.
         */
        public static final int input_layout_account_address1 = 2131296891;
        public static final int input_layout_account_address2 = 2131296892;
        public static final int input_layout_account_city = 2131296893;
        public static final int input_layout_account_country = 2131296894;
        public static final int input_layout_account_create_confirm_password = 2131296895;
        public static final int input_layout_account_create_email = 2131296896;
        public static final int input_layout_account_create_firstname = 2131296897;
        public static final int input_layout_account_create_lastname = 2131296898;
        public static final int input_layout_account_create_password = 2131296899;
        public static final int input_layout_account_create_zip = 2131296900;
        public static final int input_layout_account_email = 2131296901;
        public static final int input_layout_account_mobile_phone = 2131296902;
        public static final int input_layout_account_name = 2131296903;
        public static final int input_layout_account_search_bar = 2131296904;
        public static final int input_layout_account_state = 2131296905;
        public static final int input_layout_account_timezone = 2131296906;
        public static final int input_layout_account_zip = 2131296907;
        public static final int input_layout_first_name = 2131296908;
        public static final int input_layout_language = 2131296909;
        public static final int input_layout_last_name = 2131296910;
        public static final int intelliviosn_cameras_header = 2131296911;
        public static final int invisible = 2131296912;
        public static final int invitationListView = 2131296913;
        public static final int invitation_layout = 2131296914;
        public static final int invitations = 2131296915;
        public static final int invite_new_user = 2131296916;
        public static final int invites = 2131296917;
        public static final int italic = 2131296918;
        public static final int item_container = 2131296919;
        public static final int item_details = 2131296920;
        public static final int item_status = 2131296921;
        public static final int item_subtext = 2131296922;
        public static final int item_title = 2131296923;
        public static final int item_touch_helper_previous_elevation = 2131296924;
        public static final int iv_arrow = 2131296925;
        public static final int keyboard_setup_device = 2131296926;
        public static final int label = 2131296927;
        public static final int labeled = 2131296928;
        public static final int largeLabel = 2131296929;
        public static final int lay_down = 2131296930;
        public static final int layoutPrivacyContainer = 2131296931;
        public static final int layout_account_account_name = 2131296932;
        public static final int layout_account_address = 2131296933;
        public static final int layout_account_administration = 2131296934;
        /**
         * The layout_account entries run 2131296932 to 2131296944. The text_account labels that go
         * with several of them are far away, starting at 2131297381, so there is no fixed offset
         * from a layout id to its label id.
         */
        public static final int layout_account_change_email = 2131296935;
        public static final int layout_account_change_notification_settings = 2131296936;
        public static final int layout_account_change_password = 2131296937;
        public static final int layout_account_environment_mgr = 2131296938;
        public static final int layout_account_invitations = 2131296939;
        public static final int layout_account_linking = 2131296940;
        public static final int layout_account_logout = 2131296941;
        public static final int layout_account_phone = 2131296942;
        public static final int layout_account_security = 2131296943;
        public static final int layout_account_user_item = 2131296944;
        public static final int layout_acctcreate_linking = 2131296945;
        public static final int layout_acctcreate_optin = 2131296946;
        public static final int layout_acctedit_language = 2131296947;
        public static final int layout_acctedit_user_name = 2131296948;
        public static final int layout_acctheader = 2131296949;
        public static final int layout_appirater_header = 2131296950;
        public static final int layout_available_networks = 2131296951;
        public static final int layout_base_header_bottom_buttons = 2131296952;
        public static final int layout_bottom_container = 2131296953;
        public static final int layout_camera_event_item = 2131296954;
        public static final int layout_camera_events = 2131296955;
        public static final int layout_camera_provisioning_failure = 2131296956;
        public static final int layout_camera_set_up_choose_network = 2131296957;
        public static final int layout_camera_set_up_choose_network_bullet_linear_layout = 2131296958;
        public static final int layout_camera_set_up_connection_status = 2131296959;
        public static final int layout_camera_set_up_instructions = 2131296960;
        public static final int layout_camera_set_up_plugin = 2131296961;
        public static final int layout_camera_set_up_qr = 2131296962;
        public static final int layout_camera_set_up_wifi_password = 2131296963;
        public static final int layout_camera_setup_progress = 2131296964;
        public static final int layout_camera_setup_rename_camera = 2131296965;
        public static final int layout_checkbox_container = 2131296966;
        public static final int layout_choose_led_color_selection_container = 2131296967;
        public static final int layout_compatibility_buy_now = 2131296968;
        public static final int layout_compatibility_get_started = 2131296969;
        public static final int layout_compatibility_myq_logo = 2131296970;
        public static final int layout_compatibility_wifi_logo = 2131296971;
        public static final int layout_confirm_email = 2131296972;
        public static final int layout_device_error = 2131296973;
        public static final int layout_devicelist_swipe_row = 2131296974;
        public static final int layout_devicerow_list_icon_container = 2131296975;
        public static final int layout_devicerow_list_state = 2131296976;
        public static final int layout_door_sensor = 2131296977;
        public static final int layout_dot_progress = 2131296978;
        public static final int layout_download_my_screen = 2131296979;
        public static final int layout_edit_hubName = 2131296980;
        public static final int layout_email = 2131296981;
        /**
         * Receives 2131296982 in the static initializer, between layout_email (2131296981) and
         * layout_event_list (2131296983). It cannot be used as a case label.
         */
        public static final int layout_error_container;
        public static final int layout_event_list = 2131296983;
        public static final int layout_event_listitem = 2131296984;
        public static final int layout_event_listitem_container = 2131296985;
        public static final int layout_eventdetails = 2131296986;
        public static final int layout_eventdetails_live_feed = 2131296987;
        public static final int layout_fingerdialog_button_panel = 2131296988;
        public static final int layout_fingerform = 2131296989;
        public static final int layout_fragment_camera_set_up_qr_scan = 2131296990;
        public static final int layout_gallery_container = 2131296991;
        public static final int layout_gdpr_checkbox_view = 2131296992;
        public static final int layout_gdpr_information_view = 2131296993;
        public static final int layout_gdpr_requirements_insert = 2131296994;
        public static final int layout_gdpr_view = 2131296995;
        public static final int layout_generate_qr = 2131296996;
        public static final int layout_help_gateway_row = 2131296997;
        public static final int layout_help_myq_garage_row = 2131296998;
        public static final int layout_home_bridge = 2131296999;
        public static final int layout_hometabs_drawer = 2131297000;
        public static final int layout_hometabs_drawer_container = 2131297001;
        public static final int layout_insert_gdpr_consent_signup = 2131297002;
        public static final int layout_insert_gdpr_requirements = 2131297003;
        public static final int layout_invites_guest_list = 2131297004;
        public static final int layout_invites_invite_list = 2131297005;
        public static final int layout_landing_action = 2131297006;
        public static final int layout_learning_device_press_once_twice = 2131297007;
        public static final int layout_led_color_container = 2131297008;
        public static final int layout_list_container = 2131297009;
        public static final int layout_list_loading = 2131297010;
        public static final int layout_list_place_holder = 2131297011;
        public static final int layout_loaction_container = 2131297012;
        public static final int layout_lock = 2131297013;
        public static final int layout_lock_errors = 2131297014;
        public static final int layout_login = 2131297015;
        public static final int layout_login_alternate = 2131297016;
        public static final int layout_login_bottom = 2131297017;
        public static final int layout_login_form = 2131297018;
        public static final int layout_login_main = 2131297019;
        public static final int layout_myq_gateway = 2131297020;
        public static final int layout_network_instruction_bullet = 2131297021;
        public static final int layout_network_name = 2131297022;
        public static final int layout_other_device = 2131297023;
        public static final int layout_other_device_type = 2131297024;
        public static final int layout_programdoor_overlay = 2131297025;
        public static final int layout_questions = 2131297026;
        public static final int layout_questions_container = 2131297027;
        public static final int layout_questions_monitor = 2131297028;
        public static final int layout_register_gateway_buttons = 2131297029;
        public static final int layout_register_gateway_number = 2131297030;
        public static final int layout_register_gateway_serial = 2131297031;
        public static final int layout_register_name = 2131297032;
        /**
         * The static block gives it 2131297033, after layout_register_name (2131297032).
         * et_relationship (2131296660) is also a blank final, but the two are far apart in value,
         * so the fragment their names share says nothing about their ids.
         */
        public static final int layout_relationship;
        public static final int layout_serial_number = 2131297034;
        public static final int layout_setup_device_type = 2131297035;
        public static final int layout_setup_get_started = 2131297036;
        public static final int layout_setup_progress = 2131297037;
        public static final int layout_shub_list_container = 2131297038;
        public static final int layout_smart_hub = 2131297039;
        public static final int layout_smartnest_guide_container = 2131297040;
        public static final int layout_splashscreen = 2131297041;
        public static final int layout_splashscreen_page_actionbar = 2131297042;
        public static final int layout_splashscreen_status = 2131297043;
        public static final int layout_startup_details = 2131297044;
        public static final int layout_startup_dot_progress = 2131297045;
        public static final int layout_startup_screen = 2131297046;
        public static final int layout_states_button_container = 2131297047;
        public static final int layout_timepicker_timezone_container = 2131297048;
        public static final int layout_to_live_view = 2131297049;
        public static final int layout_toast = 2131297050;
        public static final int layout_tos = 2131297051;
        public static final int layout_video_place_holder = 2131297052;
        public static final int layout_wall_control_880lm = 2131297053;
        public static final int layout_widget_control_buttons = 2131297054;
        public static final int layout_wifi_gdo = 2131297055;
        public static final int layout_wifi_rjo = 2131297056;
        public static final int learn_image = 2131297057;
        public static final int left = 2131297058;
        public static final int light = 2131297059;
        public static final int light_label = 2131297060;
        public static final int light_right_arrow = 2131297061;
        public static final int light_row = 2131297062;
        public static final int line1 = 2131297063;
        public static final int line3 = 2131297064;
        public static final int linearLayout = 2131297065;
        public static final int linearLayout2 = 2131297066;
        public static final int linear_alerts_images = 2131297067;
        public static final int linearlayout_widget = 2131297068;
        public static final int linked_partner_divider = 2131297069;
        public static final int linked_partners_header = 2131297070;
        public static final int linked_partners_list_container = 2131297071;
        public static final int lintelliviosn_camera_list_container = 2131297072;
        /**
         * Assigned 2131297073 in the static initializer, between
         * lintelliviosn_camera_list_container (2131297072) and listMode (2131297074).
         */
        public static final int list;
        public static final int listMode = 2131297074;
        public static final int list_alerts = 2131297075;
        public static final int list_device = 2131297076;
        public static final int list_device_item = 2131297077;
        /**
         * Gets 2131297078 in the static block, one above list_device_item (2131297077) and two
         * above list_device (2131297076). Both of those are literal constants, so this field
         * differs from them in kind as well as in value.
         */
        public static final int list_devices;
        public static final int list_filechooser = 2131297079;
        public static final int list_filterable = 2131297080;
        public static final int list_garage_names = 2131297081;
        public static final int list_hometabs_drawer = 2131297082;
        public static final int list_item = 2131297083;
        public static final int list_item_checkmark = 2131297084;
        public static final int list_item_divider = 2131297085;
        public static final int list_item_row = 2131297086;
        public static final int list_label = 2131297087;
        public static final int list_layout_available_networks_wifis = 2131297088;
        /**
         * Set to 2131297089, between list_layout_available_networks_wifis (2131297088) and
         * list_scroll_view (2131297090).
         */
        public static final int list_locks;
        public static final int list_scroll_view = 2131297090;
        public static final int list_searchable = 2131297091;
        /**
         * This field and the next are adjacent blank finals, assigned 2131297092 and 2131297093.
         * list_timezone follows at 2131297094 as a literal constant.
         */
        public static final int list_smart_hub_button_color;
        /**
         * Gets 2131297093 from the static initializer, one above list_smart_hub_button_color.
         * Neither can appear as a switch case label.
         */
        public static final int list_smart_hub_gdo_brand;
        public static final int list_timezone = 2131297094;
        public static final int listcell = 2131297095;
        public static final int listview = 2131297096;
        public static final int listview_alert_type_choice = 2131297097;
        public static final int listview_smart_nest_structures = 2131297098;
        public static final int live_text_view = 2131297099;
        public static final int loading_progress = 2131297100;
        public static final int location_enable_layout = 2131297101;
        public static final int location_msg = 2131297102;
        public static final int lock_divider = 2131297103;
        public static final int lock_setup_instructions = 2131297104;
        public static final int locks_header = 2131297105;
        public static final int locks_list_container = 2131297106;
        public static final int login_button = 2131297107;
        public static final int login_dont_have_account_text_view = 2131297108;
        public static final int login_forgot_password_button = 2131297109;
        public static final int login_remember_checkbox = 2131297110;
        public static final int longer_than_duration_row = 2131297111;
        public static final int manage_places = 2131297112;
        public static final int map_current_location = 2131297113;
        public static final int masked = 2131297114;
        public static final int media_actions = 2131297115;
        public static final int merge_selected_device_device_type = 2131297116;
        public static final int message = 2131297117;
        public static final int message_body = 2131297118;
        public static final int message_title = 2131297119;
        public static final int middle = 2131297120;
        public static final int mini = 2131297121;
        public static final int modal_content_root = 2131297122;
        public static final int modal_root = 2131297123;
        public static final int motion_notification = 2131297124;
        public static final int motor_or_wall_unit = 2131297125;
        public static final int mtrl_child_content_container = 2131297126;
        public static final int mtrl_internal_children_alpha_tag = 2131297127;
        public static final int multiply = 2131297128;
        public static final int multiuser_no_users_layout = 2131297129;
        public static final int name_label = 2131297130;
        /**
         * The nav_ entries form an unbroken run of nineteen values, 2131297131 for nav_account
         * through 2131297149 for nav_schedules_v4. Each _v4 or _v5 variant sits beside its plain
         * or sibling name rather than in a block of its own.
         */
        public static final int nav_account = 2131297131;
        public static final int nav_alerts = 2131297132;
        public static final int nav_alerts_v4 = 2131297133;
        public static final int nav_devices = 2131297134;
        public static final int nav_empty = 2131297135;
        public static final int nav_guests = 2131297136;
        public static final int nav_help = 2131297137;
        public static final int nav_help_v4 = 2131297138;
        public static final int nav_history = 2131297139;
        public static final int nav_history_v4 = 2131297140;
        public static final int nav_manage_devices = 2131297141;
        public static final int nav_manage_places = 2131297142;
        public static final int nav_menu_v4 = 2131297143;
        public static final int nav_menu_v5 = 2131297144;
        public static final int nav_partners = 2131297145;
        public static final int nav_people = 2131297146;
        public static final int nav_places = 2131297147;
        public static final int nav_schedules = 2131297148;
        public static final int nav_schedules_v4 = 2131297149;
        public static final int navigation_header_container = 2131297150;
        public static final int navigation_view = 2131297151;
        public static final int need_help_find_button = 2131297152;
        public static final int nest_layout = 2131297153;
        public static final int nest_list_row = 2131297154;
        public static final int nest_progressBar = 2131297155;
        public static final int networkListview = 2131297156;
        public static final int network_item_row = 2131297157;
        public static final int network_name_container = 2131297158;
        public static final int never = 2131297159;
        public static final int new_device = 2131297160;
        public static final int next = 2131297161;
        public static final int next_step_msg = 2131297162;
        public static final int noDefault = 2131297163;
        public static final int no_alerts_layout = 2131297164;
        public static final int no_schedule_textview = 2131297165;
        public static final int none = 2131297166;
        public static final int noneRadioButton = 2131297167;
        public static final int normal = 2131297168;
        public static final int not_access_title = 2131297169;
        public static final int note_sensor = 2131297170;
        public static final int notification_background = 2131297171;
        public static final int notification_main_column = 2131297172;
        public static final int notification_main_column_container = 2131297173;
        public static final int notifications = 2131297174;
        public static final int notify_by = 2131297175;
        public static final int ok = 2131297176;
        public static final int onTheseDaysArrow = 2131297177;
        public static final int on_these_days_row = 2131297178;
        public static final int on_these_heading = 2131297179;
        public static final int one = 2131297180;
        public static final int outline = 2131297181;
        public static final int packed = 2131297182;
        public static final int pagegallery_gallery_device_container = 2131297183;
        public static final int pager = 2131297184;
        public static final int pager_startup_screen = 2131297185;
        public static final int parallax = 2131297186;
        public static final int parent = 2131297187;
        public static final int parentPanel = 2131297188;
        public static final int parent_matrix = 2131297189;
        /**
         * passcode1 to passcode4 hold 2131297190 to 2131297193, one apart, so passcode1 + i gives
         * the field for digit i + 1 when i is 0 to 3. passcode_entries follows at 2131297194, so i
         * = 4 lands on that field, not on a fifth passcode.
         */
        public static final int passcode1 = 2131297190;
        public static final int passcode2 = 2131297191;
        public static final int passcode3 = 2131297192;
        public static final int passcode4 = 2131297193;
        public static final int passcode_entries = 2131297194;
        public static final int passcode_form = 2131297195;
        public static final int passcode_header = 2131297196;
        public static final int passcode_options = 2131297197;
        public static final int password = 2131297198;
        public static final int password_container = 2131297199;
        /**
         * The requirement fields run 2131297200 to 2131297206 in the order 0, 1, 2, 2a, 2b, 2c,
         * 2d. The lettered ones come after 2, so password_requirement_2a is password_requirement_0
         * + 3.
         */
        public static final int password_requirement_0 = 2131297200;
        public static final int password_requirement_1 = 2131297201;
        public static final int password_requirement_2 = 2131297202;
        public static final int password_requirement_2a = 2131297203;
        public static final int password_requirement_2b = 2131297204;
        public static final int password_requirement_2c = 2131297205;
        public static final int password_requirement_2d = 2131297206;
        public static final int percent = 2131297207;
        public static final int pin = 2131297208;
        public static final int place_label = 2131297209;
        public static final int place_progressBar = 2131297210;
        public static final int places_gridview = 2131297211;
        public static final int places_pageview = 2131297212;
        public static final int play_video_button = 2131297213;
        /**
         * Blank final with value 2131297214 from the static block, between play_video_button
         * (2131297213) and position (2131297215).
         */
        public static final int player_setup_video;
        public static final int position = 2131297215;
        public static final int product_banner_container_expanded = 2131297216;
        public static final int program_opener_text = 2131297217;
        /**
         * Assigned 2131297218. The progress family mixes both kinds of field. This one,
         * progress_bar, progress_bar_lock_layout, progress_loading and progress_lock_pairing are
         * blank finals, while progressBar (2131297219), progress_circular (2131297225) and the
         * others are literal constants. A switch over these ids can only label the constant ones.
         */
        public static final int progress;
        public static final int progressBar = 2131297219;
        public static final int progress_account_loading = 2131297220;
        public static final int progress_acctlinking_dot_bar = 2131297221;
        /**
         * progress_bar and progress_bar_lock_layout are set to 2131297222 and 2131297223 in the
         * static block, right after progress_acctlinking_dot_bar at 2131297221.
         */
        public static final int progress_bar;
        /**
         * Gets 2131297223, one above progress_bar and one below progress_bar_video (2131297224),
         * which is a literal constant.
         */
        public static final int progress_bar_lock_layout;
        public static final int progress_bar_video = 2131297224;
        public static final int progress_circular = 2131297225;
        public static final int progress_connecting_hub = 2131297226;
        public static final int progress_eventdetails = 2131297227;
        public static final int progress_gallery_scroll_position = 2131297228;
        public static final int progress_horizontal = 2131297229;
        public static final int progress_indicator = 2131297230;
        public static final int progress_layout_camera_set_up_choose_network_loading = 2131297231;
        public static final int progress_layout_camera_setup_progress_progressbar = 2131297232;
        public static final int progress_layout_list_loading_list_progress = 2131297233;
        public static final int progress_list_item = 2131297234;
        /**
         * Assigned 2131297235, and the next field gets 2131297236. Both sit between
         * progress_list_item (2131297234) and progress_login (2131297237).
         */
        public static final int progress_loading;
        /**
         * Its value, 2131297236, comes from the static initializer. Because the field is final, no
         * code elsewhere can change it once Ids is initialized.
         */
        public static final int progress_lock_pairing;
        public static final int progress_login = 2131297237;
        public static final int progress_pairing_status = 2131297238;
        public static final int progress_programdoor = 2131297239;
        public static final int progress_sensor_pairing = 2131297240;
        public static final int progress_setup_gateway = 2131297241;
        public static final int pull_out = 2131297242;
        public static final int pulling_plug = 2131297243;
        public static final int radio = 2131297244;
        /**
         * radioButton receives 2131297245 in the static block, just before radio_button_locked at
         * 2131297246.
         */
        public static final int radioButton;
        public static final int radio_button_locked = 2131297246;
        public static final int radio_button_unlocked = 2131297247;
        public static final int radio_group = 2131297248;
        public static final int radio_group_orientation = 2131297249;
        public static final int radio_itemselection = 2131297250;
        /**
         * The radio_language entries hold 2131297251 to 2131297255 in the order de, en, es, fr,
         * nl. radio_postview at 2131297256 separates them from radiogrp_language at 2131297257, so
         * the group id is not the last language id plus one.
         */
        public static final int radio_language_de = 2131297251;
        public static final int radio_language_en = 2131297252;
        public static final int radio_language_es = 2131297253;
        public static final int radio_language_fr = 2131297254;
        public static final int radio_language_nl = 2131297255;
        public static final int radio_postview = 2131297256;
        public static final int radiogrp_language = 2131297257;
        /**
         * rb_family, rb_friend and rb_other are assigned 2131297258, 2131297259 and 2131297260,
         * three consecutive values after radiogrp_language (2131297257). None of them can label a
         * switch case, so code that maps one of these ids to a choice needs if comparisons.
         */
        public static final int rb_family;
        /**
         * Set to 2131297259, which is rb_family + 1 and also rb_other − 1, as long as the three
         * assignments in the static block stay as they are.
         */
        public static final int rb_friend;
        /**
         * Gets 2131297260, the last of the three rb_ fields. refresh_network follows at 2131297261
         * as a literal constant.
         */
        public static final int rb_other;
        public static final int refresh_network = 2131297261;
        public static final int relationship = 2131297262;
        public static final int resend = 2131297263;
        /**
         * Blank final assigned 2131297264, between resend (2131297263) and right (2131297265).
         */
        public static final int revokeButton;
        public static final int right = 2131297265;
        public static final int right_icon = 2131297266;
        public static final int right_side = 2131297267;
        public static final int rotationButton = 2131297268;
        public static final int satellite = 2131297269;
        public static final int save = 2131297270;
        public static final int save_image_matrix = 2131297271;
        public static final int save_non_transition_alpha = 2131297272;
        public static final int save_scale_type = 2131297273;
        public static final int scan_progress_indicator = 2131297274;
        public static final int schdeule_header = 2131297275;
        public static final int scheduleEventButton = 2131297276;
        public static final int scheduleList = 2131297277;
        public static final int screen = 2131297278;
        public static final int scroll = 2131297279;
        public static final int scrollIndicatorDown = 2131297280;
        public static final int scrollIndicatorUp = 2131297281;
        public static final int scrollView = 2131297282;
        public static final int scroll_eula_message = 2131297283;
        public static final int scroll_learning = 2131297284;
        public static final int scroll_learninggate = 2131297285;
        public static final int scroll_setup_device_type = 2131297286;
        public static final int scroll_view_compatibility = 2131297287;
        public static final int scrollable = 2131297288;
        public static final int scrollview_account_create = 2131297289;
        public static final int scrollview_neststructures = 2131297290;
        public static final int search_badge = 2131297291;
        public static final int search_bar = 2131297292;
        public static final int search_button = 2131297293;
        public static final int search_close_btn = 2131297294;
        public static final int search_edit_frame = 2131297295;
        public static final int search_go_btn = 2131297296;
        public static final int search_mag_icon = 2131297297;
        public static final int search_plate = 2131297298;
        public static final int search_src_text = 2131297299;
        public static final int search_voice_btn = 2131297300;
        public static final int second_row_image = 2131297301;
        public static final int second_row_text = 2131297302;
        public static final int security_account = 2131297303;
        public static final int security_fingerprint = 2131297304;
        public static final int security_launching_login = 2131297305;
        public static final int security_open_gdo = 2131297306;
        public static final int security_passcode = 2131297307;
        public static final int security_title = 2131297308;
        public static final int select_dialog_listview = 2131297309;
        public static final int selected = 2131297310;
        public static final int send = 2131297311;
        public static final int sensor_label = 2131297312;
        public static final int sensor_question_answer = 2131297313;
        public static final int sensor_question_label = 2131297314;
        /**
         * separator gets 2131297315 in the static block, between sensor_question_label
         * (2131297314) and setAlertButton (2131297316).
         */
        public static final int separator;
        public static final int setAlertButton = 2131297316;
        public static final int set_device_icon = 2131297317;
        public static final int set_my_heading = 2131297318;
        public static final int settings_icon = 2131297319;
        public static final int setup_loading_progress = 2131297320;
        public static final int setup_searching_progress = 2131297321;
        public static final int setup_text_here_one = 2131297322;
        public static final int setup_text_here_two = 2131297323;
        public static final int shortcut = 2131297324;
        public static final int showCustom = 2131297325;
        public static final int showHome = 2131297326;
        public static final int showTitle = 2131297327;
        public static final int smallLabel = 2131297328;
        public static final int smart_hub_program_opener = 2131297329;
        public static final int smart_hub_questions_help = 2131297330;
        public static final int smart_hub_sensor_directions_text = 2131297331;
        public static final int smart_hub_success_text = 2131297332;
        public static final int snackbar_action = 2131297333;
        public static final int snackbar_text = 2131297334;
        public static final int snap = 2131297335;
        public static final int snapMargins = 2131297336;
        public static final int spacer = 2131297337;
        public static final int spinner_security = 2131297338;
        public static final int spinner_timepicker_timezone = 2131297339;
        public static final int split_action_bar = 2131297340;
        public static final int spread = 2131297341;
        public static final int spread_inside = 2131297342;
        public static final int src_atop = 2131297343;
        public static final int src_in = 2131297344;
        public static final int src_over = 2131297345;
        public static final int standard = 2131297346;
        public static final int start = 2131297347;
        public static final int status_bar_latest_event_content = 2131297348;
        public static final int stretch = 2131297349;
        public static final int styled_listview = 2131297350;
        public static final int submenuarrow = 2131297351;
        public static final int submit = 2131297352;
        public static final int submit_area = 2131297353;
        public static final int success_text = 2131297354;
        public static final int surface_view = 2131297355;
        public static final int swipe = 2131297356;
        public static final int swipe_container = 2131297357;
        public static final int swiperefresh = 2131297358;
        public static final int switch_alerts_default = 2131297359;
        public static final int switch_alerts_defaultSplit = 2131297360;
        public static final int switch_button = 2131297361;
        public static final int switch_email = 2131297362;
        public static final int switch_layout_camera_set_up_wifi_password_show_password = 2131297363;
        public static final int switch_pushNotification = 2131297364;
        public static final int tabMode = 2131297365;
        public static final int tag_transition_group = 2131297366;
        public static final int tag_unhandled_key_event_manager = 2131297367;
        public static final int tag_unhandled_key_listeners = 2131297368;
        public static final int terrain = 2131297369;
        public static final int text = 2131297370;
        public static final int text2 = 2131297371;
        public static final int textContent = 2131297372;
        public static final int textInputLayout = 2131297373;
        public static final int textInputLayout2 = 2131297374;
        public static final int textInputLayout3 = 2131297375;
        public static final int textSpacerNoButtons = 2131297376;
        public static final int textSpacerNoTitle = 2131297377;
        public static final int textStart = 2131297378;
        public static final int textView = 2131297379;
        public static final int textView3 = 2131297380;
        /**
         * The text_account entries run 2131297381 to 2131297396 in declaration order, and the
         * text_acctcreate entries follow from 2131297397.
         */
        public static final int text_account_account_name_label = 2131297381;
        public static final int text_account_administration_label = 2131297382;
        public static final int text_account_change_email_label = 2131297383;
        public static final int text_account_change_notification_settings = 2131297384;
        public static final int text_account_change_password_label = 2131297385;
        public static final int text_account_email_label = 2131297386;
        public static final int text_account_environment_mgr_label = 2131297387;
        public static final int text_account_invitations_badge = 2131297388;
        public static final int text_account_invitations_label = 2131297389;
        public static final int text_account_linking_label = 2131297390;
        public static final int text_account_logout_label = 2131297391;
        public static final int text_account_name = 2131297392;
        public static final int text_account_name_label = 2131297393;
        public static final int text_account_security = 2131297394;
        public static final int text_account_security_label = 2131297395;
        public static final int text_account_zip_code_error = 2131297396;
        public static final int text_acctcreate_agree_label = 2131297397;
        public static final int text_acctcreate_guidelines = 2131297398;
        public static final int text_acctcreate_legal_disclaimer = 2131297399;
        public static final int text_acctcreate_linking_checkbox_label = 2131297400;
        public static final int text_acctcreate_privacy_statement = 2131297401;
        public static final int text_acctcreate_required_star = 2131297402;
        public static final int text_acctcreate_required_text = 2131297403;
        public static final int text_acctcreate_timezone_label = 2131297404;
        public static final int text_acctedit_address_label = 2131297405;
        public static final int text_acctedit_language_label = 2131297406;
        public static final int text_acctedit_timezone_label = 2131297407;
        public static final int text_acctheader_account_description = 2131297408;
        public static final int text_acctlinking_learn_more = 2131297409;
        public static final int text_acctlinking_select_app = 2131297410;
        public static final int text_acctlinking_top = 2131297411;
        public static final int text_acctpartners_description = 2131297412;
        public static final int text_acctpartners_premiumservice = 2131297413;
        public static final int text_acctrow_value = 2131297414;
        public static final int text_add_device_help = 2131297415;
        /**
         * This field and the next are consecutive blank finals, set to 2131297416 and 2131297417,
         * following text_add_device_help (2131297415).
         */
        public static final int text_add_lockitron_to_myq;
        /**
         * Assigned 2131297417. text_address_message at 2131297418 follows as a literal constant.
         */
        public static final int text_add_other_device;
        public static final int text_address_message = 2131297418;
        public static final int text_alert_title = 2131297419;
        public static final int text_alerts_AlertDescription = 2131297420;
        public static final int text_alerts_NameField = 2131297421;
        public static final int text_alerts_NotifiedLabel = 2131297422;
        public static final int text_alerts_ReqDurationLabel = 2131297423;
        public static final int text_alerts_ReqDurationTime = 2131297424;
        public static final int text_alerts_customAlertLabel = 2131297425;
        public static final int text_alerts_defaultDescription = 2131297426;
        public static final int text_alerts_defaultLabel = 2131297427;
        public static final int text_alerts_defaultLabel_Split = 2131297428;
        public static final int text_alerts_defaultSplit = 2131297429;
        public static final int text_alerts_deviceName = 2131297430;
        public static final int text_alerts_deviceTitle = 2131297431;
        public static final int text_alerts_setup_label = 2131297432;
        public static final int text_alerts_view_edit = 2131297433;
        public static final int text_alerts_whenEnabled = 2131297434;
        public static final int text_amazon_key_auth_title = 2131297435;
        public static final int text_appirater_feedback = 2131297436;
        public static final int text_appirater_message = 2131297437;
        public static final int text_appirater_rate = 2131297438;
        public static final int text_appirater_rate_later = 2131297439;
        public static final int text_battery_value = 2131297440;
        public static final int text_bit = 2131297441;
        public static final int text_box1 = 2131297442;
        public static final int text_box2 = 2131297443;
        /**
         * Assigned 2131297444 in the static block, between text_box2 (2131297443) and
         * text_bullet_list_header1 (2131297445). The two header fields that follow are literal
         * constants.
         */
        public static final int text_bullet_item;
        public static final int text_bullet_list_header1 = 2131297445;
        public static final int text_bullet_list_header2 = 2131297446;
        public static final int text_bullet_point = 2131297447;
        public static final int text_call_customer_service = 2131297448;
        public static final int text_call_customer_service_phone_link = 2131297449;
        public static final int text_camera_event_title = 2131297450;
        public static final int text_camera_set_up_connection_status_serial_label = 2131297451;
        public static final int text_camera_set_up_connection_status_serial_number = 2131297452;
        public static final int text_camera_set_up_plugin_label = 2131297453;
        public static final int text_veldetro_brand = 2131297454;
        public static final int text_checkboxview_header = 2131297455;
        public static final int text_checkboxview_header2 = 2131297456;
        public static final int text_choose_led_color_message = 2131297457;
        public static final int text_compatibility_buy_now_compatible_guide = 2131297458;
        public static final int text_compatibility_device_description = 2131297459;
        public static final int text_compatibility_get_started = 2131297460;
        public static final int text_compatibility_get_started_sub_text = 2131297461;
        public static final int text_compatibility_myq = 2131297462;
        public static final int text_compatibility_select_opener_brand = 2131297463;
        public static final int text_compatibility_wifi = 2131297464;
        public static final int text_compatible_guide_genie_info = 2131297465;
        public static final int text_compatible_guide_header = 2131297466;
        public static final int text_compatible_guide_linear_info = 2131297467;
        /**
         * text_compatible_guide_others_0 to _6 hold 2131297468 to 2131297474, so each suffix digit
         * d maps to 2131297468 + d; for example, _4 is 2131297472.
         */
        public static final int text_compatible_guide_others_0 = 2131297468;
        public static final int text_compatible_guide_others_1 = 2131297469;
        public static final int text_compatible_guide_others_2 = 2131297470;
        public static final int text_compatible_guide_others_3 = 2131297471;
        public static final int text_compatible_guide_others_4 = 2131297472;
        public static final int text_compatible_guide_others_5 = 2131297473;
        public static final int text_compatible_guide_others_6 = 2131297474;
        public static final int text_compatible_guide_overhead_door_info = 2131297475;
        public static final int text_compatible_guide_stanley_info = 2131297476;
        public static final int text_compatible_guide_wayne_dalton_info = 2131297477;
        public static final int text_connecting_title = 2131297478;
        public static final int text_data = 2131297479;
        public static final int text_device_battery = 2131297480;
        public static final int text_device_cdo = 2131297481;
        public static final int text_device_connecting = 2131297482;
        public static final int text_device_details = 2131297483;
        public static final int text_device_gate = 2131297484;
        public static final int text_device_gdo = 2131297485;
        public static final int text_device_label = 2131297486;
        public static final int text_device_light = 2131297487;
        public static final int text_device_name = 2131297488;
        public static final int text_devicelist_swipe_control = 2131297489;
        /**
         * Its value, 2131297490, comes from the static initializer, between
         * text_devicelist_swipe_control (2131297489) and text_dont_see_network (2131297491).
         */
        public static final int text_discovered_message;
        public static final int text_dont_see_network = 2131297491;
        public static final int text_drawer_item = 2131297492;
        public static final int text_drill = 2131297493;
        public static final int text_edit_alert_from = 2131297494;
        public static final int text_edit_alert_to = 2131297495;
        public static final int text_email_forgot_password = 2131297496;
        /**
         * Gets 2131297497, one after text_email_forgot_password (2131297496) and one before
         * text_enter_address_error (2131297498).
         */
        public static final int text_emptymsg_text;
        public static final int text_enter_address_error = 2131297498;
        public static final int text_error_flag = 2131297499;
        public static final int text_error_message = 2131297500;
        public static final int text_eula_message = 2131297501;
        public static final int text_eula_title = 2131297502;
        public static final int text_event_heading_header = 2131297503;
        public static final int text_event_item = 2131297504;
        public static final int text_event_listitem_description = 2131297505;
        public static final int text_event_listitem_time = 2131297506;
        public static final int text_event_listitem_vendor = 2131297507;
        public static final int text_event_time = 2131297508;
        public static final int text_eventdetails_camera_name = 2131297509;
        public static final int text_eventdetails_date_time = 2131297510;
        public static final int text_eventdetails_live_feed = 2131297511;
        public static final int text_existing_device_name = 2131297512;
        public static final int text_find_your_location = 2131297513;
        public static final int text_fingerdialog_description = 2131297514;
        public static final int text_fingerform_header = 2131297515;
        public static final int text_firmware = 2131297516;
        public static final int text_firmware_value = 2131297517;
        public static final int text_firmware_version = 2131297518;
        public static final int text_garage_message = 2131297519;
        public static final int text_garage_name_list_item = 2131297520;
        public static final int text_gateway_name = 2131297521;
        public static final int text_gdpr_removepii_help_text = 2131297522;
        public static final int text_gdpr_request_sent_contact = 2131297523;
        public static final int text_genie_brand = 2131297524;
        public static final int text_genie_note = 2131297525;
        public static final int text_get_Started = 2131297526;
        public static final int text_get_more_myq = 2131297527;
        public static final int text_get_to_know_you = 2131297528;
        public static final int text_glasses = 2131297529;
        public static final int text_grab_tools_step = 2131297530;
        public static final int text_have_lockitron = 2131297531;
        public static final int text_help_app_version = 2131297532;
        public static final int text_input_password_toggle = 2131297533;
        public static final int text_install_instruction = 2131297534;
        /**
         * text_install_message is set to 2131297535 in the static block, between
         * text_install_instruction (2131297534) and text_install_note (2131297536). Of those three
         * fields, only this middle one is read at run time.
         */
        public static final int text_install_message;
        public static final int text_install_note = 2131297536;
        public static final int text_item_with_arrows = 2131297537;
        public static final int text_item_with_postradio = 2131297538;
        public static final int text_itemname = 2131297539;
        /**
         * Assigned 2131297540, between text_itemname (2131297539) and
         * text_layout_available_networks_alternative_network (2131297541).
         */
        public static final int text_key_by_amazon_note;
        public static final int text_layout_available_networks_alternative_network = 2131297541;
        public static final int text_layout_camera_events_camera_state = 2131297542;
        public static final int text_layout_camera_events_days = 2131297543;
        public static final int text_layout_camera_provisioning_failure_oops = 2131297544;
        public static final int text_layout_camera_provisioning_failure_title = 2131297545;
        public static final int text_layout_camera_set_up_choose_network_title = 2131297546;
        public static final int text_layout_camera_set_up_connection_status_sub_title = 2131297547;
        public static final int text_layout_camera_set_up_connection_status_title = 2131297548;
        public static final int text_layout_camera_set_up_instructions_title = 2131297549;
        public static final int text_layout_camera_set_up_qr_title = 2131297550;
        public static final int text_layout_camera_set_up_wifi_password_password = 2131297551;
        public static final int text_layout_camera_set_up_wifi_password_password_enter_password = 2131297552;
        public static final int text_layout_camera_set_up_wifi_password_password_password_show = 2131297553;
        public static final int text_layout_camera_set_up_wifi_password_password_ssid = 2131297554;
        public static final int text_layout_camera_setup_progress_sub_title = 2131297555;
        public static final int text_layout_camera_setup_progress_title = 2131297556;
        public static final int text_layout_camera_setup_rename_camera_appear_in_your_device = 2131297557;
        public static final int text_layout_camera_setup_rename_camera_name = 2131297558;
        public static final int text_layout_camera_setup_rename_camera_title = 2131297559;
        public static final int text_layout_fragment_camera_set_up_qr_scan_scan_instructions = 2131297560;
        public static final int text_layout_generate_qr_title = 2131297561;
        /**
         * Gets 2131297562 from the static block, right after text_layout_generate_qr_title
         * (2131297561).
         */
        public static final int text_learn_more;
        public static final int text_learning_device_help = 2131297563;
        public static final int text_learning_device_title = 2131297564;
        public static final int text_learning_or = 2131297565;
        public static final int text_learning_press_once = 2131297566;
        public static final int text_learning_press_twice = 2131297567;
        public static final int text_learninggate_note = 2131297568;
        public static final int text_learninggate_steps = 2131297569;
        public static final int text_led_color_message = 2131297570;
        public static final int text_linear_brand = 2131297571;
        public static final int text_location_address = 2131297572;
        public static final int text_location_address_message = 2131297573;
        public static final int text_location_skip = 2131297574;
        public static final int text_login_alternate = 2131297575;
        public static final int text_login_feature_mode = 2131297576;
        public static final int text_login_greeting = 2131297577;
        public static final int text_login_server = 2131297578;
        /**
         * Blank final assigned 2131297579, between text_login_server (2131297578) and
         * text_missingstructures_message1 (2131297580).
         */
        public static final int text_main_message;
        public static final int text_missingstructures_message1 = 2131297580;
        public static final int text_missingstructures_message2 = 2131297581;
        public static final int text_mounting_bracket = 2131297582;
        public static final int text_mu_onboarding_start_adding = 2131297583;
        public static final int text_mu_onboarding_welcome = 2131297584;
        public static final int text_myq_required_for_key = 2131297585;
        public static final int text_myqhelp_back_to_registration = 2131297586;
        public static final int text_myqhelp_shop = 2131297587;
        public static final int text_name_device = 2131297588;
        public static final int text_name_device_message = 2131297589;
        public static final int text_name_it = 2131297590;
        public static final int text_nest_help_hyperlink = 2131297591;
        public static final int text_network_name = 2131297592;
        public static final int text_network_title = 2131297593;
        public static final int text_no_lockitron = 2131297594;
        public static final int text_nodevices_message = 2131297595;
        public static final int text_offline_message = 2131297596;
        public static final int text_oops = 2131297597;
        public static final int text_orientation = 2131297598;
        public static final int text_other_device_title = 2131297599;
        public static final int text_overhead_brand = 2131297600;
        public static final int text_pairing_attempt = 2131297601;
        public static final int text_pencil = 2131297602;
        public static final int text_phillips = 2131297603;
        public static final int text_policy_update_message1 = 2131297604;
        public static final int text_policy_update_message2 = 2131297605;
        public static final int text_programdoor_lower = 2131297606;
        public static final int text_programdoor_overlay = 2131297607;
        public static final int text_redirect_message = 2131297608;
        public static final int text_register_device_label = 2131297609;
        public static final int text_register_gateway_find_serial = 2131297610;
        public static final int text_register_gateway_serial_help_label = 2131297611;
        public static final int text_remoteview_alert = 2131297612;
        public static final int text_screws = 2131297613;
        public static final int text_secondary = 2131297614;
        public static final int text_section_header_neststructures = 2131297615;
        public static final int text_select_network = 2131297616;
        public static final int text_select_other_devices = 2131297617;
        public static final int text_select_program = 2131297618;
        public static final int text_select_setup = 2131297619;
        public static final int text_select_wifi_network = 2131297620;
        public static final int text_setup_device_management = 2131297621;
        public static final int text_setup_device_title = 2131297622;
        public static final int text_setup_enable_location = 2131297623;
        public static final int text_setup_get_started_device_management = 2131297624;
        public static final int text_setup_get_started_gdo = 2131297625;
        public static final int text_setup_get_started_ladder = 2131297626;
        public static final int text_setup_get_started_password = 2131297627;
        public static final int text_setup_get_started_smart_hub = 2131297628;
        public static final int text_setup_get_started_title = 2131297629;
        public static final int text_setup_get_started_tools = 2131297630;
        public static final int text_setup_get_started_wifi = 2131297631;
        public static final int text_setup_image_info = 2131297632;
        /**
         * text_setup_link and text_setup_message receive 2131297633 and 2131297634. They are the
         * two blank finals in this stretch of text_setup fields, between text_setup_image_info
         * (2131297632) and the constant at 2131297635.
         */
        public static final int text_setup_link;
        /**
         * Set to 2131297634, one above text_setup_link, in the static initializer.
         */
        public static final int text_setup_message;
        public static final int text_setup_myq_devices = 2131297635;
        public static final int text_setup_search_device = 2131297636;
        public static final int text_setup_serial_number = 2131297637;
        public static final int text_setup_signIn = 2131297638;
        public static final int text_setup_warning = 2131297639;
        public static final int text_setup_warning_note = 2131297640;
        public static final int text_shub_locate_button_message = 2131297641;
        public static final int text_simple_list_item = 2131297642;
        /**
         * Gets 2131297643 from the static initializer, between text_simple_list_item (2131297642)
         * and the first text_smart_garage_reset entry (2131297644).
         */
        public static final int text_skip_install;
        public static final int text_smart_garage_reset_cant_add = 2131297644;
        public static final int text_smart_garage_reset_step_one = 2131297645;
        public static final int text_smart_garage_reset_step_three = 2131297646;
        public static final int text_smart_garage_reset_step_two = 2131297647;
        public static final int text_smart_hub_brand_message = 2131297648;
        public static final int text_smart_hub_button_color_message = 2131297649;
        public static final int text_smart_hub_sensor = 2131297650;
        public static final int text_smart_hub_sensor_message = 2131297651;
        public static final int text_smartnest_guide = 2131297652;
        public static final int text_smartnest_note = 2131297653;
        public static final int text_software_update_message = 2131297654;
        public static final int text_software_update_title = 2131297655;
        public static final int text_specifichelp_no_serial_num = 2131297656;
        public static final int text_splashdetails_description_bottom = 2131297657;
        public static final int text_splashdetails_description_top = 2131297658;
        public static final int text_stanley_brand = 2131297659;
        public static final int text_startup_description = 2131297660;
        public static final int text_startup_door_compatibility = 2131297661;
        public static final int text_startup_header = 2131297662;
        public static final int text_startup_sign_in = 2131297663;
        public static final int text_startup_signup = 2131297664;
        public static final int text_states_device_name = 2131297665;
        public static final int text_sucees_message = 2131297666;
        public static final int text_tap_here_link = 2131297667;
        public static final int text_tap_menu = 2131297668;
        public static final int text_terms_of_service = 2131297669;
        public static final int text_text_layout_camera_set_up_choose_network_title_connected_to_title = 2131297670;
        public static final int text_text_layout_camera_set_up_choose_network_title_ssid = 2131297671;
        public static final int text_time_running_out = 2131297672;
        public static final int text_timepicker_ok_button = 2131297673;
        public static final int text_timepicker_timezone = 2131297674;
        public static final int text_timepicker_timezone_label = 2131297675;
        /**
         * text_title receives 2131297676 in the static block, after text_timepicker_timezone_label
         * (2131297675). A separate blank final named title receives 2131297708, so the two are
         * distinct ids.
         */
        public static final int text_title;
        public static final int text_to_live_view_scroll_message = 2131297677;
        public static final int text_toast = 2131297678;
        public static final int text_toolbar_nav_icon_badge = 2131297679;
        public static final int text_toolbar_title = 2131297680;
        public static final int text_tos_description = 2131297681;
        public static final int text_tos_license = 2131297682;
        public static final int text_tos_privacy = 2131297683;
        public static final int text_tos_sign_in = 2131297684;
        public static final int text_update_firmware = 2131297685;
        public static final int text_view_get_to_know_you_error = 2131297686;
        public static final int text_wall_anchors = 2131297687;
        public static final int text_wall_control_message = 2131297688;
        public static final int text_wall_control_selection_msg = 2131297689;
        public static final int text_wall_control_selection_not_shown_msg = 2131297690;
        /**
         * Assigned 2131297691 in the static block, after text_wall_control_selection_not_shown_msg
         * (2131297690) and before the constant at 2131297692.
         */
        public static final int text_warning_add_lockitron_to_myq;
        public static final int text_wayne_dalton_brand = 2131297692;
        public static final int text_welcome_to_myq = 2131297693;
        public static final int text_widget_requires = 2131297694;
        public static final int text_wifi_network = 2131297695;
        public static final int text_zip_code_message = 2131297696;
        public static final int textinput_counter = 2131297697;
        public static final int textinput_error = 2131297698;
        public static final int textinput_helper_text = 2131297699;
        public static final int texture_view = 2131297700;
        /**
         * third_row_image and third_row_text get 2131297701 and 2131297702 in the static block,
         * following texture_view at 2131297700.
         */
        public static final int third_row_image;
        /**
         * Gets 2131297702, one above third_row_image. time at 2131297703 follows as a literal
         * constant.
         */
        public static final int third_row_text;
        public static final int time = 2131297703;
        public static final int timeOfDay = 2131297704;
        public static final int timeOfDayLabel = 2131297705;
        public static final int time_timepicker = 2131297706;
        public static final int timezone_progressbar = 2131297707;
        /**
         * title gets 2131297708 in the static block, between timezone_progressbar (2131297707) and
         * titleDividerNoCustom (2131297709).
         */
        public static final int title;
        public static final int titleDividerNoCustom = 2131297709;
        public static final int title_template = 2131297710;
        public static final int toggle_states_button = 2131297711;
        public static final int toolbar = 2131297712;
        public static final int top = 2131297713;
        public static final int topLayout = 2131297714;
        public static final int topPanel = 2131297715;
        public static final int touch_outside = 2131297716;
        public static final int transition_current_scene = 2131297717;
        public static final int transition_layout_save = 2131297718;
        public static final int transition_position = 2131297719;
        public static final int transition_scene_layoutid_cache = 2131297720;
        public static final int transition_transform = 2131297721;
        public static final int trash = 2131297722;
        public static final int turn_passcode_off = 2131297723;
        public static final int tvLicenseAgreementTermsOfUse = 2131297724;
        public static final int tvTermsPretext = 2131297725;
        public static final int tv_expiration = 2131297726;
        public static final int tv_expiration_date = 2131297727;
        public static final int tv_invitation_info = 2131297728;
        public static final int tv_password_valid = 2131297729;
        public static final int tv_title = 2131297730;
        public static final int txt_layout_generate_qr_bullet_b = 2131297731;
        public static final int txt_layout_generate_qr_sub_title = 2131297732;
        public static final int uniform = 2131297733;
        public static final int unlabeled = 2131297734;
        public static final int unlink_Account = 2131297735;
        public static final int unplug = 2131297736;
        public static final int up = 2131297737;
        public static final int useLogo = 2131297738;
        public static final int user_email = 2131297739;
        public static final int username = 2131297740;
        public static final int videoViewLiveStream = 2131297741;
        public static final int videoViewPlayback = 2131297742;
        public static final int video_try_again_btn = 2131297743;
        public static final int video_wrapper_relative_layout = 2131297744;
        public static final int viewPagerDots = 2131297745;
        public static final int view_acctcreate_divider = 2131297746;
        public static final int view_alerts_seperatorLine = 2131297747;
        /**
         * The alert separator fields are numbered four, one, three, two: 2131297748, 2131297749,
         * 2131297750, 2131297751. The word in each name gives no order among their ids, and
         * view_alerts_seperatorLine comes before all four at 2131297747.
         */
        public static final int view_alerts_seperatorfour = 2131297748;
        public static final int view_alerts_seperatorone = 2131297749;
        public static final int view_alerts_seperatorthree = 2131297750;
        public static final int view_alerts_seperatortwo = 2131297751;
        public static final int view_center_line = 2131297752;
        public static final int view_checkbox_insert = 2131297753;
        public static final int view_gateway_divider = 2131297754;
        public static final int view_offset_helper = 2131297755;
        public static final int view_outagemessage = 2131297756;
        public static final int viewpager_acctlinking_partners = 2131297757;
        public static final int visible = 2131297758;
        public static final int whennn = 2131297759;
        public static final int wide = 2131297760;
        public static final int widget_config_deviceList = 2131297761;
        public static final int widget_requirements_container = 2131297762;
        public static final int wifi_text_status = 2131297763;
        public static final int withText = 2131297764;
        public static final int wrap = 2131297765;
        public static final int wrap_content = 2131297766;
        public static final int zoom = 2131297767;
        /**
         * The zxing_ entries close the table as an unbroken run of thirteen values, 2131297768
         * through 2131297780, in declaration order.
         */
        public static final int zxing_back_button = 2131297768;
        public static final int zxing_barcode_scanner = 2131297769;
        public static final int zxing_barcode_surface = 2131297770;
        public static final int zxing_camera_closed = 2131297771;
        public static final int zxing_camera_error = 2131297772;
        public static final int zxing_decode = 2131297773;
        public static final int zxing_decode_failed = 2131297774;
        public static final int zxing_decode_succeeded = 2131297775;
        public static final int zxing_possible_result_points = 2131297776;
        public static final int zxing_preview_failed = 2131297777;
        public static final int zxing_prewiew_size_ready = 2131297778;
        public static final int zxing_status_view = 2131297779;
        /**
         * Largest value in the table. From 2131296256 to here there are 2131297780 − 2131296256 +
         * 1 = 1525 values, and this number is 16185867 below Integer.MAX_VALUE (2147483647), so
         * each value fits a positive int.
         */
        public static final int zxing_viewfinder_view = 2131297780;

        // These ids are assigned here rather than declared as compile-time constants.
        static {
            // Runs once, while Ids is being initialized and before any blank final can be read
            // from outside. Each statement assigns a plain literal and depends on no other field,
            // so reordering them changes no result. The compiler requires each blank final to be
            // assigned exactly once, so dropping or repeating an assignment stops the class from
            // compiling.
            addNewButton = 2131296356;
            add_new = 2131296359;
            backButton = 2131296375;
            button_action = 2131296409;
            button_download_now_new_app = 2131296435;
            button_found_it_bottom = 2131296437;
            button_found_it_top = 2131296438;
            button_led_status = 2131296450;
            button_next = 2131296459;
            button_ready = 2131296467;
            button_redirect_new_app = 2131296468;
            button_setup_next = 2131296473;
            button_tryAgain = 2131296485;
            buttonsSpace = 2131296495;
            devicesFrame = 2131296601;
            edit_lock_serial_number = 2131296632;
            et_relationship = 2131296660;
            fl_progress = 2131296707;
            fourth_row_image = 2131296709;
            fourth_row_text = 2131296710;
            grid_errors = 2131296755;
            guestsNone = 2131296765;
            image_exit_white = 2131296802;
            image_led_color = 2131296820;
            image_success = 2131296850;
            layout_error_container = 2131296982;
            layout_relationship = 2131297033;
            list = 2131297073;
            list_devices = 2131297078;
            list_locks = 2131297089;
            list_smart_hub_button_color = 2131297092;
            list_smart_hub_gdo_brand = 2131297093;
            player_setup_video = 2131297214;
            progress = 2131297218;
            progress_bar = 2131297222;
            progress_bar_lock_layout = 2131297223;
            progress_loading = 2131297235;
            progress_lock_pairing = 2131297236;
            radioButton = 2131297245;
            rb_family = 2131297258;
            rb_friend = 2131297259;
            rb_other = 2131297260;
            revokeButton = 2131297264;
            separator = 2131297315;
            text_add_lockitron_to_myq = 2131297416;
            text_add_other_device = 2131297417;
            text_bullet_item = 2131297444;
            text_discovered_message = 2131297490;
            text_emptymsg_text = 2131297497;
            text_install_message = 2131297535;
            text_key_by_amazon_note = 2131297540;
            text_learn_more = 2131297562;
            text_main_message = 2131297579;
            text_setup_link = 2131297633;
            text_setup_message = 2131297634;
            text_skip_install = 2131297643;
            text_title = 2131297676;
            text_warning_add_lockitron_to_myq = 2131297691;
            third_row_image = 2131297701;
            third_row_text = 2131297702;
            // title, at 2131297708, gets the highest number of any blank final. After this
            // statement the block ends, and every field in Ids holds its final value.
            title = 2131297708;
        }
    }
}
