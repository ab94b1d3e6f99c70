/*
 * Prepares an offline speech recognizer through ISpeechRecognizer and holds no state of its own
 * beyond constants. It copies the wake-up files from assets into the app data directory and
 * compiles five BNF grammar assets into the recognizer. It also loads contact, app and friend word
 * lists, each under its own list tag and id base, then recompiles the grammar scenes that use that
 * list. Every method is static and acts only on the Context or recognizer passed in.
 */
package com.iflytek.client.speech.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.iflytek.client.speech.interfaces.ISpeechRecognizer;
import com.iflytek.util.log.Logging;
import com.iflytek.util.log.LoggingTime;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Aitalk 配置管理器 
 */
public class AitalkManager {
	private static final String TAG = "ViaFly_AitalkManager";

	/**
	 * Id bases passed as the third argument of addLexicon, each paired with one list tag: contacts
	 * 50000, friends 80000, apps 90000.
	 */
	public static final int MAIN_CONTACT_BASE = 50000;
	public static final int MAIN_APP_BASE =  90000;
	public static final int MAIN_FRIEND_BASE = 80000;

	
	protected static final int MAIN_CALL = 10007;
	protected static final int MAIN_SEND_SMS = 10008;
	protected static final int MAIN_SEND_WB = 10009;
	
	protected static final int MAIN_CALL_FRONT = 10010;
	protected static final int MAIN_CALL_MIDDLE = 10011;

	protected static final int MAIN_SMS_FRONT = 10020;
	protected static final int MAIN_SMS_MIDDLE = 10021;
	
	protected static final int MAIN_OPEN_APP = 10030;

	protected static final int MAIN_TOWARD = 10040;

	protected static final int MAIN_WB_FRONT = 10050;
	protected static final int MAIN_WB_BACK = 10060;
	
	
	/**
	 * List tags passed as the first argument of addLexicon to pick which word list a call
	 * replaces; the first three are used by the update methods below.
	 */
	public static final String AITALK4_LIST_APP = "<apps>";
	public static final String AITALK4_LIST_CONTACT = "<contact>";
    public static final String AITALK4_LIST_FRIEND = "<friend>";
    public static final String AITALK4_LIST_SELECTS_CALL = "<gionee>";
	
	//语法场景名称
	public static final String SCENE_MAIN = "talkgo";

	/**
	 * Scene names passed to updateGrammar: contacts refresh main, call and sms, apps refresh main
	 * and app, and friends refresh main only.
	 */
	public static final String SCENE_CALL = "talkcall";
	public static final String SCENE_SMS = "talksms";
	public static final String SCENE_APP = "talkapp";
	
	public static final String SCENE_TMEP_CALL = "confirm";
	public static final String SCENE_TMEP_SELECT = "talktemp";
	
	public static final int MIN_NAME_SIZE = 2;

	/**IVW 唤醒语法文件来源*/
	private static final String ASSET_WAKE_GRAMMAR_DIR = "ivw/";
	/** 离线识别语法文件来源.BNF文件 */
	private static final String ASSET_GRAMMAR_DIR = "aitalk4/grammar/";
	
	/**把唤醒语法文件从assets复制到应用数据目录*/
	public static boolean initGrammarFile(Context ctx)
	{

		// getFilesDir().getParent() is the app's data directory, so the copies land beside files/,
		// not inside it, as <data dir>/cmd and <data dir>/keyword.
		String grammarPath = ctx.getFilesDir().getParent()+"/";
		String asset_name = "";
		String data_name = "";
		Logging.d(TAG, "mGrammarPath:"+grammarPath);
		asset_name = ASSET_WAKE_GRAMMAR_DIR+"cmd";
		data_name = grammarPath+"cmd";
		boolean ret = copyAssetsToData(ctx, asset_name,data_name);

		// keyword is copied only if cmd succeeded, so on a cmd failure the old keyword file is
		// left untouched and false is returned.
		if (ret) {
			asset_name = ASSET_WAKE_GRAMMAR_DIR+"keyword";
			data_name = grammarPath+"keyword";
			ret = copyAssetsToData(ctx, asset_name,data_name);
		}

		
		return ret;
	}

