/*
 * Builds a weather card from a parsed forecast tree. The forecast at mPosition fills the main area
 * with city, weekday, condition, temperature range, wind and a condition background. Every other
 * forecast becomes a small column in the future panel, with dividers between them. Condition text
 * is matched against localized resource strings to pick drawables. getWeatherInfo formats the same
 * forecast into one sentence, writing a below-zero word in place of minus signs and adding the
 * year only when it differs from the current one.
 */
package gn.voice.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.com.voice.R;
import gn.voice.service.GNTransformResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherInfoItem extends BaseItem implements View.OnClickListener {

	private View mCachedView = null;
	private GNTransformResult mXmlResult;
	private Context mContext;
	/**
	 * Index into the forecast list of the day shown in the main area.
	 */
	private int mPosition;
	/**
	 * Pairs of condition string and background drawable; the string's localized text is compared
	 * with the forecast's bg_image value.
	 */
	private int[][] WEATHER_IMG_RES = {
			{ R.string.weather_sunshine, R.drawable.bg_sunshine },
			{ R.string.weather_cloudy, R.drawable.bg_cloudy },
			{ R.string.weather_overcast, R.drawable.bg_overcast },
			{ R.string.weather_fog, R.drawable.bg_fog },
			{ R.string.weather_rainy, R.drawable.bg_rainy },
			{ R.string.weather_snow, R.drawable.bg_snow } };
	/**
	 * Pairs of condition string and thumbnail drawable, matched against each future forecast's
	 * image value.
	 */
	private int[][] STATE_RES = { 
			{ R.string.weather_sunshine, R.drawable.thumb_sunshine },
			{ R.string.weather_cloudy, R.drawable.thumb_cloudy },
			{ R.string.weather_overcast, R.drawable.thumb_overcast },
			{ R.string.weather_fog, R.drawable.thumb_fog },
			{ R.string.weather_rain_snow, R.drawable.rain_snow },
			{ R.string.rain_level_s, R.drawable.rain_s },
			{ R.string.rain_level_m, R.drawable.rain_m },
			{ R.string.rain_level_h, R.drawable.rain_h },
			{ R.string.rain_level_x, R.drawable.rain_x },
			{ R.string.snow_level_s, R.drawable.snow_s },
			{ R.string.snow_level_m, R.drawable.snow_m },
			{ R.string.snow_level_h, R.drawable.snow_h } };

	public WeatherInfoItem(Context ctx, GNTransformResult xml, int position) {
		mContext = ctx;
		mXmlResult = xml;
		mPosition = position;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		if (mCachedView == null) {
			mCachedView = inflater.inflate(R.layout.weather_info_lyt, parent,
					false);
			bindView();
		}
		return mCachedView;
	}

	@Override
	public void bindView() {
		if (mXmlResult != null) {
			String[] city = mXmlResult.getResultObjectData(new String[] { "city" });
			// Takes the first result and its first object, then reads all forecast nodes; an empty
			// level throws IndexOutOfBoundsException.
			List<GNTransformResult> resultList = mXmlResult.getChildNodes("result")
					.get(0).getChildNodes("object").get(0).getChildNodes("forecast");

			// Removing the chosen day leaves only the other days in resultList, which the loop at
			// the end turns into future columns.
			GNTransformResult desiredXml = resultList.remove(mPosition);
			int bgId = getImgIdByDescrip(
					desiredXml.getData(new String[] { "condition", "bg_image" })[0],
					WEATHER_IMG_RES);
			// -1 means no table entry matched, so the layout's default background stays.
			if (bgId != -1) {
				mCachedView.findViewById(R.id.box).setBackgroundResource(bgId);
			}
			String[] description = desiredXml.getData(new String[] { "condition",
					"description" });
			TextView head = (TextView) mCachedView.findViewById(R.id.head);
			head.setText(city[0]);
			// Only the first element of each returned array is used; getWeek expects the date as
			// yyyy-MM-dd.
			String[] timeInfo = desiredXml.getData(new String[] { "datetime", "date" });
			TextView week = (TextView) mCachedView.findViewById(R.id.week);
			week.setText(getWeek(timeInfo[0]));
			String[] low = desiredXml.getData(new String[] { "low" });
			String[] high = desiredXml.getData(new String[] { "high" });
			String tempInfo = mContext.getString(R.string.weather_temp_range,
					low[0], high[0]);
			TextView temp = (TextView) mCachedView.findViewById(R.id.temp);
			temp.setText(mContext.getString(R.string.weather_head_info,
					description[0], tempInfo));
			String[] windInfo = desiredXml.getData(new String[] { "wind" });
			TextView wind = (TextView) mCachedView.findViewById(R.id.wind);
			wind.setText(windInfo[0]);
			
			// A divider follows every column but the last: with three other days, the panel gets
			// day, divider, day, divider, day.
			int N = resultList.size();
			for (int i = 0; i < N; i++) { 
				GNTransformResult xml = resultList.get(i);
				addSubInfo(xml);
				if (i != N - 1) {
					LinearLayout panel = (LinearLayout) mCachedView.findViewById(R.id.future_panel);
					View divider = View.inflate(mContext, R.layout.weather_item_vertical_divider, null);
					panel.addView(divider);
				}
			}
		}
	}

	@Override
	public void onClick() {
	}

	private void addSubInfo(GNTransformResult desiredXml) {
		View future = View.inflate(mContext, R.layout.weather_future_item_lyt,
				null);

		String week = getWeek(desiredXml.getData(new String[] { "datetime", "date" })[0]);
		TextView time = (TextView) future.findViewById(R.id.week);
		time.setText(week);

		int imgId = getImgIdByDescrip(desiredXml.getData(new String[] { "condition", "image" })[0],
				STATE_RES);
		if (imgId != -1) {
			ImageView weatherImg = (ImageView) future
					.findViewById(R.id.weather_img);
			weatherImg.setBackgroundResource(imgId);
		}
		String[] description = desiredXml.getData(new String[] { "condition", "description" });
		TextView weatherTxt = (TextView) future.findViewById(R.id.weather_txt);
		weatherTxt.setText(description[0]);
		String[] low = desiredXml.getData(new String[] { "low" });
		String[] high = desiredXml.getData(new String[] { "high" });
		String tempInfo = mContext.getString(R.string.weather_temp_range,
				low[0], high[0]);
		TextView temp = (TextView) future.findViewById(R.id.temp);
		temp.setText(tempInfo);

		LinearLayout panel = (LinearLayout) mCachedView.findViewById(R.id.future_panel);
		// Before the panel is laid out, getWidth() is 0, so the columns then split the leftover
		// space through their equal 0.4 weights.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        panel.getWidth()/3, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f);
		panel.addView(future, lp);
	}

	/**
	 * Scans the table in order, comparing descrip with each entry's localized string, and returns
	 * the paired drawable id, or -1 if none match. For example, descrip equal to the text of
	 * R.string.weather_fog in WEATHER_IMG_RES yields R.drawable.bg_fog.
	 */
	private int getImgIdByDescrip(String descrip, int[][] resArray) {
		int i;
		String temp;
		for (i = 0; i < resArray.length; i++) {
			temp = mContext.getString(resArray[i][0]);
			if (temp.equals(descrip)) {
				return resArray[i][1];
			}
		}
		return -1;
	}

	/**
	 * Parses a yyyy-MM-dd string and formats it with the short weekday pattern in the Chinese
	 * locale. Any parse failure, including a null date, is swallowed and null is returned, which
	 * setText shows as empty.
	 */
	private String getWeek(String date) {
		String week = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date forecastDate = sdf.parse(date);
			DateFormat df = new SimpleDateFormat("EE", Locale.CHINA);
			week = df.format(forecastDate);
		} catch (Exception e) {

		}
		return week;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setItemBgType(int type) {
	}

	public String getWeatherInfo() {
		List<GNTransformResult> resultList = mXmlResult.getChildNodes("result")
				.get(0).getChildNodes("object").get(0).getChildNodes("forecast");
		GNTransformResult desiredXml = resultList.get(mPosition);
		// The date is split on '-', so a well-formed date gives three parts (year, month, day);
		// any other shape leaves the result as the empty string.
		String[] date = desiredXml.getData(new String[] { "datetime", "date" })[0].split("-");
		String result = "";
		if (date != null && date.length == 3) {
			String[] city = mXmlResult.getResultObjectData(new String[] { "city" });
			String[] description = desiredXml.getData(new String[] { "condition",
					"description" });
			String[] low = desiredXml.getData(new String[] { "low" });
			String[] high = desiredXml.getData(new String[] { "high" });
			String[] windInfo = desiredXml.getData(new String[] { "wind" });
			// For the same year as the device clock, the date is shown as month and day only;
			// otherwise year, month and day are all shown.
			if (String.valueOf(Calendar.getInstance().get(Calendar.YEAR))
					.equals(date[0])) {
				// Minus signs in the temperatures are replaced by the below-zero word, so "-3"
				// becomes that word followed by 3.
				result = mContext.getString(
						R.string.weather_info_display_format,
						city[0],
						mContext.getString(R.string.weather_date_info,
								date[1], date[2]), description[0],
						low[0].replace("-",
								mContext.getString(R.string.weather_below_zero)),
						high[0].replace("-",
								mContext.getString(R.string.weather_below_zero)),
						windInfo[0]);
			} else {
				result = mContext.getString(
						R.string.weather_info_display_format,
						city[0],
						mContext.getString(
								R.string.weather_date_diffent_year_info,
								date[0], date[1], date[2]), description[0],
						low[0].replace("-",
								mContext.getString(R.string.weather_below_zero)),
						high[0].replace("-",
								mContext.getString(R.string.weather_below_zero)),
						windInfo[0]);
			}
		}
		return result;
	}
}
