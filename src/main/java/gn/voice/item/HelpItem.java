/*
 * Builds the help screen: an expandable list whose groups are the main categories and whose
 * children are each category's sub-choices, read from DataKit arrays and string-array resources.
 * getHelpListView inflates the layout, attaches MyExpandableListAdapter and a listener that keeps
 * at most one group open, and places the group indicator near the right edge. The adapter recycles
 * views through holder tags, and treats the last group specially: its header hides the subtitle
 * and its children use an image layout instead of text.
 */
package gn.voice.item;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import gn.com.voice.R;
import gn.voice.pub.DataKit;

public class HelpItem {

    private Context  mContext;
    
    public HelpItem(Context context) {
        mContext = context;
    }

    public View getHelpListView() {
        View helpView;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Indicator bounds are measured from the left edge, so these put the indicator in the
        // right-most 70 px band; on a 720 px wide screen it spans 650 to 715.
        int titleMarginRight = dm.widthPixels - 70;
        int indicatorMarginRight = dm.widthPixels - 5;

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        helpView = inflater.inflate(R.layout.help_layout, null);
        final BaseExpandableListAdapter expandableListAdapter;
        final ExpandableListView expandableListView = (ExpandableListView) helpView.findViewById(R.id.expandable_listview);
        expandableListAdapter = new MyExpandableListAdapter();
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a group collapses every other one, so only the newly expanded group
                // stays open.
                for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setIndicatorBounds(titleMarginRight, indicatorMarginRight);
        return helpView;
    }
    

    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Each group's children are the entries of the string-array resource that
            // CATEGORY_SUB_CHOICE_IDS holds at that group's index, so that array needs an entry
            // for every group.
            return mContext.getResources().getStringArray(DataKit.CATEGORY_SUB_CHOICE_IDS[groupPosition])[childPosition];
        }
   
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
   
        @Override
        public int getChildrenCount(int groupPosition) {
            return mContext.getResources().getStringArray(DataKit.CATEGORY_SUB_CHOICE_IDS[groupPosition]).length;
        }
   
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            
            View chidView;
         // 将最后一个child处理成一个图片而不是默认的一个textview
            if (groupPosition == getGroupCount() - 1) {
                // For the last group a fresh image layout is inflated on every call and
                // convertView is ignored.
                chidView = View.inflate(mContext, R.layout.category_menu_item_child_image_lyt, null);
            } else {
                ChildViewHolder holder;
                // A recycled view may come from the image layout, which has no name view, so it is
                // inflated anew rather than reading a holder it does not carry.
                if (convertView == null || convertView.findViewById(R.id.name) == null) {
                    holder = new ChildViewHolder();
                    convertView = View.inflate(mContext, R.layout.category_menu_item_child_lyt, null);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(holder);
                } else {
                    holder = (ChildViewHolder) convertView.getTag();
                }
                String text = mContext.getResources().getStringArray(DataKit.CATEGORY_SUB_CHOICE_IDS[groupPosition])[childPosition];
                holder.name.setText(text);
                chidView = convertView;
            }
            return chidView;
        }
   
        @Override
        public Object getGroup(int groupPosition) {
            return DataKit.CATEGORY_MAIN_ITEM_NAME_IDS[groupPosition];
        }
   
        @Override
        public int getGroupCount() {
            return DataKit.CATEGORY_MAIN_ITEM_NAME_IDS.length;
        }
   
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
   
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            
            View groupView;
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = View.inflate(mContext, R.layout.category_menu_item_parent_lyt, null);
                holder.headIcon = (ImageView) convertView.findViewById(R.id.category_icon);
                holder.title = (TextView) convertView.findViewById(R.id.category_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.category_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // Every field is set on each call because the view may be recycled from another group.
            holder.headIcon.setImageResource(DataKit.CATEGORY_MAIN_ITEM_ICON_IDS[groupPosition]);
            holder.title.setText(DataKit.CATEGORY_MAIN_ITEM_NAME_IDS[groupPosition]);
            // 将最后一个group下的subtitle设置为隐藏
            if (groupPosition == getGroupCount() - 1) {
                holder.subTitle.setVisibility(View.GONE);
            } else {
                // Visibility is restored here since a recycled header may have been hidden while
                // showing the last group; CATEGORY_MAIN_ITEM_SUBNAME_IDS is never read for the
                // last group.
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(DataKit.CATEGORY_MAIN_ITEM_SUBNAME_IDS[groupPosition]);
            }
            groupView = convertView;
   
            return groupView;
        }
   
        @Override
        public boolean hasStableIds() {
            // Ids are just the positions and the data comes from fixed arrays, so an id stays tied
            // to the same position.
            return true;
        }
   
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        /**
         * Holders are stored as view tags so recycled views skip repeated findViewById lookups.
         */
        private class GroupViewHolder {
            ImageView headIcon;
            TextView  title;
            TextView  subTitle;
        }
        
        private class ChildViewHolder {
            TextView name;
        }
    }
}
