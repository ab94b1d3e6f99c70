/*
 * Drives a voice-controlled SMS conversation as a multi-turn state machine keyed by the shared
 * global Scene. Each recognition result enters through procXmlResult, and each return from another
 * focus, a UI choice or the error prompt enters through procOtherFocusCalling. Both dispatch on
 * the scene, which the deal and search methods advance as they ask for a recipient, a number
 * choice, message content, send confirmation or a SIM card. Prompts are shown as items and spoken
 * via TTS with an utterance id, and ttsCompleted then starts recognition with the pending mIntent,
 * launches a pending activity, or reruns error handling. Conversation state lives in member fields
 * and SharedData, and cleanCache resets both when a flow ends.
 */
package gn.voice.focus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import gionee.provider.GnTelephony.SIMInfo;

import gn.com.voice.R;
import gn.voice.item.BaseItem;
import gn.voice.item.MultiContactsItem;
import gn.voice.item.SimpleContactInfoItem;
import gn.voice.item.SimpleInfoItem;
import gn.voice.item.SimpleMoreContactInfoItem;
import gn.voice.item.SimpleSmsItem;
import gn.voice.item.SimpleTwoLineInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.pub.Focus;
import gn.voice.pub.Log;
import gn.voice.pub.Scene;
import gn.voice.pub.SharedData;
import gn.voice.pub.SharedData.ContactInfo;
import gn.voice.service.ContactProcessor;
import gn.voice.service.GNTransformResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TtsLsn so every playTts call that passes this gets a ttsCompleted callback. The
 * utterance id chosen at that call decides whether listening resumes, the focus ends or error
 * handling runs.
 */
public class FocusSms extends BaseFocus implements FocusCallBack.TtsLsn{

