/*
 * Shows the signed-in user's cart, lets the user tick items and totals the ticked ones. onResume
 * either shows the login prompt or reloads page 1 of the list. cart_list_call clears the adapter,
 * selection and price labels before posting, and onResponse fills the adapter from the "cart_list"
 * reply. The adapter reports per-row check states to onSelected, which keeps select_product in
 * step and recomputes the three price labels. That selection is what the delete button sends to
 * the server, after which the list reloads, and what the purchase button hands to
 * GoodsOrderActivity.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.adapter.CartAdapter;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.CartData;
import kr.co.j2n.ppleshoppro.models.SelOptionData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CartAdapter.cartItemSelected{
    private CheckBox checked_all;
    private TextView mCartItemBottomPrice;
    private TextView mCartItemShipping;
    private TextView mCartItemTotalPrice;
    private TextView cartSelectDel;
    /**
     * Cart rows the user has ticked, with no duplicates. onSelected rebuilds it, and it is cleared
     * on every page-1 reload and after a delete.
     */
    private ArrayList<CartData> select_product;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sp_activity_cart);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        View v = getLayoutInflater().inflate(R.layout.sp_actionbar_title, new LinearLayout(this), false);
        actionBar.setCustomView(v);
        v.findViewById(R.id.actionbar_chat_title).setOnClickListener(this);
        ((TextView)v.findViewById(R.id.actionbar_title_txt)).setText(R.string.sp_word_cart);

        findViewById(R.id.cartAllSelectParent).setOnClickListener(this);
        checked_all = (CheckBox)findViewById(R.id.cartAllCheckBox);
        checked_all.setOnCheckedChangeListener(this);
        checked_all.setOnClickListener(this);
        ListView list = (ListView)findViewById(R.id.cartListView);
        cart_adapter = new CartAdapter(this, R.layout.sp_activity_cart_row);
        list.setAdapter(cart_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("test", "check position : " + position);
                // Tapping a row flips that row's check state in the adapter.
                cart_adapter.checked(position, !cart_adapter.getChecked(position));
            }
        });
        findViewById(R.id.cartItemPurchaseBtn).setOnClickListener(this);
        cartSelectDel = ((TextView)findViewById(R.id.cartSelectDel));
        cartSelectDel.setOnClickListener(this);

        mCartItemBottomPrice = (TextView)findViewById(R.id.cartItemBottomPrice);
        mCartItemShipping = (TextView)findViewById(R.id.cartItemShipping);
        mCartItemTotalPrice = (TextView)findViewById(R.id.cartItemTotalPrice);

        TextView login_txt = ((TextView) findViewById(R.id.login_mini_member_login_txt));
        login_txt.setTextColor(Color.parseColor("#000000"));

        findViewById(R.id.login_mini_member_join_btn).setOnClickListener(this);
        findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);
        select_product = new ArrayList<>();
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The all-items checkbox, whether toggled directly or through its parent row in onClick,
        // sets every row's check state in the adapter.
        cart_adapter.checkedAll(isChecked);
    }

    private CartAdapter cart_adapter;

    @Override
    protected void onResume() {
        super.onResume();
        final LinearLayout cart_login_wrap = (LinearLayout)findViewById(R.id.cart_login_wrap);
        final LinearLayout cart_list_wrap = (LinearLayout)findViewById(R.id.cart_list_wrap);
        // Reloading on each resume means the list matches the server's cart whenever this screen
        // returns, for example after logging in from the prompt below.
        if(ShopProApplication.isLogged()) {
            cart_login_wrap.setVisibility(View.GONE);
            cart_list_wrap.setVisibility(View.VISIBLE);
            cart_list_call(1);
        }else{
            cart_login_wrap.setVisibility(View.VISIBLE);
            cart_list_wrap.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        // The button is re-enabled on every reply, whatever its tag, which releases the lock set
        // when a delete is sent.
        cartSelectDel.setEnabled(true);
        try {
            if (response != null) {
                if (response.optBoolean("success")) {
                    // Rows are appended without clearing, because cart_list_call(1) clears
                    // beforehand. If "data" is absent, data.length() throws, the catch below drops
                    // the reply and the list stays empty.
                    if (tag.equals("cart_list")) {
                        JSONArray data = response.optJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jso = data.optJSONObject(i);
                            CartData cartData = new CartData();
                            cartData.setCART_IDX(jso.optString("CART_IDX"));
                            cartData.setCART_GOODS_IDX(jso.optString("CART_GOODS_IDX"));
                            cartData.setCART_QNTT(jso.optString("CART_QNTT"));
                            cartData.setGOODS_NAME(jso.optString("GOODS_NAME"));
                            cartData.setGOODS_PRICE_RETAIL(jso.optString("GOODS_PRICE_RETAIL"));
                            cartData.setGOODS_PRICE_PURCHASING(jso.optString("GOODS_PRICE_PURCHASING"));
                            cartData.setGOODS_DELI_FEE(jso.optString("GOODS_DELI_FEE"));
                            cartData.setCART_RGDT(jso.optString("CART_RGDT"));
                            // Only the first image is kept, and an absent GOODS_IMAGES array gives
                            // an empty string.
                            cartData.setGOODS_IMAGES(jso.optJSONArray("GOODS_IMAGES") != null ? jso.optJSONArray("GOODS_IMAGES").optString(0) : "");

                            final JSONArray optionArray = jso.optJSONArray("GOODS_OPTION");
                            // Options are set only for a non-empty array, so rows without options
                            // keep whatever CartData holds by default.
                            if (optionArray != null && optionArray.length() > 0) {
                                final ArrayList<SelOptionData> optList = new ArrayList<SelOptionData>();
                                for (int j = 0; j < optionArray.length(); j++) {
                                    SelOptionData selOptData = new SelOptionData();
                                    selOptData.setOPT_NAME(optionArray.optJSONObject(j).optString("OPT_NAME"));
                                    selOptData.setOPT_QUANTITY(optionArray.optJSONObject(j).optString("OPT_QUANTITY"));
                                    selOptData.setOPT_STOCK_IDX(optionArray.optJSONObject(j).optString("OPT_STOCK_IDX"));
                                    optList.add(selOptData);
                                }
                                cartData.setGOODS_OPTION(optList);
                            }
                            cart_adapter.add(cartData);
                        }
                    } else if (tag.equals("cart_del")) {
                        // A successful delete drops the selection and reloads from page 1, which
                        // also resets the price labels.
                        select_product.clear();
                        cart_list_call(1);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        super.onErrorResponse(error, tag);
        // Re-enables the delete button after BaseActivity logs the error, so a failed delete can
        // be retried.
        cartSelectDel.setEnabled(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_chat_title:
                overridePendingTransition(R.anim.fade_in_compat, R.anim.fade_out);
                onBackPressed();
                break;
            case R.id.cartAllSelectParent:
                // Toggling the checkbox here fires onCheckedChanged, which applies the change to
                // every row.
                checked_all.setChecked(!checked_all.isChecked());
                break;
            case R.id.cartSelectDel:
                Map<String, String> param = new HashMap<String, String>();
                StringBuilder sb = new StringBuilder();
                // Joins the ticked CART_IDX values with commas and appends the result to
                // API.CART_DEL; rows 12 and 15, for example, give "12,15". With nothing ticked the
                // suffix is empty and the request is still sent.
                for(int x=0;x<select_product.size();x++){
                    sb.append(select_product.get(x).getCART_IDX());
                    if(x<select_product.size()-1){
                        sb.append(",");
                    }
                }
                // The button stays disabled until onResponse or onErrorResponse re-enables it,
                // which blocks duplicate delete requests.
                cartSelectDel.setEnabled(false);
                Request req = new Request(Request.Method.POST, API.CART_DEL+sb.toString(), param, this, null);
                req.setTag("cart_del");
                MyVolley.getRequestQueue().add(req);
                break;
            case R.id.cartItemPurchaseBtn:
                // Ordering needs at least one ticked item. The selection goes to
                // GoodsOrderActivity as a parcelable list with mode "cart_order".
                if(select_product != null && select_product.size() > 0) {
                    Intent i = new Intent(this, GoodsOrderActivity.class);
                    i.putExtra("mode", "cart_order");
                    i.putParcelableArrayListExtra("cart_list", select_product);
                    startActivity(i);
                } else{
                    Toast.makeText(this, R.string.sp_msg_sel_order_goods, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.login_mini_member_join_btn: {
                Intent i = new Intent(this, MemberJoinStep1Activity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a join screen already in the task and closes
                // the activities above it, instead of stacking a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            break;
            case R.id.login_mini_member_login_btn: {
                Intent i = new Intent(this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
            break;
        }
    }
    private void cart_list_call(int page){
        // Page 1 means a full reload: the adapter, the selection and all three price labels are
        // reset to zero before the request is posted. Any other page appends to the current rows.
        if(page == 1) {
            cart_adapter.clear();
            select_product.clear();
            mCartItemBottomPrice.setText("0"+getString(R.string.sp_word_won));
            mCartItemShipping.setText("0"+getString(R.string.sp_word_won));
            mCartItemTotalPrice.setText("0"+getString(R.string.sp_word_won));
            // setSelected changes only the view's selected state; the checkbox's checked state is
            // left as it was and onCheckedChanged is not fired.
            checked_all.setSelected(false);
        }
        Map<String, String> param = new HashMap<String, String>();
        // The page number is appended to API.CART_LIST, and the reply arrives in onResponse under
        // the tag "cart_list".
        Request req = new Request(Request.Method.POST, API.CART_LIST+page, param, this, null);
        req.setTag("cart_list");
        MyVolley.getRequestQueue().add(req);
    }
    @Override
    public void onSelected(ArrayList<Boolean> data) {
        for(int i=0;i<data.size();i++){
            if(data.get(i)){
                if(!select_product.contains(cart_adapter.getItem(i))){
                    select_product.add(cart_adapter.getItem(i));
                }
            }else{
                if(select_product.contains(cart_adapter.getItem(i))){
                    select_product.remove(cart_adapter.getItem(i));
                }
            }
        }
        String sale_price;
        String price_val;
        int total_price_val = 0;
        int total_delivery_price_val = 0;
        // For each item the unit price is the purchasing price when it is numeric, above zero and,
        // if retail is numeric, below retail. Otherwise the retail price is used if numeric, and
        // items with neither are skipped. Quantity and delivery fee are parsed with no numeric
        // check, so they must be numeric strings. For example, purchasing 9000, retail 10000,
        // quantity 2 and fee 2500 add 9000*2+2500 = 20500; purchasing 0 with the rest the same
        // adds 10000*2+2500 = 22500.
        for(int i=0;i<select_product.size();i++){
            sale_price = select_product.get(i).getGOODS_PRICE_PURCHASING();
            price_val = select_product.get(i).getGOODS_PRICE_RETAIL();
            if(Utils.isNumberic(sale_price) && Integer.parseInt(sale_price) > 0) {
                if(!Utils.isNumberic(price_val) || Integer.parseInt(sale_price) < Integer.parseInt(price_val)){
                    total_price_val += (Integer.parseInt(sale_price) * Integer.parseInt(select_product.get(i).getCART_QNTT())) + Integer.parseInt(select_product.get(i).getGOODS_DELI_FEE());
                }else{
                    total_price_val += (Integer.parseInt(price_val) * Integer.parseInt(select_product.get(i).getCART_QNTT())) + Integer.parseInt(select_product.get(i).getGOODS_DELI_FEE());
                }
            }else if(Utils.isNumberic(price_val)){
                total_price_val += (Integer.parseInt(price_val) * Integer.parseInt(select_product.get(i).getCART_QNTT())) + Integer.parseInt(select_product.get(i).getGOODS_DELI_FEE());
            }
        }
        // Delivery fees are already inside total_price_val and total_delivery_price_val stays 0,
        // so the shipping label shows zero and the total equals the item sum. Utils.getPrice
        // formats each value for display.
        mCartItemBottomPrice.setText(""+Utils.getPrice(""+total_price_val));
        mCartItemShipping.setText(""+Utils.getPrice(""+total_delivery_price_val));
        mCartItemTotalPrice.setText(""+Utils.getPrice(""+(total_price_val+total_delivery_price_val)));
    }
}
