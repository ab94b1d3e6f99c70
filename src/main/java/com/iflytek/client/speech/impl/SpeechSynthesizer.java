/*
 * Singleton text-to-speech front end. speak applies default and caller parameters, then queues the
 * text for a worker thread. The worker takes one text at a time and runs it synchronously on
 * either the local Aisound engine or the MSC engine, chosen by the type parameter. Audio reaches
 * IflyAudioPlayer through onOutPutCallBack. The shared mTtsStatus drives everything: init moves it
 * from UNINIT to IDLE, a speak holds RUNNING, and a stop sets STOPPING. A speak ends with a
 * completion callback only if the status is still RUNNING, so a stop turns it into an interrupted
 * callback instead.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.media.AudioManager;

import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.msc.impl.TtsMscEngine;
import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;
import com.iflytek.business.speech.tts.impl.AisoundEngine;
import com.iflytek.business.speech.tts.interfaces.IAisoundListener;
import com.iflytek.client.player.IflyAudioPlayer;
import com.iflytek.client.speech.config.TtsMscConfig;
import com.iflytek.client.speech.interfaces.ISpeechSynthesizer;
import com.iflytek.util.log.Logging;
import com.iflytek.util.thread.BaseThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeechSynthesizer implements ISpeechSynthesizer , IAisoundListener{
	/**
	 * 合成引擎状态
	 *
	 */
	public enum TtsStatus {
		/**
		 * UNINIT until an engine init succeeds, RUNNING while a text is being spoken, STOPPING
		 * after a stop until the next speak or init.
		 */
		UNINIT, IDLE, RUNNING, STOPPING
	}

	private static final String TAG = "SPEECH_SpeechSynthesizer";

	/**
	 * SpeechSynthesizer单例对象
	 */
	private static SpeechSynthesizer mInstance = null;

	private AisoundEngine mAisoundEngine;

	private TtsMscEngine mTtsMscEngine;

	private IflyAudioPlayer mAudioPlayer = null;

	private Context mContext = null;

	private TtsRunThread mTtsRunThread = null;

	private ITtsListener mTtsListener = null;

	private TtsParam mParam = null;

	private volatile TtsStatus mTtsStatus = TtsStatus.UNINIT;

	/**
	 * Result code of the last Aisound init; 0 means success.
	 */
	private int mTtsInitState = 0;

	/**
	 * 2*1024*1024 = 2,097,152 bytes.
	 */
	protected static final int MSC_MAX_BUFFER = 2*1024*1024;

	private SpeechSynthesizer(Context context) {
		mContext = context;
		// The worker starts at once and blocks on its empty queue until speak adds text.
		mTtsRunThread = new TtsRunThread();
		mTtsRunThread.setPriority(Thread.NORM_PRIORITY);
		mTtsRunThread.start();
		mAisoundEngine = new AisoundEngine();
		mTtsMscEngine = new TtsMscEngine();
		TtsMscConfig.createInstance(context);
	}

	/**
	 * 获取或初始化SpeechSynthesizer类的实例。
	 *
	 * @param context
	 *            android程序运行上下文环境。
	 * @return 返回SpeechSynthesizer类的实例。
	 */
	public static SpeechSynthesizer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SpeechSynthesizer(context);
		}
		return mInstance;
	}

	/**
	 * 会阻塞初始化引擎
	 * @return
	 */
	public int initAisoundEngine() {
		mTtsInitState = initAisound();
		if (mTtsInitState == 0x8008 || mTtsInitState == 0x8009) {  // 没有资源
			Logging.d(TAG, "initAisound error | no resource");
		}
		return mTtsInitState;
	}

	/**
	 * 会阻塞初始化引擎
	 * @return
	 */
	private int initAisound() {
		synchronized (this) {
			Logging.d(TAG, "init tts");
			int ret = mAisoundEngine.init(mContext, "/data/data/test.speech.demo/");
			// Only success moves the status to IDLE; a failure leaves UNINIT, so the next speak
			// tries init again.
			if (ret == 0) {
				setStatus(TtsStatus.IDLE);
			}
			return ret;
		}
	}

	public TtsStatus getTtsStatus() {
		synchronized (this) {
			return mTtsStatus;
		}
	}

	/**
	 * 初始化tts引擎的错误码，必须初始化aisound引擎后才有效
	 * @return
	 */
	public int getTtsInitState() {
		return mTtsInitState;
	}

	public void initMscTts(String appid , int mscTimeout){
		mTtsMscEngine.initTts(appid,mscTimeout);
		mTtsMscEngine.setMscConfig(TtsMscConfig.getInstance());
		// Sets IDLE without looking at any MSC init result.
		setStatus(TtsStatus.IDLE);
	}

	public void destory() {
		synchronized (this) {
			// Teardown runs only after some init has moved the status off UNINIT.
			if (mTtsStatus != TtsStatus.UNINIT) {
				ttsDestory();
			}
		}
	}

	/**
	 * 设置合成参数，参数如下
	 * 	role ： 发音人 0-100
	 * 	efect : 音效 0-100
	 * 	speed : 语速
	 * 	pitch: 发音人调节
	 * 	stream : 音频流类型 各值定义参考android AudioManager类的常量
	 *
	 * @param paramList 合成的参数，参数值必须为整型
	 */
	private void setTtsParams(ArrayList<String> paramList) {
		if (paramList == null || paramList.isEmpty()) {
			Logging.d(TAG, "param list is empty or null");
			return;
		}
		if (mParam == null) {
			mParam = new TtsParam();
		}

		// Defaults are applied first, so any parameter a call omits gets its default rather than
		// the previous call's value.
		setDefaultParams();
		int paramValue;
		try {
			// Entries are read as name/value pairs; a trailing name without a value is skipped,
			// and unknown names are ignored. For example, ["speed","70","pitch"] sets speed to 70
			// and leaves pitch at 50.
			for (int i = 0; i < paramList.size()-1; i+=2) {
				String param = paramList.get(i);
				 paramValue = Integer.parseInt(paramList.get(i+1));
				 if (param != null) {
				 	if (param.equals("role_cn")){
				 		mParam.setRoleCn(paramValue);
				 	}else if(param.equals("role_en")){
				 		mParam.setRoleEn(paramValue);
				 	} else if (param.equals("effect")){
				 		mParam.setEffect(paramValue);
				 	}else if (param.equals("speed")){
				 		mParam.setSpeed(paramValue);
				 	}else if(param.equals("pitch")){
				 		mParam.setPitch(paramValue);
				 	}else if(param.equals("stream")){
				 		mParam.setStreamType(paramValue);
				 	}else if(param.equals("type")){
				 		mParam.setTtsType(paramValue);
				 	}
				 }
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置默认参数
	 */
	private void setDefaultParams() {
		if (mParam == null) {
			mParam = new TtsParam();
		}
		mParam.setSpeed(50);
		mParam.setEffect(0);
		mParam.setPitch(50);
		mParam.setRoleCn(3);
		mParam.setRoleEn(20);
		mParam.setStreamType(AudioManager.STREAM_MUSIC);
		mParam.setTtsType(0);
	}

	/**
	 * 初始化音频播放
	 * @param audioType
	 */
	private void initAudioPlayer(int audioType) {
		// The player is recreated only when the requested stream type differs from the current
		// one.
		if (mAudioPlayer == null) {
			mAudioPlayer = new IflyAudioPlayer(audioType);
		} else if (audioType != mAudioPlayer.getStreamType()) {
			mAudioPlayer.release();
			mAudioPlayer = null;
			mAudioPlayer = new IflyAudioPlayer(audioType);
		}
	}

	/**
	 * 发送合成终止回调
	 * @param listener
	 */
	private void sendInterrputedCallback(ITtsListener listener) {
		 // Listener exceptions are caught so that a failing client cannot break the worker thread.
		 if (listener != null) {
          try {
		    listener.onInterruptedCallback();
          } catch(Exception e){
        	e.printStackTrace();
          }
        }
	}

	/**
	 * 发送播放结束回调
	 * @param listener
	 */
	private void sendCompletedCallback(ITtsListener listener,int error) {
		 if (listener != null) {
          try {
		    listener.onPlayCompletedCallBack(error);
          } catch(Exception e){
        	e.printStackTrace();
          }
        }
	}

	/**
	 * 发送合成开始回调
	 * @param listener
	 */
	private void sendBeginCallback(ITtsListener listener) {
		 if (listener != null) {
          try {
		    listener.onPlayBeginCallBack();
          } catch(Exception e){
        	e.printStackTrace();
          }
        }
	}

	/**
	 * 合成的声音文字，参数如下
	 * 	role ： 发音人 0-100
	 * 	efect : 音效 0-100
	 * 	speed : 语速
	 * 	pitch: 发音人调节
	 * 	stream : 音频流类型 各值定义参考android AudioManager类的常量
	 * @param text
	 * @param params
	 * @param ttsListener
	 */
	private void ttsSpeak(String text, String[] params,
			ITtsListener ttsListener) {
		// Lazily initializes Aisound if nothing has been initialized yet.
		if (mTtsStatus == TtsStatus.UNINIT) {
			initAisound();
		}
		try {
			// mParam is updated now, but the worker reads it only when it takes the text, so a
			// later speak's parameters also apply to any text still queued.
			setDefaultParams();
			if (params != null && params.length > 0) {
				setTtsParams(new ArrayList<String>(Arrays.asList(params)));
			}
			mTtsRunThread.addText(text, ttsListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止音频合成
	 * @param ttsListener
	 * @return
	 */
	private int ttsStop(ITtsListener ttsListener) {
		int ret = 0;
		Logging.d(TAG, "tts status = " + mTtsStatus);
		try {
			// STOPPING is set first so that a running speak sees a non-RUNNING status: output
			// callbacks drop audio, the MSC wait loop exits, and no completion callback is sent.
			setStatus(TtsStatus.STOPPING);
			Logging.d(TAG, "ttsStop current time = " + System.currentTimeMillis());
			if (mAudioPlayer != null) {
				mAudioPlayer.stop();
			}
			if (mTtsRunThread != null) {
				mTtsRunThread.clear();
			}
			ret = mAisoundEngine.stop();
			mTtsMscEngine.stop();
			sendInterrputedCallback(ttsListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reduced to 0 or -1 based only on the Aisound stop result.
		return ret == 0 ? 0 : -1;
	}

	private boolean isTtsSpeaking(ITtsListener ttsListener) {
		boolean ret = false;
		if (mTtsStatus == TtsStatus.RUNNING) {
			Logging.d(TAG, "isTtsSpeaking | true");
			ret = true;
		} else {
			Logging.d(TAG, "isTtsSpeaking | false");
			ret = false;
		}
		return ret;
	}

	private int ttsDestory() {
		int ret = 0;
		try {
			ttsStop(mTtsListener);
			mAisoundEngine.destory();
			mTtsMscEngine.destory();
			if (mAudioPlayer != null) {
				mAudioPlayer.release();
				mAudioPlayer = null;
			}
			setStatus(TtsStatus.UNINIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private int startAisoundSpeak(String text, ITtsListener listener) {
		int ret = 0;
		// RUNNING is set before the begin callback, so audio delivered during speak is played.
		setStatus(TtsStatus.RUNNING);
		try {
			mTtsListener = listener;
			sendBeginCallback(mTtsListener);

			if (mParam == null) {
				setDefaultParams();
			}
			initAudioPlayer(mParam.getStreamType());

			// This object is passed as the engine listener, so synthesized audio arrives in
			// onOutPutCallBack.
			ret = mAisoundEngine.speak(
									text,
									mParam.getRoleCn(),
									mParam.getRoleEn(),
									mParam.getEffect(),
									mParam.getSpeed(),
									mParam.getPitch(),this);
		  Thread.sleep(200);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Completion is reported only if no stop intervened; ttsStop already sent the
			// interrupted callback.
			if (mTtsStatus == TtsStatus.RUNNING) {
				setStatus(TtsStatus.IDLE);
				sendCompletedCallback(mTtsListener,ret);
			}
			if (mAudioPlayer != null) {
				mAudioPlayer.stop();
			}
			Logging.d(TAG, "tts status = " + mTtsStatus);
		}
		return ret;
	}
	private int startMscSpeak(String text, ITtsListener listener) {
		int ret = 0;
		setStatus(TtsStatus.RUNNING);
		// The player thread is started before synthesis so that chunks are played as they arrive.
		final MscPlayerThread mscPlayerThread = new MscPlayerThread();
		mscPlayerThread.start();
		try {
			mTtsListener = listener;

			if (mParam == null) {
				setDefaultParams();
			}
			initAudioPlayer(mParam.getStreamType());

			TtsMscConfig.getInstance().setTtsRole(mParam.getMscRole());
			ITtsMscListener ttsMscListener = new ITtsMscListener(){
				// Makes the begin callback fire once, on the first chunk; if no audio arrives, no
				// begin callback is sent.
				boolean isStarted = false;
				@Override
				public boolean onAudioGet(byte[] audioData, int pos) {
					if(!isStarted){
						isStarted = true;
						Logging.d(TAG, "startMscSpeak begin");
						sendBeginCallback(mTtsListener);
					}
					mscPlayerThread.addAudioData(audioData,pos);
					return true;
				}
			};
			ret = mTtsMscEngine.speak(text,ttsMscListener,TtsMscEngine.MODE_ASYN);
			// After synthesis returns, the held-back chunks are flushed and the end of data is
			// marked so the player thread can finish.
			mscPlayerThread.endAudioData();
			// Waits in 10 ms steps until playback drains or a stop changes the status.
			while(mscPlayerThread.isRunning() && mTtsStatus == TtsStatus.RUNNING){
				Thread.sleep(10);
			}
			if(mTtsStatus == TtsStatus.RUNNING){
				Thread.sleep(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Logging.d(TAG, "startMscSpeak end status = " + mTtsStatus);
			mscPlayerThread.stop(0);
			if (mTtsStatus == TtsStatus.RUNNING) {
				setStatus(TtsStatus.IDLE);
				sendCompletedCallback(mTtsListener,ret);
			}
			if (mAudioPlayer != null) {
				mAudioPlayer.stop();
			}
		}
		return ret;
	}

	private void setStatus(TtsStatus status) {
		mTtsStatus = status;
	}

	public void speak(String text, String[] params, ITtsListener ttsListener) {
		Logging.d(TAG, "ISpeechSynthesizer | speak");
		if (text == null || text.length() == 0) {
			Logging.d(TAG, "ISpeechSynthesizer | speak text length=0");
			return;
		}
	    Logging.d(TAG, "ttsListener = "+ttsListener);
		ttsSpeak(text, params, ttsListener);
	}

	public boolean isSpeaking(ITtsListener ttsListener) {
		Logging.d(TAG, "ISpeechSynthesizer | isSpeaking");
		return isTtsSpeaking(ttsListener);
	}

	public int stopSpeak(ITtsListener ttsListener) {
	    Logging.d(TAG, "ISpeechSynthesizer | stop speak tts listener = "+ttsListener);
		// Refuses with -1 when the current speech belongs to a different listener, compared by
		// binder. A null listener on either side lets the stop proceed.
		if (mTtsListener != null && ttsListener != null && mTtsListener.asBinder() != ttsListener.asBinder()) {
		       Logging.e(TAG, " stopSpeak "+mTtsListener+" != "+ttsListener);
		       return -1;
		}
		return ttsStop(ttsListener);
	}

	private class TtsRunThread extends BaseThread {
		LinkedBlockingQueue<String> mTtsQueue = new LinkedBlockingQueue<String>();
		ITtsListener mNewListener = null;
		public void addText(String ttsText, ITtsListener ttsListener) {
			// New text pre-empts current speech: the old listener gets an interrupted callback and
			// pending texts are cleared before this one is queued.
			if (mTtsStatus == TtsStatus.RUNNING) {
				ttsStop(mTtsListener);
				mTtsListener = null;
			}
			// One shared field, so the most recent caller's listener is used for whatever text the
			// worker takes next.
			mNewListener = ttsListener;
			mTtsQueue.add(ttsText);
			Logging.d(TAG, "add queue text = " + ttsText);
		}

		public void clear() {
			while(!mTtsQueue.isEmpty()){
				mTtsQueue.remove();
			}
		}

		protected void threadProc() {
			while (running) {
				try {
					String text = mTtsQueue.take();
					Logging.d(TAG, "speak text = " + text);
					// A type of 1 selects MSC; any other value selects Aisound.
					if( mParam.getTtsType() == 1 ){
						startMscSpeak(text, mNewListener);
					}else{
						startAisoundSpeak(text, mNewListener);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onOutPutCallBack(byte[] arr_buffer, int pos) {
			// Audio is dropped unless the status is RUNNING, so chunks still arriving after a stop
			// are not played.
			if( mAudioPlayer != null && mTtsStatus == TtsStatus.RUNNING)
			{
				mAudioPlayer.play(arr_buffer.length, arr_buffer);
			}
	}

	private  class MscPlayerThread extends BaseThread{

		/*
		 * 音频数据队列
		 */
		private final LinkedBlockingQueue<byte[]> mAudioQueue = new LinkedBlockingQueue<byte[]>();
		/**
		 * Chunks that share the current position are held here until a chunk with a new position
		 * arrives.
		 */
		private List<byte[]> mTempList = new ArrayList<byte[]>();
		private int mPos = 0;
		private boolean isEndData = false;

		public void addAudioData(byte[] data,int pos) {
			if (data == null) {
			    Logging.d(TAG,"MscPlayerThread data null ");
				return;
			}

			synchronized (mTempList) {
			    Logging.d(TAG,"MscPlayerThread add " + data.length + " pos=" + pos + " oldPos=" + mPos);
				// A position change flushes the held chunks to the queue in order. For (A,10),
				// (B,10), (C,25): A and B are held, C's arrival queues A and B, and C is then
				// held. The very first chunk is always held, because mPos starts at 0.
				if (mPos != pos && mPos > 0) {
					while(mTempList.size() > 0){
						byte[] tmp_data = mTempList.remove(0);
						Logging.d(TAG,"MscPlayerThread add to queue " + tmp_data.length);
						mAudioQueue.add(tmp_data);
					}
				}
				mTempList.add(data);
				mPos = pos;
			}
		}

		  /**
         * 转换结束
         */
        public void endAudioData() {
                synchronized (mTempList) {
                		isEndData = true;
                        Logging.d(TAG,"MscPlayerThread endAudioData ");
                        // An empty marker wakes a blocked take() so the thread can see the end
                        // flag even when nothing is held.
                        if(mTempList.size() == 0){
                        	mAudioQueue.add(new byte[0]);
                        }
                        while(mTempList.size() > 0){
							byte[] tmp_data = mTempList.remove(0);
							mAudioQueue.add(tmp_data);
						}
                }
        }

		 protected void threadProc() {
		        setName("MscPlayerThread");
		        Logging.e(TAG, "MscPlayerThread runing...");
		    	  while (running) {
		              try {
		              		byte[] audio = mAudioQueue.take();
		              		// Zero-length markers and chunks arriving after a stop are taken from
		              		// the queue but not played.
		              		if (mTtsStatus == TtsStatus.RUNNING && audio.length > 0) {
		              				  Logging.d(TAG,"MscPlayerThread runing play... " +audio.length);
				                      onOutPutCallBack(audio, mPos);
		                    }else{
		                    		 Logging.d(TAG,"MscPlayerThread runing not play... ");
		                    }
		                    audio = null;
		             	    // Exits only once the end of data is flagged and the queue has
		             	    // drained; the lock keeps endAudioData's flag and held chunks together.
		             	    synchronized (mTempList) {
		             	        if ((mAudioQueue.size() == 0) && isEndData) {
		                            break;
		                        }
		             	    }
		              } catch (InterruptedException e) {
		              	Logging.e(TAG, "MscPlayerThread InterruptedException");
		              }
		        }
		       Logging.e(TAG, "MscPlayerThread finish...");
		    }
	}
}
