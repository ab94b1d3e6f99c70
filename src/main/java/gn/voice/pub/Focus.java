/*
 * Lists the assistant's focus categories. Each pairs a short name, which Scene uses for its focus
 * strings, with the simple name of a class in gn.voice.focus.
 */
package gn.voice.pub;

public enum Focus {
    TELEPHONE("telephone", "FocusTelephone"),
    /**
     * MESSAGE and SMS have different short names but resolve to the same class name.
     */
    MESSAGE("message", "FocusSms"),
    CONTACT("contacts", "FocusContacts"),
    APP("app", "FocusApp"),
    SCHEDULE("schedule", "FocusSchedule"),
    WEBSITE("website", "FocusWebsite"),
    MAP("map", "FocusMap"),
    STOCK("stock", "FocusStock"),
    WEATHER("weather", "FocusWeather"),
    DIALOG("dialog", "FocusDialog"),
    OTHER("other", "FocusOther"),
    RESTAURANT("restaurant", "FocusRestaurant"),
    TRANSLATION("translation", "FocusTranslation"),
    MUSIC("music", "FocusMusic"),
    FLIGHT("flight", "FocusFlight"),
    TRAIN("train", "FocusTrain"),
    SMS("sms", "FocusSms"),
    EXCEPTION("exception", "FocusException"),
    SELECT("seclect", "FocusSelect"),
    WEIBO("weibo", "FocusWeibo"),
    CANCEL("cancel","FocusCancel");

    private final String mName;
    private final String mClass;

    Focus(String name, String className) {
        mName = name;
        mClass = className;
    }

    public String getName() {
        return mName;
    }

    /**
     * Adds the package prefix at call time, e.g. TELEPHONE yields "gn.voice.focus.FocusTelephone".
     */
    public String getClassName() {
        return "gn.voice.focus." + mClass;
    }
}
