/*
 * Shows the user's wish list from a database cursor, either as vertical rows with prices and a
 * check box or as compact horizontal cards, and tracks which rows are checked. getView turns the
 * current cursor row into GoodsData through DataSource and fills the row. In vertical mode it also
 * wires the check box to the checked list and reports every change to the fragment through
 * wishItemSelected. The checked list must hold one entry per cursor row before rows are drawn.
 * checkedAll, checked and setEditMode change state and then redraw the list.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.fragment.MyPageWishFragment;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class MypageFragmentWishGoodsAdapter extends CursorAdapter {

    /**
     * Implemented by the fragment that owns the list. It receives the whole checked list, not a
     * copy, each time a vertical row's box changes.
     */
    public interface wishItemSelected {
        public void onSelected(ArrayList<Boolean> checkedList);
    }

    /**
     * When true, vertical rows show their check boxes; setEditMode flips it and redraws.
     */
    private boolean edit = false;
    private boolean isHorizontal = false;

    private DataSource datasource;
    private Context context;
    private wishItemSelected callback;

    /**
     * Holds one flag per cursor position, indexed the same way as getView's position. It starts
     * empty, so setChecked must supply a list at least as long as the cursor before the first row
     * is drawn; otherwise checked.get in getView throws IndexOutOfBoundsException.
     */
    private ArrayList<Boolean> checked;
    /**
     * Returns the list itself, so callers see and can change the adapter's state directly.
     */
    public ArrayList<Boolean> getChecked() { return checked; }
    public void setChecked(ArrayList<Boolean> checked) {
        this.checked = checked;

    }

    public MypageFragmentWishGoodsAdapter(Context context, Cursor c, int flags, DataSource datasource, boolean isHorizontal, MyPageWishFragment frag) {
        super(context, c, 0);
        this.context = context;
        this.datasource = datasource;
        this.isHorizontal = isHorizontal;
        checked = new ArrayList<Boolean>();
        // The fragment must implement wishItemSelected or this cast throws ClassCastException.
        // Horizontal cards have no check box, so no callback is kept in that mode.
        if (!isHorizontal) callback = (wishItemSelected) frag;
    }

    /**
     * Rewrites every existing flag in place without changing the list's length, then redraws so
     * each box shows the new state. An empty list changes nothing.
     */
    public void checkedAll(boolean check) {
        for (int i = 0; i < checked.size(); i++) {
            checked.set(i, check);
        }
        notifyDataSetChanged();
    }

    /**
     * position must already exist in the list, because set never grows it.
     */
    public void checked(int position, boolean check) {
        checked.set(position, check);
        notifyDataSetChanged();
    }

    public boolean getChecked(int position) {
        return checked.get(position);
    }

    /**
     * Moves the shared cursor to position and returns that same cursor, so the caller must read it
     * before anything moves it again.
     */
    public Cursor getGoods(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) { }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (!isHorizontal) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_item_wish_list, parent, false);
            }
            final GoodsData item = datasource.getGoods(getGoods(position));
            final NetworkImageView goodsImg = ViewHolder.get(convertView, R.id.wish_goods_img);
            TextView goodsPercent = ViewHolder.get(convertView, R.id.goods_percent);
            TextView goodsTitle = ViewHolder.get(convertView, R.id.goods_title);
            TextView goodsTitleDesc = ViewHolder.get(convertView, R.id.goods_desc);
            TextView goodsDCPrice = ViewHolder.get(convertView, R.id.goods_dcPrice);
            TextView goodsPrice = ViewHolder.get(convertView, R.id.goods_price);

            // 할인율
            String sale_price = item.getGOODS_PRICE_SELL();
            String price_val = item.getGOODS_PRICE_RETAIL();
            if (Utils.isNumberic(sale_price) && Utils.isNumberic(price_val)) {
                if (Integer.parseInt(sale_price) > 0 && Integer.parseInt(price_val) > 0) {
                    // Uses the same rule as the other list adapters. A sell price of 8000 against
                    // a retail price of 10000 gives 80 by integer division, so the badge shows
                    // 20%. Zero, negative or non-numeric prices, or a sale price not below retail,
                    // hide the badge.
                    int percent = Integer.parseInt(sale_price) * 100 / Integer.parseInt(price_val);
                    int getPercent = 100 - percent;
                    if (getPercent > 0) {
                        goodsPercent.setVisibility(View.VISIBLE);
                        goodsPercent.setText(getPercent + "%");
                    }
                    else {goodsPercent.setVisibility(View.GONE);}
                }
                else {goodsPercent.setVisibility(View.GONE);}
            }
            else {goodsPercent.setVisibility(View.GONE);}
            //할인시에만 보여줌.
            if (Utils.isNumberic(sale_price) && Integer.parseInt(sale_price) > 0) {
                // A positive sale price goes in the main slot with the retail price struck through
                // next to it; otherwise only the retail price is shown.
                goodsPrice.setVisibility(View.VISIBLE);
                goodsPrice.setPaintFlags(goodsPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                goodsDCPrice.setText(Utils.getPrice(sale_price));
                goodsPrice.setText(Utils.getPrice(price_val));
            }
            else {
                goodsPrice.setVisibility(View.GONE);
                goodsDCPrice.setText(Utils.getPrice(price_val));
            }

            goodsTitle.setText(item.getGOODS_NAME());
            if (!Utils.isNull(item.getGOODS_NAME()).equals("")) {
                goodsTitleDesc.setText("" + item.getGOODS_NAME());
                goodsTitleDesc.setVisibility(View.GONE);
            }
            else {
                goodsTitleDesc.setVisibility(View.VISIBLE);
            }

            // 편집 모드
            final CheckBox check_btn = ViewHolder.get(convertView, R.id.wish_row_delete_btn);
            check_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click stores the box's state after the toggle, and onCheckedChanged below
                    // records it as well and also notifies the fragment.
                    checked.set(position, check_btn.isChecked());
                }
            });
            // Both listeners are replaced before setChecked below runs. So when restoring a
            // recycled box changes its state, the listener writes to this position, not to the row
            // the view showed before, and the fragment is told.
            check_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checked.set(position, isChecked);
                    callback.onSelected(checked);
                }
            });
            check_btn.setChecked(checked.get(position));
            // Boxes appear only in edit mode, but their state is restored either way, so
            // selections survive switching modes.
            if (edit) check_btn.setVisibility(View.VISIBLE);
            else check_btn.setVisibility(View.GONE);

            // 상품 이미지
            if (item.getGOODS_IMAGES() != null && item.getGOODS_IMAGES().size() > 0) {
                // As in the recent-goods adapter, the request is posted so width and height are
                // read after layout. A missing image list clears the recycled picture through a
                // null URL.
                goodsImg.post(new Runnable() {
                    public void run() {
                        try {
                            goodsImg.setImageUrl(
                                String.format( API.IMAGE_URL, URLEncoder.encode(item.getGOODS_IMAGES().get(0), "UTF-8"), "" + goodsImg.getWidth(), "" + goodsImg.getHeight() )
                                , MyVolley.getImageLoader()
                            );
                        }
                        catch(Exception e) { Log.e(e.toString()); }
                    }
                });
            }
            else { goodsImg.setImageUrl(null, MyVolley.getImageLoader()); }
        }
        else {
            // Horizontal cards show only the image, discount badge and name, with no check box and
            // no callback.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_item_horizontal, parent, false);
            }
            final GoodsData item = datasource.getGoods(getGoods(position));
            final NetworkImageView goodsImg = ViewHolder.get(convertView, R.id.horizontal_img);
            TextView goodsPercent = ViewHolder.get(convertView, R.id.horizontal_percent);
            TextView goodsTitle = ViewHolder.get(convertView, R.id.horizontal_name);

            String sale_price = item.getGOODS_PRICE_SELL();
            String price_val = item.getGOODS_PRICE_RETAIL();
            if (Utils.isNumberic(sale_price) && Utils.isNumberic(price_val)) {
                if (Integer.parseInt(sale_price) > 0 && Integer.parseInt(price_val) > 0) {
                    int percent = Integer.parseInt(sale_price) * 100 / Integer.parseInt(price_val);
                    int getPercent = 100 - percent;
                    if (getPercent > 0) {
                        goodsPercent.setVisibility(View.VISIBLE);
                        goodsPercent.setText(getPercent + "%");
                    }
                    else {goodsPercent.setVisibility(View.GONE);}
                }
                else {goodsPercent.setVisibility(View.GONE);}
            }
            else {goodsPercent.setVisibility(View.GONE);}

            goodsTitle.setText(item.getGOODS_NAME());

            if (item.getGOODS_IMAGES() != null && item.getGOODS_IMAGES().size() > 0) {
                goodsImg.post(new Runnable() {
                    public void run() {
                        try {
                            goodsImg.setImageUrl(
                                String.format( API.IMAGE_URL, URLEncoder.encode(item.getGOODS_IMAGES().get(0), "UTF-8"), "" + goodsImg.getWidth(), "" + goodsImg.getHeight() )
                                , MyVolley.getImageLoader()
                            );
                        }
                        catch(Exception e) { Log.e(e.toString()); }
                    }
                });
            }
            else { goodsImg.setImageUrl(null, MyVolley.getImageLoader()); }
        }
        return convertView;
    }

    /**
     * Redraws so every visible row shows or hides its check box at once.
     */
    public void setEditMode(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    /**
     * Unlike setEditMode this does not redraw, and the callback stays whatever the constructor
     * stored.
     */
    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }

}
