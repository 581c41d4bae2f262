/*
 * Feeds a list of recently viewed goods from a database cursor, drawing each row either as a
 * vertical list row with prices or as a compact horizontal card. getView moves the shared cursor
 * to the row and hands it to DataSource.getGoods to build a GoodsData. It then fills views looked
 * up through ViewHolder. Both layouts compute the same discount badge and load the first product
 * image through Volley once the view is laid out. setHorizontal picks the layout, and getView does
 * all inflation and binding itself instead of going through newView and bindView.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class MypageFragmentRecentGoodsAdapter extends CursorAdapter {
    private Context context;
    /**
     * Chooses the layout for rows drawn after it changes; false means the vertical list layout.
     * Setting it does not refresh rows already on screen.
     */
    private boolean isHorizontal = false;
    private DataSource datasource;

    public MypageFragmentRecentGoodsAdapter(Context context, Cursor c, int flags, DataSource datasource) {
        super(context, c, 0);
        this.context = context;
        this.datasource = datasource;
    }

    /**
     * Moves the adapter's one shared cursor rather than copying the row, so the returned cursor
     * must be read before anything else repositions it.
     */
    private Cursor makeProduct(int position) {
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
                // A new row is inflated only when none is recycled, so every field below has to be
                // set on each call, visibility included, or a reused row keeps the last product's
                // values.
                convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_item_wish_list, parent, false);
            }
            final GoodsData item = datasource.getGoods(makeProduct(position));
            final NetworkImageView goodsImg = ViewHolder.get(convertView, R.id.wish_goods_img);
            TextView goodsPercent = ViewHolder.get(convertView, R.id.goods_percent);
            TextView goodsTitle = ViewHolder.get(convertView, R.id.goods_title);
            TextView goodsTitleDesc = ViewHolder.get(convertView, R.id.goods_desc);
            TextView goodsDCPrice = ViewHolder.get(convertView, R.id.goods_dcPrice);
            TextView goodsPrice = ViewHolder.get(convertView, R.id.goods_price);

            // 할인율 표시
            String sale_price = item.getGOODS_PRICE_SELL();
            String price_val = item.getGOODS_PRICE_RETAIL();
            if (Utils.isNumberic(sale_price) && Utils.isNumberic(price_val)) {
                if (Integer.parseInt(sale_price) > 0 && Integer.parseInt(price_val) > 0) {
                    // The discount is the share of the retail price not charged, and integer
                    // division truncates it. A sell price of 7000 against a retail price of 10000
                    // gives 70, so the badge shows 30%, while 9950 gives 99 and shows 1%. A sell
                    // price at or above retail yields zero or less and hides the badge.
                    // Non-numeric or non-positive prices hide it too.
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
                // With a positive sale price, the sale price takes the main slot and the retail
                // price is shown struck through beside it. Otherwise only the retail price
                // appears, in the main slot.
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
            goodsTitleDesc.setText( "" + item.getGOODS_NAME());

            // 상품 이미지
            if (item.getGOODS_IMAGES() != null && item.getGOODS_IMAGES().size() > 0) {
                // Posting defers the request until the view has been laid out, so getWidth and
                // getHeight are read after layout rather than during binding. The first image name
                // is URL-encoded as UTF-8, and any exception is only logged. When there are no
                // images, the else branch passes a null URL so a recycled row drops its old
                // picture.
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
            // Horizontal cards carry only the image, the discount badge and the name. The badge
            // uses the same calculation as the vertical row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_item_horizontal, parent, false);
            }
            final GoodsData item = datasource.getGoods(makeProduct(position));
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

            // 상품이미지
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
     * Takes effect on the next getView calls; callers have to refresh the list themselves for rows
     * already shown.
     */
    public void setHorizontal(boolean horizontal) {
        isHorizontal = horizontal;
    }
}
