/*
 * Drives a two-level category list in which each group is a CategoryData and its children are that
 * category's CAT_SUB entries. Group 0, and child 0 in every group, are titled with the total-view
 * string instead of their own names. Choosing a leaf opens its category through
 * product_category_change on the hosting MainViewActivity, passing the index and name. A group
 * without children does this from its own touch handling, while a child row does it from its click
 * listener. For that reason the context passed in must be a MainViewActivity.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.CategoryData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.utils.Log;

public class MainCategorySubAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<CategoryData> data;

    public MainCategorySubAdapter(Context context) {
        this.context = context;
        data = new ArrayList<CategoryData>();
    }

    public void add(CategoryData data) {
        this.data.add(data);
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<CategoryData> data) {
        if (this.data == null) {
            this.data = new ArrayList<CategoryData>();
        }
        for (int i = 0; i < data.size(); i++) {
            this.data.add(data.get(i));
        }

        notifyDataSetChanged();
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null CAT_SUB counts as no children, so the group is drawn without an arrow and acts as
        // a leaf.
        return (data.get(groupPosition).getCAT_SUB() != null) ? data.get(groupPosition).getCAT_SUB().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition).getCAT_NAME();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getCAT_SUB().get(childPosition).getCAT_NAME();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_category_2depth_parent_row, parent, false);
        }

        TextView title = (TextView) ViewHolder.get(convertView, R.id.categoryTwoDepthContent);
        if (groupPosition == 0) {
            title.setText(R.string.sp_word_total_view);
        } else {
            title.setText(data.get(groupPosition).getCAT_NAME() + "");
        }

        ImageView arrow_icon = (ImageView) ViewHolder.get(convertView, R.id.categoryTwoDepthArrow);
        // The arrow shows only for groups with children. It is marked selected while the group is
        // expanded, so its drawable can tell open from closed.
        if (getChildrenCount(groupPosition) > 0) {
            if (isExpanded) {
                arrow_icon.setSelected(true);
            } else {
                arrow_icon.setSelected(false);
            }

            arrow_icon.setVisibility(View.VISIBLE);
        } else {
            arrow_icon.setVisibility(View.GONE);
        }

        final int _position = groupPosition;

        // Groups with children return false from the touch listener, so the list's own handling
        // still expands and collapses them.
        if (getChildrenCount(_position) > 0) {
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.performClick();
                    return false;
                }
            });
        } else {
            // A leaf group consumes every event by returning true, so the list never handles it;
            // this listener makes the selection itself.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                boolean isTouched = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        Log.e("test", "action Down~~~");
                        isTouched = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.e("test", "action Up~~~~");

                        if (isTouched) {
                            //자식이 없음~!!
                            v.playSoundEffect(SoundEffectConstants.CLICK);
                            Log.e("test", "자식 없음!!!!음... : " + _position);
                            ((MainViewActivity) context).product_category_change("" + data.get(_position).getCAT_IDX(), data.get(_position).getCAT_NAME());
                            v.performClick();
                        }
                    }
                    return true;
                }
            });
        }

        return convertView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_category_2depth_child_row, parent, false);
        }

        TextView title = (TextView) ViewHolder.get(convertView, R.id.categoryTwoDepthContentChild);
        // Child 0 still refers to the first CAT_SUB entry; only its label changes.
        if (childPosition == 0) {
            title.setText(R.string.sp_word_total_view);
        } else {
            title.setText(data.get(groupPosition).getCAT_SUB().get(childPosition).getCAT_NAME() + "");
        }

        // Each bind replaces the listener, so it always carries the group and child positions of
        // this row.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((MainViewActivity) context).product_category_change("" + data.get(groupPosition).getCAT_SUB().get(childPosition).getCAT_IDX(), data.get(groupPosition).getCAT_SUB().get(childPosition).getCAT_NAME());

            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable in the list itself; clicks reach them only through the
        // listener set in getChildView.
        return false;
    }

}
