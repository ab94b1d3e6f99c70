/*
 * Runs a voice-dialing dialogue: it takes a recognition result, checks that a SIM is inserted, and
 * turns a spoken name or number into one number through ContactProcessor. It may then ask the user
 * to pick a phone label or a SIM, speaks a confirmation, and places the call when that speech
 * ends. Progress lives in the SharedData global scene. Each question sets the scene and mNextFocus
 * and plays TTS tagged UTTER_ID_FIRE_FOCUS, so ttsCompleted starts the next recognition. The
 * answer comes back through procOtherFocusCalling, which dispatches on the scene. setFocusCallBack
 * and then procXmlResult must run first, because mData is only fetched there.
 */
package gn.voice.focus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import gionee.provider.GnTelephony;

import gn.com.voice.R;
import gn.voice.item.SimpleContactInfoItem;
import gn.voice.item.SimpleInfoItem;
import gn.voice.item.SimpleMoreContactInfoItem;
import gn.voice.item.SimpleTwoLineInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Log;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;
import gn.voice.service.ContactProcessor;
import gn.voice.service.GNTransformResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FocusTelephone extends BaseFocus implements FocusCallBack.TtsLsn {
    /**
     * Picks which confirmation sentence showDialInfoToCall builds: the contact name, the bare
     * number, or the name plus the chosen phone label.
     */
    private enum DialMode {
        MODE_NAME, MODE_NUMBER, MODE_NAME_WITH_LABEL
    };

    private FocusCallBack mFCB;
    /**
     * Fetched from mFCB in procXmlResult, so procOtherFocusCalling and procRecoError depend on
     * procXmlResult having run at least once.
     */
    private SharedData mData;
    /**
     * Maps each phone label shown on the contact card to its number. dealWithManyNum replaces it,
     * and it is read when the user answers the label question.
     */
    private HashMap<String, String> mPhoneLabelMap;
    /**
     * Maps inserted SIM display names and the localized names from R.array.sim_card_names to slot
     * indexes. No shown code removes entries, so names from earlier prompts stay.
     */
    private HashMap<String, Integer> mSimNameMap;
    /**
     * Words handed to the recognizer as lexicon when the next focus is SELECT. dealWithManyNum and
     * askUserToChooseSimCard refill it, and ttsCompleted appends the cancel command.
     */
    private ArrayList<String> mCmdList;
    private String UTTER_ID_FIRE_FOCUS; // tts ID for launching a new
                                        // recognition after the tts
    private String UTTER_ID_FIRE_CALL; // tts ID for dialing out
    /**
     * The slot the user picked by voice. It is only put on the call intent when no default voice
     * SIM is configured.
     */
    private int mSimSlot;
    private Context mCtx;
    /**
     * Scene name for the recognition that ttsCompleted starts. It must be set before any playTts
     * tagged UTTER_ID_FIRE_FOCUS.
     */
    private Focus mNextFocus;
    private DialMode mDialMode = DialMode.MODE_NAME;

    public FocusTelephone(Context ctx) {
        super(ctx);
        mPhoneLabelMap = new HashMap<String, String>();
        mSimNameMap = new HashMap<String, Integer>();
        mCmdList = new ArrayList<String>();
        // These fixed IDs are the only values ttsCompleted reacts to. Speech played with an empty
        // ID causes no follow-up.
        UTTER_ID_FIRE_FOCUS = "launch_new_reco";
        UTTER_ID_FIRE_CALL = "dial_out";
        mCtx = ctx;
    }

    @Override
    public void setFocusCallBack(FocusCallBack fcb) {
        mFCB = fcb;
    }

    @Override
    public void procXmlResult(GNTransformResult xmlResult) {
        // Refreshed on every result, so all later steps share the callback's current SharedData.
        mData = mFCB.getSharedData();
        String rawText = xmlResult.getRawText();
        // Echoes the recognized words. The last argument is 1 for this echo and 0 for every reply
        // this class shows.
        SimpleInfoItem userWord = new SimpleInfoItem(mCtx, rawText, DataKit.ITEM_TYPE_USER_INFO);
        mFCB.appendItem(userWord);
        Scene globalScene = mData.getGlobalScene();
        Log.v("FocusTelephone------------global scene: " + globalScene);

        //首先判断sim卡是否插入
        if (checkSimCardExits()) {
            handleCallIntention(xmlResult);
        } else {//如果SIM卡不存在，报SIM卡不存在信息
            // With no SIM, the scene goes back to IDLE and the focus stops before the message is
            // shown. The empty utterance ID means nothing happens after the speech.
            String info = mCtx.getString(R.string.sim_card_absent);
            SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mData.setGlobalScene(Scene.IDLE);
            mFCB.stopPresentFocus();
            mFCB.appendItem(sii);
            mFCB.playTts(info, "", this);
        }

    }

    /**
     * Chooses a path from which slots the result carries; a null array means the slot is absent.
     * Example: names {"A","B"} with no code goes to procMultiNameContact. One name goes to
     * procSameNameContact. A code alone is dialed in MODE_NUMBER. Name plus code is dialed without
     * any contact lookup. Neither slot asks who to call.
     */
    private void handleCallIntention(GNTransformResult xmlResult) {
        String[] names = xmlResult.getResultObjectData(new String[] { "name" });
        String[] number = xmlResult
                .getResultObjectData(new String[] { "code" });
        boolean hasName = names != null;
        boolean hasCode = number != null;
        if (hasName && !hasCode) {// 只有name
            if (names.length > 1) {
                procMultiNameContact(names);
            } else {
                procSameNameContact(names[0]);
            }
        } else if (!hasName && hasCode) {// 只有code
            mData.setContactNumber(number[0]);
            mDialMode = DialMode.MODE_NUMBER;
            checkSimCard();
        } else if (hasName && hasCode) {// 同时有name和code
            // The spoken number is dialed as given; the name only appears in the confirmation
            // sentence.
            mData.setContactNumber(number[0]);
            mData.setContactName(names[0]);
            mDialMode = DialMode.MODE_NAME;
            checkSimCard();
        } else {// 既无name，又无code
            String hostRsp = mCtx.getString(R.string.rsp_ask_who_to_call);
            SimpleTwoLineInfoItem host = new SimpleTwoLineInfoItem(mCtx,
                    hostRsp, R.string.rsp_ask_who_to_call_promp);
            mFCB.appendItem(host);
            // WAIT_TO_CALL with the CONTACT focus: the reply returns through
            // procOtherFocusCalling, which reads the contact name from mData.
            mData.setGlobalScene(Scene.WAIT_TO_CALL);
            mNextFocus = Focus.CONTACT;
            mFCB.playTts(hostRsp, UTTER_ID_FIRE_FOCUS, this);
        }
    }

    /**
     * Resumes the dialogue after another recognition has filled SharedData; the current global
     * scene tells which question was asked.
     */
    @Override
    public void procOtherFocusCalling() {
        Scene scene = mData.getGlobalScene();
        Log.v("FocusTelephone------------other focus called,global scene: "
                + scene);
        switch (scene) {
            case WAIT_TO_CALL:
                String name = mData.getContactName();
                // A name supplied by the contact recognition is resolved exactly like a single
                // spoken name.
                procSameNameContact(name);
                break;

            case UNSURE_NAME_SPOKEN:
                name = mData.getContactName();
                String hostInfo = mCtx.getString(
                        R.string.rsp_ask_call_unsure_name_confirm, name);
                SimpleInfoItem ask = new SimpleInfoItem(mCtx, hostInfo, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(ask);
                // The user must confirm the unsure name; the next recognition runs with the
                // TELEPHONE focus and the scene records what is being confirmed.
                mData.setGlobalScene(Scene.CALL_UNSURE_NAME_CONFIRM);
                mNextFocus = Focus.TELEPHONE;
                mFCB.playTts(hostInfo, UTTER_ID_FIRE_FOCUS, this);
                break;

            case RANDOM_NUMBER_SPOKEN:
                // The number must already be stored in mData by the recognition that set this
                // scene.
                mDialMode = DialMode.MODE_NUMBER;
                checkSimCard();
                break;

            case WAIT_CHOOSE_SIM_TO_CALL:
                String cmd = mData.getCmdName();
                // Cancel is tested before the lookup, because the cancel word is also in the
                // lexicon and must end the call attempt.
                if (cancelCallingState(cmd)) {
                    break;
                }
                Integer slot = mSimNameMap.get(cmd);
                if (slot != null) {
                    mSimSlot = slot;
                    showDialInfoToCall();
                } else {
                    String info = mCtx.getString(R.string.rsp_choose_sim_promp);
                    SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                    mFCB.appendItem(sii);
                    mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                }
                break;

            case WAIT_CHOOSE_PHONE_TYPE_TO_CALL:
                String phoneLabel = mData.getCmdName();
                if (cancelCallingState(phoneLabel)) {
                    break;
                }
                // An unknown or empty label gives no number and causes a re-prompt instead of a
                // call.
                String number = mPhoneLabelMap.get(phoneLabel);
                if (!TextUtils.isEmpty(number)) {
                    mData.setPhoneTypeName(phoneLabel);
                    mData.setContactNumber(number);
                    // The label is stored and the mode switched so the confirmation names which
                    // number is called.
                    mDialMode = DialMode.MODE_NAME_WITH_LABEL;
                    checkSimCard();
                } else {
                    String info = mCtx
                            .getString(R.string.rsp_ask_choose_phone_type_to_call_promp);
                    SimpleInfoItem host = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                    mFCB.appendItem(host);
                    mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs after each TTS played with this listener. UTTER_ID_FIRE_FOCUS starts the next
     * recognition for mNextFocus, UTTER_ID_FIRE_CALL places the call, and other IDs do nothing.
     */
    @Override
    public void ttsCompleted(String utterId) {
        if (utterId.equals(UTTER_ID_FIRE_FOCUS)) {
            Intent reco = new Intent();
            reco.putExtra("scene_name", mNextFocus.getName());
            if (mNextFocus.equals(Focus.SELECT)) {
                int cmdCnt = mCmdList.size();
                // The array is one longer than the list because the cancel command is appended
                // next. Example: labels {"mobile","home"} give three lexicon entries, the last
                // being the cancel command. Because the sizes match, toArray fills this array.
                String[] cmds = new String[cmdCnt + 1]; // 取消指令
                mCmdList.add(mCtx.getString(R.string.cancel_cmd));
                mCmdList.toArray(cmds);
                reco.putExtra("lexicon_item", cmds);
            }
            mFCB.startReco(reco);
        } else if (utterId.equals(UTTER_ID_FIRE_CALL)) {
            // The scene is reset before the call is launched, so the next result starts from IDLE.
            mData.setGlobalScene(Scene.IDLE);
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.fromParts("tel", mData.getContactNumber(), null);
            intent.setData(data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With zero or one SIM, or with a default set, no slot extra is added and the system's
            // own choice applies.
            if (!defaultSimIsReady()) {
                intent.putExtra("com.android.phone.extra.slot", mSimSlot);
            }
            mCtx.startActivity(intent);
        }
    }

    /**
     * Looks up the numbers for every name and shows one contact card per name. Dialing is left to
     * taps on those cards; the scene returns to IDLE, so no voice follow-up happens. The null
     * listener means ttsCompleted is not called.
     */
    private void procMultiNameContact(String[] names) {
        HashMap<String, HashMap<String, ArrayList<String>>> availableNumList = new HashMap<String, HashMap<String, ArrayList<String>>>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, ArrayList<String>> numberMap = ContactProcessor
                    .getContactProcessor(mCtx).getNumberByName(names[i]);
            // Keyed by name, so repeated names produce one card. A name with no numbers (a null or
            // empty map) gets no card.
            if (numberMap != null && !numberMap.isEmpty()) {
                availableNumList.put(names[i], numberMap);
            }
        }
        if (availableNumList.size() > 0) {
            String info = mCtx.getString(R.string.rsp_multiple_same_name_found);
            SimpleTwoLineInfoItem stlii = new SimpleTwoLineInfoItem(mCtx, info,
                    R.string.rsp_multiple_same_name_found_promp);
            mFCB.appendItem(stlii);
            mFCB.playTts(info, "", null);
            for (String name : availableNumList.keySet()) {
                SimpleContactInfoItem scii = new SimpleContactInfoItem(mCtx,
                        name, availableNumList.get(name), SimpleContactInfoItem.TYPE_DIAL) {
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
        } else {// no contact with the names
            String info = mCtx.getString(R.string.rsp_no_contact_with_request);
            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostInfo);
            mData.clean();
            mData.setGlobalScene(Scene.IDLE);
            mFCB.playTts(info, "", this);
        }
    }

    /**
     * Resolves one name by the shape of its number map. A null map reports the name and asks again
     * with the CONTACT focus. Exactly one label with one number dials in MODE_NAME; example:
     * {"mobile":["123"]} confirms and calls 123. More labels or numbers go to dealWithManyNum. An
     * empty map retries the name as a first name.
     */
    private void procSameNameContact(String name) {
        HashMap<String, ArrayList<String>> numberMap = ContactProcessor
                .getContactProcessor(mCtx).getNumberByName(name);
        if (numberMap == null) {
            String info = mCtx.getString(R.string.rsp_no_phone_number_format,
                    name);
            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostInfo);
            mData.setGlobalScene(Scene.WAIT_TO_CALL);
            mNextFocus = Focus.CONTACT;
            mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
        } else if (numberMap.size() > 0) {
            if (numberMap.size() == 1) {
                // With a single label, its number list decides whether a choice is needed.
                ArrayList<String> numList = numberMap.get(numberMap.keySet()
                        .iterator().next());
                if (numList.size() == 1) {// one number
                    mData.setContactName(name);
                    mData.setContactNumber(numList.get(0));
                    mDialMode = DialMode.MODE_NAME;
                    checkSimCard();
                } else {// multiple numbers under one label
                    dealWithManyNum(name, numberMap);
                }
            } else {
                dealWithManyNum(name, numberMap);
            }
        } else {
            // An empty map means no exact contact, so contacts whose first name matches are listed
            // instead.
            ContactProcessor cp = ContactProcessor.getContactProcessor(mCtx);
            ArrayList<String> resultList = cp.getNameListByFirstName(name);
            if (resultList.size() > 0) {
                String info;
                if (resultList.size() == 1) {
                    // One match is named in the reply; several are reported by count, passed as a
                    // string.
                    info = mCtx.getString(
                            R.string.rsp_contact_list_with_firstname_one,
                            resultList.get(0));
                } else {
                    info = mCtx.getString(
                            R.string.rsp_contact_list_with_firstname_many,
                            resultList.size() + "");
                }
                SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(hostInfo);
                // Tapping a listed name calls at once when that contact has exactly one number.
                // Otherwise it re-enters procOtherFocusCalling under WAIT_TO_CALL, which runs
                // procSameNameContact with the tapped name.
                SimpleMoreContactInfoItem mci = new SimpleMoreContactInfoItem(
                        mCtx, resultList, SimpleMoreContactInfoItem.TYPE_DIAL) {

                    @Override
                    public void onClick(View view) {
                        super.onClick(view);
                        // The card puts the contact name in the tapped view's tag.
                        String name = (String) view.getTag();
                        mFCB.stopReco();
                        mFCB.stopTts();
                        HashMap<String, ArrayList<String>> numberMap = ContactProcessor
                                .getContactProcessor(FocusTelephone.this.mCtx).getNumberByName(name);
                        if (numberMap != null && numberMap.size() == 1) {
                            ArrayList<String> numList = numberMap
                                    .get(numberMap.keySet().iterator().next());
                            if (numList.size() == 1) {// one number
                                // This direct call has no confirmation speech and never adds a SIM
                                // slot extra.
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL);
                                Uri data = Uri.fromParts("tel",
                                        numList.get(0), null);
                                intent.setData(data);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                FocusTelephone.this.mCtx.startActivity(intent);
                                return;
                            }
                        }
                        mData.setContactName(name);
                        mData.setGlobalScene(Scene.WAIT_TO_CALL);
                        procOtherFocusCalling();
                    }
                };
                mFCB.appendItem(mci);
                mFCB.playTts(info, "", this);
                // Stored contact data is cleared, the card is kept in SharedData through
                // setSMCitem, and the voice dialogue ends in IDLE.
                mData.clean();
                mData.setSMCitem(mci);
                mData.setGlobalScene(Scene.IDLE);
            } else {// no contact with the name or related first name
                String info = mCtx
                        .getString(R.string.rsp_no_contact_with_request);
                SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(hostInfo);
                mData.clean();
                mData.setGlobalScene(Scene.IDLE);
                mFCB.playTts(info, "", this);
            }
        }

    }

    /**
     * Shows every number of the contact and asks for a label, which the next SELECT recognition
     * answers under WAIT_CHOOSE_PHONE_TYPE_TO_CALL. The card's label map becomes mPhoneLabelMap;
     * the cast throws ClassCastException if the card returns a Map that is not a HashMap.
     */
    private void dealWithManyNum(String name,
            HashMap<String, ArrayList<String>> numberMap) {
        String hostRsp = mCtx
                .getString(R.string.rsp_ask_choose_phone_type, name);
        SimpleTwoLineInfoItem host = new SimpleTwoLineInfoItem(mCtx, hostRsp,
                R.string.rsp_ask_choose_phone_type_to_call_promp);
        mFCB.appendItem(host);
        SimpleContactInfoItem scii = new SimpleContactInfoItem(mCtx, name,
                numberMap, SimpleContactInfoItem.TYPE_DIAL) {
            @Override
            public void SkipOudside() {
                mFCB.stopTts();
                mFCB.stopReco();
                mFCB.stopPresentFocus();
            }
        };
        mFCB.appendItem(scii);
        // 选择号码标号
        mPhoneLabelMap = scii.getPhoneLabelMap();
        // The list is cleared first, so the lexicon holds only this contact's labels and not SIM
        // names from an earlier prompt.
        mCmdList.clear();
        for (String key : mPhoneLabelMap.keySet()) {
            mCmdList.add(key);
        }
        mData.setContactName(name);
        mData.setGlobalScene(Scene.WAIT_CHOOSE_PHONE_TYPE_TO_CALL);
        mNextFocus = Focus.SELECT;
        mFCB.playTts(hostRsp, UTTER_ID_FIRE_FOCUS, this);
    }

    /**
     * Zero or one inserted SIM counts as ready. With more, the SIM is ready only if the
     * "voice_call_sim_setting" system value is not -1. Example: two SIMs and the setting unset
     * gives -1, so this returns false and the user is asked to choose.
     */
    private boolean defaultSimIsReady() {
        boolean simReady = true;
        List<GnTelephony.SIMInfo> simInfoList = GnTelephony.SIMInfo.getInsertedSIMList(mCtx);
        if (simInfoList.size() > 1) {
            // -1 means no default SIM chosen for voice calls
            long def = Settings.System.getLong(mCtx.getContentResolver(),
                    "voice_call_sim_setting", -1L);
            simReady = def != -1L;
        }
        return simReady;
    }

    /**
     * Slot 0's display name becomes simA and any other slot's becomes simB for the shown prompt;
     * the spoken prompt uses a separate string. The localized names map to their array index, so
     * the array order must match slot numbers.
     */
    private void askUserToChooseSimCard() {
        String simA = null;
        String simB = null;
        List<GnTelephony.SIMInfo> simInfoList = GnTelephony.SIMInfo.getInsertedSIMList(mCtx);
        for (GnTelephony.SIMInfo sim : simInfoList) {
            if (sim.mSlot == 0) {
                simA = sim.mDisplayName;
            } else {
                simB = sim.mDisplayName;
            }
            mSimNameMap.put(sim.mDisplayName, sim.mSlot);
        }
        String[] localSimNames = mCtx.getResources().getStringArray(
                R.array.sim_card_names);
        // This loop runs after the display names are stored, so a localized name equal to a
        // display name keeps the array index as its slot.
        for (int i = 0; i < localSimNames.length; i++) {
            mSimNameMap.put(localSimNames[i], i);
        }
        mCmdList.clear();
        for (String key : mSimNameMap.keySet()) {
            mCmdList.add(key);
        }
        String infoToShow = mCtx.getString(R.string.rsp_choose_sim, simA, simB);
        SimpleTwoLineInfoItem host = new SimpleTwoLineInfoItem(mCtx,
                infoToShow, R.string.rsp_choose_sim_promp);
        mFCB.appendItem(host);
        mData.setGlobalScene(Scene.WAIT_CHOOSE_SIM_TO_CALL);
        mNextFocus = Focus.SELECT;
        String infoToTts = mCtx.getString(R.string.rsp_choose_sim_for_tts);
        mFCB.playTts(infoToTts, UTTER_ID_FIRE_FOCUS, this);
    }

    /**
     * Every confirmation passes through here, so a missing default SIM always leads to the SIM
     * question first.
     */
    private void checkSimCard() {
        if (defaultSimIsReady()) {
            showDialInfoToCall();
        } else {
            askUserToChooseSimCard();
        }
    }

    /**
     * Builds the confirmation for mDialMode from what mData holds. The speech is tagged
     * UTTER_ID_FIRE_CALL, so when it finishes ttsCompleted dials mData's contact number. The
     * two-line items show the number under the sentence.
     */
    private void showDialInfoToCall() {
        String name;
        String label;
        String number;
        String info;
        switch (mDialMode) {
            case MODE_NAME:
                name = mData.getContactName();
                number = mData.getContactNumber();
                info = mCtx.getString(R.string.rsp_calling_format, name);
                SimpleTwoLineInfoItem hostInfo = new SimpleTwoLineInfoItem(
                        info, number);
                mFCB.appendItem(hostInfo);
                mFCB.playTts(info, UTTER_ID_FIRE_CALL, this);
                break;
            case MODE_NUMBER:
                number = mData.getContactNumber();
                info = mCtx.getString(R.string.rsp_calling_format, number);
                SimpleInfoItem hostInfo2 = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(hostInfo2);
                mFCB.playTts(info, UTTER_ID_FIRE_CALL, this);
                break;
            case MODE_NAME_WITH_LABEL:
                name = mData.getContactName();
                label = mData.getPhoneTypeName();
                number = mData.getContactNumber();
                info = mCtx.getString(
                        R.string.rsp_calling_with_call_type_format, name, label);
                SimpleTwoLineInfoItem hostInfo3 = new SimpleTwoLineInfoItem(
                        info, number);
                mFCB.appendItem(hostInfo3);
                mFCB.playTts(info, UTTER_ID_FIRE_CALL, this);
                break;
        }
    }

    /**
     * Only error 800003 is handled, by handleNoMatch. Any other code returns false.
     */
    @Override
    public boolean procRecoError(int error) {
        boolean result = false;
        switch (error) {
            case 800003:
                result = handleNoMatch();
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Repeats the pending question for the current scene and listens again, leaving the scene as
     * it was. Scenes without a pending question return false.
     */
    private boolean handleNoMatch() {
        Scene scene = mData.getGlobalScene();
        boolean handled = true;
        switch (scene) {
            case WAIT_TO_CALL:
                String hostRsp = mCtx.getString(R.string.rsp_ask_who_to_call);
                SimpleTwoLineInfoItem host = new SimpleTwoLineInfoItem(mCtx,
                        hostRsp, R.string.rsp_ask_who_to_call_promp);
                mFCB.appendItem(host);
                mData.setGlobalScene(Scene.WAIT_TO_CALL);
                mNextFocus = Focus.CONTACT;
                mFCB.playTts(hostRsp, UTTER_ID_FIRE_FOCUS, this);
                break;

            case WAIT_CHOOSE_SIM_TO_CALL:
                String info = mCtx.getString(R.string.rsp_choose_sim_promp);
                SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(sii);
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;

            case WAIT_CHOOSE_PHONE_TYPE_TO_CALL:
                info = mCtx.getString(R.string.rsp_ask_choose_phone_type_to_call_promp);
                SimpleInfoItem host2 = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
                mFCB.appendItem(host2);
                mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
                break;

            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void stopFocus() {

    }
    
    /**
     * Compares the answer exactly with the localized cancel command. On a match it announces the
     * abort, sets IDLE, stops the focus and returns true so the caller skips its lookup.
     */
    private boolean cancelCallingState(String cmdString){
        boolean cancelled = false;
        String cancelCmd = mCtx.getString(R.string.cancel_cmd);
        if (cancelCmd != null && cancelCmd.equals(cmdString)) {
            String info = mCtx.getString(R.string.rsp_abort_dialing);
            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostInfo);
            mData.setGlobalScene(Scene.IDLE);
            mFCB.stopPresentFocus();
            mFCB.playTts(info, "", this);
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * True only when the inserted SIM list is non-null and non-empty.
     */
    private boolean checkSimCardExits() {
        boolean flag = false;
        List<GnTelephony.SIMInfo> list = GnTelephony.SIMInfo.getInsertedSIMList(mCtx);
        if (list != null && list.size() > 0) {
            flag = true;
        }
        return flag;
    }
}
