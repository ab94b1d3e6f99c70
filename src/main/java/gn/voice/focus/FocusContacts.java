/*
 * Runs the contact side of a voice dialog. Each recognised utterance enters procXmlResult, which
 * reads the global Scene from the shared data and routes it to one of several flows: creating a
 * contact, showing contact details, choosing someone to call, or resolving the recipient and card
 * text for an SMS. Every step appends list items and speaks a prompt through the FocusCallBack.
 * Control passes onward by setting the Scene and calling callNextFocus for the telephone or
 * message focus. Fields such as mName, mNumber, mIntent and mCmdStrings carry a multi-turn contact
 * creation across calls, and cleanCache resets them and returns the Scene to IDLE.
 */
package gn.voice.focus;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;

import gionee.provider.GnTelephony;

import gn.com.voice.R;
import gn.voice.item.SimpleContactInfoItem;
import gn.voice.item.SimpleInfoItem;
import gn.voice.item.SimpleMoreContactInfoItem;
import gn.voice.item.SimpleNewContactItem;
import gn.voice.item.SimpleTwoLineInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Log;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;
import gn.voice.pub.SharedData.ContactInfo;
import gn.voice.service.ContactProcessor;
import gn.voice.service.GNTransformResult;
import gn.voice.service.RecognizerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人会话器
 * 
 */
public class FocusContacts extends BaseFocus implements FocusCallBack.TtsLsn {
    private final String TAG = "FocusContacts";
    /**
     * Shared dialog state from the callback. It is re-read at the start of procXmlResult and
     * procOtherFocusCalling, and is null until one of them has run.
     */
    private SharedData mData;

    /**
     * Pending follow-up that is set before a prompt is spoken. ttsCompleted starts recognition
     * with it after a UTTER_ID_FIRE_FOCUS prompt, or starts it as an activity after a
     * UTTER_ID_END_FOCUS prompt, then clears it; null means nothing follows the prompt.
     */
    private Intent mIntent;

    /**
     * Name and number of the contact being created, gathered over several turns. Both null and the
     * empty string count as missing.
     */
    private String mName;
    private String mNumber;

    /**
     * Spoken command words loaded by newContact. procOtherFocusCalling treats index 0 as save and
     * indexes 1 and 2 as cancel, so the array needs at least three entries.
     */
    private String[] mCmdStrings;

    /**
     * The latest new-contact item that has confirm and cancel buttons. Its button bar is dismissed
     * when a newer item replaces it or when the choice is made by voice, and saveContact marks it
     * completed with the new contact id.
     */
    private SimpleNewContactItem mNewContactItemNeedDismissBar;

    private FocusCallBack mFCB;
    /**
     * Utterance ids passed to playTts; ttsCompleted tells the two prompt kinds apart by them.
     */
    private final String UTTER_ID_FIRE_FOCUS = "contact_focus";
    private final String UTTER_ID_END_FOCUS = "contact_focus_end";

    /**
     * Candidate recipients built by the lookup methods and handed to the message focus through
     * setContactsInfo. Some paths rebuild it, others clear it, and cleanCache sets it back to
     * null.
     */
    private List<ContactInfo> mContactsInfo = null;

    public FocusContacts(Context context) {
        super(context);
    }

    /**
     * Must be called before any other method, because every handler dereferences mFCB.
     */
    @Override
    public void setFocusCallBack(FocusCallBack fcb) {
        mFCB = fcb;
    }

