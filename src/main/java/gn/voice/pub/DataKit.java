/*
 * Shared constants for the voice assistant, plus logging helpers switched by a debug flag. They
 * cover grammar file and grammar names, utterance ids, recognition slot names, content-service URL
 * pieces, and integer codes for scenes, confirmations, delays and parameters. Four parallel
 * resource-id arrays describe the command categories. Nothing here holds state; other classes read
 * these values, for example LocateService uses PREF_FILE for its cached address.
 */
package gn.voice.pub;

import android.net.Uri;

import gn.com.voice.R;

public class DataKit {

    private static final boolean DEBUG = true;

    private static final String TAG = "VoiceHelper";

    /**
     * DEBUG is a compile-time constant, so setting it false silences all four helpers. The
     * one-argument forms log under the fixed tag, and the two-argument forms use the caller's tag.
     */
    public static void log_v(String info) {
        if (DEBUG) { android.util.Log.v(TAG, info); }
    }
    public static void log_e(String info) {
        if (DEBUG) { android.util.Log.e(TAG, info); }
    }
    public static void log_v(String tag, String info) {
        if (DEBUG) { android.util.Log.v(tag, info); }
    }
    public static void log_e(String tag, String info) {
        if (DEBUG) { android.util.Log.e(tag, info); }
    }
    /**
     * Name of the private preference file where LocateService caches the last address.
     */
    public static final String PREF_FILE = "voice_pref";

    // *** data ***
    public static final String BNF_MAIN = "main.bnf";
    /**
     * Grammar file names. The GRAM_NAME_ values below are separate strings and do not always match
     * a file's stem, e.g. readoption.bnf beside the name "read".
     */
    public static final String BNF_MAIN2 = "main2.bnf";
    public static final String BNF_COMBINE_ACTION = "action.bnf";
    public static final String BNF_NAMES = "names.bnf";
    public static final String BNF_CONFIRM = "confirm.bnf";
    public static final String BNF_PHONE_TYPE = "calltype.bnf";
    public static final String BNF_SIM_CARD = "simcard.bnf";
    public static final String BNF_READ_OPTION = "readoption.bnf";
    public static final String GRAM_NAME_MAIN = "main";
    public static final String GRAM_NAME_ACTION = "action";
    public static final String GRAM_NAME_NAMES = "names";
    public static final String GRAM_NAME_CONFIRM = "confirm";
    public static final String GRAM_NAME_PHONE_TYPE = "calltype";
    public static final String GRAM_NAME_SIM_CARD = "simcard";
    public static final String GRAM_NAME_READ_OPTION = "read";

    /**
     * Utterance ids as plain strings; each value is distinct, so any string comparison against
     * them can tell them apart.
     */
    public static final String UTTERANCE_ID_INIT = "init";
    public static final String UTTERANCE_ID_CALL = "call";
    public static final String UTTERANCE_ID_SMS = "sms";
    public static final String UTTERANCE_ID_NOTE = "note";
    public static final String UTTERANCE_ID_CLOCK = "clock";
    public static final String UTTERANCE_ID_DO_NOTHING = "nothing";
    public static final String UTTERANCE_ID_START_NEW_RECO = "start_reco";
    public static final String UTTERANCE_ID_START_NEW_TRAN = "start_tran";

    /**
     * Plain string values. Each must keep its exact spelling to match wherever it is compared.
     */
    public static final String TRAN_ENGINE = "engine";
    public static final String TRAN_PARAM = "param";
    public static final String TRAN_ENGINE_CITY = "poi";
    public static final String TRAN_ENGINE_TEXT = "sms";
    public static final String TRAN_ENGINE_HOT_WORD = "vsearch";

    /**
     * Every slot name keeps its angle brackets, so a comparison against these strings must include
     * them.
     */
    public static final String SLOT_NAME_ACTION_CALL = "<call>";
    public static final String SLOT_NAME_ACTION_SMS = "<sms>";
    public static final String SLOT_NAME_CALL_TO = "<callto>";
    public static final String SLOT_NAME_SMS_TO = "<smsto>";
    public static final String SLOT_NAME_READ_SMS = "<readsms>";
    public static final String SLOT_NAME_CONTACT = "<contacts>";
    public static final String SLOT_NAME_NOTE = "<note>";
    public static final String SLOT_NAME_REMINDER = "<reminder>";
    public static final String SLOT_NAME_CLOCK = "<clock>";
    public static final String SLOT_NAME_CONFIRM = "<confirm>";
    public static final String SLOT_NAME_NUMBER = "<number>";
    public static final String SLOT_NAME_SEARCH = "<search>";
    public static final String SLOT_NAME_WEATHER = "<weather>";
    public static final String SLOT_NAME_STOCK = "<stock>";
    public static final String SLOT_NAME_PHONE_TYPE = "<calltype>";
    public static final String SLOT_NAME_SIM_CARD = "<simcard>";
    public static final String SLOT_NAME_READ_OPTION = "<read>";

