/*
 * Holds fixed string tables for analytics. Each nested enum pairs a constant with the exact text
 * that gets logged, and getValue returns that text rather than the constant's name(). Callers pick
 * a ScreenName or FlowEvent as the logged value and a ParameterKey as the key it is filed under,
 * and WallControlModel supplies the values for the wall control key. The enums keep no state
 * beyond their final strings, so nothing here depends on call order.
 */
package com.veldetro.myq.features.analytics;

/**
 * Event, screen and parameter values logged for analytics.
 */
public final class AnalyticsEvents {
    /**
     * Names indicator light states as plain phrases. Unlike the other tables, these values contain
     * spaces rather than underscores or colons.
     */
    public enum LedStatus {
        BLINKING_BLUE("blinking blue"),
        SOLID_BLUE("solid blue"),
        BLINKING_GREEN("blinking green"),
        SOLID_GREEN("solid green"),
        BLINKING_BLUE_AND_GREEN("blinking blue and green"),
        NO_LIGHT("no light");

        /**
         * The text that is logged is fixed per constant when the class loads and differs from
         * name(). For example, NO_LIGHT yields "no light".
         */
        private final String value;

        LedStatus(String value) {
            this.value = value;
        }

        /**
         * Returns the logged text. Use this rather than toString(), which is not overridden here
         * and so gives the constant name, such as SOLID_GREEN.
         */
        public final String getValue() {
            return this.value;
        }
    }

    /**
     * The values used for the parameter key "wall_control_type"
     * to indicate which Wall Control is being referred to.
     */
    public enum WallControlModel {
        /**
         * The values are the model numbers without the WC_ prefix, which is needed only because a
         * Java identifier cannot start with a digit.
         */
        WC_880LM("880LM"),
        WC_886LM("886LM"),
        WC_883LM("883LM"),
        WC_888LM("888LM");

        private final String value;