    private static final String TAG = "FocusSms";
    /**
     * Utterance id meaning the dialogue continues: when this prompt finishes, ttsCompleted starts
     * recognition with mIntent if one is pending.
     */
    private static final String UTTER_ID_FIRE_FOCUS = "sms_focus";
    /**
     * Utterance id that ends the conversation: ttsCompleted launches any pending mIntent as an
     * activity and then calls cleanCache.
     */
    private static final String UTTER_ID_END_FOCUS = "sms_focus_end";
    /**
     * Utterance id used only by dealWithFocusError. Its completion reruns procOtherFocusCalling,
     * which then sees the CATCHED_EXCEPTION scene.
     */
    private static final String UTTER_ID_ERROR_FOCUS = "sms_focus_error";
    /**
     * Message body being composed; null or empty makes hasContent false. It is overwritten from
     * the recognizer result, SharedData or the on-screen preview, and cleanCache resets it to
     * null.
     */
    private String mContent ;
	private Context mCtx;
	/**
	 * Scene captured at the start of the current turn from SharedData. The deal methods move the
	 * shared scene forward during the turn, so this copy and SharedData's scene can differ until
	 * the next turn reads it again.
	 */
	private Scene mCurScene = Scene.IDLE;// init scene
	/**
	 * Pending intent consumed by ttsCompleted. After a fire-focus prompt it is a recognizer
	 * request carrying scene_name and lexicon_item extras; after an end prompt it is an activity
	 * to launch. Null means nothing follows the prompt.
	 */
	private Intent mIntent;
	private GNTransformResult mXmlResult;
	private SharedData mSharedData;
	private FocusCallBack mFCB;
	/**
	 * Lexicon handed to the recognizer. In SEND_SMS_CONFIRM, procOtherFocusCalling matches
	 * positions 0 to 4 by index, so the order of R.array.focus_sms_cmd decides which word
	 * confirms, cancels or rewrites.
	 */
	private String[] mCmdStrings;
	private String mRawText;
	/**
	 * Recipients of the message; sendSMS only uses element 0. Several paths replace this reference
	 * with the list held by SharedData instead of copying into it.
	 */
	private List<ContactInfo> mContactsInfo = new ArrayList<ContactInfo>();
	/**
	 * Filled in dealWithSingleContact from the contact card's label map and read in the
	 * WAIT_CHOOSE_PHONE_TYPE_TO_SMS branch. It is null before the first card and after cleanCache.
	 */
	private Map<String , String> mPhoneMap;  //cmd -> phone number
    /**
     * Holds the inserted cards' display names and also the generic names from
     * R.array.sim_card_names, where array position i maps to slot i.
     */
    private HashMap<String,Integer> mSimMap = new HashMap<String,Integer>(); //cmd -> sim slot
	/**
	 * Collects recognizer choices. Only cleanCache clears it, so entries added by
	 * askUserToChooseSimCard and dealWithSingleContact within one conversation add up.
	 */
	private List<String> mCmdList = new ArrayList<String>();
	/**
	 * Concatenation of focus_sms_cmd entries from index 2 on, used as a substring match for
	 * rewrite commands. dealWithFullInfo appends to it on each call, and cleanCache resets it to
	 * empty.
	 */
	private String mRewriteCMDString = "";
    /**
     * Set by confirmNumber when a raw contact yields more than one number.
     */
    private boolean mIsMultiNumbers = false; 
    /**
     * True until a recipient number is known. It starts true and cleanCache restores true, and
     * most branches test it before asking for content.
     */
    private boolean mIsNoNumber = true;
    /**
     * Slot to send from, or -1 when unknown. It is set from the default SIM setting, the only
     * inserted card, or the user's choice, and sendSMS matches it against each SIMInfo slot.
     */
    private int mSimSlot = -1;
    /**
     * Latest preview item whose button bar must be dismissed when the flow moves on. When present,
     * its possibly edited text overrides mContent at send or launch time.
     */
    private SimpleSmsItem mSmsItemNeedDismissBar;
	/**
	 * Only the context is stored here. mFCB comes from setFocusCallBack, and mSharedData is
	 * fetched in procXmlResult and procOtherFocusCalling, so one of those must run before any
	 * handler uses it.
	 */
	public FocusSms(Context ctx) {
	    super(ctx);
		mCtx = ctx;
		
	}
    /**
     * Decides whether a SIM can be used without asking, and records its slot in mSimSlot. With
     * several cards it reads the sms_sim_setting system value, where -1 means no default and the
     * method returns false. With one card, that card's slot is used and the result is true. With
     * no card the result is also true, and mSimSlot is left unchanged.
     */
    private boolean defaultSimIsReady() {
        boolean simIsReady = true;
        List<SIMInfo> simInfoList = SIMInfo.getInsertedSIMList(mCtx);
	    if(simInfoList.size() > 1){
	        long defSim = Settings.System.getLong(mCtx.getContentResolver(), "sms_sim_setting", -1);
	        simIsReady = (defSim == -1) ? false : true;
	        if (simIsReady) {
	            // The stored default is matched by SIM id, not by slot. If no inserted card has
	            // that id, the result stays true and mSimSlot keeps its previous value.
	            for (int i = 0; i < simInfoList.size(); i++) {
	                SIMInfo simInfo = simInfoList.get(i);
	                if (simInfo != null && simInfo.mSimId == defSim) {
	                    mSimSlot = simInfo.mSlot;
	                }
	            }
	        }
	    } else if (simInfoList.size() == 1) {
	        mSimSlot = simInfoList.get(0).mSlot;
	    }
        return simIsReady;
    }
	/**
	 * Builds the spoken SIM choice. The first try names both cards, and secondTime gives a shorter
	 * re-prompt. The recognizer lexicon is every key of mSimMap plus the cancel word.
	 */
	private void askUserToChooseSimCard(boolean secondTime) {
		String simACMD = null;
		String simBCMD = null;
		List<SIMInfo> simInfoList = SIMInfo.getInsertedSIMList(mCtx);
		for (SIMInfo sim : simInfoList) {
			// Any slot other than 0 counts as the second card. With a single card, one of simACMD
			// and simBCMD stays null and is passed to the format string as null.
			if (sim.mSlot == 0) {
				simACMD = sim.mDisplayName;
			} else {
				simBCMD = sim.mDisplayName;
			}
			mSimMap.put(sim.mDisplayName, sim.mSlot);
		}

		// Generic names are put after the display names. If a display name equals one of them, the
		// array index overwrites its slot.
		String[] localSimNames = mCtx.getResources().getStringArray(R.array.sim_card_names);
		for (int i = 0; i < localSimNames.length; i++) {
			mSimMap.put(localSimNames[i], i);
		}

		Log.v("FocusSms------------simA:" + simACMD +"simB: " + simBCMD);
		String info = null;
		if (secondTime) {
			info = mCtx.getString(R.string.rsp_choose_sim_promp);
		} else {
			info = mCtx.getString(R.string.rsp_choose_sim, simACMD, simBCMD);
		}
		BaseItem host;
		if (secondTime) {
			host = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
		} else {
		    host = new SimpleTwoLineInfoItem(mCtx, info,
		            R.string.rsp_choose_sim_promp);
		}
		mFCB.appendItem(host);
		mIntent = new Intent();
		mIntent.putExtra("scene_name", Focus.SELECT.getName());
		// HashMap key order is not defined, so the lexicon order is arbitrary. Only the cancel
		// entry is sure to come last.
		mCmdList.clear();
		for (String key : mSimMap.keySet()) {
		    mCmdList.add(key);
        }
		mCmdList.add(mCtx.getString(R.string.setting_language_cancle));
		mCmdStrings = new String[mCmdList.size()];
		mCmdList.toArray(mCmdStrings);
		mIntent.putExtra("lexicon_item", mCmdStrings);
		// The scene is set before TTS starts. The next recognition result is then routed to
		// checkSimCard(false, true), and a returned command goes to the WAIT_CHOOSE_SIM_TO_SMS
		// handler.
		mSharedData.setGlobalScene(Scene.WAIT_CHOOSE_SIM_TO_SMS);
		String ttsText = secondTime?info:mCtx.getString(R.string.rsp_choose_sim_for_tts);
		mFCB.playTts(ttsText, UTTER_ID_FIRE_FOCUS,
				this);
	}
	/**
	 * Sends at once when defaultSimIsReady reports a usable card. Otherwise, a tap from the UI
	 * opens the system SIM selection activity for a result tagged with Focus.MESSAGE, while a
	 * voice turn asks by speech. secondTry only selects the shorter re-prompt.
	 */
	private void checkSimCard(boolean fromUI, boolean secondTry) {
	    boolean simReady = defaultSimIsReady();
		if (simReady) {
			sendSMS();
		} else {
			if (fromUI) {
				mSharedData.setGlobalScene(Scene.WAIT_CHOOSE_SIM_TO_SMS);
				Intent intent = new Intent(
						"android.intent.action.SimSelectActivity");
				mFCB.startActivityForResult(intent, Focus.MESSAGE);
			} else {
				askUserToChooseSimCard(secondTry);
			}
		}
	}
	/**
	 * Resolves mSimSlot to a SIM id, then hands recipient 0 and the body to the messaging service
	 * through an smsto URI, so only the first contact is messaged. The simId extra is added only
	 * when a card in that slot was found. Afterwards it reports success with the end utterance id
	 * and resets all state.
	 */
	private void sendSMS() {
        int simID = -1;
        List<SIMInfo> simInfoList = SIMInfo.getInsertedSIMList(mCtx);
        for (int i = 0; i < simInfoList.size(); i++) {
            SIMInfo simInfo = simInfoList.get(i);
            if (simInfo != null && simInfo.mSlot == mSimSlot) {
                simID = (int)simInfo.mSimId;
            }
        }
        Uri uri = Uri.fromParts("smsto", mContactsInfo.get(0).getNumber(), null);
        Intent intent = new Intent(
                "com.android.mms.intent.action.SENDTO_NO_CONFIRMATION", uri);
        intent.setPackage(mCtx.getString(R.string.sms_package_name));
        // The on-screen preview may have been edited by hand, so its text replaces mContent.
        if (mSmsItemNeedDismissBar != null) {
            mContent = mSmsItemNeedDismissBar.getSMSContent();
        }
        
        intent.putExtra("android.intent.extra.TEXT", mContent);
        if (simID != -1) {
            intent.putExtra("simId", simID);
        }
        mCtx.startService(intent);
        String info = mCtx.getString(R.string.rsp_sms_send_done);
        SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_END_FOCUS, this);
        // cleanCache runs right after playTts starts, so mIntent is already null when ttsCompleted
        // sees the end id, and no activity is launched.
        cleanCache();
    }

    /**
     * Must be called before any other entry point, since every handler reaches the UI, TTS,
     * recognition and shared data through mFCB.
     */
    @Override
    public void setFocusCallBack(FocusCallBack fcb)
    {
        mFCB = fcb;
    }
    
    /**
     * True only for two or more recipients; a null list counts as none.
     */
    private boolean isMultiContacts(){
        return mContactsInfo != null && mContactsInfo.size() > 1;
    }
    

    /**
     * Handles a turn that ended without a usable recipient number. Without a name, it asks who to
     * message and keeps listening with the contact-scene intent. With a name, it gives one of
     * three replies: the name has no number (for compound names or a known contact), a list of
     * contacts whose first name matches, or no such contact. The last two replies close the turn
     * by setting IDLE.
     */
    private void dealWithNoNumber(String name) {
        mSharedData.setGlobalScene(Scene.SMS_WAIT_FOR_RECIPIENT_INPUT);
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.CONTACT.getName());
        String info = null;
        BaseItem item = null;

        // When exactly one recipient is already resolved, its stored name replaces the name passed
        // in.
        if (mContactsInfo != null && mContactsInfo.size() == 1) {
            name = mContactsInfo.get(0).getName();
        }
        
        boolean hasName = name != null && !name.equals("");
        if (hasName) {
            mContactsInfo.clear();//clean
            String separator = mCtx.getString(R.string.separator);
            String separatorand = mCtx.getString(R.string.separator_and);
            // A name containing either separator is treated as several people and gets the generic
            // no-number reply without a lookup. split returns one piece when the separator is
            // absent.
            if(name.split(separatorand).length != 1 || name.split(separator).length !=1){
                info = String.format(mCtx.getString(R.string.rsp_no_phone_number_to_sms_format), name , name);
                
            } else {
                // The name matched an existing contact, so that contact simply has no number to
                // message.
                List<Integer> ids =  mFCB.getIdsByName(name);
                if (ids != null && ids.size() > 0) {
                    info = String.format(mCtx.getString(R.string.rsp_no_phone_number_to_sms_format), name , name);
                    
                } else {
                    // No exact contact exists, so it falls back to contacts sharing the spoken
                    // first name and offers them as tappable choices.
                    ContactProcessor cp = ContactProcessor.getContactProcessor(
                            mCtx);
                    ArrayList<String> resultList = cp
                            .getNameListByFirstName(name);
                    if (resultList.size() > 0) {
                        
                        String infoResult;
                        if (resultList.size() == 1) {
                            infoResult = mCtx
                                    .getString(
                                            R.string.rsp_contact_list_with_firstname_one,
                                            resultList.get(0));
                        } else {
                            infoResult = mCtx
                                    .getString(
                                            R.string.rsp_contact_list_with_firstname_many,
                                            resultList.size() + "");
                        }
                        
                        SimpleInfoItem hostInfo = new SimpleInfoItem(
                                mCtx, infoResult, DataKit.ITEM_TYPE_HOST_INFO);
                        mFCB.appendItem(hostInfo);
                        
                        SimpleMoreContactInfoItem mci = new SimpleMoreContactInfoItem(
                                mCtx, resultList, SimpleMoreContactInfoItem.TYPE_SMS) {
                            
                            // Tapping a candidate stops listening and speech. If that name has
                            // exactly one number, it opens the messaging app pre-filled with the
                            // current body. Otherwise it resolves the contact and restarts the
                            // recipient flow through procMultiNameContact.
                            @Override
                            public void onClick(View v) {
                            	super.onClick(v);
                                String name = (String) v.getTag();
                                mFCB.stopReco();
                                mFCB.stopTts();
                                HashMap<String, ArrayList<String>> numberMap = ContactProcessor
                                        .getContactProcessor(
                                                mCtx)
                                        .getNumberByName(name);
                                if (numberMap != null && numberMap.size() > 0) {
                                    // Only the first key's number list is read. The direct path
                                    // needs exactly one key holding exactly one number.
                                    ArrayList<String> numList = numberMap
                                            .get(numberMap.keySet().iterator().next());
                                    if (numberMap.size() == 1 && numberMap.get(numberMap.keySet().iterator().next()).size() == 1) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                        				// NEW_TASK allows the activity to be started from mCtx
                        				// even when mCtx is not an Activity.
                        				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                                        intent.setType("vnd.android-dir/mms-sms");
                                        intent.putExtra("address", numList.get(0));

                                        if (mSmsItemNeedDismissBar != null) {
                                           
                                            intent.putExtra("sms_body",
                                                    mSmsItemNeedDismissBar.getSMSContent());
                                           
                                        } else {
                                            
                                            intent.putExtra("sms_body", mContent);
                                            
                                        }
                                        mCtx.startActivity(intent);
                                        return;
                                    }
                                    // The contact id fills the recipient slot before the
                                    // multi-name path runs. When no id is found, the previous list
                                    // is kept.
                                    ArrayList<Integer> ids = (ArrayList<Integer>) mFCB.getIdsByName(name);
                                    if (ids != null && ids.size() > 0) {
                                        mContactsInfo.clear();// clear
                                        ContactInfo info = mSharedData.new ContactInfo(
                                                ids.get(0), name);
                                        mContactsInfo.add(info);
                                    }
                                }
                                procMultiNameContact(new String[] {
                                    name
                                });
                            }
                        };
                        mFCB.appendItem(mci);
                        // An empty utterance id matches no branch in ttsCompleted, so recognition
                        // is not restarted and the user moves on by tapping a candidate.
                        mFCB.playTts(infoResult, "", this);
                        // SharedData is cleaned first and only then given the candidate item, so
                        // the item is kept after the reset.
                        mSharedData.clean();
                        mSharedData.setSMCitem(mci);
                        mSharedData.setGlobalScene(Scene.IDLE);
                        return;
                    } else {
                        
                        String infoResult = mCtx
                                .getString(R.string.rsp_no_contact_with_request_sms_found);
                        
                        SimpleInfoItem hostInfo = new SimpleInfoItem(
                                mCtx, infoResult, DataKit.ITEM_TYPE_HOST_INFO);
                        mFCB.appendItem(hostInfo);
                        mFCB.playTts(infoResult, "", this);
                        mSharedData.clean();
                        mSharedData.setGlobalScene(Scene.IDLE);
                        return;
                    }
                }
            }
           
            
        }  else {
            info = mCtx.getString(R.string.rsp_ask_who_to_sms);
        }
        // Named replies use a one-line item; the open question adds the example hint line.
        item = hasName 
        		?new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO)
        		:new SimpleTwoLineInfoItem(mCtx, info,R.string.rsp_ask_who_to_sms_promp);

        mFCB.appendItem(item);
        // Fire-focus id: after the prompt, recognition restarts with the contact-scene intent
        // built above.
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
    }

    /**
     * Recovery path when the chosen contact lacks number details. It reloads recipients and body
     * from SharedData, asks the user to say the correct number for the friend name, and shows a
     * preview that becomes the tracked mSmsItemNeedDismissBar.
     */
    @SuppressWarnings("unchecked")
	private void dealWithNoInfoNumber(String name) {
        mContactsInfo = mSharedData.getContactsInfo();
        mContent = mSharedData.getSmsContent();
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.CONTACT.getName());
        String info = mCtx.getString(R.string.no_num_please_speak_right_phone_num, mSharedData.getmFriendName());
        
        
        SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
        SimpleSmsItem hostInfo = new SimpleSmsItem(mCtx, mContactsInfo, mContent, false) {
            
            // Editing by hand ends the voice flow: speech, recognition and the focus are stopped
            // and all cached state is cleared.
            @Override
            public void onEditSMS() {
                mFCB.stopTts();
                mFCB.stopReco();
                mFCB.stopPresentFocus();
                cleanCache();
                if (mSmsItemNeedDismissBar != null) {
                    mSmsItemNeedDismissBar.dismissButtonBar();
                }
            }
        }; 
        mSmsItemNeedDismissBar = hostInfo;
        mFCB.appendItem(hostInfo);
        
    }
    
    /**
     * Works like the named branch of dealWithNoNumber but without the first-name search. It tells
     * the user either that the recipient has no number or that no contact of that name exists,
     * then keeps listening with the contact-scene intent. It expects a non-null name, because
     * split is called on it, and it leaves the scene unchanged.
     */
    @SuppressWarnings("unchecked")
	private void dealWithNoReceiverNumber(String name) {
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.CONTACT.getName());
        String info = null;

        //set receiver name
        if (mContactsInfo != null && mContactsInfo.size() == 1) { 
            name = mContactsInfo.get(0).getName();
        }

        boolean hasName = name != null && !name.equals("");
        if (mContactsInfo != null) {
            mContactsInfo.clear();//clean
        }
        String separator = mCtx.getString(R.string.separator);
        String separatorand = mCtx.getString(R.string.separator_and);
        if (name.split(separatorand).length != 1 || name.split(separator).length != 1) {
            info = String.format(mCtx.getString(R.string.rsp_no_phone_number_to_sms_format), name , name);
        } else {
            List<Integer> ids =  mFCB.getIdsByName(name);
            // No matching contact gets the not-found wording; a found contact means it only lacks
            // a number.
            if (ids == null || ids.size() == 0) {
                info = mCtx.getString(R.string.rsp_no_contact_with_request_sms, name);
            } else {
                info = String.format(mCtx.getString(R.string.rsp_no_phone_number_to_sms_format), name , name);
            }
        }

        BaseItem item = hasName ? new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO) : new SimpleTwoLineInfoItem(
                mCtx, info, R.string.rsp_ask_who_to_sms_promp);
        mFCB.appendItem(item);
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
    }
    private boolean hasContent() {
        return (mContent != null && !mContent.equals(""));
    }

    /**
     * Asks for the message body and moves to SMS_WAIT_FOR_CONTENT_INPUT. isShow selects the short
     * re-prompt used after a rewrite or an empty answer. Otherwise the prompt names all recipients
     * joined by the separator_and string, so contacts A and B give A, the separator, then B. The
     * preview shown here is the variant that only handles manual editing.
     */
    private void dealWithNoContent(boolean isShow) {
        Log.i("FocusSms------------has no content!");
        mSharedData.setGlobalScene(Scene.SMS_WAIT_FOR_CONTENT_INPUT);
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.SMS.getName());
        // Only the content prompt passes engine_type 16; the contact and select prompts leave it
        // out.
        mIntent.putExtra("engine_type", 16);
        String info;
        if (isShow) {
            info = mCtx.getString(R.string.rsp_ask_input_sms_content_promp);
        } else {
            info = mCtx.getString(R.string.rsp_ask_input_sms_content);
            String recipient = "";
            for (int i = 0; i < mContactsInfo.size(); i++) {
                recipient = recipient
                        + (i == 0 ? "" : mCtx
                                .getString(R.string.separator_and))
                        + mContactsInfo.get(i).getName();
            }
            info = String.format(info, recipient);
        }

        SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
        showSmsItem(false);
    }
    


    /**
     * Asks the user to confirm sending, and sets SEND_SMS_CONFIRM with the focus_sms_cmd lexicon.
     * On the first ask it also shows the preview with confirm, rewrite and cancel handlers. On a
     * repeat ask (hasBeenAsked) it only speaks the re-prompt and relies on the preview already on
     * screen.
     */
    private void dealWithFullInfo(boolean hasBeenAsked) {
        mSharedData.setGlobalScene(Scene.SEND_SMS_CONFIRM);
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.SELECT.getName());
        mCmdStrings = mCtx.getResources().getStringArray(
                R.array.focus_sms_cmd);
        // procOtherFocusCalling tests index 0 (confirm) and 1 to 3 (cancel) before the rewrite
        // match, so in practice only words from index 4 on reach the substring test.
        for (int i = 2; i < mCmdStrings.length; i++) {
            mRewriteCMDString = mRewriteCMDString+mCmdStrings[i];
        }
        mIntent.putExtra("lexicon_item", mCmdStrings);
        String string = null;

        if (hasBeenAsked) {
            string = mCtx.getString(R.string.rsp_ask_send_sms_again);
        } else {
            string = mCtx.getString(R.string.rsp_ask_send_sms_confirm);
        }

        SimpleInfoItem sii = new SimpleInfoItem(mCtx, string, DataKit.ITEM_TYPE_HOST_INFO);

        mFCB.appendItem(sii);
        mFCB.playTts(string, UTTER_ID_FIRE_FOCUS, this);
        
        if(!hasBeenAsked){
            showSmsItem(true);
        }
    }

    /**
     * hasSetScene selects the preview with confirm, rewrite and cancel handlers. That preview
     * becomes the tracked mSmsItemNeedDismissBar, and the previous one's bar is dismissed.
     * Otherwise a preview that only reacts to manual editing is shown and is not tracked.
     */
    private void showSmsItem(boolean hasSetScene){
        BaseItem hostInfo;
        if(hasSetScene){
            hostInfo = new SimpleSmsItem(mCtx, mContactsInfo, mContent) {

                @Override
                public void dealWithConfirm() {
                    // The item's text, possibly edited, becomes the body before the SIM check.
                    // fromUI=true lets an unresolved SIM be picked in the system activity.
                    FocusSms.this.mContent = super.getSMSContent();
                    mFCB.stopTts();
                    mFCB.stopReco();
                    checkSimCard(true, false);

                }
                
                @Override
                public void dealWithRewrite() {
                    mFCB.stopTts();
                    mFCB.stopReco();
                    // Clearing the body makes hasContent false, so the next content turn starts
                    // fresh.
                    FocusSms.this.mContent = null;
                    dealWithNoContent(true);
                }
                
                @Override
                public void dealWithCancel() {
                    mFCB.stopTts();
                    mFCB.stopReco();
                    cancelSMS();
                }
                
                @Override
                public void onEditSMS() {
                   mFCB.stopTts();
                   mFCB.stopReco();
                   mFCB.stopPresentFocus();
                   if (mSmsItemNeedDismissBar != null) {
                       mSmsItemNeedDismissBar.dismissButtonBar();
                   }
                   cleanCache();
                }
                
                @Override
                public boolean editSMSContent() {
                    // Always returns true. Speech and recognition are stopped only when the base
                    // method returns true.
                    if (super.editSMSContent()) {
                        mFCB.stopTts();
                        mFCB.stopReco();
                    }
                    return true;
                }
            }; 
            if (mSmsItemNeedDismissBar != null) {
                mSmsItemNeedDismissBar.dismissButtonBar();
            }
            mSmsItemNeedDismissBar = (SimpleSmsItem) hostInfo;
        } else {
            hostInfo = new SimpleSmsItem(mCtx, mContactsInfo, mContent) {


                @Override
                public void onEditSMS() {
                   mFCB.stopTts();
                   mFCB.stopReco();
                   mFCB.stopPresentFocus();
                   if (mSmsItemNeedDismissBar != null) {
                       mSmsItemNeedDismissBar.dismissButtonBar();
                   }
                   cleanCache();
                }
                
            }; 
        }
        
        mFCB.appendItem(hostInfo);
    }

    /**
     * Collects every phone number stored for a raw contact id from the Data table and joins them
     * with ';', so rows 123 and 456 give "123;456". Any row clears mIsNoNumber, and more than one
     * row sets mIsMultiNumbers. With no rows it returns an empty string and leaves both flags
     * unchanged.
     */
    private String confirmNumber(final int id) {  
          
        Log.d("FocusSms------------Confirm number of contact which id is " + id);
        String number = "";
        Cursor c = mCtx.getContentResolver().query(Data.CONTENT_URI,
                new String[] {
                        Phone.NUMBER, Phone.TYPE, Phone.LABEL
                },
                Phone.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "='"
                        + Phone.CONTENT_ITEM_TYPE + "'",
                new String[] {
                    String.valueOf(id)
                }, null);
        if (c != null) {
            boolean hasNext = c.moveToFirst();
            if (hasNext) {
            	mIsNoNumber = false ;
            	int index = 0 ;
                do {
                    if(index != 0){
                        number += ";";
                    }  
                    number += c.getString(0);
                    index++;
                } while (c.moveToNext());
                // Multiple numbers are detected by the separator, since exactly one row produces
                // no ';'.
                if(number.contains(";")){
                    mIsMultiNumbers = true;
                }
            }
            c.close();
        }
        return number;
    }
    
    /**
     * Maps the four common phone types to localized labels; any other type, including custom ones,
     * gives null.
     */
    private String getPhoneLabel(int type) {
        String label = null;

        switch (type) {
            case Phone.TYPE_HOME:
                label = mCtx.getString(R.string.phone_label_home);
                break;

            case Phone.TYPE_MOBILE:
                label = mCtx.getString(R.string.phone_label_mobile);
                break;
        
            case Phone.TYPE_WORK:
                label = mCtx.getString(R.string.phone_label_work);
                break;

            case Phone.TYPE_OTHER:
                label = mCtx.getString(R.string.phone_label_other);
                break;
            default:
                break;
        }

        return label;
    }
    
    /**
     * Clears mIntent first, so no recognizer restart is pending unless a later prompt sets a new
     * one.
     */
    private void showMultiContact(String[] names) {
        mIntent = null;
        procMultiNameContact(names);
    }
    
    /**
     * Looks up numbers for each name, keyed by the name itself, so duplicate names collapse into
     * one entry. More than one distinct name shows one card per name and sets IDLE. Exactly one
     * name becomes the sole recipient, and the flow then either asks for its number or reports no
     * number when the lookup returned null.
     */
    private void procMultiNameContact(String[] names) { 
        
        HashMap<String, HashMap<String, ArrayList<String>>> availableNumList = new HashMap<String, HashMap<String, ArrayList<String>>>();

        for (int i = 0; i < names.length; i++) {
            HashMap<String, ArrayList<String>> numberMap = ContactProcessor
                    .getContactProcessor(mCtx)
                    .getNumberByName(names[i]);
    
            availableNumList.put(names[i], numberMap);
        }

        if (availableNumList.size() > 1) {
            String info = mCtx
                    .getString(R.string.rsp_multiple_same_name_found);
            SimpleTwoLineInfoItem stlii = new SimpleTwoLineInfoItem(
                    mCtx, info,
                    R.string.rsp_multiple_same_name_found_promp);
            mFCB.appendItem(stlii);
            // With a null listener no recognition follows; the cards are the only way forward.
            mFCB.playTts(info, "", null);
            for (String name : availableNumList.keySet()) {
                
                SimpleContactInfoItem scii = new SimpleContactInfoItem(
                        mCtx, name, availableNumList.get(name), SimpleContactInfoItem.TYPE_SMS) {

                    @Override
                    public void SkipOudside() {
                        mFCB.stopTts();
                        mFCB.stopReco();
                        mFCB.stopPresentFocus();
                    }

                    @Override
                    public void onClick() {
                    }

                };
                
                mFCB.appendItem(scii);
            }
            mSharedData.setGlobalScene(Scene.IDLE);
        } else if (availableNumList.size() == 1) {
            String name = names[0];

            if (mContactsInfo == null) {
                mContactsInfo = new ArrayList<ContactInfo>();
            } else {
                mContactsInfo.clear();
            }

            // The recipient is created with id 0 and no number; the number is set later from the
            // choice in WAIT_CHOOSE_PHONE_TYPE_TO_SMS.
            ContactInfo contactInfo = mSharedData.new ContactInfo(0, name);
            mContactsInfo.add(contactInfo);
            if (availableNumList.get(name) == null) {
                mIsNoNumber = true;
                dealWithNoNumber(name);
            } else {
                // Any non-null map goes to the number choice, even when it holds a single number.
                dealWithSingleContact(false);
            }
        } else {
            dealWithNoNumber(names[0]);
        }
    }
    /**
     * Handles a fresh request in IDLE. It takes the body and recipient names from the parsed
     * result, resolves names against contacts, falls back to a spoken number through a phone
     * lookup, and then routes by what is still missing. A single number completes the recipient.
     * Several numbers or keys move to the number choice, several names show candidates, and no
     * network leads to the error prompt.
     */
    private void getResultFromXml() {
        String smsContent = null;
        String name = null;
        String[] names = null;
        String[] contentList = null;
        String[] numbers = null;
        int id = -1;
        mRawText.replaceAll(" ", "");
        String separator = mCtx.getString(R.string.separator);

        names = mXmlResult.getResultObjectData(
                new String[]{"name"});
        contentList = mXmlResult.getData(mCtx
                        .getResources()
                        .getStringArray(
                                R.array.result_content));

        // Only the first content field counts, and an empty one leaves any earlier mContent
        // untouched.
        smsContent = contentList == null ? null : contentList[0];

        if (smsContent != null && !smsContent.equals("")) {
            mContent = smsContent;
        }

        if (names != null && names.length != 0) {
            name = names[0];

            HashMap<String, HashMap<String, ArrayList<String>>> availableNumList = new HashMap<String, HashMap<String, ArrayList<String>>>();

            for (int i = 0; i < names.length; i++) {
                HashMap<String, ArrayList<String>> numberMap = ContactProcessor
                        .getContactProcessor(mCtx)
                        .getNumberByName(names[i]);

                availableNumList.put(names[i], numberMap);
            }

            if (availableNumList.size() > 1) {
                String info = mCtx
                        .getString(R.string.rsp_multiple_same_name_found);
                SimpleTwoLineInfoItem stlii = new SimpleTwoLineInfoItem(
                        mCtx, info,
                        R.string.rsp_multiple_same_name_found_promp);
                mFCB.appendItem(stlii);
                mFCB.playTts(info, "", null);
                
                for (String nameTemp : availableNumList.keySet()) {
                    
                    SimpleContactInfoItem scii = new SimpleContactInfoItem(
                            mCtx, nameTemp, availableNumList.get(nameTemp), SimpleContactInfoItem.TYPE_SMS) {

                        @Override
                        public void SkipOudside() {
                            mFCB.stopTts();
                            mFCB.stopReco();
                            mFCB.stopPresentFocus();
                        }

                        @Override
                        public void onClick() {
                        }
                        
                    };
                    
                    mFCB.appendItem(scii);
                }
                mSharedData.setGlobalScene(Scene.IDLE);
                return;
            }else if (availableNumList.size() == 1) {
                name = names[0];
                HashMap<String, ArrayList<String>> hashMap = availableNumList.get(name);
                // Exactly one key: if it holds one number, the recipient is complete with that
                // number; a list of two or more numbers still needs a choice.
                if (hashMap != null && hashMap.size() == 1) {
                    if (mContactsInfo == null) {
                        mContactsInfo = new ArrayList<ContactInfo>();
                    } else {
                        mContactsInfo.clear();
                    }
                    ArrayList<String> numbers2 = availableNumList.get(name)
                            .get(availableNumList.get(name).keySet().toArray()[0]);
                    if(numbers2.size() != 1) {
                        ContactInfo contactInfo = mSharedData.new ContactInfo(0, name);
                        mContactsInfo.add(contactInfo);
                        dealWithSingleContact(false);
                        return ;
                    }
                    ContactInfo contactInfo = mSharedData.new ContactInfo(0, name, 
                            numbers2.get(0));
                    mContactsInfo.add(contactInfo);
                    mIsNoNumber = false;
                } else if (hashMap != null && hashMap.size() > 1) {
                    if (mContactsInfo == null) {
                        mContactsInfo = new ArrayList<ContactInfo>();
                    } else {
                        mContactsInfo.clear();
                    }
                    ContactInfo contactInfo = mSharedData.new ContactInfo(0, name);
                    mContactsInfo.add(contactInfo);
                    dealWithSingleContact(false);
                    return;
                } else {
                    // The name is unknown to contacts or has no number entry; a spoken code may
                    // still supply the number below.
                    mIsNoNumber = true;

                }
            }
        }

        // The first spoken number becomes the recipient. A spoken name is kept unless the phone
        // lookup finds a contact for that number, in which case the contact's display name
        // replaces it.
        if (mIsNoNumber) {   
            numbers = mXmlResult.getResultObjectData(
                    new String[] {
                        "code"
                    });
            
            if (numbers != null) {
                mIsNoNumber = false;
                if (name == null || name.equals("")) {
                    name = numbers[0];
                }
                String number = numbers[0];          
                Uri phoneUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                Cursor cs = mCtx.getContentResolver().query(
                        phoneUri,
                        new String[] {
                            ContactsContract.PhoneLookup.DISPLAY_NAME
                        }, null, null, null);
                
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        name = cs.getString(0);
                    }
                    cs.close();
                }
                // id stays -1 because this recipient came from a raw number, not from a contact
                // record.
                ContactInfo info = mSharedData.new ContactInfo(id,
                        name, number);
                mContactsInfo.add(info);
       
            }

        }
        // The network is checked only after local resolution. The error path therefore still has
        // the resolved recipients in mContactsInfo for the CATCHED_EXCEPTION branch to open the
        // messaging app with.
        if (!isNetworkAvailable()) {
            dealWithFocusError();
        } else if (mIsNoNumber) {
            dealWithNoNumber(name);//tell the user the recipient is missing
            
        } else {
            // The content-input scene is set before either branch; dealWithFullInfo then replaces
            // it with SEND_SMS_CONFIRM.
            mSharedData.setGlobalScene(Scene.SMS_WAIT_FOR_CONTENT_INPUT);
            if (!mIsNoNumber && !hasContent()) {              
                dealWithNoContent(false);
            } else if(!mIsNoNumber && hasContent()){
                dealWithFullInfo(false);
            }
        }
    }

    /**
     * Asks which of the contact's numbers to use, and sets WAIT_CHOOSE_PHONE_TYPE_TO_SMS. On the
     * first ask it shows the contact card, takes the card's label-to-number map as mPhoneMap, and
     * builds the lexicon from those labels plus cancel. On a repeat ask (fromSmsOver) it only
     * re-prompts and reuses the existing mCmdStrings.
     */
    private void dealWithSingleContact(boolean fromSmsOver) {
        String name = mContactsInfo.get(0).getName();

        mSharedData.setGlobalScene(Scene.WAIT_CHOOSE_PHONE_TYPE_TO_SMS);
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.SELECT.getName());
        String info;
        if (fromSmsOver) {
            info = mCtx.getString(R.string.rsp_ask_choose_phone_type_to_sms_promp);
        } else {
            info = mCtx.getString(R.string.rsp_ask_choose_phone_type, name);
        }

        BaseItem hostInfo;
        if (fromSmsOver) {
            hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        } else {
            hostInfo = new SimpleTwoLineInfoItem(
                    mCtx, info,
                    R.string.rsp_ask_choose_phone_type_to_call_promp);
        }
        mFCB.appendItem(hostInfo);
        
        BaseItem contactItem = null;
        if (!fromSmsOver) {
            contactItem = new SimpleContactInfoItem(mCtx, name,
                    ContactProcessor.getContactProcessor(mCtx)
                            .getNumberByName(name), SimpleContactInfoItem.TYPE_SMS) {
                
                @Override
                public void SkipOudside() {
                    mFCB.stopTts();
                    mFCB.stopReco();
                    mFCB.stopPresentFocus();
                    // Unlike the multi-name cards, leaving this card also clears all cached state.
                    cleanCache();
                }

                @Override
                public void onClick() {
                }
                
            }; 
            ((SimpleContactInfoItem) contactItem).setContent(mContent);
            mPhoneMap = ((SimpleContactInfoItem)contactItem).getPhoneLabelMap();
            for (String key : mPhoneMap.keySet()) {
                mCmdList.add(key);
            }
            mCmdList.add(mCtx.getString(R.string.setting_language_cancle));
            mCmdStrings = new String[mCmdList.size()];
            mCmdList.toArray(mCmdStrings);

            mFCB.appendItem(contactItem);
        }

        // On a repeat ask this is the lexicon from the first ask, or null if cleanCache ran since
        // then.
        mIntent.putExtra("lexicon_item", mCmdStrings);
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
    }
    
    /**
     * Copies ids and names in list order into parallel arrays for one multi-contact item. Nothing
     * is spoken and the scene does not change.
     */
    private void dealWithMultiContacts() {
        int count = mContactsInfo.size();
        int[] ids = new int[count];
        String[] names = new String[count];

        for (int i = 0; i < count; i++) {
            ids[i] = mContactsInfo.get(i).getId();
            names[i] = mContactsInfo.get(i).getName();
        }

        BaseItem hostInfo = new MultiContactsItem(mCtx, ids, names);
        mFCB.appendItem(hostInfo);
    }
    
    /**
     * Reloads recipients from SharedData after the contact focus returns, and resolves the first
     * one's numbers the same way getResultFromXml does. With a number in hand, firstTime=true
     * takes the normal path (ask for content or confirm), and false takes the number-correction
     * prompt of beforeCompleteContent. Without a number, it asks for the recipient again using
     * SharedData's receiver name.
     */
    private void searchContact(boolean firstTime) {
        mIsNoNumber = true;
        mIsMultiNumbers = false;
        mContactsInfo = mSharedData.getContactsInfo();
        if (mContactsInfo != null) {
            String nameStr = mContactsInfo.get(0).getName();
            HashMap<String, ArrayList<String>> numberMap = ContactProcessor
                    .getContactProcessor(
                            mCtx).getNumberByName(nameStr);
            if (numberMap != null && numberMap.size() == 1) {
                if (mContactsInfo == null) {
                    mContactsInfo = new ArrayList<ContactInfo>();
                } else {
                    mContactsInfo.clear();
                }
                ArrayList<String> numbers2 = numberMap
                        .get(numberMap.keySet().toArray()[0]);
                if(numbers2.size() != 1) {
                    ContactInfo contactInfo = mSharedData.new ContactInfo(0, nameStr);
                    mContactsInfo.add(contactInfo);
                    dealWithSingleContact(false);
                    return ;
                }
                ContactInfo contactInfo = mSharedData.new ContactInfo(0, nameStr, 
                        numbers2.get(0));
                mContactsInfo.add(contactInfo);
                mIsNoNumber = false;
            } else if (numberMap != null && numberMap.size() > 1) {
              //multi number
                if (mContactsInfo == null) {
                    mContactsInfo = new ArrayList<ContactInfo>();
                } else {
                    mContactsInfo.clear();
                }
                ContactInfo contactInfo = mSharedData.new ContactInfo(0, nameStr);
                mContactsInfo.add(contactInfo);
                dealWithSingleContact(false);
                return;
            } else {
                // No number map was found, but a number already stored on the shared recipient
                // still counts.
                if (mContactsInfo.get(0).getNumber() != null
                        && !"".equals(mContactsInfo.get(0).getNumber())) {
                    mIsNoNumber = false;
                }else {
                    mIsNoNumber = true;
                }
            }
        }
        Log.d("FocusSms------------"
                + (mContactsInfo == null ? 0 : mContactsInfo.size())
                + " contacts found!");
        // A body from an earlier turn is kept; only an empty one is refilled from SharedData.
        if (mContent == null || mContent.equals("")) {
            mContent = mSharedData.getSmsContent();
        }
        if (mIsNoNumber) {
            dealWithNoNumber(mSharedData.getmReceiver());
        } else if (!firstTime) { 
            beforeCompleteContent();
        } else if (mIsNoNumber == false && !hasContent()) {
            dealWithNoContent(false);
        } else if (mIsNoNumber == false && hasContent()) {
            dealWithFullInfo(false);
        }
    }

    
    /**
     * Resets the number flag and reloads recipients before telling the user the receiver has no
     * number.
     */
    private void fullReceiverContact() {
        mIsNoNumber = true;
        mContactsInfo = mSharedData.getContactsInfo();
        dealWithNoReceiverNumber(mSharedData.getmReceiver());
       
    }
    /**
     * Prompts for a correct number for SharedData's friend name.
     */
    private void fullInfoContact() {
        dealWithNoInfoNumber(mSharedData.getmFriendName());
       
    }
    
    /**
     * Consumes the body just recognized. Only in SMS_WAIT_FOR_CONTENT_INPUT does it check the
     * network and move the text out of SharedData, clearing it there so it is not reused. With a
     * recipient number it then asks for content again or for confirmation; without one it does
     * nothing.
     */
    private void searchContent() {
        Log.i("FocusSms------------wait content!");

        if (mCurScene == Scene.SMS_WAIT_FOR_CONTENT_INPUT) {
            if (!isNetworkAvailable()) {
                dealWithFocusError();
                return;
            }
            mContent = mSharedData.getSmsContent();
            mSharedData.setSmsContent("");
        }
        if (!mIsNoNumber && !hasContent()) {
            Log.i("FocusSms------------has no content!");
            dealWithNoContent(true);
        } else if(!mIsNoNumber && hasContent()){
            dealWithFullInfo(false);
        }

    }

    /**
     * Central dispatcher: reads the shared scene into mCurScene and runs that scene's handler.
     * IDLE clears cached state first, so a fresh request starts empty. Scenes without a handler
     * return false, so a caller such as procRecoError can tell nothing was done.
     */
    private boolean generateResult() {
        boolean result = true;

        mCurScene = mSharedData.getGlobalScene();

        Log.d("FocusSms------------Go to scene " + mCurScene);
        switch (mCurScene) {
            case IDLE:
                cleanCache();
                getResultFromXml();
                break;
                
            case CONTACT_SHOWING:
            case SMS_WAIT_FOR_RECIPIENT_INPUT:
                searchContact(true);
                break;
                
            case SMS_CONTENT_COMPLETE:
                completeContent();
                break;
                
            case SMS_WAIT_FOR_CONTENT_COMPLETE:
                searchContact(false);
                break;
                
            case SMS_WAIT_FOR_CONTENT_INPUT:
               searchContent();
                break;
                
            case WAIT_CHOOSE_PHONE_TYPE_TO_SMS:
                dealWithSingleContact(true);
                break;
                
            case SEND_SMS_CONFIRM:
                dealWithFullInfo(true);
                break;
                
            case WAIT_CHOOSE_SIM_TO_SMS:
                checkSimCard(false, true);
                break;
                
            case SMS_WAIT_FOR_RECEIVER_COMPLETE:
                fullReceiverContact();
                break;
                
            case SMS_WAIT_FOR_INFO_COMPLETE:
                fullInfoContact();
                break;
                
                case SMS_WAIT_FOR_SMS_SEND:
                    // This scene takes recipients and body straight from SharedData and goes
                    // directly to the send confirmation.
                    mContactsInfo = mSharedData.getContactsInfo();
                    mContent = mSharedData.getSmsContent();
                    dealWithFullInfo(false);
                    // falls through
            default:
                result = false;
                break;
        }
        return result;

    }
    
    
    /**
     * Treats the utterance as digits to append to mContent. If the text contains any digit, every
     * non-digit is stripped and the digits are appended, so "one 38 5" yields "385", and
     * confirmation follows. Otherwise it asks again with the message-scene intent.
     */
    private void completeContent() {
        Pattern p = Pattern.compile("\\d");  
        Matcher m = p.matcher(mRawText);  
        if(m.find()){
            Pattern p2 = Pattern.compile("\\D");  
            Matcher m2 = p2.matcher(mRawText);
            // When no non-digit is present, the raw text is already all digits and is used as is.
            String s = m2.find()?m2.replaceAll(""):mRawText;
            mContent += s;
            dealWithFullInfo(false);
        }
        else {
            mIntent = new Intent();
            mIntent.putExtra("scene_name", Focus.MESSAGE.getName());
            String info = mCtx.getString(R.string.please_speak_right_phone_num);
            
            
            SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(sii);
            mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
        }
    }
    /**
     * Moves to SMS_CONTENT_COMPLETE so the next utterance reaches completeContent. It then asks
     * for the friend's correct number and shows the tracked preview.
     */
    private void beforeCompleteContent() {
        mSharedData.setGlobalScene(Scene.SMS_CONTENT_COMPLETE);
        mIntent = new Intent();
        mIntent.putExtra("scene_name", Focus.MESSAGE.getName());
        String info = mCtx.getString(R.string.no_num_please_speak_right_phone_num, mSharedData.getmFriendName());
        SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_FIRE_FOCUS, this);
        SimpleSmsItem hostInfo = new SimpleSmsItem(mCtx, mContactsInfo, mContent, false) {
            
            @Override
            public void onEditSMS() {
               mFCB.stopTts();
               mFCB.stopReco();
               mFCB.stopPresentFocus();
               cleanCache();
               if (mSmsItemNeedDismissBar != null) {
                   mSmsItemNeedDismissBar.dismissButtonBar();
               }
            }
            
        }; 
        mSmsItemNeedDismissBar = hostInfo;
        mFCB.appendItem(hostInfo);
        
    }
    
    /**
     * Resets the conversation. The pending intent, body, lexicons, maps, flags, slot and rewrite
     * string return to their starting values, SharedData is cleaned, and the tracked preview's bar
     * is dismissed and forgotten. It runs at every end of a flow and at the start of an IDLE
     * request.
     */
    private void cleanCache() {
        mIntent = null;
        mContent = null;
        mCmdStrings = null;
        if (mContactsInfo != null) {
            mContactsInfo.clear();
        }
        if (mSimMap != null) {
            mSimMap.clear();
        }
        if (mCmdList != null) {
            mCmdList.clear();
        }
        // After clearing, the field is set to null; dealWithSingleContact assigns a fresh map from
        // the next contact card.
        if (mPhoneMap != null) {
            mPhoneMap.clear();
            mPhoneMap = null;
        }
        mIsMultiNumbers = false;
        mIsNoNumber = true;
        mCurScene = Scene.IDLE;
        
        mSharedData.clean();
        if (mSmsItemNeedDismissBar != null) {
            mSmsItemNeedDismissBar.dismissButtonBar();
            mSmsItemNeedDismissBar = null;
        }
        mSimSlot = -1;
        mRewriteCMDString = "";
    }

    /**
     * Announces cancellation with the end id; mIntent is nulled first so ttsCompleted launches
     * nothing.
     */
    private void cancelSMS(){
        mIntent = null;
        String info = mCtx.getString(R.string.rsp_sms_send_cancel);
        SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(info, UTTER_ID_END_FOCUS, this);
        cleanCache();
    }

    /**
     * Entry point for each recognition result. It refreshes shared data and scene, handles the
     * cancel word, and echoes the user's words (or the captured body in the content scene). It
     * stops when no SIM is inserted, and then either opens the messaging app for an open request
     * or hands over to generateResult.
     */
    @Override
    public void procXmlResult(GNTransformResult xmlResult) {
        String smsContent = null;
        mXmlResult = xmlResult;
        // Shared data is fetched on every entry rather than in the constructor, so mFCB must
        // already be set.
        mSharedData = mFCB.getSharedData();
        mCurScene = mSharedData.getGlobalScene();
        mRawText = xmlResult.getRawText();
        // Cancel is checked before anything is echoed, so a cancel utterance ends the flow at
        // once.
        if(cancelCallingState(mRawText)){
            return;
        }
        if(mCurScene == Scene.SMS_WAIT_FOR_CONTENT_INPUT){
            smsContent = mSharedData.getSmsContent();  
            if(smsContent != null && !"".equals(smsContent)){
                SimpleInfoItem sii = new SimpleInfoItem(mCtx, smsContent, DataKit.ITEM_TYPE_USER_INFO);
                mFCB.appendItem(sii);
            }
        } else {
            // The number-correction turn skips the echo and the SIM check, and goes straight to
            // completeContent through generateResult.
            if(mCurScene == Scene.SMS_CONTENT_COMPLETE){
                generateResult();
                return;
            }
            SimpleInfoItem sii = new SimpleInfoItem(mCtx, mRawText, DataKit.ITEM_TYPE_USER_INFO);
            mFCB.appendItem(sii);
        }
        List<SIMInfo> list = SIMInfo.getInsertedSIMList(mCtx);
        // A null list skips this check; only an empty list reports that no SIM is inserted.
        if (list != null && list.size() <= 0) {
            String info = mCtx.getString(R.string.sim_card_absent);
            SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mSharedData.setGlobalScene(Scene.IDLE);
            mFCB.stopPresentFocus();
            mFCB.appendItem(sii);
            mFCB.playTts(info, "", this);
            return;
        }

        String tip = null ;// open module
        String pkgName = null ;
        String className = null ;

        String[] tips = xmlResult.getResultActionData(
                new String[]{"tip"});
        tip = tips == null ? null : tips[0];
        String actionTip = mCtx.getString(R.string.sms_open_tip);
        String actionRaw = mCtx.getString(R.string.sms_open_raw);

        // An open request needs the recognizer's open tip and the keyword in the raw text, and it
        // is ignored while a contact is being shown. The component comes from resources, and
        // ttsCompleted launches it after the end prompt.
        if (tip != null && tip.equals(actionTip) && mRawText.contains(actionRaw) 
        		&& (mCurScene != Scene.CONTACT_SHOWING)) {
            pkgName = mCtx.getString(R.string.sms_package_name);
            className = mCtx.getString(R.string.sms_class_name);
            String appName = mCtx.getString(R.string.sms_app_name);
            ComponentName cn = new ComponentName(pkgName,
                    className);
            mIntent = new Intent();
            mIntent.setComponent(cn);

            String info = mCtx.getString(R.string.rsp_app_open)
                    + " " + appName;
                    SimpleInfoItem sii = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(sii);
            mFCB.playTts(info, UTTER_ID_END_FOCUS, this);
        } else {
            generateResult();
        }
    }

    /**
     * Entry point when another focus, a UI choice or the error prompt returns. The chosen command
     * is read from SharedData and handled by scene. A number label picks the recipient number,
     * confirm, cancel and rewrite words act on the draft, and a SIM name picks the slot.
     * CATCHED_EXCEPTION falls back to opening the messaging app with whatever has been resolved.
     */
    @Override
    public void procOtherFocusCalling() {//come back or result
        String cmd;
        mSharedData = mFCB.getSharedData();
        cmd = mSharedData.getCmdName();
        Log.d("FocusSms------------Come back! Scene is "
                + mSharedData.getGlobalScene());
        String number;
        switch (mSharedData.getGlobalScene()) {
            case IDLE:
                cleanCache();
                break;
            case WAIT_CHOOSE_PHONE_TYPE_TO_SMS:
                if (cancelCallingState(cmd)) {
                    break;
                }
                ContactInfo contactInfo = mContactsInfo.get(0);
                // An unknown label re-prompts with the shorter number-type question.
                number = mPhoneMap.get(cmd);
                if (number == null || number.equals("")) {
                    dealWithSingleContact(true);
                } else {
                    contactInfo.setNumber(number);
                    mIsNoNumber = false;
                    searchContent();
                }
                break;
            case SEND_SMS_CONFIRM:
                // Matched by position in focus_sms_cmd: 0 confirms, 1 to 3 cancel, 4 or any
                // substring of the rewrite string rewrites, and anything else repeats the
                // question.
                if (cmd.equals(mCmdStrings[0])) {//confirm
                    checkSimCard(false, false);
                    
                } else if (cmd.equals(mCmdStrings[1]) || cmd.equals(mCmdStrings[2]) 
                        || cmd.equals(mCmdStrings[3])) {
                    cancelSMS();
                } else if (cmd.equals(mCmdStrings[4]) || mRewriteCMDString.contains(cmd)) {
                    
                    if (mSmsItemNeedDismissBar != null) {
                        mSmsItemNeedDismissBar.dismissButtonBar();
                    }
                    mContent = null;
                    dealWithNoContent(true);// rewrite
                    
                } else {
                    dealWithFullInfo(true); // unrecognized command, ask again
                }
                break;
            case WAIT_CHOOSE_SIM_TO_SMS: 
                if (cancelCallingState(cmd)) {
                    break;
                }
                Integer slot;
                // An empty command means the SIM was picked in the system activity, whose slot
                // SharedData caches; a spoken name is looked up in mSimMap. A missing or -1 slot
                // asks again with the shorter prompt.
                if (TextUtils.isEmpty(cmd)) {
                    slot = mSharedData.getSimSlotCached();
                } else {
                    slot = mSimMap.get(cmd);
                }
                if (slot != null && slot != -1) {
                    mSimSlot = slot;
                    sendSMS();
                } else {
                    checkSimCard(false, true);
                }
                break;
            case CATCHED_EXCEPTION:
            	
                number = "";
                // Numbers are joined with ';', so 111 and 222 give "111;222;". In IDLE only the
                // first one, "111", is kept.
                for (ContactInfo info : mContactsInfo) {
                    String num = info.getNumber();
                    if (num == null || num.equals("")) {
                        continue;
                    }
                    number += num + ";";
                }
                
                if (mCurScene == Scene.IDLE) {
                    number = number.split(";")[0];
                }
                
                mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setType("vnd.android-dir/mms-sms");
                mIntent.putExtra("address", number);

                if (mSmsItemNeedDismissBar != null) {
                    mIntent.putExtra("sms_body",
                            mSmsItemNeedDismissBar.getSMSContent());
                } else {
                    mIntent.putExtra("sms_body", mContent);
                }
                // mIntent is nulled after the launch so that neither cleanCache nor a later TTS
                // completion starts it again.
                mCtx.startActivity(mIntent);

                mIntent = null;
                cleanCache();
                break;

            default:
                generateResult();
                break;
        }
    }

    /**
     * Continues after a prompt finishes, according to its utterance id. Prompts spoken with "" or
     * another id match no branch, and nothing follows them.
     */
    @Override
    public void ttsCompleted(String utterId) {

        if (utterId.equals(UTTER_ID_FIRE_FOCUS)) {
            Log.d("FocusSms------------Start record!");
            if (mIntent != null) {
                mFCB.startReco(mIntent);
                mIntent = null;
            }
        } else if (utterId.equals(UTTER_ID_END_FOCUS)) {
            Log.d("FocusSms------------Focus is finish!");
            if (mIntent != null) {
            	// The preview's edited text is attached as sms_body, so the launched app shows the
            	// latest draft.
            	if(mSmsItemNeedDismissBar != null){
            		mIntent.putExtra("sms_body", mSmsItemNeedDismissBar.getSMSContent());
            	}
                mCtx.startActivity(mIntent);
                mIntent = null;// clean intent
            }
            cleanCache();
        } else if (utterId.equals(UTTER_ID_ERROR_FOCUS)) {
            procOtherFocusCalling();
        }
    }

    /**
     * True only when an active network exists and reports itself available. No connectivity
     * service or no active network gives false.
     */
    private boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager) mCtx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null ) {
                    result = info.isAvailable();
            }
        }

        return result;
    }

    /**
     * Picks one of two error wordings at random. Math.abs of Integer.MIN_VALUE stays negative, but
     * its remainder by 2 is 0, so type is always 0 or 1.
     */
    private String getErrorMsgForSMS() {
        String result;
        String errorStr1 = mCtx.getString(R.string.rsp_error_in_sms1);
        String errorStr2 = mCtx.getString(R.string.rsp_error_in_sms2);

        Random rdm = new Random(System.currentTimeMillis());
        int radomNumber = rdm.nextInt();
        int type = Math.abs(radomNumber) % 2;
        result = (type == 0) ? errorStr1 : errorStr2;
        return result;
    }

    /**
     * Maps a recognizer error to handling and returns whether it was handled. 800003 reruns the
     * current scene's handler and returns its result, 800010 is left alone and returns false, and
     * any other code goes through dealWithOtherError and returns true.
     */
    @Override
    public boolean procRecoError(int error) {
        boolean result = false;
        Log.d("FocusSms------------Error come back! Error code is " + error);

        switch (error) {
            case 800003:
                result = generateResult();
                break;
            case 800010:
                
                break;
            default:
                dealWithOtherError();
                result = true;
                break;
        }

        return result;
    }
    
    /**
     * In the early scenes (IDLE, waiting for a recipient, choosing a number), the error prompt is
     * given only if a body already exists; otherwise the error passes silently. Every other scene
     * always gets the error prompt.
     */
    private void dealWithOtherError() {
        Scene scene = mSharedData.getGlobalScene();
        switch(scene){
            case IDLE:
                // fall through
            case SMS_WAIT_FOR_RECIPIENT_INPUT:
                // fall through
            case WAIT_CHOOSE_PHONE_TYPE_TO_SMS:
                if(hasContent()){
                    dealWithFocusError();
                }
                break;
            default:
                dealWithFocusError();
                break;
        }
    }
    
    /**
     * Sets CATCHED_EXCEPTION and speaks a random error message with the error id. When it
     * finishes, ttsCompleted calls procOtherFocusCalling, which opens the messaging app with the
     * resolved recipients and body.
     */
    private void dealWithFocusError(){
        mSharedData.setGlobalScene(Scene.CATCHED_EXCEPTION); 
        String errorMsg = getErrorMsgForSMS();
        mIntent = null;
        SimpleInfoItem sii = new SimpleInfoItem(mCtx, errorMsg, DataKit.ITEM_TYPE_HOST_INFO);
        mFCB.appendItem(sii);
        mFCB.playTts(errorMsg, UTTER_ID_ERROR_FOCUS, this);
    }

    /**
     * Called when the focus is stopped from outside: it dismisses the preview bar and resets all
     * conversation state.
     */
    @Override
    public void stopFocus() {
        if(mSmsItemNeedDismissBar != null){
            mSmsItemNeedDismissBar.dismissButtonBar();
        }
        cleanCache();
    }
    /**
     * Returns true and ends the flow when cmd equals the cancel word. It reports cancellation,
     * resets the scene to IDLE, stops the focus and clears state, and its empty utterance id means
     * nothing follows the spoken reply. Any other text, including null, returns false with no
     * effect.
     */
    private boolean cancelCallingState(String cmd) {
        boolean result = false;
        String cancelCmd = mCtx.getString(R.string.cancel_cmd);
        if (cancelCmd != null && cancelCmd.equals(cmd)) {
            result = true;
            String info = mCtx.getString(R.string.rsp_sms_send_cancel);
            SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
            mFCB.appendItem(hostInfo);
            mSharedData.setGlobalScene(Scene.IDLE);
            mFCB.stopPresentFocus();
            mFCB.playTts(info, "", this);  
            if (mSmsItemNeedDismissBar != null) {
                mSmsItemNeedDismissBar.dismissButtonBar();
            }
            cleanCache();
        }
        return result;
    }
}
