/*
 * Lists the dialogue scenes, each carrying two focus name strings that are fixed when the enum
 * initializes. General scenes use "all" for both; task scenes take the short names of Focus
 * constants. Per the existing note, the order of the constants matters to other code, so new
 * scenes go where that order stays intact.
 */
package gn.voice.pub;

public enum Scene {
    /**
     * "all" is a literal shared by the general scenes, not a Focus name.
     */
    IDLE("all", "all"),

    STOCK("all", "all"),
    SEARCH("all", "all"),
    WEATHER("all", "all"),

    CONTACT_SHOWING("all", "all"),
    CATCHED_EXCEPTION("all", "all"),

    /**
     * Resolved from Focus names, e.g. WAIT_TO_CALL gets "telephone" to call and "contacts" to
     * fire.
     */
    WAIT_TO_CALL(Focus.TELEPHONE.getName(), Focus.CONTACT.getName()),
    CALL_UNSURE_NAME_CONFIRM(Focus.TELEPHONE.getName(), Focus.SELECT.getName()),

    // Dial random number directly
    DIAL_RANDOM_NUMBER_CONFIRM(Focus.TELEPHONE.getName(), Focus.SELECT.getName()),
    WAIT_CHOOSE_PHONE_TYPE_TO_CALL(Focus.TELEPHONE.getName(), Focus.SELECT.getName()),
    WAIT_CHOOSE_SIM_TO_CALL(Focus.TELEPHONE.getName(), Focus.SELECT.getName()),
    WAIT_CHOOSE_SIM_TO_SMS(Focus.MESSAGE.getName(), Focus.SELECT.getName()),

    WAIT_CHOOSE_PHONE_TYPE_TO_SMS(Focus.MESSAGE.getName(), Focus.SELECT.getName()),
    SEND_SMS_CONFIRM(Focus.MESSAGE.getName(), Focus.SELECT.getName()),

    SMS_WAIT_FOR_CONTENT_COMPLETE(Focus.MESSAGE.getName(), Focus.CONTACT.getName()),
    SMS_CONTENT_COMPLETE(Focus.MESSAGE.getName(), Focus.MESSAGE.getName()),
    SMS_WAIT_FOR_INFO_COMPLETE(Focus.MESSAGE.getName(), Focus.CONTACT.getName()),
    SMS_WAIT_FOR_RECEIVER_COMPLETE(Focus.MESSAGE.getName(), Focus.CONTACT.getName()),
    SMS_WAIT_FOR_SMS_SEND(Focus.MESSAGE.getName(), Focus.MESSAGE.getName()),
    SMS_WAIT_FOR_RECIPIENT_INPUT(Focus.MESSAGE.getName(), Focus.CONTACT.getName()),
    SMS_WAIT_FOR_CONTENT_INPUT(Focus.MESSAGE.getName(), Focus.SMS.getName()),

    SMS_READING(Focus.MESSAGE.getName(), Focus.MESSAGE.getName()),

    CONTACT_NEW(Focus.CONTACT.getName(), Focus.CONTACT.getName()),
    CONTACT_NEW_WAIT_NAME(Focus.CONTACT.getName(), Focus.CONTACT.getName()),
    CONTACT_NEW_WAIT_NUMBER(Focus.CONTACT.getName(), Focus.CONTACT.getName()),
    CONTACT_NEW_SAVE_CONFIRM(Focus.CONTACT.getName(), Focus.SELECT.getName()),

    SCHEDULE_NEW_WAIT_CONFIRM(Focus.SCHEDULE.getName(), Focus.SELECT.getName()),

    // Be careful of these three enumeration order
    UNSURE_NAME_SPOKEN(Focus.TELEPHONE.getName(), Focus.SELECT.getName()),

    // for speak random telephone simcard
    RANDOM_NUMBER_SPOKEN(Focus.TELEPHONE.getName(), Focus.SELECT.getName()),

    WEIBO_WAIT_CONTENT(Focus.WEIBO.getName(), Focus.WEIBO.getName()),

    ;

    private final String mFocusToCall;
    private final String mFocusToFire;

    /**
     * Stores both strings unchanged; the getters below return them as given.
     */
    Scene(String focusToCall, String focusToFire) {
        mFocusToCall = focusToCall;
        mFocusToFire = focusToFire;
    }

    public String getFocusToCall() {
        return mFocusToCall;
    }

    public String getFocusToFire() {
        return mFocusToFire;
    }
}
