/*
 * Turns a parsed weather query into chat items and speech. procXmlResult first echoes the user's
 * raw text. When the result carries a tip, it either speaks that tip (no city) or asks
 * getDesiredXml which of the next four days the requested date falls on. It then builds a
 * WeatherInfoItem for that day offset and appends its summary line plus the detail item before
 * speaking the summary. setFocusCallBack must run before procXmlResult, since every output goes
 * through mFCB.
 */
package gn.voice.focus;

import android.content.Context;

import gn.com.voice.R;
import gn.voice.item.SimpleInfoItem;
import gn.voice.item.WeatherInfoItem;
import gn.voice.pub.DataKit;
import gn.voice.service.GNTransformResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
* @ClassName: FocusWeather 
* @Description: 天气词条
*/
public class FocusWeather extends BaseFocus
{
  // 天气啧喷的时间集合
  private final static int SECOND_DAY  = 1;
  private final static int THIRD_DAY   = 2;
  private final static int FOURTH_DAY  = 3;
  /**
   * Values 0 to 3 are day offsets from today, passed unchanged to WeatherInfoItem as the index of
   * the forecast to show.
   */
  private final static int FIRST_DAY   = 0;
  /**
   * Returned when the date is missing, cannot be parsed, lies in the past or is more than three
   * days ahead.
   */
  private final static int OUT_OFF_DATE = -1;

  /** 
  * @Fields mFCB : 空间交互接口实例
  */ 
  private FocusCallBack mFCB;

  // 上下文对象
  private Context mContext;

  /** 
  * @Title: FocusWeather 
  * @Description: 构造函数
  * @param ctx 上下文对象
  * @throws 
  */ 
  public FocusWeather(Context ctx) {
    super(ctx);
    this.mContext = ctx;
  }

  /* (non-Javadoc) 
  * @Title: setFocusCallBack 
  * @Description: 注入空间交互接口实例
  * @param fcb 空间交互接口实例
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#setFocusCallBack(gn.voice.focus.FocusCallBack) 
  */ 
  @Override
  public void setFocusCallBack(FocusCallBack fcb)
  {
    this.mFCB = fcb;
  }

  /* (non-Javadoc) 
  * @Title: procXmlResult 
  * @Description: 回到解析结果，主要逻辑
  * @param xmlResult 解析结果
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#procXmlResult(gn.voice.service.GNTransformResult) 
  */ 
  @Override
  public void procXmlResult(GNTransformResult xmlResult)
  {
    //the raw voice text.
    final String rawText = xmlResult.getRawText();
    // In this file the raw user text is appended with flag 1, while every reply line uses flag 0.
    SimpleInfoItem sii = new SimpleInfoItem(mCtx, rawText, DataKit.ITEM_TYPE_USER_INFO);
    mFCB.appendItem(sii);
    // Without a tip in the action data, nothing beyond the echoed user text is shown or spoken.
    final String[] tip = xmlResult.getResultActionData("tip");
    if(null != tip)
    {
        //judge the if the result full.
        final String[] city = xmlResult.getResultObjectData("city");
        if(null != city)
        {
          WeatherInfoItem wii = null;
          
          switch(getDesiredXml(xmlResult))
          {
            // A date outside the four-day window gets the fixed weather_no_info reply and returns
            // before any WeatherInfoItem is built.
            case OUT_OFF_DATE:
             String noWeatherInfo = mContext.getString(R.string.weather_no_info);
             SimpleInfoItem host = new SimpleInfoItem(mCtx, 
                 noWeatherInfo, DataKit.ITEM_TYPE_HOST_INFO); 
             mFCB.appendItem(host); 
             // An empty utterance id and a null listener mean no follow-up runs when the speech
             // ends.
             mFCB.playTts(noWeatherInfo, "", null); 
             return;
            case FIRST_DAY:
              wii = new WeatherInfoItem(mCtx, xmlResult, FIRST_DAY);
              break;
            case SECOND_DAY:
              wii = new WeatherInfoItem(mCtx, xmlResult, SECOND_DAY);
              break;
            case THIRD_DAY:
              wii = new WeatherInfoItem(mCtx, xmlResult, THIRD_DAY);
              break;
            case FOURTH_DAY:
              wii = new WeatherInfoItem(mCtx, xmlResult, FOURTH_DAY);
              break;
            default:
              break;
          }
          //append host weather summary info.
          final String info = wii.getWeatherInfo();
          SimpleInfoItem siis = new SimpleInfoItem(mCtx, info, DataKit.ITEM_TYPE_HOST_INFO);
          mFCB.appendItem(siis);
          //append detailed weather info.
          mFCB.appendItem(wii);
          mFCB.playTts(info, "", null);
        }
        else
        {
          // A tip without a city is used as the reply itself and is shown and spoken unchanged.
          SimpleInfoItem hostInfo = new SimpleInfoItem(mCtx, 
              tip[0], DataKit.ITEM_TYPE_HOST_INFO); 
          mFCB.appendItem(hostInfo); 
          mFCB.playTts(tip[0], "", null);
        }
    }
  }

