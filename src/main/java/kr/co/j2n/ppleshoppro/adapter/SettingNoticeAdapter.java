/*
 * Backs an expandable notice list from its own list of NoticeData. Each entry is one group, and
 * every group has exactly one child that shows the same notice's content. Rows are inflated from
 * two fixed layouts and filled through ViewHolder. add and clear change the list and refresh the
 * view.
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
import kr.co.j2n.ppleshoppro.models.NoticeData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;

/**
 * Notice list: each notice is a group showing its subject, with its content as the only child.
 */
public class SettingNoticeAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Created empty and owned by the adapter; group positions index straight into it.
     */
    private ArrayList<NoticeData> data;

    public SettingNoticeAdapter(Context context) {
        this.context = context;
        data = new ArrayList<NoticeData>();
    }

    /**
     * Notifies after every single add, so adding n notices refreshes the list n times.
     */
    public void add(NoticeData data) {
        this.data.add(data);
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

    /**
     * Always one child, whatever the group, so every expanded notice shows one content row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    /**
     * childPosition is ignored; with one child per group it can only be 0.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getNOTI_CONT();
    }

    /**
     * Ids are plain positions, so they shift when notices are added or cleared, which is why
     * hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_setting_notice_group_row, parent, false);
        }

        TextView subject = ViewHolder.get(convertView, R.id.setting_notice_subject);
        subject.setText("" + data.get(groupPosition).getNOTI_SUBJECT());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_setting_notice_child_row, parent, false);
        }

        TextView content = ViewHolder.get(convertView, R.id.setting_notice_content);
        content.setText("" + data.get(groupPosition).getNOTI_CONT());

        return convertView;
    }

    /**
     * Content rows do not react to taps.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
