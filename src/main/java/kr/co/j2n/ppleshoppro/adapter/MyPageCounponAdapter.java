/*
 * Shows the user's coupons as two fixed groups in an expandable list: group 0 holds coupons that
 * can still be used, and group 1 holds those already used. Each CouponData is sorted into one of
 * two lists by its used flag as it is added. Every group and child method then picks its list from
 * the group position, so both headers always appear, even when their list is empty.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.CouponData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;

public class MyPageCounponAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Coupons whose used flag is anything other than exactly "Y", lower-case "y" included.
     */
    private ArrayList<CouponData> usableCoupons;
    private ArrayList<CouponData> usedCoupons;

    public MyPageCounponAdapter(Context context) {
        this.context = context;
        usableCoupons = new ArrayList<CouponData>();
        usedCoupons = new ArrayList<CouponData>();
    }

    public void add(CouponData data) {
        // The comparison is case-sensitive and calls equals on the flag itself, so the flag must
        // not be null.
        if (data.getUsed().equals("Y")) {
            this.usedCoupons.add(data);
        } else {
            this.usableCoupons.add(data);
        }

        notifyDataSetChanged();
    }

    public void addAll(ArrayList<CouponData> data) {
        if (this.usableCoupons == null) {
            this.usableCoupons = new ArrayList<CouponData>();
        }
        if (this.usedCoupons == null) {
            this.usedCoupons = new ArrayList<CouponData>();
        }
        // Each element is routed exactly as in add, but the list is refreshed only once, after the
        // whole batch.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getUsed().equals("Y")) {
                this.usedCoupons.add(data.get(i));
            } else {
                this.usableCoupons.add(data.get(i));
            }
        }

        notifyDataSetChanged();
    }

    public void clear() {
        this.usableCoupons.clear();
        this.usedCoupons.clear();
        notifyDataSetChanged();
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Any group position other than 0 reads from the used list.
        return (groupPosition == 0) ? usableCoupons.get(childPosition) : usedCoupons.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child shares id 0, so ids cannot tell rows apart; hasStableIds returning false
        // matches this.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_mypage_child_coupon_row, parent, false);
        }

        TextView coupon_content = (TextView) ViewHolder.get(convertView, R.id.activity_mypage_child_coupon_row_content);
        TextView coupon_date = (TextView) ViewHolder.get(convertView, R.id.activity_mypage_child_coupon_row_date);
        TextView coupon = (TextView) ViewHolder.get(convertView, R.id.activity_mypage_child_coupon_row_coupon);
        // Both branches fill the same three views, so a recycled row always has its text, color
        // and label overwritten for its current group.
        if (groupPosition == 0) {
            coupon_content.setText(usableCoupons.get(childPosition).getContent());
            coupon_date.setText("" + usableCoupons.get(childPosition).getExpired());

            // Usable coupons get one color resource and the use-enable label; used coupons get
            // another color and the use-complete label.
            coupon.setBackgroundColor(context.getResources().getColor(R.color.sp_color_e64848));
            coupon.setText(R.string.sp_word_use_enable);
        } else {
            coupon_content.setText(usedCoupons.get(childPosition).getContent());
            coupon_date.setText(usedCoupons.get(childPosition).getExpired());

            coupon.setBackgroundColor(context.getResources().getColor(R.color.sp_color_939393));
            coupon.setText(R.string.sp_word_use_complete);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return (groupPosition == 0) ? usableCoupons.size() : usedCoupons.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Fixed at two, so the list always shows both headers.
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_mypage_group_coupon_row, parent, false);
        }

        TextView coupon_group_name = (TextView) ViewHolder.get(convertView, R.id.coupon_group_name);
        if (groupPosition == 0) {
            coupon_group_name.setText(R.string.sp_word_enable_coupon);
        } else {
            coupon_group_name.setText(R.string.sp_word_complete_use_coupon);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Coupon rows are for display only and never become selected.
        return false;
    }

}
