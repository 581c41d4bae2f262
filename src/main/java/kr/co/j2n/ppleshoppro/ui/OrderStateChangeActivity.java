/*
 * Shows one order and submits a refund request for it. The order, the total-or-partial choice and
 * a title arrive as intent extras in onCreate or onNewIntent; both then call init, which fills the
 * header, the goods rows and the amount fields. onClick checks the four refund inputs, swaps the
 * button for a progress view and posts to the total or the partial refund endpoint. onResponse and
 * onErrorResponse either close the screen on success or bring the button back so the user can try
 * again.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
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
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONObject;

public class OrderStateChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order being refunded, read from the "order" parcelable extra. init and onClick both
     * dereference it, so that extra must be present.
     */
    private MypageOrderData item;
    private String title_txt;
    /**
     * True when the "total_refund" extra asks for a whole-order refund, false by default. This
     * picks the endpoint in onClick.
     */
    private boolean isTotal;
    private TextView title;
    private TextView order_date;
    private TextView order_number;
    private LinearLayout pwrap;
    private TextView order_item_price_description;
    private TextView order_item_sum_price;
    private TextView order_cancel_order_sum;
    private TextView order_cancel_subtract;
    private TextView order_cancel_be_refund;
    private TextView order_cancel_btn;
    private RelativeLayout progress;
    private EditText refund_bank_name;
    private EditText refund_bank_account;
    private EditText refund_bank_account_name;
    private EditText refund_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);


        View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
        // Kept as a field because init sets this action bar text each time it runs.
        title = (TextView) v.findViewById(R.id.actionbar_title_txt);

        actionBar.setCustomView(v);
        v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);

        setContentView(R.layout.sp_activity_order_state_change);

        order_date = (TextView) findViewById(R.id.order_date);
        order_number = (TextView) findViewById(R.id.order_number);
        pwrap = (LinearLayout) findViewById(R.id.order_item_layout);
        order_item_price_description = (TextView) findViewById(R.id.order_item_price_description);
        order_item_sum_price = (TextView) findViewById(R.id.order_item_sum_price);
        order_cancel_order_sum = (TextView) findViewById(R.id.order_cancel_order_sum);
        order_cancel_subtract = (TextView) findViewById(R.id.order_cancel_subtract);
        order_cancel_be_refund = (TextView) findViewById(R.id.order_cancel_be_refund);
        order_cancel_btn = (TextView) findViewById(R.id.order_cancel_btn);
        progress = (RelativeLayout) findViewById(R.id.order_cancel_btn_progress);

        refund_bank_name = (EditText) findViewById(R.id.refund_bank_name);
        refund_bank_account = (EditText) findViewById(R.id.refund_bank_account);
        refund_bank_account_name = (EditText) findViewById(R.id.refund_bank_account_name);
        refund_comment = (EditText) findViewById(R.id.refund_comment);


        order_cancel_btn.setOnClickListener(this);


        // The extras are read after every view lookup and before init, because init needs both the
        // views and item.
        isTotal = getIntent().getBooleanExtra("total_refund", false);
        item = getIntent().getParcelableExtra("order");
        title_txt = getIntent().getStringExtra("title");


        init();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces all three extras and re-runs init. Since init empties the goods
        // container first, rows from the previous order are not kept.
        item = intent.getParcelableExtra("order");
        title_txt = intent.getStringExtra("title");
        isTotal = intent.getBooleanExtra("total_refund", false);

        init();
    }

    /**
     * Fills the screen from item. The goods rows and amounts are built in a Runnable posted to a
     * Handler on the calling thread's looper, so they run after the current message finishes, not
     * inside this call.
     */
    private void init() {
        title.setText(R.string.sp_word_req_refund);
        order_date.setText(Utils.timeConvert(item.getODB_RGDT_UNIX_TIMESTAMP()));
        order_number.setText("No." + item.getODB_IDX());
        pwrap.removeAllViews();

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each goods entry becomes one inflated row; an order with no goods adds no rows
                // but still shows the amounts.
                final ArrayList<OrderGoodsData> pitem = item.getOrderGoodsList();


                for (int p = 0; p < pitem.size(); p++) {
                    // Captured as final so the delayed image Runnable reads the same list entry as
                    // this loop pass.
                    final int pos = p;
                    View pv = LayoutInflater.from(OrderStateChangeActivity.this).inflate(R.layout.sp_activity_mypage_order_product_row,
                            new LinearLayout(OrderStateChangeActivity.this), false);
                    CheckBox check = (CheckBox) ViewHolder.get(pv, R.id.mypage_order_item_checkbox);
                    // The row layout is shared with a screen that shows checkboxes; here no
                    // selection is offered, so it is hidden.
                    check.setVisibility(View.GONE);
                    final NetworkImageView img = (NetworkImageView) ViewHolder.get(pv, R.id.mypage_order_item_thumbnail);
                    // Utils.isNull is applied before comparing to an empty string, and a thumbnail
                    // is only requested when an image name is present.
                    if (!Utils.isNull(pitem.get(p).getGOODS_IMAGE()).equals("")) {
                        // The image URL needs the view size, so wait until it is laid out
                        img.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The image name is URL-encoded as UTF-8 and formatted into
                                    // API.IMAGE_URL together with the view's measured width and
                                    // height. A failure is logged and the row keeps no image.
                                    img.setImageUrl(String.format(API.IMAGE_URL,
                                            URLEncoder.encode(pitem.get(pos).getGOODS_IMAGE(), "UTF-8"), "" + img.getWidth(), "" + img.getHeight()), MyVolley.getImageLoader());
                                } catch (Exception e) {
                                    Log.e(e.toString());
                                }
                            }
                        });

                    }

                    TextView itemtitle = (TextView) ViewHolder.get(pv, R.id.mypage_order_item_title);
                    itemtitle.setText("" + pitem.get(p).getODS_GOODS_TEXT());

                    TextView price = (TextView) ViewHolder.get(pv, R.id.mypage_order_item_price);
                    price.setText("" + Utils.getPrice(pitem.get(p).getODS_UNIT_PRICE()));

                    LinearLayout option_data = (LinearLayout) ViewHolder.get(pv, R.id.mypage_order_item_option_parent);
                    option_data.removeAllViews();
                    TextView option_txt = (TextView) LayoutInflater.from(OrderStateChangeActivity.this).inflate(R.layout.sp_activity_mypage_order_option_row,
                            new LinearLayout(OrderStateChangeActivity.this), false);
                    // The option row reads option text, a slash, then the quantity with a unit
                    // word, e.g. an option "Red" with quantity 2 gives "Red / 2" plus the unit
                    // string.
                    option_txt.setText(pitem.get(p).getODS_OPT() + " / " + pitem.get(p).getODS_QUANTITY() + getString(R.string.sp_word_gae));
                    option_data.addView(option_txt);
                    pwrap.addView(pv);
                }

                order_item_price_description.setText("" + Utils.getStatusText(item.getStatus()));
                order_item_sum_price.setText("" + Utils.getPrice(item.getODB_PAY_AMOUNT()));
                order_cancel_subtract.setText("0" + getString(R.string.sp_word_won));
                order_cancel_order_sum.setText("0" + getString(R.string.sp_word_won));
                order_cancel_order_sum.setText("" + Utils.getPrice(item.getODB_PAY_AMOUNT()));
                // The refund shown is the whole pay amount, which must parse as a plain integer
                // string. For example, "15000" becomes 15000 and is passed back to Utils.getPrice
                // as "15000".
                int refund_price = Integer.parseInt(item.getODB_PAY_AMOUNT());
                order_cancel_be_refund.setText("" + Utils.getPrice("" + refund_price));


            }
        });


    }

    /**
     * While a request is in flight, the submit button is hidden and disabled and the progress view
     * takes its place, so it cannot be sent twice. Passing false restores the button.
     */
    private void progress_start(boolean isStart) {
        if (isStart) {
            progress.setVisibility(View.VISIBLE);
            order_cancel_btn.setVisibility(View.GONE);
            order_cancel_btn.setEnabled(false);
        } else {
            progress.setVisibility(View.GONE);
            order_cancel_btn.setVisibility(View.VISIBLE);
            order_cancel_btn.setEnabled(true);
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try {
            // On success the screen closes after a toast. Otherwise the server's message is shown
            // and the button comes back.
            if (response != null && response.optBoolean("success")) {
                Toast.makeText(OrderStateChangeActivity.this, R.string.sp_msg_success_req, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // getString throws when the message key is missing or the response is null; the
                // catch then still restores the button.
                String error_message = response.getString("message");
                Toast.makeText(OrderStateChangeActivity.this, error_message, Toast.LENGTH_LONG).show();
                progress_start(false);
            }
        } catch (Exception e) {
            progress_start(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        // A network failure goes through the base handling first, then re-enables the button so
        // the user can resubmit.
        super.onErrorResponse(error, tag);
        progress_start(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_chat_title: {
                overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
                onBackPressed();
            }
            break;
            case R.id.order_cancel_btn: {
                // Each of the four fields must hold a non-blank value after trimming. The first
                // empty one shows a toast and stops before any request is built.
                if (refund_bank_name.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, getString(R.string.sp_msg_input_bank_name), Toast.LENGTH_LONG).show();
                    return;
                }
                if (refund_bank_account.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, getString(R.string.sp_msg_input_reason), Toast.LENGTH_LONG).show();
                    return;
                }
                if (refund_bank_account_name.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, getString(R.string.sp_msg_input_reason), Toast.LENGTH_LONG).show();
                    return;
                }
                if (refund_comment.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, getString(R.string.sp_msg_input_reason), Toast.LENGTH_LONG).show();
                    return;
                }

                // The button is swapped out only after validation passes, so a rejected form
                // leaves it usable.
                progress_start(true);

                HashMap<String, String> params = new HashMap<String, String>();
                // The untrimmed field text is sent as typed.
                params.put("refund_bank", refund_bank_name.getText().toString());
                params.put("refund_bank_act", refund_bank_account.getText().toString());
                params.put("refund_bank_act_name", refund_bank_account_name.getText().toString());
                params.put("comment", refund_comment.getText().toString());


                // Both branches append the order index to the endpoint. The partial branch also
                // sends which goods to refund.
                if (isTotal) {
                    Request req = new Request(Request.Method.POST, API.TOTAL_REFUND + item.getODB_IDX(), params, this, this);
                    MyVolley.getRequestQueue().add(req);
                } else {
                    StringBuilder sb = new StringBuilder();
                    // Joins every goods index in the order with commas, e.g. indexes 11, 12 and 13
                    // give "11,12,13". The check on i keeps a trailing comma off the last one.
                    for (int i = 0; i < item.getOrderGoodsList().size(); i++) {
                        sb.append(item.getOrderGoodsList().get(i).getODS_IDX());
                        if (i < item.getOrderGoodsList().size() - 1) {
                            sb.append(",");
                        }
                    }
                    params.put("refund_goods", sb.toString());

                    Request req = new Request(Request.Method.POST, API.SECTION_REFUND + item.getODB_IDX(), params, this, this);
                    MyVolley.getRequestQueue().add(req);
                }

            }
            break;
            default:
                break;
        }
    }

}
