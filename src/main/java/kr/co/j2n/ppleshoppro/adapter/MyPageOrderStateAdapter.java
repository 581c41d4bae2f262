/*
 * Shows orders read-only with their status: each row lists its goods, the status text, the pay
 * amount, and a cancel or return block. getView alone fills a row. The status decides whether the
 * refund block shows, which reason title is used and what refund figure appears. Tapping the order
 * number opens the order detail screen with the whole item.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.MypageOrderData;
import kr.co.j2n.ppleshoppro.models.OrderGoodsData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderDetailActivity;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class MyPageOrderStateAdapter extends BaseArrayAdapter<MypageOrderData> {

    private Context context = null;

    public MyPageOrderStateAdapter(Context context, int layoutRowResId) {
        super(context, layoutRowResId);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_order_state_row, parent, false);
        }

        if (position == 0) {
            // This is 12 dp in pixels; at a density of 2.0 it is 24 px. Only the first row gets
            // it on top; a recycled view gets the layout's top padding of 0 back.
            int padding = (int) (12 * Utils.getDensity(context));
            convertView.setPadding(padding, padding, padding, padding);
        } else {
            convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), convertView.getPaddingBottom());
        }

        final MypageOrderData item = getItem(position);

        final ArrayList<OrderGoodsData> pitem = item.getOrderGoodsList();
        LinearLayout pwrap = ViewHolder.get(convertView, R.id.order_state_item_layout);
        // The row may be recycled, so the product sub-rows from an earlier order are removed
        // first.
        pwrap.removeAllViews();
        // One product sub-row per goods item, with an image, title, unit price and option/quantity
        // text.
        for (int p = 0; p < pitem.size(); p++) {
            final int sub_position = p;
            final View pv = LayoutInflater.from(context).inflate(R.layout.sp_activity_mypage_order_product_row, parent, false);
            final NetworkImageView img = ViewHolder.get(pv, R.id.mypage_order_item_thumbnail);
            // An image is fetched only when the image name is non-empty. The post waits for layout
            // so the URL carries the view's measured width and height.
            if (!Utils.isNull(pitem.get(p).getGOODS_IMAGE()).equals("")) {
                img.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            img.setImageUrl(String.format(API.IMAGE_URL, URLEncoder.encode(pitem.get(sub_position).getGOODS_IMAGE(), "UTF-8"), img.getWidth() + "", img.getHeight() + ""), MyVolley.getImageLoader());
                        } catch (Exception e) {
                            Log.e(e.toString());
                        }
                    }
                });
            }

            TextView title = ViewHolder.get(pv, R.id.mypage_order_item_title);
            title.setText("" + pitem.get(p).getODS_GOODS_TEXT());
            TextView price = ViewHolder.get(pv, R.id.mypage_order_item_price);
            price.setText("" + Utils.getPrice(pitem.get(p).getODS_UNIT_PRICE()));

            LinearLayout option_data = ViewHolder.get(pv, R.id.mypage_order_item_option_parent);
            option_data.removeAllViews();

            TextView option_txt = (TextView) LayoutInflater.from(context).inflate(R.layout.sp_activity_mypage_order_option_row, parent, false);
            option_txt.setText("" + pitem.get(p).getODS_OPT() + " / " + pitem.get(p).getODS_QUANTITY() + context.getString(R.string.sp_word_gae));
            option_data.addView(option_txt);

            pwrap.addView(pv);
        }

        TextView date = ViewHolder.get(convertView, R.id.order_state_date);
        date.setText(Utils.timeConvert(item.getODB_RGDT_UNIX_TIMESTAMP()));
        TextView number = ViewHolder.get(convertView, R.id.order_state_number);
        number.setText(context.getString(R.string.sp_word_order_number) + " " + item.getODB_IDX());

        TextView order_item_price_description = ViewHolder.get(convertView, R.id.order_state_item_price_description);
        // The status code is shown through Utils.getStatusText rather than as the raw value.
        order_item_price_description.setText("" + Utils.getStatusText(item.getStatus()));

        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MyPageOrderDetailActivity.class);
                i.putExtra("order", item);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);
            }
        });

        TextView order_item_sum_price = ViewHolder.get(convertView, R.id.order_state_item_sum_price);
        // The sum shows the pay amount on its own; no delivery fee is added here.
        order_item_sum_price.setText("" + Utils.getPrice(item.getODB_PAY_AMOUNT()));

        TextView order_cancel_order_sum = ViewHolder.get(convertView, R.id.order_state_cancel_order_sum);
        TextView order_cancel_subtract = ViewHolder.get(convertView, R.id.order_state_cancel_subtract);

        // Stays 0 unless the status is 7 or 8, so every other status shows a refund of 0.
        int refund_price = 0;

        // Both figures start at 0 followed by the won word, so a recycled row never keeps an
        // earlier order's amounts.
        order_cancel_subtract.setText("0" + context.getString(R.string.sp_word_won));
        order_cancel_order_sum.setText("0" + context.getString(R.string.sp_word_won));

        // getStatus() must not be null. For statuses 7 and 8 the full pay amount is both the
        // cancelled sum and the refund, and ODB_PAY_AMOUNT must parse as int. The refund block
        // and the cancel reason title are set again, since a recycled row may have hidden or
        // retitled them.
        if (item.getStatus().equals("7") || item.getStatus().equals("8")) {
            order_cancel_order_sum.setText(Utils.getPrice("" + item.getODB_PAY_AMOUNT()));

            refund_price = Integer.parseInt(item.getODB_PAY_AMOUNT());
            ViewHolder.get(convertView, R.id.order_state_cancel_refund_layout).setVisibility(View.VISIBLE);
            ViewHolder.<TextView>get(convertView, R.id.order_state_cancel_reason_title).setText(R.string.sp_word_reason_cancel);

        } else {
            TextView order_state_cancel_reason_title = ViewHolder.get(convertView, R.id.order_state_cancel_reason_title);

            //9, 10은 반품 사유 표시
            if (item.getStatus().equals("9") || item.getStatus().equals("10")) {
                // Returned statuses get the return reason title; every other status outside 7 and
                // 8 gets the cancel title.
                order_state_cancel_reason_title.setText(R.string.sp_word_reason_return);
            } else {
                order_state_cancel_reason_title.setText(R.string.sp_word_reason_cancel);
            }
            LinearLayout refund_wrap = ViewHolder.get(convertView, R.id.order_state_cancel_refund_layout);
            // Other statuses hide the refund block. Status 9 with a pay amount of 15000 shows the
            // return title, a cancelled sum of 0 and a refund of 0. Status 7 with 15000 shows
            // 15000 for both figures.
            refund_wrap.setVisibility(View.GONE);
        }

        TextView order_cancel_be_refund = ViewHolder.get(convertView, R.id.order_state_cancel_be_refund);
        // Formats whichever refund value the status branch left, either 0 or the parsed pay
        // amount.
        order_cancel_be_refund.setText("" + Utils.getPrice("" + refund_price));

        TextView order_state_cancel_reason = ViewHolder.get(convertView, R.id.order_state_cancel_reason);
        // String concatenation turns a null message into the literal text null.
        order_state_cancel_reason.setText("" + item.getODB_MSG());

        return convertView;
    }
}
