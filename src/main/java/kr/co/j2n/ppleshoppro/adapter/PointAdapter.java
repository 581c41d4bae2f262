/*
 * Draws each entry of a point history: its comment, its converted registration time, and its
 * amount with a matching colour and icon. Items come from the base adapter by position. The layout
 * id passed to the constructor goes to the base class, while getView always inflates
 * sp_activity_mypage_point_row.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.PointData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class PointAdapter extends BaseArrayAdapter<PointData> {

    private Context context;

    public PointAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_mypage_point_row, parent, false);
        }
        TextView content = ViewHolder.get(convertView, R.id.mypage_point_content);
        TextView date = ViewHolder.get(convertView, R.id.mypage_point_date);
        TextView point = ViewHolder.get(convertView, R.id.mypage_point);
        ImageView point_iv = ViewHolder.get(convertView, R.id.mypage_point_iv);

        PointData item = getItem(position);
        content.setText("" + item.getPNT_COMMENT());
        date.setText( Utils.timeConvert(item.getPNT_RGDT()) );

        // The amount is turned into a string first, so the numeric check works whatever type the
        // getter returns. A positive amount such as 500 is drawn in red with sp_img_point. Zero or
        // a negative amount such as -300 is drawn in grey with sp_img_point_minus.
        if (Utils.isNumberic("" + item.getPNT_AMOUNT())) {
            if ( Integer.parseInt("" + item.getPNT_AMOUNT()) > 0 ) {
                point.setText( Html.fromHtml("<font color='#e64848'>" + item.getPNT_AMOUNT() + "</font>") );
                point_iv.setImageResource(R.drawable.sp_img_point);
            } else {
                point.setText( Html.fromHtml("<font color='#474747'>" + item.getPNT_AMOUNT() + "</font>") );
                point_iv.setImageResource(R.drawable.sp_img_point_minus);
            }
        }

        return convertView;
    }

}