	//删除旧文件后把assets资源复制到目标路径
	private static boolean copyAssetsToData(Context context,String assets,String data)
	{
		File fp;
		boolean del_ret;
		fp = new File(data);
		// The old file is removed before copying; the delete result is only logged (it is false
		// when no file existed) and never stops the copy.
		del_ret = fp.delete();
		Logging.d(TAG, "copyAssetsToData delete old:"+data+" ret="+del_ret);
		
		// The destination path is passed before the asset path; the result of this call is the
		// method's result.
		boolean ret = FileManager.copyAssetFile(context, data, assets);
		Logging.d(TAG, "copyAssetsToData "+data+" ret="+ret);
		
		return ret;
	}
	
	/**
	 * 更新联系人词条,定义语法前先要初始化词库列表
	 */
	
	public static int updateContactLexicon(ISpeechRecognizer speechRecognizer, String[] original_items) {
		LoggingTime.resetTime();
		LoggingTime.d(TAG, "updateNameLexicon BEGIN");
		
		String[] names = original_items;

		// Null or empty input becomes a single placeholder entry, so addLexicon always gets at
		// least one word; an empty contact array becomes {"NoContact"}.
		if (names==null||names.length==0) {
			Log.d(TAG, "updateNameLexicon size 0");
			names = new String[1];
			names[0] = "NoContact";
		}
		 
		// Only a positive result from addLexicon triggers recompiling, and that same value is what
		// the method returns.
		int size = speechRecognizer.addLexicon(AITALK4_LIST_CONTACT, names, MAIN_CONTACT_BASE);

		if (size > 0) {		
			LoggingTime.d(TAG, "updateNameLexicon size="+size);
			// The updateGrammar return codes are only logged; a failed scene update does not
			// change the returned size.
			int ret = speechRecognizer.updateGrammar(SCENE_MAIN);
			LoggingTime.d(TAG, "updateNameLexicon  updateGrammar MAIN ret="+ret);
			ret=speechRecognizer.updateGrammar(SCENE_CALL);
			LoggingTime.d(TAG, "updateNameLexicon  updateGrammar CALL ret="+ret);
			ret = speechRecognizer.updateGrammar(SCENE_SMS);
			LoggingTime.d(TAG, "updateNameLexicon  updateGrammar SMS ret="+ret);

		} else {
			LoggingTime.d(TAG, "updateNameLexicon ERROR.");
		}
		LoggingTime.d(TAG, "updateNameLexicon END");
		return size;
	}
	
	

	/**
	 * 更新应用名称词条 ,定义语法前先要初始化词库列表
	 */
	public static int updateAppLexicon(ISpeechRecognizer speechRecognizer, String[] items) {
		LoggingTime.resetTime();
		LoggingTime.d(TAG, "updateAppLexicon BEGIN");
		
		String[] names = items;
		// Same placeholder rule as contacts: no apps gives {"NoApplication"}.
		if (names==null||names.length==0) {
			Log.d(TAG, "updateAppLexicon size 0");
			names = new String[1];
			names[0] = "NoApplication";
		}

		int size = speechRecognizer.addLexicon(AITALK4_LIST_APP, names, MAIN_APP_BASE);

		if (size > 0) {		

			Log.d(TAG, "updateAppLexicon size="+size);
			int ret = speechRecognizer.updateGrammar(SCENE_MAIN);
			LoggingTime.d(TAG, "updateAppLexicon  updateGrammar MAIN ret="+ret);
			ret = speechRecognizer.updateGrammar(SCENE_APP);
			LoggingTime.d(TAG, "updateAppLexicon  updateGrammar APP ret="+ret);

		} else {
			LoggingTime.d(TAG, "updateAppLexicon ERROR.");
		}
		LoggingTime.d(TAG, "updateAppLexicon END");
		return size;
	}

	