        WallControlModel(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * Enumeration for the parameter key values used
     * in the analytics events that have to do with flow.
     */
    public enum FlowEvent {
        /**
         * The comp_ prefix groups compatibility-check steps, setup_ groups device setup steps and
         * error_ groups error screens. The segment after it (ch, lm, merlin, cm, wgdo, rjo) is
         * kept as written in both the constant and its value.
         */
        WELCOME("welcome"),
        GET_STARTED("get_started"),
        COMP_CHECK("comp_check"),
        SIGN_UP_START("sign_up_start"),
        SIGN_IN_START("sign_in_start"),
        DEVICE_SETUP_START("device_setup_start"),
        DEVICE_SETUP_CANCELED("device_setup_canceled"),
        SIGN_IN_COMPLETE("sign_in_complete"),
        /**
         * The logged value carries a _yes suffix that the constant name does not.
         */
        REMEMBER_ME("remember_me_yes"),
        FORGOT_PASSWORD("forgot_password"),
        COMP_CH_PRODUCTS("comp_ch_products"),
        COMP_CH_WIFI("comp_ch_wifi"),
        COMP_CH_WIFI_NO("comp_ch_wifi_no"),
        COMP_CH_MYQ_LOGO_YES("comp_ch_myqlogo_yes"),
        COMP_CH_BUY_NOW("comp_ch_buy_now"),
        /**
         * CH_BUY_NOW and LM_BUY_NOW both log buy_now, so the value alone does not tell which
         * compatibility branch produced it. CM_BUY_NOW instead logs its comp_ prefixed form.
         */
        CH_BUY_NOW("buy_now"),
        COMP_CH_GET_STARTED("comp_ch_get_started"),
        COMP_LM_PRODUCTS("comp_lm_products"),
        COMP_LM_WIFI("comp_lm_wifi"),
        COMP_LM_WIFI_NO("comp_lm_wifi_no"),
        COMP_LM_MYQ_LOGO_YES("comp_lm_myqlogo_yes"),
        COMP_LM_BUY_NOW("comp_lm_buy_now"),
        COMP_LM_GET_STARTED("comp_lm_get_started"),
        LM_BUY_NOW("buy_now"),
        COMP_MERLIN_PRODUCTS("comp_merlin_products"),
        COMP_MERLIN_GET_STARTED("comp_merlin_get_started"),
        COMP_CM_PRODUCTS("comp_cm_products"),
        COMP_CM_WIFI("comp_cm_wifi"),
        COMP_CM_WIFI_NO("comp_cm_wifi_no"),
        CM_BUY_NOW("comp_cm_buy_now"),
        COMP_CM_GET_STARTED("comp_cm_get_started"),
        COMP_OTHER_PRODUCTS("comp_other_products"),
        FULL_COMP_GUIDE("full_compatibility_guide"),
        FIRESTORE_REQUEST("firestore_request"),
        FIRESTORE_RESPONSE("firestore_response"),
        /**
         * The logged value drops the firestore_ prefix that the constant name carries.
         */
        FIRESTORE_OUTAGE_FALSE_POSITIVE("outage_false_positive"),
        SETUP_WGDO_START("setup_wgdo_start"),
        SETUP_RJO_START("setup_rjo_start"),
        SETUP_LOCK_START("setup_lock_start"),
        SETUP_SMART_HUB_START("setup_smart_hub_start"),
        SETUP_HOME_BRIDGE_START("setup_home_bridge_start"),
        SETUP_WGDO_BEFORE_SETUP("setup_wgdo_beforesetup"),
        SETUP_WGDO_WALL_CONTROL("setup_wgdo_wallcontrol"),
        SETUP_WGDO_WIFI("setup_wgdo_wifi"),
        SETUP_WGDO_BEEP("setup_wgdo_beep"),
        SETUP_WGDO_LOOKING_FOR_DEVICE("setup_wgdo_looking_for_device"),
        SETUP_WGDO_DISCOVERED("setup_wgdo_discovered_device"),
        SETUP_WGDO_CONNECTING_TO_DEVICE("setup_wgdo_connecting_to_device"),
        SETUP_WGDO_NETWORKS("setup_wgdo_networks"),
        SETUP_WGDO_WIFI_NETWORK("setup_wgdo_wifinetwork"),
        SETUP_WGDO_WIFI_PASSWORD("setup_wgdo_wifipassword"),
        SETUP_WGDO_CONNECTING("setup_wgdo_connecting"),
        SETUP_WGDO_DOORNAME("setup_wgdo_doorname"),
        SETUP_WGDO_COMPLETE("setup_wgdo_complete"),
        ERROR_WGDO_START("error_wgdo_start"),
        ERROR_RJO_LIFT_OPEN("error_rjo_liftopen"),
        ERROR_WGDO_LOCATE_WIRES("error_wgdo_locatewires"),
        ERROR_WGDO_PULL_COVER("error_wgdo_pullcover"),
        ERROR_WGDO_RESET_WIFI("error_wgdo_resetwifi"),
        ERROR_WGDO_WIFI_MODE("error_wgdo_wifimode"),
        ERROR_WGDO_BEEP("error_wgdo_beep"),
        ERROR_WGDO_LOOKING_FOR_DEVICES("error_wgdo_lookingfordevices"),
        ERROR_WGDO_DISCOVERED("error_wgdo_discovered"),
        ERROR_WGDO_CONNECTING_TO_DEVICE("error_wgdo_connectingtodevice"),
        FLOW_CHANGE_ERROR("flow_change_error"),
        ERROR_WGDO_WE_APOLOGIZE("error_wgdo_we_apologize"),
        START_OVER("start_over"),
        /**
         * The logged value is error_wgdo_try_again, not a string built from the constant name.
         */
        ERROR_WGDO_OOPS_TRY_AGAIN("error_wgdo_try_again"),
        ERROR_WGDO_COLOR("error_wgdo_color"),

        HUB_FOUND("hub_found"),
        AMAZON_KEY_APP_LAUNCH("key_app_launch"),
        AMAZON_KEY_LINKED("key_linked"),
        AMAZON_KEY_UNLINKED("key_unlinked"),
        AUTHORIZE_KEY_EXIT("authorize_key_exit");

        private final String value;

        FlowEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }

    /**
     * Enumeration for the screen names used in analytics
     */
    public enum ScreenName {
        /**
         * Most values use colon-separated segments in the form area:product:step, with spaces
         * allowed inside a segment, as in setup:wgdo:select device.
         */
        NONE("none"),
        WELCOME("welcome"),
        SIGN_IN("sign_in_account"),
        /**
         * This is the only value in these tables that contains a pipe character.
         */
        SIGN_UP_SIGN_IN("sign_up|sign_in"),
        DASHBOARD("dashboard"),
        COMP_PRODUCT_LIST("compatibility:product list"),
        COMP_CH_GET_STARTED("compatibility:ch:get started"),
        COMP_CH_WIFI("compatibility:ch:wifi"),
        COMP_CH_MYQ_LOGO("compatibility:ch:myqlogo"),
        COMP_CH_HOME_BRIDGE("compatibility:ch:homebridge"),
        COMP_CH_SMART_HUB("compatibility:ch:smartgaragehub"),
        COMP_LM_GET_STARTED("compatibility:lm:get started"),
        COMP_LM_WIFI("compatibility:lm:wifi"),
        COMP_LM_MYQ_LOGO("compatibility:lm:myqlogo"),
        COMP_LM_HOME_BRIDGE("compatibility:lm:homebridge"),
        COMP_LM_SMART_HUB("compatibility:lm:smartgaragehub"),
        COMP_MERLIN_GET_STARTED("compatibility:merlin:get started"),
        COMP_CM_GET_STARTED("compatibility:cm:get started"),
        COMP_CM_WIFI("compatibility:cm:wifi"),
        COMP_CM_SMART_HUB("compatibility:cm:smartgaragehub"),
        COMP_OTHER_FULL_COMP_GUIDE("compatibility:other:fullcompguide"),
        COMP_OTHER_SMART_HUB("compatibility:other:smartgaragehub"),
        SETUP_WGDO_SELECT_DEVICE("setup:wgdo:select device"),
        SETUP_WGDO_WHAT_YOU_NEED("setup:wgdo:what you need"),
        SETUP_WGDO_WALL_CONTROL("setup:wgdo:wall control"),
        SETUP_WGDO_WIFI("setup:wgdo:wi-fi device"),
        SETUP_WGDO_BEEP("setup:wgdo:beep"),
        SETUP_WGDO_LOOKING_FOR_DEVICE("setup:wgdo:looking for devices"),
        SETUP_WGDO_DISCOVERED("setup:wgdo:discovered"),
        SETUP_WGDO_CONNECTING_TO_DEVICE("setup:wgdo:connecting to device"),
        /**
         * From here to SETUP_WGDO_COMPLETE, the screen values use the underscore form and match
         * the FlowEvent values of the same names exactly. A screen and an event with these names
         * therefore log the same string.
         */
        SETUP_WGDO_NETWORKS("setup_wgdo_networks"),
        SETUP_WGDO_WIFI_NETWORK("setup_wgdo_wifinetwork"),
        SETUP_WGDO_WIFI_PASSWORD("setup_wgdo_wifipassword"),
        SETUP_WGDO_CONNECTING("setup_wgdo_connecting"),
        SETUP_WGDO_DOORNAME("setup_wgdo_doorname"),
        SETUP_WGDO_COMPLETE("setup_wgdo_complete"),
        ERROR_WGDO_START("error:wgdo:start"),
        ERROR_RJO_LIFT_OPEN("error:rjo:lift open"),
        ERROR_WGDO_LOCATE_WIRES("error:wgdo:locate wires"),
        ERROR_WGDO_PULL_COVER("error:wgdo:pull cover"),
        ERROR_WGDO_RESET_WIFI("error:wgdo:reset wifi"),
        ERROR_WGDO_WIFI_MODE("error:wgdo:wifi mode"),
        ERROR_WGDO_BEEP("error:wgdo:beep"),
        ERROR_WGDO_LOOKING_FOR_DEVICES("error:wgdo:looking for devices"),
        ERROR_WGDO_DISCOVERED("error:wgdo:discovered"),
        ERROR_WGDO_CONNECTING_TO_DEVICE("error:wgdo:connecting to device"),
        ERROR_WGDO_WE_APOLOGIZE("error:wgdo:we apologize"),
        ERROR_WGDO_OOPS("error:wgdo:oops"),
        ERROR_WGDO_OOPS_CONNECTION("error:wgdo:oops connection"),
        ERROR_WGDO_OKAY("error:wgdo:okay"),
        ERROR_WGDO_COLOR("error:wgdo:color"),
        AMAZON_KEY_DEVICE_SETUP("key:app:setup:start"),
        /**
         * Unlike its neighbours, this value has no colon segments.
         */
        AMAZON_KEY_AUTHORIZATION("authorize key"),
        AMAZON_KEY_DEVICE_WIFI_SETTING("key:app:change:wifi:settings");

        private final String value;

        ScreenName(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }


    /**
     * Enumeration for the parameter keys used
     * in the analytics events.
     */
    public enum ParameterKey {
        SCREEN_NAME("screen_name"),
        /**
         * Its values come from WallControlModel, as that enum's description states.
         */
        WALL_CONTROL("wall_control_type"),
        PARAMETERS("parameters"),
        /**
         * This is the only capitalized key here, so any comparison by key text must match the
         * capital F.
         */
        FAQ("Faq"),
        LED_COLOR("led_color");

        private final String value;

        ParameterKey(String value) {
            this.value = value;
        }

        public final String getValue() {
            return this.value;
        }
    }
}
