/*
 * Binds a list of GoodsData into cards for a staggered RecyclerView, with one extra leading slot
 * that shows only the logo. The list is filled through add, addAll and clear, and each of them
 * triggers a full rebind. onCreateViewHolder gives each new card a random image height.
 * onBindViewHolder either switches a card to its logo view or fills in its price, discount, title
 * and image. Taps on goods cards go to the optional OnItemClickListener as indexes into the goods
 * list.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

/**
 * Feeds a staggered RecyclerView of goods cards. Position 0 is a logo tile, and every other
 * position p shows the GoodsData at index p - 1.
 */
public class GoodsStaggeredAdapter extends RecyclerView.Adapter<GoodsStaggeredAdapter.ViewHolder> {
    private Context context;
    /**
     * Holds the goods in display order, offset by one from adapter positions because of the logo
     * slot.
     */
    private ArrayList<GoodsData> goodsList;

    /**
     * Callback for taps on goods cards; it receives the goods index, not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public GoodsStaggeredAdapter(Context context) {
        this.context = context;
        this.goodsList = new ArrayList<>();
    }

    public void add(GoodsData data) {
        if (this.goodsList == null) {
            this.goodsList = new ArrayList<>();
        }
        this.goodsList.add(data);
        // notifyDataSetChanged rebinds every visible card, the logo included, rather than
        // animating the single insertion.
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<GoodsData> goodsList) {
        if (this.goodsList == null) {
            this.goodsList = new ArrayList<>();
        }
        this.goodsList.addAll(goodsList);
        // The whole batch is appended first, so only one full rebind happens however many items
        // arrive.
        notifyDataSetChanged();
    }

    public void clear() {
        this.goodsList.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sp_activity_main_item_pinterest, parent, false);
        // The height is set only here, when the holder is created, so a recycled holder keeps its
        // height across rebinds. Heights change only when new holders are inflated.
        ViewHolder viewHolder = new ViewHolder(v); // view holder for standard items
        // random image height between 125 and 249 dp for the staggered look
        int randomValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125 + new Random().nextInt(125), context.getResources().getDisplayMetrics());
        viewHolder.pnterest_goods_img_layout.getLayoutParams().height = randomValue;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position 0 has no goods item, so item is null there and is never read in the logo
        // branch.
        final GoodsData item = position == 0 ? null : goodsList.get(position - 1);

        // These four badge views are hidden on every bind and nothing in this adapter shows them
        // again, so recycled holders never carry them over.
        holder.congestion.setVisibility(View.GONE);
        holder.freeShipping.setVisibility(View.GONE);
        holder.best.setVisibility(View.GONE);
        holder.vipDsc.setVisibility(View.GONE);

        //첫 번째 열은 로고 표시
        if (position == 0) {
            holder.logo.setVisibility(View.VISIBLE);
            holder.wrap.setVisibility(View.GONE);
        } else {
            holder.logo.setVisibility(View.GONE);
            holder.wrap.setVisibility(View.VISIBLE);
            String sale_price = item.getGOODS_PRICE_SELL();
            String price_val = item.getGOODS_PRICE_RETAIL();

            // The discount is shown only when both prices parse as numbers above zero; the retail
            // check is also what keeps the division below from dividing by zero.
            if (Utils.isNumberic(sale_price) && Utils.isNumberic(price_val) && Integer.parseInt(sale_price) > 0 && Integer.parseInt(price_val) > 0) {
                // Integer division truncates: a sale price of 6667 against a retail price of 10000
                // gives 66, so the label reads 34%.
                int percent = (Integer.parseInt(sale_price) * 100) / Integer.parseInt(price_val);
                int getPercent = 100 - percent;
                // A sale price equal to or above the retail price gives zero or less here, and the
                // label is hidden instead.
                if (getPercent > 0) {
                    holder.pinterestProductPercent.setVisibility(View.VISIBLE);
                    holder.pinterestProductPercent.setText("" + getPercent + "%");
                } else {
                    holder.pinterestProductPercent.setVisibility(View.GONE);
                }
            } else {
                holder.pinterestProductPercent.setVisibility(View.GONE);
            }

            // With a valid sale price, the retail price appears struck through beside it.
            // Otherwise the retail price moves into the main price view and the struck-through
            // view is hidden.
            if (Utils.isNumberic(sale_price) && Integer.parseInt(sale_price) > 0) {
                holder.pinterestProductPrice.setVisibility(View.VISIBLE);
                // OR-ing the flag keeps the view's other paint flags while adding the
                // strike-through.
                holder.pinterestProductPrice.setPaintFlags(holder.pinterestProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.pinterestProductDCPrice.setText(Utils.getPrice(sale_price));
                holder.pinterestProductPrice.setText(Utils.getPrice(price_val));
            } else {
                holder.pinterestProductPrice.setVisibility(View.GONE);
                holder.pinterestProductDCPrice.setText(Utils.getPrice(price_val));
            }

            holder.pinterestProductTitle.setText(item.getGOODS_NAME());

            if (item.getGOODS_IMAGES() != null && item.getGOODS_IMAGES().size() > 0) {
                // The load is posted so it runs after the view has been laid out. Its width and
                // height are filled into the API.IMAGE_URL template together with the URL-encoded
                // first image path.
                holder.pinterestProductImg.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            holder.pinterestProductImg.setImageUrl(String.format(API.IMAGE_URL, URLEncoder.encode(item.getGOODS_IMAGES().get(0), "UTF-8"), "" + holder.pinterestProductImg.getWidth(), "" + holder.pinterestProductImg.getHeight()), MyVolley.getImageLoader());
                        } catch (Exception e) {
                            Log.e(e.toString());
                        }
                    }
                });
            } else {
                // A recycled holder drops the previous product's image.
                holder.pinterestProductImg.setImageUrl(null, MyVolley.getImageLoader());
            }

            // A new listener is attached on each bind, capturing the position of this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and clicks do nothing until one is set. The
                    // position passed is the goods index, without the logo slot.
                    if (listener != null) {
                        listener.onItemClick(position - 1);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the logo, so an empty goods list still yields one item.
        return goodsList.size() + 1;
    }

    // inner class to hold a reference to each item of RecyclerView
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Container whose height is randomized in onCreateViewHolder.
         */
        public View pnterest_goods_img_layout;
        public NetworkImageView pinterestProductImg;
        public TextView pinterestProductPercent;
        public TextView pinterestProductTitle;
        public TextView pinterestProductDCPrice;
        public TextView pinterestProductPrice;
        public TextView congestion;
        public TextView freeShipping;
        public TextView best;
        public TextView vipDsc;