    /**
     * Entry point for each recognition result. It refreshes mData, echoes the user's words as a
     * list item (third argument 1, while prompts below use 0), then branches on the current Scene.
     */
    @Override
    public void procXmlResult(GNTransformResult xmlResult) {
        Log.d(TAG + "------------On focus contacts!");

        mData = mFCB.getSharedData();
        String rawText = xmlResult.getRawText();
        SimpleInfoItem sii = new SimpleInfoItem(mCtx, rawText, DataKit.ITEM_TYPE_USER_INFO);
        mFCB.appendItem(sii);

        // Detects whether the utterance contains any digit; the number-waiting scenes use it to
        // decide between treating the text as a number or as a name.
        Matcher digit = Pattern.compile("\\d").matcher(rawText);

        String operation = xmlResult.getResultActionOperation();

        Scene scene = mData.getGlobalScene();
        Log.d(TAG + "------------Go to scene " + scene);
        switch (scene) {
            // From IDLE, operation "create" starts a new contact and "send" shares a contact card
            // by SMS. Any other operation, including null, shows contact details.
            case IDLE:
                if (operation != null && operation.equals("create")) {
                    getInfoForNew(xmlResult);
                } else if (operation != null && operation.equals("send")) {
                    sendInfoToContact(xmlResult);
                } else {
                    showContactInfo(xmlResult);
                }
                break;
            case CONTACT_SHOWING:
                showContactInfo(xmlResult);
                break;
            case CONTACT_NEW:
                getInfoForNew(xmlResult);
                break;
            // The whole utterance is taken as the name, with one trailing Chinese full stop
            // removed, so "Anna。" becomes "Anna". A number heard earlier leads straight to
            // confirmation; otherwise the user is asked for one.
            case CONTACT_NEW_WAIT_NAME:
                if (rawText.endsWith("。")) {
                    mName = rawText.substring(0, rawText.length() - 1);
                } else {
                    mName = rawText;
                }
                if (mNumber == null || mNumber.equals("")) {
                    dealWithNoNumber();
                } else {
                    newContact(false);
                }
                break;
            // Any digit makes the text a number: all non-digits are stripped, so "12 34-5" becomes
            // "12345". Text with no digit at all asks for the number again.
            case CONTACT_NEW_WAIT_NUMBER:
                if (digit.find()) {
                    Matcher pureDigit = Pattern.compile("\\D").matcher(rawText);
                    if (pureDigit.find()) {
                        rawText = pureDigit.replaceAll("");
                    }

                    mNumber = rawText;
                    newContact(false);
                } else {
                    dealWithNoNumber();
                }
                break;
            // Digits are treated as a number to dial directly. The contact name is cleared and the
            // Scene is set to RANDOM_NUMBER_SPOKEN before the telephone focus takes over. Text
            // without digits goes through name matching in procCallIntention.
            case WAIT_TO_CALL:
                if (digit.find()) {
                    Matcher pureDigit = Pattern.compile("\\D").matcher(rawText);
                    String s = pureDigit.find() ? pureDigit.replaceAll("") : rawText;
                    mData.setContactNumber(s);
                    mData.setContactName("");
                    mData.setGlobalScene(Scene.RANDOM_NUMBER_SPOKEN);
                    mFCB.callNextFocus(Focus.TELEPHONE);
                } else {
                    procCallIntention(xmlResult);
                }
                break;
            // A cancel word, checked first against the recognised name and then against the raw
            // text, ends handling here. cancelCallingState has already spoken the reply and set
            // the Scene.
            case SMS_WAIT_FOR_RECIPIENT_INPUT:
                String[] names = xmlResult.getResultObjectData(new String[] { "name" });
                if ((names != null && names.length > 0 && cancelCallingState(names[0],
                        R.string.rsp_sms_send_cancel))
                        || cancelCallingState(rawText, R.string.rsp_sms_send_cancel)) {
                    break;
                }

                // Result codes: above 0 means that many recipients were resolved into
                // mContactsInfo, 0 means none, and -1 means ambiguous. When checkOperation reports
                // a non-plain request, checkNamesInside is used and always gives 0.
                int result;
                if (checkOperation(xmlResult)) {
                    result = checkNamesInside(rawText);
                } else {
                    result = lookForReceiverContacts(names, rawText);
                }
                if (result > 0) {
                    mData.setContactsInfo(mContactsInfo);
                    mData.setGlobalScene(Scene.SMS_WAIT_FOR_RECIPIENT_INPUT);
                    mFCB.callNextFocus(Focus.MESSAGE);
                } else if (result == 0) {
                    // The name to retry with is the single recognised name when the request was a
                    // plain name, and the raw utterance otherwise.
                    String name2 = null;
                    String content = null;
                    if ((names != null && names.length == 1)
                            && (!checkOperation(xmlResult))) {
                        name2 = names[0];
                    } else {
                        name2 = rawText;
                    }
                    ContactProcessor cp2 = ContactProcessor
                            .getContactProcessor(mCtx);
                    HashMap<String, ArrayList<String>> num = cp2.getNumberByName(name2);

                    // When getNumberByName returns null, the spoken name is still passed to the
                    // message focus as the only recipient, with id 0.
                    if (num == null) {
                        if (mContactsInfo == null) {
                            mContactsInfo = new ArrayList<ContactInfo>();
                        } else {
                            mContactsInfo.clear();
                        }
                        ContactInfo infoTemp = mData.new ContactInfo(0, name2);
                        mContactsInfo.add(infoTemp);
                        mData.setContactsInfo(mContactsInfo);
                        mData.setGlobalScene(Scene.SMS_WAIT_FOR_RECIPIENT_INPUT);
                        mFCB.callNextFocus(Focus.MESSAGE);
                    } else {
                        // Otherwise contacts whose first name matches are offered as a tappable
                        // list. The prompt wording depends on whether there is one match or
                        // several.
                        ContactProcessor cp = ContactProcessor
                                .getContactProcessor(mCtx);
                        if ((names != null && names.length == 1)
                                && (!checkOperation(xmlResult))) {
                            name2 = names[0];
                        } else {
                            name2 = rawText;
                        }
                        ArrayList<String> resultList = cp.getNameListByFirstName(name2);

                        if (resultList.size() > 0) {
                            if (resultList.size() == 1) {
                                content = mCtx.getString(R.string.rsp_contact_list_with_firstname_one,
                                        resultList.get(0));
                            } else {
                                content = mCtx.getString(R.string.rsp_contact_list_with_firstname_many,
                                        "" + resultList.size());
                            }

                            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, content, DataKit.ITEM_TYPE_HOST_INFO);
                            mFCB.appendItem(hostInfo);

                            // Tapping a name whose number map has exactly one key holding one
                            // number opens the SMS composer, with that address and the stored SMS
                            // body. Any other shape sends all raw ids for the name back to the
                            // message focus, still in the recipient scene.
                            SimpleMoreContactInfoItem mci = new SimpleMoreContactInfoItem(mCtx, resultList, SimpleMoreContactInfoItem.TYPE_SMS) {
                                @Override
                                public void onClick(View view) {
                                    super.onClick(view);
                                    String name = (String) view.getTag();
                                    mFCB.stopReco();
                                    mFCB.stopTts();
                                    ContactProcessor cp = ContactProcessor.getContactProcessor(FocusContacts.this.mCtx);
                                    HashMap<String, ArrayList<String>> numberMap = cp.getNumberByName(name);
                                    // The first key in HashMap order is only unambiguous when the
                                    // map has one key, which is the case the direct-send branch
                                    // checks for.
                                    if (numberMap != null && numberMap.size() > 0) {
                                        ArrayList<String> numList = numberMap.get(numberMap.keySet()
                                                .iterator()
                                                .next());
                                        if (numberMap.size() == 1
                                                && numberMap.get(numberMap.keySet()
                                                        .iterator()
                                                        .next())
                                                        .size() == 1) {

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setType("vnd.android-dir/mms-sms");
                                            intent.putExtra("address", numList.get(0));
                                            intent.putExtra("sms_body", FocusContacts.this.mData
                                                    .getSmsContent());
                                            FocusContacts.this.mCtx.startActivity(intent);
                                        } else {
                                            // If no ids are found, mContactsInfo is left as it was
                                            // (possibly null) and is passed on unchanged.
                                            List<Integer> ids = mFCB.getIdsByName(name);
                                            if (ids != null && ids.size() > 0) {
                                                if (mContactsInfo == null) {
                                                    mContactsInfo = new ArrayList<ContactInfo>();
                                                } else {
                                                    mContactsInfo.clear();
                                                }

                                                for (int i = 0; i < ids.size(); i++) {
                                                    ContactInfo info = FocusContacts.this.mData.new ContactInfo(ids.get(i),
                                                            name);
                                                    mContactsInfo.add(info);
                                                }
                                            }
                                            FocusContacts.this.mData.setContactsInfo(mContactsInfo);
                                            FocusContacts.this.mData.setGlobalScene(Scene.SMS_WAIT_FOR_RECIPIENT_INPUT);
                                            mFCB.callNextFocus(Focus.MESSAGE);
                                        }
                                    }
                                }
                            };
                            // The list item is spoken, the shared data is cleaned, the list item
                            // is kept on it, and the Scene returns to IDLE, so the next utterance
                            // starts afresh while the list stays tappable.
                            mFCB.appendItem(mci);
                            mFCB.playTts(content, "", this);
                            mData.clean();
                            mData.setSMCitem(mci);
                            mData.setGlobalScene(Scene.IDLE);
                        } else {
                            content = mCtx.getString(R.string.rsp_no_contact_with_request_sms_found);
                            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, content, DataKit.ITEM_TYPE_HOST_INFO);
                            mFCB.appendItem(hostInfo);
                            mFCB.playTts(content, "", this);
                            mData.clean();
                            mData.setGlobalScene(Scene.IDLE);
                        }
                    }

                } else if (result == -1) {
                    if ((names != null && names.length == 1)) {
                        List<Integer> ids = mFCB.getIdsByName(names[0]);
                        if (ids != null && ids.size() > 0) {
                            if (mContactsInfo == null) {
                                mContactsInfo = new ArrayList<ContactInfo>();
                            } else {
                                mContactsInfo.clear();
                            }
                            HashMap<String, ArrayList<String>> num;
                            for (int i = 0; i < ids.size(); i++) {
                                ContactInfo infoTemp = mData.new ContactInfo(ids.get(i),
                                        names[0]);
                                mContactsInfo.add(infoTemp);
                                ContactProcessor cp = ContactProcessor
                                        .getContactProcessor(mCtx);
                                num = cp.getNumberByName(names[0]);

                                if (null == num) {
                                    break;
                                }
                            }
                        }
                        mData.setContactsInfo(mContactsInfo);
                        mData.setGlobalScene(Scene.SMS_WAIT_FOR_RECIPIENT_INPUT);
                        mFCB.callNextFocus(Focus.MESSAGE);
                    } else if (names != null && names.length > 1) {
                        procMultiNameContactSMS(names, SimpleContactInfoItem.TYPE_SMS);
                    }

                }
                break;
            // The card text is already known and only the receiver is missing. A match moves to
            // SMS_WAIT_FOR_INFO_COMPLETE, and dealWithInfoAndReceiver then replaces that Scene
            // according to the stored info state.
            case SMS_WAIT_FOR_RECEIVER_COMPLETE:
                String[] names2 = xmlResult.getResultObjectData(new String[] { "name" });
                if ((names2 != null && names2.length > 0 && cancelCallingState(names2[0],
                        R.string.rsp_sms_send_cancel))
                        || cancelCallingState(rawText, R.string.rsp_sms_send_cancel)) {
                    break;
                }