    public static final int MIN_DEF_LOGIN_TIME = 3000;

    public static final int MIN_CONTACT_CONFIDENCE = 60;

    /**
     * URLs are built as head + value + tail. The city head ends in "city=", so a city is appended
     * directly. The location head ends in "?", so the caller supplies the whole first parameter.
     * Each tail starts with "&", so it must follow at least one parameter.
     */
    public static final String URL_WEATHER_LOCATION_HEAD =
        "http://3g.content.example/weather.php?";
    public static final String URL_WEATHER_CITY_HEAD =
        "http://3g.content.example/weather.php?city=";
    public static final String URL_WEATHER_TAIL = "&m=s006&op=460001"
        + "&imei=1234546645"
        + "&imsi=1354654654"
        + "&sc=138000755215"
        + "&ort=0";

    public static final String URL_SEARCH_HEAD =
        "http://3g.content.example/search.php?word=";
    /**
     * The three tails hold identical text but are separate constants, so changing one leaves the
     * others as they are.
     */
    public static final String URL_SEARCH_TAIL = "&m=s006&op=460001"
        + "&imei=1234546645"
        + "&imsi=1354654654"
        + "&sc=138000755215"
        + "&ort=0";

    public static final String URL_STOCK_HEAD =
        "http://3g.content.example/gupiao.php?word=";
    public static final String URL_STOCK_TAIL = "&m=s006&op=460001"
        + "&imei=1234546645"
        + "&imsi=1354654654"
        + "&sc=138000755215"
        + "&ort=0";
    /**
     * Stock page address without any query string.
     */
    public static final String URL_STOCK_DEF_ADDR =
        "http://3g.content.example/gupiao.php";

    public static final int MIN_NUMBER_LEN = 3;
    public static final boolean FINAL_CHECK = false;
    /**
     * Intent extra key whose values are the two slot numbers below, 0 and 1.
     */
    public static final String SIM_SLOT_KEY =
        "com.android.phone.extra.slot";
    public static final int SIM_A_SLOT = 0;
    public static final int SIM_B_SLOT = 1;

    /**
     * Small integer codes; values need only be distinct within each group, e.g. the three SNT
     * codes are 1, 2 and 3.
     */
    public static final int ITEM_TYPE_HOST_INFO = 0;
    public static final int ITEM_TYPE_USER_INFO = 1;
    public static final int SNT_CALL_DIRECTLY = 1;
    public static final int SNT_NAME_SPEAK = 2;
    public static final int SNT_INTENTION = 3;
    public static final int DESIRE_TO_CALL = 1;
    public static final int DESIRE_TO_SMS = 2;

    public static final int BG_HEAD = 0;
    public static final int BG_GAP_LEFT = 1;
    public static final int BG_GAP_RIGHT = 2;

    /* ABOUT STATE OF MIC */
    public static final int MIC_STATE_RECORDING = 0;
    /**
     * Recording is 0 and processing is 2; no constant here uses 1.
     */
    public static final int MIC_STATE_PROCESSING = 2;
    public static final int MIC_VOLUME_RANGE = 4;

    /*ABOUT SCENE*/
    public static final int SCENE_CATCHED_EXCEPTION = 22;
    /**
     * Scene codes run from 18 to 22.
     */
    public static final int SCENE_REMINDER_WAIT_FOR_CONTENT_INPUT = 18;
    public static final int SCENE_REMINDER_WAIT_FOR_TIME_INPUT = 19;
    public static final int SCENE_REMINDER_WATI_FOR_CONFIRM = 20;
    public static final int SCENE_NOTE_WAIT_FOR_CONTENT_INPUT = 21;

    /* ABOUT CONFIRM */
    public static final int CONFIRM_POSITIVE_REMINDER = 1;
    public static final int CONFIRM_POSITIVE_CALL = 1;
    public static final int CONFIRM_POSITIVE_SMS =  2;
    public static final int CONFIRM_NEGTIVE = 3;

    /*ABOUT DELAY****/
    public static final int DELAY_SHORT = 50;
    public static final int DELAY_NONE = 0;
    public static final int DELAY_LONG = 150;

