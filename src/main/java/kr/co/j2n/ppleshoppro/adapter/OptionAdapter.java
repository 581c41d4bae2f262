/*
 * Lists plain option strings as one text row each, inflating sp_option_listitem, the same layout
 * id handed to the base adapter.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.ViewHolder;

public class OptionAdapter extends BaseArrayAdapter<String> {

    private Context mContext;
    private ArrayList<String> mData;

    public OptionAdapter(Context context, ArrayList<String> optionList) {
        super(context, R.layout.sp_option_listitem, optionList);
        mContext = context;
        mData = optionList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from the list passed to the constructor, which is kept by reference, so later
        // changes to it show on the next redraw.
        if (convertView == null) { convertView = LayoutInflater.from(mContext).inflate(R.layout.sp_option_listitem, parent, false); }
        TextView optionName = ViewHolder.get(convertView, R.id.option_list_item_txt);
        optionName.setText(mData.get(position));
        return convertView;
    }

}