                int receiverResult;
                if (checkOperation(xmlResult)) {
                    receiverResult = checkNamesInside(rawText);
                } else {
                    receiverResult = lookForReceiverContacts(names2, rawText);
                }
                if (receiverResult > 0) {
                    mData.setContactsInfo(mContactsInfo);
                    mData.setGlobalScene(Scene.SMS_WAIT_FOR_INFO_COMPLETE);
                    dealWithInfoAndReceiver(1, mData.getInfoState());
                } else if (receiverResult == 0) {
                    // No match: the prompt is spoken with the fire id, so recognition in the
                    // contact focus restarts once the user has heard it.
                    mIntent = new Intent();
                    mIntent.putExtra("scene_name", Focus.CONTACT.getName());
                    String info = mCtx.getString(
                            R.string.rsp_no_contact_with_request_sms,
                            mCtx.getString(R.string.corresponding_contact));

                    SimpleInfoItem sii1;
                    sii1 = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                    mFCB.appendItem(sii1);

                    mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                } else if (receiverResult == -1) {
                    // Collects distinct names of the ambiguous candidates. For example "Anna",
                    // "Anna", "Ben" build "Anna;Ben;", which splits into ["Anna", "Ben"] because
                    // split drops the trailing empty part. Each name is then listed with its raw
                    // contacts.
                    String namesStr = "";
                    for (int i = 0; i < mContactsInfo.size(); i++) {
                        String name = mContactsInfo.get(i).getName();
                        if (!namesStr.contains(name)) {
                            namesStr = namesStr + name + ";";
                        }
                    }
                    String[] tmpNames = namesStr.split(";");
                    showMultiContact(tmpNames, SimpleContactInfoItem.TYPE_SMS);
                    mData.setGlobalScene(Scene.IDLE);
                }
                break;
            // Resolves whose contact card the SMS should carry; lookForInfoContacts writes the
            // card text into the shared data as it goes. A match calls dealWithInfoAndReceiver(1,
            // 1), which leads to SMS_WAIT_FOR_SMS_SEND.
            case SMS_WAIT_FOR_INFO_COMPLETE:
                String[] names3 = xmlResult.getResultObjectData(new String[] { "name" });
                if ((names3 != null && names3.length > 0 && cancelCallingState(names3[0],
                        R.string.rsp_sms_send_cancel))
                        || cancelCallingState(rawText, R.string.rsp_sms_send_cancel)) {
                    break;
                }