    /*OPTION*/
    public static final int OPTION_NEXT = 1;
    public static final int OPTION_REPLY = 2;

    /*ABOUT PARAM*/
    public static final int IFLY_PARAM_ID_CONFIDENCE = 1;
    public static final int IFLY_PARAM_ID_RSP_TIMEOUT = 2;
    public static final int IFLY_PARAM_ID_IGNORE_HEAD = 5;
    public static final int IFLY_PARAM_ID_ENABLE_VAD = 6;
    public static final int IFLY_PARAM_ID_AUTO_ZENGYI = 8;

    /*ABOUT RADOM*/
    public static final boolean RADOM_NUMBER_COMFIRM = false;


    /*ABOUT URI****/
    public static final Uri CLOCK_CONTENT_URI =
        Uri.parse("content://com.android.deskclock/alarm");

    /**
     * This array and the three below are parallel, with 16 entries each in the same order, so
     * index i in all four describes one category. Adding or moving a category means changing all
     * four at the same position.
     */
    public static final int[]  CATEGORY_SUB_CHOICE_IDS = {R.array.cmd_call_choices
        , R.array.cmd_sms_choices, R.array.cmd_contact_choices, R.array.cmd_reminder_choices
        , R.array.cmd_app_choices, R.array.cmd_search_choices, R.array.cmd_food_choices
        , R.array.cmd_music_choices ,R.array.cmd_weather_choices , R.array.cmd_stock_choices
        , R.array.cmd_flight_choices , R.array.cmd_navigate_choices, R.array.cmd_phone_help_choices
        , R.array.cmd_conversation_choices, R.array.cmd_microblog_choices
        , R.array.cmd_recordIconHelp_choices};

    public static final int[] CATEGORY_MAIN_ITEM_ICON_IDS = {R.drawable.category_icon_call
        , R.drawable.category_icon_sms, R.drawable.category_icon_contact
        , R.drawable.category_icon_reminder, R.drawable.category_icon_app
        , R.drawable.category_icon_search, R.drawable.category_icon_food
        , R.drawable.category_icon_music, R.drawable.category_icon_weather
        , R.drawable.category_icon_stock , R.drawable.category_icon_flight
        , R.drawable.category_icon_navigate, R.drawable.category_icon_phone_help
        , R.drawable.category_icon_conversation, R.drawable.category_icon_microblog
        , R.drawable.category_icon_recordicon_help};

    public static final int[] CATEGORY_MAIN_ITEM_NAME_IDS = {
        R.string.category_name_call, R.string.category_name_sms
        , R.string.category_name_contact, R.string.category_name_reminder
        , R.string.category_name_app, R.string.category_name_search
        , R.string.category_name_food, R.string.category_name_music
        , R.string.category_name_weather, R.string.category_name_stock
        , R.string.category_name_flight, R.string.category_name_navigate
        , R.string.category_name_phone_help, R.string.category_name_conversation
        , R.string.category_name_microblog, R.string.category_name_recordiconhelp};

    public static final int[] CATEGORY_MAIN_ITEM_SUBNAME_IDS = {
        R.string.category_sub_name_call, R.string.category_sub_name_sms
        , R.string.category_sub_name_contact, R.string.category_sub_name_reminder
        , R.string.category_sub_name_app, R.string.category_sub_name_search
        , R.string.category_sub_name_food, R.string.category_sub_name_music
        , R.string.category_sub_name_weather, R.string.category_sub_name_stock
        , R.string.category_sub_name_flight, R.string.category_sub_name_navigate
        , R.string.category_sub_name_phone_help, R.string.category_sub_name_conversation
        , R.string.category_sub_name_microblog, R.string.category_sub_name_recordiconhelp};

    /**
     * Three welcome strings; an index into this array must stay below 3.
     */
    public static final int[] RADOM_WELCOME = {R.string.radom_welcome_hello,
        R.string.radom_welcome_help, R.string.radom_welcome_standby};
    /**
     * Two welcome type codes, 0 and 1.
     */
    public static final int TYPE_WELCOME_TIME = 0;
    public static final int TYPE_WELCOME_OTHER = 1;

    /**
     * Four no-match replies, so any index used with this array must fall in 0 to 3.
     */
    public static final int[] RADOM_NO_RESULT_RSP = {R.string.reco_error_no_match_0,
        R.string.reco_error_no_match_1, R.string.reco_error_no_match_2, R.string.reco_error_no_match_3};
}
