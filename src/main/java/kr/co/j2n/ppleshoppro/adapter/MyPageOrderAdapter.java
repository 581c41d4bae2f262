/*
 * Lists a user's orders: each row has one product sub-row per goods item, and the row's bottom
 * button either cancels the order or requests a refund. Next to the items the adapter keeps
 * checked_parent, with one list of check flags per order. add builds it and clear empties it, so
 * its index matches the item position. Checkboxes write into these flags, checkedAll and checked
 * set them from outside, and the bottom button reads them to choose the goods it sends. The type
 * set through setType is read in each getView and again when a button is clicked.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.MypageOrderData;
import kr.co.j2n.ppleshoppro.models.OrderGoodsData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.network.ResultListener;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderDetailActivity;
import kr.co.j2n.ppleshoppro.ui.OrderStateChangeActivity;
import kr.co.j2n.ppleshoppro.ui.dialog.ReviewDialog;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONObject;

public class MyPageOrderAdapter extends BaseArrayAdapter<MypageOrderData> {

    private Context context = null;
    private int type = 0; // 0=주문취소, 그 외=환불요청, 2=체크박스 숨김, 3=리뷰작성 버튼
    /**
     * The outer index is the order's position and the inner index is the goods index within that
     * order; add starts every flag as false.
     */
    private ArrayList<ArrayList<Boolean>> checked_parent;

    public MyPageOrderAdapter(Context context, int layoutRowResId) {
        super(context, layoutRowResId);
        this.context = context;
        checked_parent = new ArrayList<>();
    }

    @Override
    public void add(MypageOrderData object) {
        // One false flag per goods item, so an order with 3 goods gets [false, false, false]; an
        // order with no goods gets an empty list but still takes a slot, so later positions stay
        // aligned.
        ArrayList<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < object.getOrderGoodsList().size(); i++) {
            checked.add(false);
        }
        checked_parent.add(checked);
        super.add(object);
    }

    @Override
    public void clear() {
        // Both lists are emptied together so flag positions keep matching item positions.
        checked_parent.clear();
        super.clear();
    }

    /**
     * Sets every flag of one order to the same value, then redraws so the boxes follow. parent
     * must be a valid position or get throws.
     */
    public void checkedAll(int parent, boolean check) {
        for (int i = 0; i < checked_parent.get(parent).size(); i++)
            checked_parent.get(parent).set(i, check);
        notifyDataSetChanged();
    }

    /**
     * Sets a single goods flag of one order; both indexes must be in range.
     */
    public void checked(int parent, int position, boolean check) {
        checked_parent.get(parent).set(position, check);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_mypage_order_row, parent, false);
        }

        if (position == 0) {
            // 12 dp converted to pixels and applied on all four sides of the first row only.
            int padding = (int) (12 * Utils.getDensity(context));
            convertView.setPadding(padding, padding, padding, padding);
        }

        final MypageOrderData item = getItem(position);

        final ArrayList<OrderGoodsData> pitem = item.getOrderGoodsList();
        LinearLayout pwrap = ViewHolder.get(convertView, R.id.mypage_order_product_wrap);
        // The row may be a recycled view, so its old product sub-rows are removed before new ones
        // are inflated.
        pwrap.removeAllViews();
        for (int p = 0; p < pitem.size(); p++) {
            final int sub_position = p;
            final View pv = LayoutInflater.from(context).inflate(R.layout.sp_activity_mypage_order_product_row, parent, false);

            final CheckBox check_btn = ViewHolder.get(pv, R.id.mypage_order_item_checkbox);
            final View bline = ViewHolder.get(pv, R.id.mypage_order_item_bottom_line);

            // A divider line shows under every product except the last one.
            if (p < pitem.size() - 1) bline.setVisibility(View.VISIBLE);
            else bline.setVisibility(View.GONE);

            // Both listeners write the box state into this order's flags, addressed by the
            // captured row position and product index.
            check_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checked_parent.get(position).set(sub_position, check_btn.isChecked());
                }
            });
            check_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked_parent.get(position).set(sub_position, isChecked);
                }
            });
            // Restores the saved state. The change listener is already attached, so it may fire
            // here and write back the same value.
            check_btn.setChecked(checked_parent.get(position).get(p));
            // The existing type comment says type 2 hides checkboxes. The bottom button still
            // reads the flags in that case.
            if (type == 2) check_btn.setVisibility(View.GONE);
            else check_btn.setVisibility(View.VISIBLE);

            TextView review_btn = ViewHolder.get(pv, R.id.mypage_order_item_review_btn);
            // In type 3 each product gets a review button that opens ReviewDialog with that
            // product's goods index.
            if (type == 3) {
                review_btn.setVisibility(View.VISIBLE);
                review_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, ReviewDialog.class);
                        i.putExtra("goods_idx", pitem.get(sub_position).getODS_GOODS_IDX());
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(i);
                    }
                });
            } else {
                review_btn.setVisibility(View.GONE);
            }



            final NetworkImageView img = ViewHolder.get(pv, R.id.mypage_order_item_thumbnail);
            if (!Utils.isNull(pitem.get(p).getGOODS_IMAGE()).equals("")) {
                // Posting delays the load until the view is laid out, so the width and height put
                // into the URL are its measured size.
                img.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The name is URL-encoded as UTF-8 to fit one path segment. Failures
                            // are only logged, and the image stays unset.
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
            // Shows the option, a slash, then the quantity followed by the count word, for example
            // an option with quantity 2.
            option_txt.setText("" + pitem.get(p).getODS_OPT() + " / " + pitem.get(p).getODS_QUANTITY() + context.getString(R.string.sp_word_gae));
            option_data.addView(option_txt);

            pwrap.addView(pv);
        }

        TextView date = ViewHolder.get(convertView, R.id.mypage_order_date);
        date.setText(Utils.timeConvert(item.getODB_RGDT_UNIX_TIMESTAMP()));
        final TextView number = ViewHolder.get(convertView, R.id.mypage_order_number);
        number.setText(context.getString(R.string.sp_word_order_number) + " " + item.getODB_IDX());

        final LinearLayout wrap = ViewHolder.get(convertView, R.id.mypage_order_status_bottom_wrap);
        LinearLayout mypage_order_status_bottom_txt2 = ViewHolder.get(convertView, R.id.mypage_order_status_bottom_txt2);

        wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 0 asks for confirmation first. On OK it POSTs with no parameters to the
                // cancel address, with the order's ODB_IDX appended.
                if (type == 0) {
                    final AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CUSTOM_ALERT_DIALOG));
                    dlg.setMessage(R.string.sp_msg_question_order_cancel)
                            .setCancelable(false)
                            .setPositiveButton(R.string.sp_word_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            HashMap<String, String> params = new HashMap<String, String>();
                                            Request req = new Request(Request.Method.POST, API.ORDER_CANCEL + item.getODB_IDX(), params, new ResultListener.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response, String tag, Map<String, String> params) {
                                                    // Only a response with success set to true shows the
                                                    // toast. The redraw leaves the list data unchanged,
                                                    // and no error listener is passed.
                                                    if (response != null && response.optBoolean("success")) {
                                                        Toast.makeText(context, R.string.sp_msg_order_cancel, Toast.LENGTH_LONG).show();
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                            }, null);
                                            MyVolley.getRequestQueue().add(req);

                                        }
                                    })
                            .setNegativeButton(R.string.sp_word_cancel, null);
                    dlg.show();
                } else {

                    ArrayList<OrderGoodsData> select_product = new ArrayList<>();

                    // Collects the goods whose flags are set, in goods order. The contains checks
                    // keep an equal item from being added twice. With flags [true, false, true] on
                    // 3 goods, two are picked.
                    for (int j = 0; j < checked_parent.get(position).size(); j++) {
                        if (checked_parent.get(position).get(j)) {
                            if (!select_product.contains(getItem(position).getOrderGoodsList().get(j)))
                                select_product.add(getItem(position).getOrderGoodsList().get(j));
                        } else {
                            if (select_product.contains(getItem(position).getOrderGoodsList().get(j)))
                                select_product.remove(getItem(position).getOrderGoodsList().get(j));
                        }
                    }

                    // If nothing is checked, a prompt is shown instead of the refund screen.
                    if (select_product.size() == 0) {
                        Toast.makeText(context, R.string.sp_msg_select_goods, Toast.LENGTH_LONG).show();
                    } else {
                        int goods_count = item.getOrderGoodsList().size();
                        // The screen gets a copy, so this row keeps all its goods.
                        Parcel copy = Parcel.obtain();
                        // Writing the order to a Parcel and reading it back builds a separate
                        // object. setDataPosition(0) rewinds so reading starts at the first
                        // written value, and recycle returns the parcel to the pool.
                        item.writeToParcel(copy, 0);
                        copy.setDataPosition(0);
                        MypageOrderData passItem = MypageOrderData.CREATOR.createFromParcel(copy);
                        copy.recycle();
                        passItem.setOrderGoodsList(select_product);
                        Intent i = new Intent(context, OrderStateChangeActivity.class);
                        // total_refund is set only when every goods item is picked: 3 of 3 sets
                        // it, 2 of 3 does not.
                        if (select_product.size() == goods_count) i.putExtra("total_refund", true);
                        i.putExtra("order", passItem);
                        i.putExtra("title", context.getString(R.string.sp_word_req_refund));
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(i);
                    }
                }
            }
        });

        TextView txt = ViewHolder.get(convertView, R.id.mypage_order_status_bottom_txt);
        mypage_order_status_bottom_txt2.setVisibility(View.GONE);

        // The label reads cancel order for type 0 and refund request for every other type,
        // including 2 and 3.
        if (type == 0) {
            txt.setText(R.string.sp_word_cancel_order);
        } else {
            txt.setText(R.string.sp_word_req_refund);
        }
        // Tapping the order number opens the detail screen with the whole order, not just the
        // checked goods.
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MyPageOrderDetailActivity.class);
                i.putExtra("order", item);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);
            }
        });

        // The price breakdown and total are filled only when ODB_DELI_FEE is numeric, and
        // ODB_PAY_AMOUNT must then also parse as an int. A fee of 2500 and a pay amount of 30000
        // show a total of 32500.
        if (Utils.isNumberic(item.getODB_DELI_FEE())) {
            TextView description = ViewHolder.get(convertView, R.id.mypage_order_item_price_description);
            description.setText(context.getString(R.string.sp_word_goods_price) + " " + Utils.getPrice(item.getODB_PAY_AMOUNT()) + " + " + context.getString(R.string.sp_word_shipping_price) + " " + Utils.getPrice(item.getODB_DELI_FEE()));

            int end_total_price = Integer.parseInt(item.getODB_DELI_FEE()) + Integer.parseInt(item.getODB_PAY_AMOUNT());
            TextView total = ViewHolder.get(convertView, R.id.mypage_order_item_sum_price);
            total.setText("" + Utils.getPrice("" + end_total_price));
        }

        return convertView;
    }

    /**
     * Takes effect at the next getView and at the next button click, since both read the field at
     * that moment.
     */
    public void setType(int type) {
        this.type = type;
    }

}