	/**
	 * 更新好友词条,定义语法前先要初始化词库列表
	 */
	public static int updateFriendLexicon(ISpeechRecognizer speechRecognizer, String[] items) {
		LoggingTime.resetTime();
		LoggingTime.d(TAG, "updateFriendLexicon BEGIN");
		
		String[] names = null;
		// Same placeholder rule: no friends gives {"NoFriends"}.
		if (items==null||items.length==0) {
			Log.d(TAG, "updateFriendLexicon size 0");
			names = new String[1];
			names[0] = "NoFriends";
		}else 
		{
			names = items;
		}
		int size = speechRecognizer.addLexicon(AITALK4_LIST_FRIEND, names, MAIN_FRIEND_BASE);
		// Friend names trigger a recompile of the main scene only, unlike contacts and apps.
		if (size > 0) {		
			Log.d(TAG, "updateFriendLexicon size="+size);
			int ret = speechRecognizer.updateGrammar(SCENE_MAIN);
			LoggingTime.d(TAG, "updateFriendLexicon  updateGrammar MAIN ret="+ret);

		} else {
			LoggingTime.d(TAG, "updateFriendLexicon ERROR.");
		}
		LoggingTime.d(TAG, "updateFriendLexicon END");
		return size;
	}
	
	
	/***
	 * 把assets中的bnf语法文件逐个编译进识别器
	 */
	public static boolean initGrammar(ISpeechRecognizer speechRecognizer, Context ctx) {
		LoggingTime.resetTime();
		boolean is_grammar_ok = false;
		String assetDir= ASSET_GRAMMAR_DIR;
		
		if (!is_grammar_ok ) {
			LoggingTime.d(TAG, "initGrammar BEGIN");
			String file_menu = assetDir + "grammar_main.bnf";
			String file_selects = assetDir + "grammar_select.bnf";
			
			//本地编译语法进内存
			is_grammar_ok = buildGrammarFile(speechRecognizer, ctx, file_menu);
			// Compound &= on booleans always evaluates the right side, so every file is still
			// compiled after an earlier failure, and the result is true only if all five succeed;
			// if grammar_call.bnf fails, grammar_sms.bnf is still built and false is returned.
			is_grammar_ok &= buildGrammarFile(speechRecognizer, ctx, file_selects);
			is_grammar_ok &= buildGrammarFile(speechRecognizer, ctx, assetDir + "grammar_app.bnf");
			is_grammar_ok &= buildGrammarFile(speechRecognizer, ctx, assetDir + "grammar_call.bnf");
			is_grammar_ok &= buildGrammarFile(speechRecognizer, ctx, assetDir + "grammar_sms.bnf");
			
			if (is_grammar_ok) {
				LoggingTime.d(TAG, "initGrammar END ok");
			} else {
				LoggingTime.e(TAG, "initGrammar END error");
			}
		} else {
			Log.d(TAG, "initGrammar have old.");
			is_grammar_ok  = false;
		}
		
		return is_grammar_ok;
	}

	private static boolean buildGrammarFile(ISpeechRecognizer recogn, Context ctx, String file) {
		boolean ret = false;
		byte[] buffer = null;
		try {
			// The whole asset is read into one array sized from available() with a single read
			// call.
			InputStream is = ctx.getAssets().open(file, AssetManager.ACCESS_BUFFER);
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// buffer stays null when opening the asset throws; then the recognizer is never called and
		// false is returned.
		if (null == buffer) {
			Logging.e(TAG, "buildGrammarFile null:" + file);
		} else {
			ret = recogn.buildGrammar( buffer);
			if (!ret) {
				Logging.e(TAG, "buildGrammarFile ERROR:" + file);
			} else {
				Logging.e(TAG, "buildGrammarFile OK:" + file);
			}
		}
		return ret;
	}

	/**
	 * Reads an asset the same way as buildGrammarFile but returns the bytes instead of compiling
	 * them, or null when the asset cannot be opened.
	 */
	private static byte[] readGrammarFile(Context ctx, String file) {
		byte[] buffer = null;
		try {
			InputStream is = ctx.getAssets().open(file, AssetManager.ACCESS_BUFFER);
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
}
