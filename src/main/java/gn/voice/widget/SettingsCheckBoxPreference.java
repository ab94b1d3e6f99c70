/*
 * A checkbox preference that draws into its own row layout. When bound, it copies the title into
 * tv_name, shows the checked state on a checkbox that cannot be clicked, and fills the summary
 * view. The wake-up entry always shows its plain summary. Every other entry shows its summary-on
 * or summary-off text, depending on the checked state.
 */
package gn.voice.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import gn.com.voice.R;

public class SettingsCheckBoxPreference extends CheckBoxPreference {

    Context mContext;

    public SettingsCheckBoxPreference(Context context) {
        super(context);
        mContext = context;
    }

    public SettingsCheckBoxPreference(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public SettingsCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Only this constructor, which is the one used for XML inflation, switches to the custom
        // row layout. The other constructors keep the default preference layout.
        setLayoutResource(R.layout.activity_preference_checkbox_item);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(getTitle());
        CheckBox checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        // With the checkbox not clickable, taps go to the preference row, and the row's click
        // toggles the value. The checkbox is then redrawn on the next bind.
        checkBox.setClickable(false);
        checkBox.setChecked(isChecked());
        TextView tvSummuryOnOff = (TextView) view.findViewById(android.R.id.summary);
        String wakeUp = "";
        if (null != mContext) {
            wakeUp = mContext.getString(R.string.voice_wake_up);
        }
        // The wake-up preference always shows its plain summary
        if (getTitle().equals(wakeUp)) {
            tvSummuryOnOff.setText(getSummary());
        } else {
            if (isChecked()) {
                tvSummuryOnOff.setText(getSummaryOn());
            } else {
                tvSummuryOnOff.setText(getSummaryOff());
            }
        }
    }
}