                int infoResult;
                if (checkOperation(xmlResult)) {
                    infoResult = checkNamesInside(rawText);
                } else {
                    infoResult = lookForInfoContacts(names3, rawText);
                }
                if (infoResult > 0) {
                    mData.setContactsInfo(mContactsInfo);
                    mData.setGlobalScene(Scene.SMS_WAIT_FOR_INFO_COMPLETE);
                    dealWithInfoAndReceiver(1, 1);
                } else if (infoResult == 0) {
                    // No card found: the user is asked again, and recognition reopens in the
                    // contact focus after the prompt.
                    mIntent = new Intent();
                    mIntent.putExtra("scene_name", Focus.CONTACT.getName());
                    String info = mCtx.getString(R.string.rsp_no_contact_with_request_info_sms);

                    SimpleInfoItem sii1;
                    sii1 = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                    mFCB.appendItem(sii1);

                    mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                }
                break;
        }
    }

    /**
     * Builds an SMS whose body is a contact card (the named person's name and numbers), then
     * resolves who should receive it. The Scene is chosen from how complete those two parts are.
     */
    private void sendInfoToContact(GNTransformResult xmlResult) {
        List<GnTelephony.SIMInfo> list = GnTelephony.SIMInfo.getInsertedSIMList(mCtx);
        // Stops with a spoken notice only when the SIM list is empty; a null list continues.
        if (list != null && list.size() <= 0) {
            String info = mCtx.getString(R.string.sim_card_absent);
            SimpleInfoItem sii;
            sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mData.setGlobalScene(Scene.IDLE);
            mFCB.stopPresentFocus();
            mFCB.appendItem(sii);
            mFCB.playTts(info, "", this);
            return;
        }

        String[] names = xmlResult.getResultObjectData(new String[] {
            "name"
        });
        // state becomes 1 once the card holds at least one number. id stays -1 when the name is
        // empty or has no raw contact.
        int state = 0;
        int id = -1;
        String name = null;
        if (names != null) {
            name = names[0].replaceAll(" ", "");
            if (name != null && !name.equals("")) {
                List<Integer> ids = mFCB.getIdsByName(name);
                if (ids != null && ids.size() != 0) {
                    id = ids.get(0);
                }
            }
        }

        // The card starts with the name line. The first phone number follows under a title, and
        // each further number goes on its own line indented by four tabs. When no rows come back,
        // the number title is left blank.
        String content = String.format(mCtx.getString(R.string.contact_new_name_title), name == null ? "" : name);
        mData.setmFriendName(name);
        Cursor c = mCtx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=? AND "
                        + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                new String[] { String.valueOf(id) },
                null);
        if (c != null && c.moveToFirst()) {
            content = content + "\n"
                    + String.format(mCtx.getString(R.string.contact_new_number_title),
                            c.getString(0));
            while (c.moveToNext()) {
                content = content + "\n\t\t\t\t" + c.getString(0);
            }
            state = 1;
            c.close();
        } else {
            content = content + "\n" + String.format(mCtx.getString(R.string.contact_new_number_title), "");
            if (c != null) {
                c.close();
            }
        }
        mData.setSmsContent(content);

        // Receivers come from the result fields named in the result_receiver array. The raw text
        // is passed as well, for number fallback when no receiver name exists.
        String[] receivers = xmlResult.getData(mCtx.getResources().getStringArray(
                R.array.result_receiver));
        int result = lookForReceiverContacts(receivers, xmlResult.getRawText());
        // Ambiguous receivers are listed for the user to pick from, with duplicate names removed
        // as in the scene handler above.
        if (result == -1) {
            String namesStr = "";
            for (int i = 0; i < mContactsInfo.size(); i++) {
                String receiver = mContactsInfo.get(i).getName();
                if (!namesStr.contains(receiver)) {
                    namesStr = namesStr + receiver + ";";
                }
            }
            String[] tmpNames = namesStr.split(";");
            showMultiContact(tmpNames, SimpleContactInfoItem.TYPE_SMS);
            mData.setGlobalScene(Scene.IDLE);
        } else {
            // The receiver is recorded as the first recognised value (or the empty string), and
            // the card state is stored so later turns know whether the content is complete.
            mData.setContactsInfo(mContactsInfo);
            mData.setmReceiver(receivers == null ? "" : receivers[0]);
            mData.setInfoState(state);
            dealWithInfoAndReceiver(result, state);
        }
    }

    /**
     * Maps the lookup outcome to the next message Scene. result 1 with info 0 waits for card
     * content, and result 1 with info 1 is ready to send. result 0 waits for the receiver, and any
     * other result keeps the current Scene. The message focus is called every time.
     */
    private void dealWithInfoAndReceiver(int result, int info) {
        if (result == 1) {
            // result 1 requires mContactsInfo to hold at least one entry; its first name becomes
            // the receiver.
            mData.setmReceiver(mContactsInfo.get(0).getName());
            if (info == 0) {
                mData.setGlobalScene(Scene.SMS_WAIT_FOR_INFO_COMPLETE);
            } else if (info == 1) {
                mData.setGlobalScene(Scene.SMS_WAIT_FOR_SMS_SEND);
            }

        } else if (result == 0) {
            mData.setGlobalScene(Scene.SMS_WAIT_FOR_RECEIVER_COMPLETE);

        }
        mFCB.callNextFocus(Focus.MESSAGE);
    }

    /**
     * Inserts the collected name and number as a new local contact in one batch. It then marks the
     * confirm item done, refreshes the recognizer's contact lexicon and speaks the outcome.
     * cleanCache runs on both success and failure, so the Scene always returns to IDLE.
     */
    private void saveContact() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation operation = ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue("account_type", "Local Phone Account")
                .withValue("account_name", "Phone")
                .build();
        operations.add(operation);
        // withValueBackReference(..., 0) fills the raw contact id from the result of operation 0
        // in the same batch. This ties the name row and the phone row to the raw contact that has
        // just been inserted.
        operation = ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference("raw_contact_id", 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, mName)
                .build();
        operations.add(operation);
        operation = ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .withValue(Phone.NUMBER, mNumber)
                .build();
        operations.add(operation);

        ContentResolver contentResolver = mCtx.getContentResolver();
        try {
            ContentProviderResult[] results = contentResolver.applyBatch(
                    ContactsContract.AUTHORITY,
                    operations);
            // results[0].uri points to the new raw contact; its CONTACT_ID is read so the item can
            // link to the aggregated contact.
            Cursor cs = mCtx.getContentResolver().query(
                    results[0].uri,
                    new String[] { ContactsContract.RawContacts.CONTACT_ID },
                    null, null, null);
            if (cs != null) {
                if (cs.moveToFirst()) {
                    mNewContactItemNeedDismissBar.setItemCompleted(cs.getLong(0));
                }
                cs.close();
            }
            // Refreshing the lexicon lets the recognizer match the new name in later utterances.
            RecognizerManager.getInstance(mCtx.getApplicationContext()).updateContactLexicon();

            // With mIntent null, the end prompt's completion starts nothing.
            mIntent = null;
            String info = mCtx.getString(R.string.rsp_contact_saved);
            SimpleInfoItem sii;
            sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(sii);

            mFCB.playTts(info, UTTER_ID_END_FOCUS, this);
        } catch (Exception e) {
            e.printStackTrace();
            String info = mCtx.getString(R.string.contact_not_save_tip);
            SimpleInfoItem sii;
            sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(sii);
            mFCB.playTts(info, UTTER_ID_END_FOCUS, this);
        }
        cleanCache();
    }

    /**
     * isReady true builds an item with confirm and cancel handlers and makes it the tracked item,
     * after dismissing the previous item's bar. false builds a display-only item showing the
     * partial name and number, with only the skip action.
     */
    private void showNewContactItem(boolean isReady) {
        SimpleNewContactItem item;
        if (isReady) {
            item = new SimpleNewContactItem(mCtx, mName, mNumber) {
                @Override
                public void dealWithConfirm() {
                    mFCB.stopTts();
                    mFCB.stopReco();
                    saveContact();
                }

                @Override
                public void dealWithCancel() {
                    mFCB.stopTts();
                    mFCB.stopReco();
                    cancelNewContact();
                }

                @Override
                public void onSkipToContact() {
                    mFCB.stopTts();
                    mFCB.stopReco();
                    mFCB.stopPresentFocus();
                    // Dismisses the tracked item's bar, which is not necessarily this item's, then
                    // resets the dialog.
                    if (mNewContactItemNeedDismissBar != null) {
                        mNewContactItemNeedDismissBar.dismissButtonBar();
                    }
                    cleanCache();
                }
            };
            if (mNewContactItemNeedDismissBar != null) {
                mNewContactItemNeedDismissBar.dismissButtonBar();
            }
            mNewContactItemNeedDismissBar = item;
        } else {
            item = new SimpleNewContactItem(mCtx, mName, mNumber) {
                @Override
                public void onSkipToContact() {
                    mFCB.stopTts();
                    mFCB.stopReco();
                    mFCB.stopPresentFocus();
                    if (mNewContactItemNeedDismissBar != null) {
                        mNewContactItemNeedDismissBar.dismissButtonBar();
                    }
                    cleanCache();
                }
            };
        }

        mFCB.appendItem(item);
    }

    /**
     * Asks for the missing name. The Scene makes the next utterance become mName, and the fire id
     * restarts recognition in the contact focus once the prompt ends.
     */
    private void dealWithNoName() {
        mData.setGlobalScene(Scene.CONTACT_NEW_WAIT_NAME);
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.CONTACT.getName());
        String info = mCtx.getString(R.string.rsp_contact_new_ask_name);
        SimpleInfoItem sii;
        sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
        showNewContactItem(false);
    }

    /**
     * Asks for the missing number, putting mName into the prompt. The Scene makes the next
     * utterance be read for digits.
     */
    private void dealWithNoNumber() {
        mData.setGlobalScene(Scene.CONTACT_NEW_WAIT_NUMBER);
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.CONTACT.getName());
        String info = mCtx.getString(R.string.rsp_contact_new_ask_number);
        info = String.format(info, mName);
        SimpleInfoItem sii;
        sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
        showNewContactItem(false);
    }

    /**
     * Speaks the cancel reply without a listener, so ttsCompleted is not involved, and resets the
     * dialog.
     */
    private void cancelNewContact() {
        mIntent = null;
        String info = mCtx.getString(R.string.rsp_contact_cancel);
        SimpleInfoItem sii;
        sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_END_FOCUS, null);
        cleanCache();
    }

    /**
     * Reads the first "name" and "code" values from the result and asks for whatever is missing.
     * For example, name "Anna" with no code asks for the number, a code alone asks for the name,
     * both go to confirmation, and neither asks for the name first.
     */
    private void getInfoForNew(GNTransformResult xmlResult) {
        String[] names = xmlResult.getResultObjectData(new String[] { "name" });
        if (names == null) {
            mName = null;
        } else {
            mName = names[0];
        }

        String[] numbers = xmlResult.getResultObjectData(new String[] { "code" });
        if (numbers != null) {
            mNumber = numbers[0];
        } else {
            mNumber = null;
        }
        if ((mName != null && !mName.equals("")) && (mNumber == null || mNumber.equals(""))) {
            dealWithNoNumber();
        } else if ((mNumber != null && !mNumber.equals(""))
                && (mName == null || mName.equals(""))) {
            dealWithNoName();
        } else if ((mName != null && !mName.equals(""))
                && (mNumber != null && !mNumber.equals(""))) {
            newContact(false);
        } else {
            dealWithNoName();
        }
    }

    /**
     * Does nothing unless both name and number are non-empty. Otherwise it enters the save-confirm
     * Scene and prepares recognition in the select focus, restricted to the command words. It
     * speaks either the first confirmation (with the name) or the repeat prompt. The confirm item
     * is only added on the first pass, so a repeat does not duplicate it.
     */
    private void newContact(boolean isAgain) {
        if ((mName != null && !mName.equals(""))
                && (mNumber != null && !mNumber.equals(""))) {
            mData.setGlobalScene(Scene.CONTACT_NEW_SAVE_CONFIRM);
            mIntent = new Intent();
            mIntent.putExtra("scene_name", Focus.SELECT.getName());
            mCmdStrings = mCtx.getResources().getStringArray(R.array.focus_contacts_cmd);
            mIntent.putExtra("lexicon_item", mCmdStrings);
            String info;
            if (isAgain) {
                info = mCtx.getString(R.string.rsp_contact_new_again);
            } else {
                info = mCtx.getString(R.string.rsp_contact_new);
                info = String.format(info, mName);
            }
            SimpleInfoItem sii;
            sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(sii);
            mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
            if (!isAgain) {
                showNewContactItem(true);
            }
        }
    }

    /**
     * Checks the raw utterance for contact names; currently always reports none found.
     *
     * @param whatUserSaid
     *            What the user said
     * @return always zero
     */
    private int checkNamesInside(String whatUserSaid) {
        return 0;
    }

    /**
     * Resolves SMS receivers into mContactsInfo and returns their count, 0 when none are found, or
     * -1 when ambiguous. With recognised names, it collects every raw id per distinct name
     * together with its first number. Without names, it pulls a number out of the raw text and
     * gives it a display name.
     */
    private int lookForReceiverContacts(String[] names, String rawText) {
        int count = 0;
        Matcher pureDigit = Pattern.compile("\\D").matcher(rawText);
        if (names != null) {
            mContactsInfo = new ArrayList<>();
            String nameStr = "";
            // The raw text with spaces removed, used below to check whether the second name was
            // really spoken.
            String tmpStr = rawText.replaceAll(" ", "");
            for (int i = 0; i < names.length; i++) {
                String name = names[i].replace(" ", "");
                // nameStr records names already handled, as "a;b;", so a repeated name is looked
                // up only once.
                if (!nameStr.contains(name)) {
                    nameStr = nameStr + name + ";";
                    List<Integer> ids = mFCB.getIdsByName(name);
                    for (int j = 0; ids != null && j < ids.size(); j++) {
                        int id = ids.get(j);
                        ContactInfo contactInfo = mData.new ContactInfo(id, name);

                        // Each raw id gets its first phone row as its number; raw contacts with no
                        // phone row keep a null number.
                        Cursor c = mCtx.getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI,
                                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=? AND "
                                        + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
                                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                        + "'",
                                new String[] { String.valueOf(id) },
                                null);
                        if (c != null && c.moveToFirst()) {
                            contactInfo.setNumber(c.getString(0));
                            c.close();
                        } else if (c != null) {
                            c.close();
                        }
                        mContactsInfo.add(contactInfo);
                    }

                    // The first name having more than one raw id, or the second name missing from
                    // the raw text, both return -1 at once. mContactsInfo then holds what was
                    // gathered so far, and callers list it. For example, names ["Anna", "Ben"]
                    // with raw text "to Anna" add Ben's ids and then return -1.
                    if (i == 1) {
                        if (!tmpStr.contains(name) && !tmpStr.equals(name)) {
                            return -1;
                        }
                    } else if (i == 0) {
                        if (ids != null && ids.size() > 1) {
                            return -1;
                        }
                    }
                }
            }
            // A single candidate with no number counts as not found.
            if (mContactsInfo != null && mContactsInfo.size() != 0) {
                count = mContactsInfo.size();
                if (count == 1 && mContactsInfo.get(0).getNumber() == null) {
                    count = 0;
                }
            }

            // A first "name" made only of digits, such as "12345", becomes a recipient by number,
            // with the digits also used as the name.
            if (count == 0 && names[0].matches("[\\d]+")) {
                ContactInfo info = mData.new ContactInfo(names[0]);
                info.setName(names[0]);
                mContactsInfo = new ArrayList<>();
                mContactsInfo.add(info);
                count = 1;
            }

            if (count == 0) {
                count = checkNamesInside(rawText);
            }

            // When nothing resolved, a placeholder with id -1 and the spoken name is appended to
            // mContactsInfo; the return value is still 0.
            if (count == 0) {
                mContactsInfo.add(mData.new ContactInfo(-1, names[0]));
            }

            return count;
        } else {
            // No names: non-digits are stripped from the raw text. If digits remain, PhoneLookup
            // gives the contact's display name, and the number itself is used when no contact
            // matches.
            count = checkNamesInside(rawText);
            if (count == 0) {
                String number;
                if (pureDigit.find()) {
                    number = pureDigit.replaceAll("");
                } else {
                    number = rawText;
                }
                if (number != null && number.matches("[\\d]+")) {
                    Uri phoneUri = Uri
                            .withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                    Cursor cs = mCtx.getContentResolver().query(phoneUri,
                            new String[] { PhoneLookup.DISPLAY_NAME },
                            null, null, null);
                    String name = number;
                    if (cs != null) {
                        if (cs.moveToFirst()) {
                            name = cs.getString(0);
                        }
                        cs.close();
                    }

                    Log.d(TAG + "------------Got number "
                            + number + " from raw text"
                            + (name.equals(number) ? "!" : " whitch is contact " + name
                                    + "!"));
                    // still need number rather than speek text to make call
                    ContactInfo info = mData.new ContactInfo(number);
                    // A receiver already recorded in the shared data wins as the display name, but
                    // only when it matches a known contact.
                    if (mData.getmReceiver() == null || "".equals(mData.getmReceiver())) {
                        info.setName(name);
                    } else {
                        List<Integer> ids = mFCB.getIdsByName(mData.getmReceiver());
                        if (ids != null && ids.size() > 0) {
                            info.setName(mData.getmReceiver());
                        } else {
                            info.setName(name);
                        }
                    }
                    mContactsInfo = new ArrayList<>();
                    mContactsInfo.add(info);
                    count = 1;
                }
            }
            return count;
        }
    }

    /**
     * Builds the SMS card text into the shared data and returns 1 when a card was found, else 0.
     * With names, it uses the first raw id of the first name, and counts only if that contact has
     * phone rows. Without names, it takes digits from the raw text and counts whenever digits are
     * present.
     */
    private int lookForInfoContacts(String[] names, String rawText) {
        int count = 0;
        if (names != null) {
            String name = null;
            if (names == null) {
                name = null;
            } else {
                name = names[0].replaceAll(" ", "");
            }
            int id = -1;
            // id stays -1 for an empty or unknown name, in which case the card keeps an empty
            // number line and the count stays 0.
            if (name != null && !name.equals("")) {
                List<Integer> ids = mFCB.getIdsByName(name);
                if (ids != null && ids.size() != 0) {
                    id = ids.get(0);
                }
            }
            String content = String.format(mCtx.getString(R.string.contact_new_name_title),
                    name == null ? "" : name);
            mData.setmFriendName(name);
            Cursor c = mCtx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                    },
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=? AND "
                            + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                    new String[] { String.valueOf(id) },
                    null);
            if (c != null && c.moveToFirst()) {
                content = content + "\n"
                        + String.format(mCtx.getString(R.string.contact_new_number_title),
                                c.getString(0));
                while (c.moveToNext()) {
                    content = content + "\n\t\t\t\t" + c.getString(0);
                }
                count = 1;
                c.close();
            } else {
                content = content + "\n" + String.format(mCtx.getString(R.string.contact_new_number_title), "");
                if (c != null) {
                    c.close();
                }
            }
            mData.setSmsContent(content);
        } else {
            Matcher pureDigit = Pattern.compile("\\D").matcher(rawText);
            String number;
            if (pureDigit.find()) {
                number = pureDigit.replaceAll("");
            } else {
                number = rawText;
            }
            if (number != null && number.matches("[\\d]+")) {
                Uri phoneUri = Uri
                        .withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                Cursor cs = mCtx.getContentResolver().query(phoneUri,
                        new String[] { PhoneLookup.DISPLAY_NAME },
                        null, null, null);
                // The display name starts as the spoken number and is replaced by the contact's
                // name from PhoneLookup when one matches.
                String name = number;
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        name = cs.getString(0);
                    }
                    cs.close();
                }
                String content;
                int id = -1;
                if (name != null && !name.equals("")) {
                    List<Integer> ids = mFCB.getIdsByName(name);
                    if (ids != null && ids.size() != 0) {
                        id = ids.get(0);
                    }
                }
                Cursor c = mCtx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[] {
                            ContactsContract.CommonDataKinds.Phone.NUMBER
                        },
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=? AND "
                                + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                        new String[] { String.valueOf(id) },
                        null);
                // A matching contact gives the full card. Otherwise the card shows the friend name
                // already stored in the shared data with the spoken number.
                if (c != null && c.moveToFirst()) {
                    content = String.format(mCtx.getString(R.string.contact_new_name_title),
                            name == null ? "" : name);
                    content = content + "\n"
                            + String.format(mCtx.getString(R.string.contact_new_number_title),
                                    c.getString(0));
                    while (c.moveToNext()) {
                        content = content + "\n\t\t\t\t" + c.getString(0);
                    }
                    c.close();
                } else {
                    content = String.format(mCtx.getString(R.string.contact_new_name_title),
                            mData.getmFriendName());
                    content = content + "\n"
                            + String.format(mCtx.getString(R.string.contact_new_number_title),
                                    number);
                    if (c != null) {
                        c.close();
                    }
                }
                mData.setSmsContent(content);
                count = 1;
            }
        }
        return count;
    }

    /**
     * Returns the first candidate recipient, or null when the list is null or empty.
     */
    private ContactInfo getDefaultContactInfo() {
        if (mContactsInfo != null && mContactsInfo.size() != 0) {
            return mContactsInfo.get(0);
        }
        return null;
    }

    /**
     * Handles a call request that did not contain a number. A cancel word aborts through
     * cancelCallingState. A plain single name is passed to the telephone focus, and several names
     * are listed. A non-plain request, or one without names, falls back to first-name suggestions
     * built from the raw text, because checkNameInside always returns -1.
     */
    private void procCallIntention(GNTransformResult xmlResult) {
        String[] names = xmlResult.getResultObjectData(new String[] {
            "name"
        });
        if ((names != null && names.length > 0 && cancelCallingState(names[0],
                R.string.rsp_abort_dialing))
                || cancelCallingState(xmlResult.getRawText(), R.string.rsp_abort_dialing)) {
            return;
        }

        if (names == null || checkOperation(xmlResult)) {
            String rawText = xmlResult.getRawText();
            int id = checkNameInside(rawText);
            if (id != -1) {
                String nameInDb = getNameByRawContactId(id);
                String numberInDb = getPhoneNumberByRawContactId(id);
                mData.setContactName(nameInDb);
                mData.setContactNumber(numberInDb);
                mData.setGlobalScene(Scene.UNSURE_NAME_SPOKEN);
                mFCB.callNextFocus(Focus.TELEPHONE);
            } else {
                processNoContact(rawText);
            }
        } else {
            if (names.length > 1) {
                procMultiNameContact(names, SimpleContactInfoItem.TYPE_DIAL);
            } else {
                mData.setContactName(names[0]);
                mFCB.callNextFocus(Focus.TELEPHONE);
            }
        }
    }

    /**
     * Offers contacts whose first name matches the text. Tapping one with exactly one number dials
     * it at once. Any other tap returns to the telephone focus in WAIT_TO_CALL with that name, so
     * the user can choose a number.
     */
    private void processNoContact(String name) {
        ContactProcessor cp = ContactProcessor.getContactProcessor(mCtx);
        ArrayList<String> resultList = cp.getNameListByFirstName(name);
        String info;
        if (resultList.size() > 0) {
            if (resultList.size() == 1) {
                info = mCtx.getString(R.string.rsp_contact_list_with_firstname_one,
                        resultList.get(0));
            } else {
                info = mCtx.getString(R.string.rsp_contact_list_with_firstname_many,
                        "" + resultList.size());
            }

            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostInfo);

            SimpleMoreContactInfoItem mci = new SimpleMoreContactInfoItem(mCtx, resultList, SimpleMoreContactInfoItem.TYPE_DIAL) {
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    String name = (String) view.getTag();
                    mFCB.stopReco();
                    mFCB.stopTts();
                    ContactProcessor cp = ContactProcessor.getContactProcessor(FocusContacts.this.mCtx);
                    HashMap<String, ArrayList<String>> numberMap = cp.getNumberByName(name);
                    if (numberMap != null && numberMap.size() == 1) {
                        ArrayList<String> numList = numberMap.get(numberMap.keySet()
                                .iterator()
                                .next());
                        if (numList.size() == 1) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri number = Uri.fromParts("tel", numList.get(0), null);
                            intent.setData(number);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            FocusContacts.this.mCtx.startActivity(intent);
                        } else {
                            FocusContacts.this.mData.setGlobalScene(Scene.WAIT_TO_CALL);
                            FocusContacts.this.mData.setContactName(name);
                            mFCB.callNextFocus(Focus.TELEPHONE);
                        }
                    } else {
                        FocusContacts.this.mData.setGlobalScene(Scene.WAIT_TO_CALL);
                        FocusContacts.this.mData.setContactName(name);
                        mFCB.callNextFocus(Focus.TELEPHONE);
                    }
                }
            };
            mFCB.appendItem(mci);
            mFCB.playTts(info, "", this);
            // The shared data is cleaned before the list item is stored, and the Scene is set to
            // IDLE so the list outlives the current turn.
            mData.clean();
            mData.setSMCitem(mci);
            mData.setGlobalScene(Scene.IDLE);
        } else {
            info = mCtx.getString(R.string.rsp_no_contact_with_request);
            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostInfo);
            mData.clean();
            mData.setGlobalScene(Scene.IDLE);
            mFCB.playTts(info, "", this);
        }
    }

    /**
     * Looks up a raw contact id matching the utterance; currently always reports none found.
     *
     * @param whatUserSaid
     *            What the user said
     * @return always -1
     */
    private int checkNameInside(String whatUserSaid) {
        return -1;
    }

    /**
     * Shows details for the recognised name. Several names go to showMultiContact with type 2, and
     * one name adds an item per raw contact. If no name was recognised nothing is shown, and the
     * fallback path always ends with the no-contact reply because checkNameInside returns -1.
     */
    private void showContactInfo(GNTransformResult xmlResult) {
        String[] names = xmlResult.getResultObjectData(new String[] {
            "name"
        });
        if (names != null) {
            if (names.length > 1) {
                showMultiContact(names, SimpleContactInfoItem.TYPE_ALL);
            } else {
                String name = names[0].replaceAll(" ", "");
                List<Integer> ids = mFCB.getIdsByName(name);
                if (ids.size() > 0) {
                    String info;
                    info = mCtx.getString(R.string.rsp_contact_detail, name);
                    SimpleInfoItem sii;
                    sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                    mFCB.appendItem(sii);
                    SimpleContactInfoItem scii = null;
                    for (Integer rawId : ids) {
                        scii = new SimpleContactInfoItem(mCtx, rawId,
                                names[0]) {
                            @Override
                            public void SkipOudside() {
                                mFCB.stopTts();
                                mFCB.stopReco();
                                mFCB.stopPresentFocus();
                                cleanCache();
                            }
                        };
                        mFCB.appendItem(scii);
                    }
                    mFCB.playTts(info, "", null);
                } else {
                    int id = checkNameInside(name);
                    if (id != -1) {
                        String info = mCtx.getString(R.string.rsp_contact_query);
                        SimpleInfoItem sii;
                        sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                        mFCB.appendItem(sii);

                        String nameInDb = getNameByRawContactId(id);
                        SimpleContactInfoItem scii = new SimpleContactInfoItem(mCtx, id, nameInDb) {
                            @Override
                            public void SkipOudside() {
                                mFCB.stopTts();
                                mFCB.stopReco();
                                mFCB.stopPresentFocus();
                                cleanCache();
                            }
                        };
                        mFCB.appendItem(scii);
                        mFCB.playTts(info, "", null);
                    } else {
                        String info = mCtx.getString(R.string.rsp_no_contact_found);
                        SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                        mFCB.appendItem(hostInfo);
                        mFCB.playTts(info, "", null);
                    }
                }
            }
        }
    }

    /**
     * Returns the first phone number stored under the raw contact, or null when it has none.
     */
    private String getPhoneNumberByRawContactId(int contactId) {
        String selection = Phone.RAW_CONTACT_ID + "=?";
        Cursor cs = mCtx.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.NUMBER },
                selection, new String[] { String.valueOf(contactId) }, null);
        String number = null;
        if (cs != null) {
            if (cs.moveToFirst()) {
                number = cs.getString(0);
            }
            cs.close();
        }
        return number;
    }

    /**
     * Returns the display name from the raw contact's structured-name row, or null when there is
     * no such row.
     */
    private String getNameByRawContactId(int contactId) {
        String selection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
                + ContactsContract.Data.MIMETYPE + "=?";
        String name = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
        Cursor cs = mCtx.getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI,
                        new String[] {
                            ContactsContract.Data.DISPLAY_NAME
                        },
                        selection,
                        new String[] { String.valueOf(contactId), name },
                        null);
        String nameInDb = null;
        if (cs != null) {
            if (cs.moveToFirst()) {
                nameInDb = cs.getString(0);
            }
            cs.close();
        }
        return nameInDb;
    }

    /**
     * Called after another focus has run on this one's behalf, such as the select focus after
     * newContact. Only the save-confirm Scene is handled: command 0 saves, commands 1 and 2
     * cancel, and anything else repeats the confirmation.
     */
    @Override
    public void procOtherFocusCalling() {
        mData = mFCB.getSharedData();
        Scene scene = mData.getGlobalScene();
        switch (scene) {
            case CONTACT_NEW_SAVE_CONFIRM:
                String cmd = mData.getCmdName();
                if (mCmdStrings[0].equals(cmd)) {
                    saveContact();
                    // The tracked item's buttons are dismissed once a voice command has decided,
                    // so they cannot be pressed a second time.
                    if (mNewContactItemNeedDismissBar != null) {
                        mNewContactItemNeedDismissBar.dismissButtonBar();
                    }
                } else if (mCmdStrings[1].equals(cmd) || mCmdStrings[2].equals(cmd)) {
                    cancelNewContact();
                    if (mNewContactItemNeedDismissBar != null) {
                        mNewContactItemNeedDismissBar.dismissButtonBar();
                    }
                } else {
                    newContact(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Consumes the pending intent once the matching prompt finishes. Clearing it afterwards keeps
     * a later completion from reusing it.
     */
    @Override
    public void ttsCompleted(String utterId) {
        if (utterId.equals(UTTER_ID_FIRE_FOCUS)) {
            if (mIntent != null) {
                mFCB.startReco(mIntent);
                mIntent = null;
            }

        } else if (utterId.equals(UTTER_ID_END_FOCUS)) {
            if (mIntent != null) {
                mCtx.startActivity(mIntent);
                mIntent = null;
            }
        }
    }

    /**
     * Resets all per-dialog fields and returns the Scene to IDLE. It leaves
     * mNewContactItemNeedDismissBar alone and needs mData to have been set.
     */
    private void cleanCache() {
        mIntent = null;
        if (mContactsInfo != null) {
            mContactsInfo.clear();
            mContactsInfo = null;
        }
        mName = null;
        mNumber = null;
        mCmdStrings = null;

        mData.setGlobalScene(Scene.IDLE);
    }

    /**
     * Lists every raw contact for each given name under a shared heading. The hint depends on
     * itemType: TYPE_DIAL for calling, TYPE_SMS for SMS, and anything else for general use.
     * Empty names, such as those left by splitting joined names, are skipped.
     */
    private void showMultiContact(String[] names, int itemType) {
        SimpleTwoLineInfoItem stlii;
        String info = mCtx.getString(R.string.rsp_multiple_same_name_found);
        if (itemType == SimpleContactInfoItem.TYPE_DIAL) {
            stlii = new SimpleTwoLineInfoItem(mCtx, info,
                    R.string.rsp_multiple_same_name_found_promp);
        } else if (itemType == SimpleContactInfoItem.TYPE_SMS) {
            stlii = new SimpleTwoLineInfoItem(mCtx, info,
                    R.string.rsp_multiple_same_name_found_promp_for_sms);
        } else {
            stlii = new SimpleTwoLineInfoItem(mCtx, info,
                    R.string.rsp_multiple_same_name_found_promp_for_all);
        }
        mFCB.appendItem(stlii);
        mFCB.playTts(info, "", null);

        SimpleContactInfoItem scii = null;
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                Log.e("showMultiContact-------------name is: " + name + "!");
                continue;
            }
            List<Integer> ids = mFCB.getIdsByName(name);
            for (Integer rawId : ids) {
                scii = new SimpleContactInfoItem(mCtx, rawId, name, itemType) {
                    @Override
                    public void SkipOudside() {
                        mFCB.stopTts();
                        mFCB.stopReco();
                        mFCB.stopPresentFocus();
                        cleanCache();
                    }
                };
                mFCB.appendItem(scii);
            }
        }
    }

    /**
     * Returns true only when the error was handled here. 800003 goes to dealWithNoMatch, 800010 is
     * ignored and keeps the current state, and any other code resets the dialog.
     */
    @Override
    public boolean procRecoError(int error) {
        Log.d(TAG + "------------Error come back! Error code is " + error);
        boolean result = false;
        switch (error) {
            case 800003:
                result = dealWithNoMatch();
                break;
            case 800010:
                break;
            default:
                cleanCache();
                break;
        }

        return result;
    }

    /**
     * Handles a recognition result that matched nothing.
     * 
     * @return whether the error was handled
     */
    private boolean dealWithNoMatch() {
        // Only the save-confirm Scene is handled, by repeating the confirmation prompt; every
        // other Scene reports the error as unhandled.
        boolean result = false;
        Scene scene = mData.getGlobalScene();
        switch (scene) {
            case CONTACT_NEW_SAVE_CONFIRM:
                newContact(true);
                result = true;
                break;
        }
        return result;
    }

    /**
     * Called when this focus is being stopped: any pending confirm buttons are dismissed and the
     * dialog is reset.
     */
    public void stopFocus() {
        if (mNewContactItemNeedDismissBar != null) {
            mNewContactItemNeedDismissBar.dismissButtonBar();
        }
        cleanCache();
    }

    /**
     * Returns false when the result is a plain contact name: either the contacts focus with an
     * empty operation, or a "query" whose first name equals the raw text without its trailing full
     * stop. For example, raw "Anna。" with name "Anna" returns false. Everything else returns true.
     */
    private boolean checkOperation(GNTransformResult xmlResult) {
        if ("contacts".equals(xmlResult.getResultFocus())
                && (xmlResult.getResultActionOperation() == null
                        || "".equals(xmlResult.getResultActionOperation()))) {
            return false;
        }
        if ("query".equals(xmlResult.getResultActionOperation())) {
            String rawText = xmlResult.getRawText();
            Log.d("checkOperation------------Operation == query and raw text == " + rawText);
            String[] names = xmlResult.getResultObjectData(new String[] { "name" });
            if (names != null) {
                if (names[0].equals(rawText.endsWith("。") ? rawText.subSequence(0,
                        rawText.length() - 1) : rawText)) {
                    Log.d("checkOperation------------Operation == query and raw text == " + rawText
                            + "--name -- "
                            + names[0]);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when the text, with every Chinese full stop removed, equals the cancel word. In
     * that case it shows and speaks the given reply, stops the present focus, and sets the Scene
     * by reply id: the SMS cancel reply goes to recipient input, the dialing abort reply to
     * WAIT_TO_CALL, and any other reply to IDLE.
     */
    private boolean cancelCallingState(String cmdString, int resourceId) {
        String cancelCmd = mCtx.getString(R.string.cancel_cmd);
        if (cancelCmd != null) {
            if (cancelCmd.equals(cmdString.replace("。", ""))) {
                String info = mCtx.getString(resourceId);
                SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(hostInfo);

                switch (resourceId) {
                    case R.string.rsp_sms_send_cancel:
                        mData.setGlobalScene(Scene.SMS_WAIT_FOR_RECIPIENT_INPUT);
                        break;
                    case R.string.rsp_abort_dialing:
                        mData.setGlobalScene(Scene.WAIT_TO_CALL);
                        break;
                    default:
                        mData.setGlobalScene(Scene.IDLE);
                        break;
                }

                mFCB.stopPresentFocus();
                mFCB.playTts(info, "", this);

                return true;
            }

        }
        return false;
    }

    /**
     * Builds a number map for every recognised name and shows one item per name under the
     * multiple-match heading. Names are put into the map even when their lookup returns null, so
     * any non-empty names array takes the first branch. The order follows HashMap iteration, not
     * speech order.
     */
    private void procMultiNameContact(String[] names, int itemType) {
        HashMap<String, HashMap<String, ArrayList<String>>> availableNumList = new HashMap<String, HashMap<String, ArrayList<String>>>();
        for (int i = 0; i < names.length; i++) {
            ContactProcessor cp = ContactProcessor.getContactProcessor(mCtx);
            HashMap<String, ArrayList<String>> numberMap = cp.getNumberByName(names[i]);
            availableNumList.put(names[i], numberMap);
        }
        
        if (availableNumList.size() > 0) {
            String info = mCtx.getString(R.string.rsp_multiple_same_name_found);
            SimpleTwoLineInfoItem stlii = new SimpleTwoLineInfoItem(mCtx, info,
                    R.string.rsp_multiple_same_name_found_promp);
            mFCB.appendItem(stlii);
            mFCB.playTts(info, "", null);
            for (String name : availableNumList.keySet()) {

                SimpleContactInfoItem scii = new SimpleContactInfoItem(mCtx, name,
                        availableNumList.get(name), itemType) {
                    // Skipping here stops speech, recognition and the focus, but does not call
                    // cleanCache.
                    @Override
                    public void SkipOudside() {
                        mFCB.stopTts();
                        mFCB.stopReco();
                        mFCB.stopPresentFocus();
                    }
                };
                mFCB.appendItem(scii);
            }
            mData.setGlobalScene(Scene.IDLE);
        } else {
            String info = mCtx.getString(R.string.rsp_no_contact_with_request);
            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostInfo);
            mData.clean();
            mData.setGlobalScene(Scene.IDLE);
            mFCB.playTts(info, "", this);
        }
    }

    /**
     * The SMS counterpart of procMultiNameContact. It lists each name with its numbers under the
     * same heading and hint, and the fallback uses the SMS-specific not-found reply.
     */
    private void procMultiNameContactSMS(String[] names, int itemType) {
        HashMap<String, HashMap<String, ArrayList<String>>> availableNumList = new HashMap<String, HashMap<String, ArrayList<String>>>();
        for (int i = 0; i < names.length; i++) {
            ContactProcessor cp = ContactProcessor.getContactProcessor(mCtx);
            HashMap<String, ArrayList<String>> numberMap = cp.getNumberByName(names[i]);
            availableNumList.put(names[i], numberMap);
        }
        if (availableNumList.size() > 0) {
            String info = mCtx.getString(R.string.rsp_multiple_same_name_found);
            SimpleTwoLineInfoItem stlii = new SimpleTwoLineInfoItem(mCtx, info,
                    R.string.rsp_multiple_same_name_found_promp);
            mFCB.appendItem(stlii);
            mFCB.playTts(info, "", null);
            for (String name : availableNumList.keySet()) {
                SimpleContactInfoItem scii = new SimpleContactInfoItem(mCtx, name,
                        availableNumList.get(name), itemType) {
                    @Override
                    public void SkipOudside() {
                        mFCB.stopTts();
                        mFCB.stopReco();
                        mFCB.stopPresentFocus();
                    }
                };
                mFCB.appendItem(scii);
            }
            mData.setGlobalScene(Scene.IDLE);
        } else {
            String info = mCtx.getString(R.string.rsp_no_contact_with_request_sms_found);
            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostInfo);
            mFCB.playTts(info, "", this);
            mData.clean();
            mData.setGlobalScene(Scene.IDLE);
        }

    }
}