  /* (non-Javadoc) 
  * @Title: procOtherFocusCalling 
  * @Description: 其它词条调用
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#procOtherFocusCalling() 
  */ 
  @Override
  public void procOtherFocusCalling()
  {
  }

  /* (non-Javadoc) 
  * @Title: procRecoError 
  * @Description: 处理识别错误
  * @param errorCode 数字编码
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#procRecoError(int) 
  */ 
  @Override
  public boolean procRecoError(int errorCode)
  {
    return false;
  }

  /* (non-Javadoc) 
  * @Title: stopFocus 
  * @Description: 停止词条
  * (non-Javadoc) 
  * @see gn.voice.focus.BaseFocus#stopFocus() 
  */ 
  @Override
  public void stopFocus()
  {
  }
  
  /** 
  * @Title: getDesiredXml 
  * @Description: 判断解析返回的日期对应当天至第四天中的哪一天
  * @param xmlResult 解析结果
  * @return 按条件返回符合的代表索引值
  */
  private int getDesiredXml(GNTransformResult xmlResult){
    // Walks result, then object, then interest_datetime, always taking the first node, and reads
    // its date data.
    String[] datetimeArray = xmlResult.
        getChildNodes("result").get(0).
        getChildNodes("object").get(0).
        getChildNodes("interest_datetime").get(0).
        getData("datetime", "date");
    if(null != datetimeArray){
      try
      {
        String datetime = datetimeArray[0];
        // Parsing yyyy-MM-dd yields local midnight of that day, so it lines up with nowCal once
        // today's time fields are zeroed below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date targetDate =  sdf.parse(datetime);
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTime(targetDate); 
        final Calendar nowCal = Calendar.getInstance();
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);
        // Only exact multiples of 86,400,000 ms match. For example, a date two days after today
        // gives a difference of 172,800,000 and returns THIRD_DAY (2). Any other difference falls
        // through to OUT_OFF_DATE.
        if(targetCal.getTimeInMillis() - nowCal.getTimeInMillis() == (1000 * 60 * 60 * 24) * 0){
          return FIRST_DAY;
        }else if(targetCal.getTimeInMillis() - nowCal.getTimeInMillis() == (1000 * 60 * 60 * 24) * 1){
          return SECOND_DAY;
        }else if(targetCal.getTimeInMillis() - nowCal.getTimeInMillis() == (1000 * 60 * 60 * 24) * 2){
          return THIRD_DAY;
        }else if(targetCal.getTimeInMillis() - nowCal.getTimeInMillis() == (1000 * 60 * 60 * 24) * 3){
          return FOURTH_DAY;
        }
      }
      catch(Exception e)
      {
        // A parse failure is only logged and ends as OUT_OFF_DATE.
        e.printStackTrace();
      }
    }
    return OUT_OFF_DATE;
  }
}
