/*
 * Turns speech-engine output into RecognizerResult objects that carry an XML description of the
 * recognised command. Network (Msc) bytes are decoded as UTF-8, then read either as action XML or,
 * for the sms type, as a JSON word list that is packed into new XML. Local (Aitalk) slot results
 * are mapped by their first item id to a focus and operation and packed into biz_result XML.
 * Aitalk results whose score lies between the cache threshold and the minimum go into
 * mAitalkCacheResults instead of being returned, and setAitalkScene empties that cache and sets
 * the scene that steers contact focus and wait time.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.Slot;
import com.iflytek.client.speech.impl.ResultsAnalyserNormal;
import com.iflytek.util.log.Logging;
import com.iflytek.util.xml.XmlDoc;
import com.iflytek.util.xml.XmlElement;
import com.iflytek.util.xml.XmlPacker;
import com.iflytek.util.xml.XmlParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResultsAnalyser extends ResultsAnalyserNormal {
	
	private static final String TAG = "ViaFly_ActionAnalyser";	
	/**
	 * Written into the version element of every XML document built here and passed as the version
	 * of each result produced.
	 */
	public static final String RECOGN_VERSION = "1.1";	
	// 离线分数范围在30-60，30以下不要。
	private static final int MIN_SUB_CONFIDENCE = 55;	
	private static final int MIN_MENU_OFFLINE_CONFIDENCE = 55;	
	private static final int MIN_CACHE_CONFIDENCE = 30;
	private static final int MIN_SELECT_CONFIDENCE = 30;
	/**
	 * Aitalk results scoring at or above this are returned directly; setMinConfidence replaces it
	 * and getAitalkResults reads it on every call.
	 */
	private int mMinConfidence = 60;
	// 设置Aitalk情景短文本筛选信息缓存机制，目前针对于电话、短信场景起作用
	private static final int WAIT_NETWORK_RESULT_TIME_CALL = 2000; 
	private static final int WAIT_NETWORK_RESULT_TIME_SMS = 15000;
	private String[] mLocalCustomKey;
	private String[] mLocalCustomBusiness;
	/**
	 * Low-score Aitalk results are kept here until the next setAitalkScene; getAitalkCacheResults
	 * copies them out but never removes them.
	 */
	private ArrayList<RecognizerResult> mAitalkCacheResults = new ArrayList<RecognizerResult>();
	private final String mIgnoreActionKey = null;
	/**
	 * Static, so it holds the last non-null Msc result from any instance; each successful
	 * getMscResults overwrites it.
	 */
	public static RecognizerResult mLastMscResult;
	
	public ResultsAnalyser(Context ctx) {
	}
	

	/**
	 * 设置aitalk, 以决定执行短文解析逻辑时的策略，如果是个短文本，则要缓存在本地合并，等待网络
	 * @param s aitalk scene
	 */
	@Override
	public void setAitalkScene(String s) {
		super.setAitalkScene(s);
		// Results cached under the previous scene are dropped so they are not returned under the
		// new one.
		resetAitalkCache();
	}
	
	@Override
	public int getAitalkCacheResults(List<RecognizerResult> desResult) {
		// Appends every cached result without clearing the cache; the count is the whole size of
		// desResult, so entries it already held are counted too, and it is 0 when desResult is
		// null.
		int count = 0;
		if (desResult != null) {
			for (RecognizerResult res : mAitalkCacheResults) {
				desResult.add(res);
			}
			count = desResult.size();
		}
		return count;
	}
	
	@Override
	public boolean isAitalkTelephonyScene() {
		return ("talkcall".equals(mAitalkScene)
				|| "talksms".equals(mAitalkScene));
	}
	
	@Override
	public boolean isAitalkSimpleScene(String scene) {
		// Wider than isAitalkTelephonyScene: it also accepts talkapp, and it tests the given scene
		// rather than the current one.
		return ("talkcall".equals(scene) || "talkapp".equals(scene)
				|| "talksms".equals(scene));
	}

	@Override
	public int getTelephonySceneWaitTime() {
		// Any scene other than talkcall, including null, gets 15000; only talkcall gets 2000.
		int wait_time = WAIT_NETWORK_RESULT_TIME_SMS;
		if ("talkcall".equals(mAitalkScene)) {
			wait_time = WAIT_NETWORK_RESULT_TIME_CALL;
		} else if ("talksms".equals(mAitalkScene)) {
			wait_time = WAIT_NETWORK_RESULT_TIME_SMS;
		}
		return wait_time;
	}

	@Override
	public int getMscResults(byte[] result, List<RecognizerResult> desResult) {
		/**
		 * TODO 本函数分析Msc的结果 <result> <rawtext>订明天7点的机票</rawtext>
		 * <result> <focus>schedule</focus> <start_time>
		 * <datetime>20110921T070000</datetime> </start_time> <content >订明天7点的机票
		 * </content> </result>
		 */
		int count = 0;
		if (result != null && desResult != null) {
			String res_string = null;
			try {
				// An UnsupportedEncodingException returns 0 and leaves desResult untouched.
				res_string = new String(result, "UTF-8");
				Logging.e(TAG, "getMscResults result  " + res_string);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return count;
			}
			RecognizerResult res = null;
			// The inherited mMscType picks JSON dictation parsing for sms and XML action parsing
			// for every other type.
			if ("sms".equals(mMscType)) {
				res = getSmsResult(res_string);
			} else {
				res = getActionResult(res_string);
			}
			if (null != res) {
				mLastMscResult = res;
				desResult.add(res);
			}
			// Counts the whole list, not just the added item, so the result is nonzero when
			// desResult already had entries even if parsing failed.
			count = desResult.size();
		} else {
			Logging.e(TAG, "getMscResults result or desResult null.");
		}
		return count;
	}
	
	@Override
	public void setLocalCustomKey(String[] array) {
		// A null or empty array is ignored, and any earlier keys stay in place.
		if (array != null && array.length > 0)
			this.mLocalCustomKey = array;
	}

	@Override
	public boolean isLocalCustomKeyContained(String rawtext) {
		if (mLocalCustomKey != null) {
			for (int i = 0; i < mLocalCustomKey.length; ++i) {
				// Substring match that returns true on the first key found; rawtext must be
				// non-null once keys are set.
				if (rawtext.indexOf(mLocalCustomKey[i]) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setLocalCustomBusiness(String[] array) {
		if (array != null && array.length > 0)
			this.mLocalCustomBusiness = array;
	}

	@Override
	public boolean isLocalCustomBusiness(List<RecognizerResult> result) {
		if (mLocalCustomBusiness != null) {
			for (RecognizerResult res : result) {
				for (int i = 0; i < mLocalCustomBusiness.length; ++i) {
					// Null-safe comparison in which a null focus matches a null entry; returns
					// true on the first result whose focus equals any configured business.
					if (res.mFocus == null ? mLocalCustomBusiness[i] == null
							: res.mFocus.equals(mLocalCustomBusiness[i])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 分析Msc的动作服务中对XML进行语音标签分析,产生XML。
	 * 
	 * @param xmlString
	 * @return
	 */
	private RecognizerResult getActionResult(String xmlString) {
		RecognizerResult result;
		XmlDoc xmlDoc = XmlParser.parse(xmlString);
		String rawText = "";
		String focus = "";
		String version = RECOGN_VERSION;
		// Only a document with a root yields a result; otherwise null is returned, and
		// getMscResults skips null.
		if (null != xmlDoc.getRoot()) {
			// rawtext is read as a direct child of the root, while focus is read from the first
			// result child, as in the sample shown in getMscResults.
			List<XmlElement> tmpList = xmlDoc.getRoot().getSubElements().get("rawtext");
			if (tmpList != null && tmpList.size() > 0) {
				rawText = tmpList.get(0).getValue();
			}
			XmlElement firstResult = null;
			tmpList = xmlDoc.getRoot().getSubElements().get("result");
			if (tmpList != null && tmpList.size() > 0) {
				firstResult = tmpList.get(0);
			}
			List<XmlElement> tmpList2;
			if (firstResult != null) {
				tmpList2 = firstResult.getSubElements().get("focus");
				if (tmpList2 != null && tmpList2.size() > 0) {
					focus = tmpList2.get(0).getValue();
				}
			}
			// Confidence is always 0 here; the third argument 16 matches getSmsResult, whereas
			// Aitalk and wake results pass 1.
			result = new RecognizerResult(version, 0, 16, focus,
					rawText, xmlString);
		} else {
			Logging.e(TAG, "getActionResult failed");
			result = null;
		}
		return result;
	}
	
	private RecognizerResult getSmsResult(String resStr) {
		/**
		 * 例如{"sn":"1","ls":false,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"w":"一会"}]},{"bg":0,"cw":[{"w":"我"}]},
		 * {"bg":0,"cw":[{"w":"在"}]},{"bg":0,"cw":[{"w":"家"}]},{"bg":0,"cw":[{"w":"等"}
		 * ]},{"bg":0,"cw":[{"w":"你"}]},{"bg":0,"cw":[{"w":"。"}]}]}
		 */
		JSONTokener tokener = new JSONTokener(resStr);
		// If parsing fails, joResult stays null, content stays empty and the method returns null.
		JSONObject joResult = null;
		try {
			joResult = new JSONObject(tokener);
		} catch (JSONException e) {

		}
		JSONObject joResult2 = null;
		JSONArray jaWords = null;
		JSONObject joWord = null;
		String content = "";
		if (null != joResult) {
			try {
				try {
					// The word list may sit inside a cnt object; when cnt is missing, the whole
					// string is parsed again and used as the object that holds ws.
					joResult2 = joResult.getJSONObject("cnt");
				} catch (Exception e) {
					joResult2 = new JSONObject(new JSONTokener(resStr));
				}
				jaWords = joResult2.getJSONArray("ws");
				for (int i = 0; i < jaWords.length(); ++i) {
					joWord = jaWords.getJSONObject(i);
					JSONArray jaCandidateWord = joWord.getJSONArray("cw");
					// Only the first candidate of each word is used, so ws entries with cw words
					// 一会, 我, 在 give content 一会我在.
					if (jaCandidateWord.length() > 0) {
						JSONObject joCWord = jaCandidateWord.getJSONObject(0);
						content += joCWord.getString("w");
					}
				}
				Logging.d(TAG, "getMscResults content = " + content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Empty content, whether from bad JSON or from no words, yields null.
		if (content.length() == 0) {
			return null;
		} else {
			String version = RECOGN_VERSION;
			int confidence = 0;
			// Builds a result root with version, focus message, action/operation send and content
			// children, then packs it as the result's XML.
			XmlDoc doc = new XmlDoc();
			XmlElement root = doc.addRoot("result");

			XmlElement focusNode = root.addSubElement("version");
			focusNode.setValue(version);
			focusNode = root.addSubElement("focus");
			focusNode.setValue("message");

			XmlElement actionNode = root.addSubElement("action");
			actionNode = actionNode.addSubElement("operation");
			actionNode.setValue("send");

			XmlElement contentNode = root.addSubElement("content");
			contentNode.setValue(content);
			String xmlDoc = XmlPacker.pack(doc);

			Logging.d(TAG, "content = " + content);
			return new RecognizerResult(version, confidence,
					16, "message",
					content, xmlDoc);
		}
	}
	
	/**
	 * 将Aitalk关键字解析成xml句子，每路关键字有一个
	 * 
	 * @param aitalk_result
	 * @param desResult
	 * @return
	 */
	@Override
	public int getAitalkResults(List<AitalkResult> aitalk_result,
			List<RecognizerResult> desResult) {
		/**
		 * TODO 本函数分析Aitalk的结果 <biz_result> <version>1.1</version> <rawtext>张三</rawtext>
		 * <status>success</status> <result> <focus>contacts</focus> <object>
		 * <name>张三</name> </object> </result> </biz_result>
		 */
		if (aitalk_result != null && desResult != null) {
			// res_names gathers names from results at or above the minimum, and cache_names
			// gathers names from results strictly between the cache threshold and that minimum;
			// the shared focus, operation, rawText and confidence are set when the first name
			// enters an empty list, and a cached name sets them only while res_names is empty.
			ArrayList<String> res_names = new ArrayList<String>();
			ArrayList<String> cache_names = new ArrayList<String>();
			int confidence = 0;
			int min_confidence = getAitalkMinConfidence();
			int min_cache_confidence = MIN_CACHE_CONFIDENCE;
			String focus = "", operation = "", rawText = "";
			for (AitalkResult result : aitalk_result) {
				String tmp_focus = "", tmp_operation = "", tmp_rawText = "";
				String[] tmp_names = null;
				List<Slot> tmp_slotList = result.mSlotList;
				// Marker slots are removed before item ids are read, so a result left with no
				// slots is skipped.
				removeInvalidSlot(tmp_slotList);
				if (tmp_slotList == null || tmp_slotList.size() < 1) {
					Logging.e(TAG, "getAitalkResults Slot ERROR.");
					continue;
				}
				// The first slot's first item id chooses focus and operation; when a second slot
				// is present it supplies the names, and rawtext joins the first slot's text with
				// the first name.
				int slot_first_id = tmp_slotList.get(0).mItemIds[0];
				switch (slot_first_id) {
				case AitalkManager.MAIN_CALL_FRONT:
				case AitalkManager.MAIN_CALL_MIDDLE:
					tmp_focus = "telephone";
					tmp_operation = "call";
					if (tmp_slotList.size() > 1) {
						tmp_names = tmp_slotList.get(1).mItemTexts;
						tmp_rawText = tmp_slotList.get(0).mItemTexts[0]
								+ tmp_names[0];
					}
					break;
				case AitalkManager.MAIN_SMS_FRONT:
				case AitalkManager.MAIN_SMS_MIDDLE:
					tmp_focus = "message";
					tmp_operation = "send";
					if (tmp_slotList.size() > 1) {
						tmp_names = tmp_slotList.get(1).mItemTexts;
						tmp_rawText = tmp_slotList.get(0).mItemTexts[0]
								+ tmp_names[0];
					}
					break;
				case AitalkManager.MAIN_OPEN_APP:
					tmp_focus = "app";
					tmp_operation = "launch";
					if (tmp_slotList.size() > 1) {
						tmp_names = tmp_slotList.get(1).mItemTexts;
						tmp_rawText = tmp_slotList.get(0).mItemTexts[0]
								+ tmp_names[0];
					}
					break;
				case AitalkManager.MAIN_TOWARD:
					// Three-slot form: a third-slot id of 10010 gives telephone/call and any other
					// id gives message/send; rawtext joins the first texts of all three slots.
					if (tmp_slotList.size() == 3) {
						if (tmp_slotList.get(2).mItemIds[0] == AitalkManager.MAIN_CALL_FRONT) {
							tmp_focus = "telephone";
							tmp_operation = "call";
						} else {
							tmp_focus = "message";
							tmp_operation = "send";
						}
						tmp_names = tmp_slotList.get(1).mItemTexts;
						tmp_rawText = tmp_slotList.get(0).mItemTexts[0]
								+ tmp_names[0] + tmp_slotList.get(2).mItemTexts[0];
					}
					break;
				case AitalkManager.MAIN_WB_FRONT:
					// Only a third-slot id of 10060 sets weibo/visit; with any other id the focus
					// stays empty but the names still go on.
					if (tmp_slotList.size() == 3) {
						if (tmp_slotList.get(2).mItemIds[0] == AitalkManager.MAIN_WB_BACK) {
							tmp_focus = "weibo";
							tmp_operation = "visit";
						}
						tmp_names = tmp_slotList.get(1).mItemTexts;
						tmp_rawText = tmp_slotList.get(0).mItemTexts[0]
								+ tmp_names[0] + tmp_slotList.get(2).mItemTexts[0];
					}
					break;
				default: // 数字-五万，需要通过场景来判定是哪一个
					if (slot_first_id == AitalkManager.MAIN_SEND_WB) {
						tmp_focus = "weibo";
						tmp_names = tmp_slotList.get(0).mItemTexts;
						tmp_rawText = tmp_names[0];
					}
					if (slot_first_id == AitalkManager.MAIN_SEND_SMS) {
						tmp_focus = "message";
						tmp_names = tmp_slotList.get(0).mItemTexts;
						tmp_rawText = tmp_names[0];
					}
					if (slot_first_id == AitalkManager.MAIN_CALL) {
						tmp_focus = "telephone";
						tmp_names = tmp_slotList.get(0).mItemTexts;
						tmp_rawText = tmp_names[0];
					}
					// Ids below 10007 become a select focus with no operation.
					if (slot_first_id < AitalkManager.MAIN_CALL) {
						tmp_focus = "select";
						tmp_names = tmp_slotList.get(0).mItemTexts;
						tmp_rawText = tmp_names[0];
					}
					// For ids from 50000 to 89999 the focus follows the current scene: talksms
					// gives message, talkcall gives telephone, and anything else gives contacts.
					if (slot_first_id >= AitalkManager.MAIN_CONTACT_BASE
							&& slot_first_id < AitalkManager.MAIN_APP_BASE) {
						/*
						 * 单科识别联系人情景 电话包关键字就输出contact，后面给
						 * 短信发送接收人使用
						 */
						if ("talksms".equals(mAitalkScene)) {
							tmp_focus = "message";
						} else if ("talkcall".equals(mAitalkScene)) {
							tmp_focus = "telephone";
						} else {
							tmp_focus = "contacts";
						}

						tmp_names = tmp_slotList.get(0).mItemTexts;
						tmp_rawText = tmp_names[0];
					}
					// Ids of 90000 and above are app launches; an ignored key sets the names to
					// null, so the result is dropped below.
					if (slot_first_id >= AitalkManager.MAIN_APP_BASE) {
						tmp_focus = "app";
						tmp_operation = "launch";
						tmp_names = tmp_slotList.get(0).mItemTexts;
						tmp_rawText = tmp_names[0];
						if (isIgnoreActionKey(tmp_names[0])) {
							Logging.d(TAG, "getAitalkResult ingore "
									+ tmp_names[0]);
							tmp_names = null;
						}
					}
					break;
				}
				// 结果全为空，则忽略
				if (tmp_names == null) {
					// Reached for ids that match no branch, or that matched but had too few slots
					// to set names, such as 10010 with a single slot.
					Logging.d(TAG, "getAitalkResult unkown slot_first_id "
							+ slot_first_id);
					continue;
				}
				// 1、分数小于最低分的cache;
				// 2、在这些缓存中的词不一定是分数相同
				if (result.mConfidence < min_confidence
						&& result.mConfidence > min_cache_confidence) {
					// Scores strictly between 30 and the minimum are cached; with the default
					// minimum of 60, a score of 45 is cached, 30 is neither cached nor returned,
					// and 60 is returned.
					Logging.d(TAG, "getAitalkResult Confidence "
							+ result.mConfidence + " < min_confidence "
							+ min_confidence);
					// While no result has reached the minimum, the first cached result fixes focus,
					// operation, rawText and confidence; later cached results with a different
					// focus are skipped, so the confidence is that of the first one only.
					if (cache_names.size() == 0 && res_names.size() == 0) {
						focus = tmp_focus;
						operation = tmp_operation;
						rawText = tmp_rawText;
						confidence = result.mConfidence;
					} else if (!focus.equals(tmp_focus)) {
						Logging.d(TAG, "getAitalkResult focus different."
								+ tmp_focus);
						continue;
					}
					// 符合focus相同的时候，缓存一些结果
					for (String tmp_name : tmp_names) {
						cache_names.add(tmp_name);
					}
					continue;
				}
				// Above the minimum the same rule applies: the first accepted result sets the
				// fields, and later ones with another focus are skipped.
				if (result.mConfidence >= min_confidence) {
					if (res_names.size() == 0) {
						focus = tmp_focus;
						operation = tmp_operation;
						rawText = tmp_rawText;
						confidence = result.mConfidence;
					} else if (!focus.equals(tmp_focus)) {
						Logging.d(TAG, "getAitalkResult focus different."
								+ tmp_focus);
						continue;
					}
				} else {
					// 过滤掉low confidence的分数
					continue;
				}
				if (tmp_names != null) {
					for (String tmp_name : tmp_names) {
						res_names.add(tmp_name);
					}
				}
			}
			// 缓存词汇只在没结果的时候缓存.
			boolean is_need_cache = false;
			// Cached names are used only when no result reached the minimum; with neither kind,
			// nothing is added and 0 is returned.
			if (res_names.size() == 0) {
				if (cache_names.size() > 0) {
					res_names = cache_names;
					is_need_cache = true;
				} else {
					return 0;
				}
			}
			// pack xml text
			XmlDoc doc = new XmlDoc();
			// Packs a biz_result document holding version, rawtext and status success, then a
			// result element with focus, action/operation and one name element per collected name,
			// in input order.
			XmlElement biz_root = doc.addRoot("biz_result");
			biz_root.addSubElement("version").setValue(RECOGN_VERSION);
			biz_root.addSubElement("rawtext").setValue(rawText);
			biz_root.addSubElement("status").setValue("success");
			XmlElement result_root = biz_root.addSubElement("result");
			result_root.addSubElement("focus").setValue(focus);
			if (operation != null) {
				result_root.addSubElement("action").addSubElement("operation")
						.setValue(operation);
			}
			XmlElement objNode = result_root.addSubElement("object");
			for (String tmp_name : res_names) {
				objNode.addSubElement("name").setValue(tmp_name);
			}
			String xmlDoc = XmlPacker.pack(doc);
			Logging.d(TAG, "getAitalkResult xml:" + xmlDoc + " is_need_cache="
					+ is_need_cache);
			// The confidence is that of the first accepted result, not the highest.
			RecognizerResult res = new RecognizerResult(RECOGN_VERSION,
					confidence, 1, 
					focus, rawText, xmlDoc);
			// 低分结果放入缓存，否则直接输出
			if (is_need_cache) {
				// A result built only from cached names goes to mAitalkCacheResults instead of
				// desResult, so the returned count leaves it out.
				mAitalkCacheResults.add(res);
			} else {
				desResult.add(res);
			}
		} else {
			Logging.e(TAG, "getAitalkResult result or desResult null.");
			return 0;
		}
		// Returns the full size of desResult, including the entries it held before the call.
		return desResult.size();
	}

	private boolean isIgnoreActionKey(String text) {
		// True only when text occurs as a substring of mIgnoreActionKey; false whenever either one
		// is null.
		return (text != null && mIgnoreActionKey != null
				&& mIgnoreActionKey.indexOf(text) >= 0);
	}
	
	@Override
	public int getWakeResults(List<RecognizerResult> desResult) {
		// Builds a fixed wake result whose XML has an empty rawtext and focus wake; desResult is
		// not checked, so it must be non-null.
		XmlDoc doc = new XmlDoc();
		String rawText = "WAKE";
		XmlElement biz_root = doc.addRoot("biz_result");
		biz_root.addSubElement("version").setValue(RECOGN_VERSION);
		biz_root.addSubElement("rawtext").setValue("");
		biz_root.addSubElement("status").setValue("success");
		XmlElement result_root = biz_root.addSubElement("result");
		result_root.addSubElement("focus").setValue("wake");

		String xmlDoc = XmlPacker.pack(doc);
		Logging.d(TAG, "getAitalkResult xml:" + xmlDoc);
		// The result's rawText is WAKE, while the rawtext element in its XML stays empty.
		RecognizerResult res = new RecognizerResult(RECOGN_VERSION, 0,
				1, "wake",
				rawText, xmlDoc);
		desResult.add(res);
		return desResult.size();
	}

	/**
	 * 清理掉特殊的<s></s>
	 * 
	 * @param slot_list
	 */
	private void removeInvalidSlot(List<Slot> slot_list) {
		if (slot_list != null) {
			// 后面的元素remove不会影响前面元素的索引，所以从尾部遍历
			int count = slot_list.size();
			for (int i = count - 1; i >= 0; --i) {
				Slot slot = slot_list.get(i);
				// Every slot must have at least one item text; a slot is removed when its first
				// text equals <s> or </s>.
				if ("<s>".equals(slot.mItemTexts[0])
						|| "</s>".equals(slot.mItemTexts[0])) {
					slot_list.remove(i);
				}
			}
		}
	}
	
	@Override
	public void setMinConfidence(int confidence) {
		// There is no range check; the value is read again on each getAitalkResults call, and it
		// is also the upper bound of the cache band.
		this.mMinConfidence = confidence;
	}
	
	private int getAitalkMinConfidence() {
		Logging.d(TAG, "getAitalkMinConfidence="
				+ mMinConfidence);
		return mMinConfidence;
	}	
	
	private void resetAitalkCache() {
		// Removes items from the front until the list is empty, keeping the same list object in
		// place.
		while (!mAitalkCacheResults.isEmpty()) {
			mAitalkCacheResults.remove(0);
		}
	}
}