        /**
         * logo and wrap are toggled so that a holder shows either the logo tile or a goods card,
         * never both.
         */
        public ImageView logo;
        public LinearLayout wrap;

        public ViewHolder(View itemView) {
            super(itemView);
            pnterest_goods_img_layout = itemView.findViewById(R.id.pnterest_goods_img_layout);
            pinterestProductImg = (NetworkImageView) itemView.findViewById(R.id.pinterestProductImg);
            pinterestProductPercent = (TextView) itemView.findViewById(R.id.pinterestProductPercent);
            pinterestProductTitle = (TextView) itemView.findViewById(R.id.pinterestProductTitle);
            pinterestProductDCPrice = (TextView) itemView.findViewById(R.id.pinterestProductDCPrice);
            pinterestProductPrice = (TextView) itemView.findViewById(R.id.pinterestProductPrice);
            congestion = (TextView) itemView.findViewById(R.id.pinterest_product_congestion);
            freeShipping = (TextView) itemView.findViewById(R.id.pinterest_product_freeShipping);
            best = (TextView) itemView.findViewById(R.id.pinterest_product_best);
            vipDsc = (TextView) itemView.findViewById(R.id.pinterest_product_vipDsc);
            logo = (ImageView) itemView.findViewById(R.id.vertical_row_logo);
            wrap = (LinearLayout) itemView.findViewById(R.id.vertical_row_wrap);
        }
    }
}
