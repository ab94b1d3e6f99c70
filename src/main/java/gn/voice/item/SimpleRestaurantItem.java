/*
 * Turns a restaurant search result tree into a list of restaurant cards. getView inflates an empty
 * container once and saves the inflater and parent, which bindView then uses to inflate one row
 * per shop node under result, object and shop_list. Each row shows the name, a star image bucketed
 * from the score, a formatted average price, every phone number with a dial button for the first,
 * and the address. A divider follows each row.
 */
package gn.voice.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gn.com.voice.R;
import gn.voice.service.GNTransformResult;

import java.util.List;

public class SimpleRestaurantItem extends BaseItem implements View.OnClickListener{

    private Context mContext;
    private GNTransformResult mXmlResult;
    private LayoutInflater mInflater;
    private ViewGroup mParent;
    private int mType;
    /**
     * Built once by getView; mInflater and mParent are saved beside it because bindView inflates
     * rows with them, so bindView must not run before getView.
     */
    private View mCachedView = null;
    public static final int TYPE_SMS_OUT = 0;
    public static final int TYPE_SMS_IN = 1;

    public SimpleRestaurantItem(Context ctx, GNTransformResult xmlResult){
        mContext = ctx;
        this.mXmlResult = xmlResult;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {

        if(!(mCachedView == null)) {
            return mCachedView;
        }

        this.mInflater = inflater;
        this.mParent = parent;

        mCachedView = inflater.inflate(R.layout.empty_note_board, parent, false);
        bindView();

        return mCachedView;
    }

    @Override
    public void bindView() {

        LinearLayout customPanel = (LinearLayout)mCachedView.findViewById(R.id.custom_panel);

        //result->object->shop_list
        GNTransformResult xmlResult = mXmlResult.getChildNodes("result").get(0);
        // Each level takes its first child only, so every level must be present for get(0) to
        // succeed.
        xmlResult = xmlResult.getChildNodes("object").get(0);
        xmlResult = xmlResult.getChildNodes("shop_list").get(0);

        List<GNTransformResult> result = xmlResult.getChildNodes("shop");
        // A null entry still gets an empty row and a divider, since the null check wraps only the
        // filling of fields.
        for (final GNTransformResult xml : result) {

            View restaurantItem = mInflater.inflate(R.layout.restaurant_info_item_lyt, mParent, false);

            if(xml != null){
                // A null result from getData leaves the view as inflated; otherwise only element 0
                // is shown.
                String[] name = xml.getData(new String[]{"name"});
                if(name != null){
                    TextView tvName = (TextView)restaurantItem.findViewById(R.id.name);
                    tvName.setText(name[0]);
                }

                String[] score = xml.getData(new String[]{"score"});
                ImageView imgScore = (ImageView)restaurantItem.findViewById(R.id.score);
                if(score != null){
                    // The score must parse as an integer, else parseInt throws. Buckets: 0 gives
                    // star_0, 1-25 star_1, 26-50 star_2, 51-75 star_3, 76-99 star_4, 100 star_5;
                    // e.g. "60" gives star_3, while values below 0 or above 100 keep the layout's
                    // image.
                    int nscore = Integer.parseInt(score[0]);
                    if(nscore == 0){
                        imgScore.setImageResource(R.drawable.restaurant_score_star_0);
                    }else if(nscore > 0 && nscore <= 25){
                        imgScore.setImageResource(R.drawable.restaurant_score_star_1);
                    }else if(nscore > 25 && nscore <= 50){
                        imgScore.setImageResource(R.drawable.restaurant_score_star_2);
                    }else if(nscore > 50 && nscore <= 75){
                        imgScore.setImageResource(R.drawable.restaurant_score_star_3);
                    }else if(nscore > 75 && nscore < 100){
                        imgScore.setImageResource(R.drawable.restaurant_score_star_4);
                    }else if(nscore == 100){
                        imgScore.setImageResource(R.drawable.restaurant_score_star_5);
                    }
                }

                String[] price = xml.getData(new String[]{"avg_price"});
                if(price != null){

                	// avg_price is passed as the format argument of rest_price_format.
                	String temp = mContext.getString(R.string.rest_price_format, price[0]);
                    TextView tvPrice = (TextView)restaurantItem.findViewById(R.id.avg_price);
                    tvPrice.setText(temp);
                }

                // The path phone_numbers then number yields every number of the shop.
                final String[] tels = xml.getData(new String[]{"phone_numbers","number"});
                if(tels != null){
                    LinearLayout telNumLyt = (LinearLayout)restaurantItem.findViewById(R.id.tel);
                    for(int i=0;i<tels.length;i++){
                        final String tel = tels[i];
                        // Rows are inflated without a parent, so their root layout params are not
                        // applied before addView.
                        View view = mInflater.inflate(R.layout.phone_number_call_item,null, false);
                        TextView number = (TextView) view.findViewById(R.id.number);
                        number.setText(tel);
                        telNumLyt.addView(view);
                        // The dial button is set up only for the first number and always calls
                        // tels[0]; FLAG_ACTIVITY_NEW_TASK lets the call start from a context that
                        // is not an Activity.
                        if(i==0){
                            ImageButton dialBtn = (ImageButton)restaurantItem.findViewById(R.id.dial);
                            dialBtn.setVisibility(View.VISIBLE);
                            dialBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                                    callIntent.setData(Uri.fromParts("tel", tels[0], null));
                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(callIntent);
                                }
                            });
                        }
                    }
                }

                String[] addr = xml.getData(new String[]{"address"});
                if(addr != null){
                    TextView address = (TextView)restaurantItem.findViewById(R.id.addr);
                    address.setText(addr[0]);
                }
            }
            customPanel.addView(restaurantItem);
            // A divider follows every shop, including the last one.
            customPanel.addView(mInflater.inflate(R.layout.list_item_divider, mParent, false));

        }

    }

    @Override
    public void onClick() {

    }

    @Override
    public void setItemBgType(int type) {

    }

    @Override
    public void onClick(View v) {

    }

}
