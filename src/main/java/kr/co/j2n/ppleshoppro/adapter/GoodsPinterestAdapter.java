/*
 * Fills a grid of goods cards, using the adapter's first position as a logo row. getCount adds one
 * to the item count, and getView shifts every later position down by one to reach the goods item.
 * Each goods card shows name, a discount-percent badge, a selling price beside a struck-through
 * retail price, and the first goods image loaded at the view's measured size. The four status
 * badges are always hidden.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class GoodsPinterestAdapter extends BaseArrayAdapter<GoodsData> {
	private Context context;
	
	public GoodsPinterestAdapter(Context context, int mLayoutID) {
		super(context, mLayoutID);
		this.context = context;
	}

	// one extra row at the top for the logo
	@Override
	public int getCount() {
		// E.g. three goods give a count of 4; position 0 is the logo, and positions 1 to 3 map to
		// items 0 to 2.
		return super.getCount() + 1;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_item_pinterest, parent, false);
		}
		final NetworkImageView pinterestProductImg = (NetworkImageView)ViewHolder.get(convertView, R.id.pinterestProductImg);
		TextView pinterestProductPercent = (TextView)ViewHolder.get(convertView, R.id.pinterestProductPercent);
		TextView pinterestProductTitle = (TextView)ViewHolder.get(convertView, R.id.pinterestProductTitle);
		TextView pinterestProductDCPrice = (TextView)ViewHolder.get(convertView, R.id.pinterestProductDCPrice);
		TextView pinterestProductPrice = (TextView)ViewHolder.get(convertView, R.id.pinterestProductPrice);
		ImageView logo = (ImageView)ViewHolder.get(convertView, R.id.vertical_row_logo);
		LinearLayout wrap = (LinearLayout)ViewHolder.get(convertView, R.id.vertical_row_wrap);
		
		
		
		TextView congestion 	= (TextView)ViewHolder.get(convertView, R.id.pinterest_product_congestion);
		TextView freeShipping 	= (TextView)ViewHolder.get(convertView, R.id.pinterest_product_freeShipping);
		TextView best 			= (TextView)ViewHolder.get(convertView, R.id.pinterest_product_best);
		TextView vipDsc 		= (TextView)ViewHolder.get(convertView, R.id.pinterest_product_vipDsc);
		
		congestion.setVisibility(TextView.GONE);
		freeShipping.setVisibility(TextView.GONE);
		best.setVisibility(TextView.GONE);
		vipDsc.setVisibility(TextView.GONE);
		
		
		// The logo row hides the card, and a recycled card at another position hides the logo, so
		// each row shows only one of the two.
		if(position == 0){
			logo.setVisibility(ImageView.VISIBLE);
			wrap.setVisibility(LinearLayout.GONE);
			
		}else{
			logo.setVisibility(ImageView.GONE);
			wrap.setVisibility(LinearLayout.VISIBLE);

			// Position minus one skips the logo row, e.g. position 2 shows item 1.
			final GoodsData item = getItem(position-1);
			
			String sale_price = item.getGOODS_PRICE_SELL();
			String price_val = item.getGOODS_PRICE_RETAIL();
			
			// Both prices must be numeric and positive, so the divisor is never zero; e.g. sell
			// 4500 and retail 5000 give 90, and the badge reads 10%.
			if(Utils.isNumberic(sale_price) && Utils.isNumberic(price_val) && Integer.parseInt(sale_price) > 0 && Integer.parseInt(price_val) > 0){
				int percent = (Integer.parseInt(sale_price)*100) / Integer.parseInt(price_val);
				int getPercent = 100 - percent;
				if(getPercent > 0){
					pinterestProductPercent.setVisibility(TextView.VISIBLE);
					pinterestProductPercent.setText(getPercent+"%");
				}else{
					pinterestProductPercent.setVisibility(TextView.GONE);
				}
			}else{
				pinterestProductPercent.setVisibility(TextView.GONE);
			}
			
			// With a positive sell price the retail price is shown struck through; otherwise only
			// the retail price is shown, in the discount-price slot.
			if(Utils.isNumberic(sale_price) && Integer.parseInt(sale_price) > 0){
				pinterestProductPrice.setVisibility(TextView.VISIBLE);
				pinterestProductPrice.setPaintFlags(pinterestProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				pinterestProductDCPrice.setText(Utils.getPrice(sale_price));
				pinterestProductPrice.setText(Utils.getPrice(price_val));
			}else{
				pinterestProductPrice.setVisibility(TextView.GONE);
				pinterestProductDCPrice.setText(Utils.getPrice(price_val));
			}
			
			
			pinterestProductTitle.setText(item.getGOODS_NAME());
			
			// Posted so the image request can use the card's measured size; encoding or format
			// errors are only logged.
			if(item.getGOODS_IMAGES() != null && item.getGOODS_IMAGES().size() > 0){
				// posted so the view has its measured size for the image request
				pinterestProductImg.post(new Runnable(){

					@Override
					public void run() {
						try
						{
							pinterestProductImg.setImageUrl(String.format(API.IMAGE_URL,
									URLEncoder.encode(item.getGOODS_IMAGES().get(0),"UTF-8"),
									""+pinterestProductImg.getWidth(),""+pinterestProductImg.getHeight()), MyVolley.getImageLoader());
						}catch(Exception e)
						{
							Log.e(e.toString());
						}
						
					}
					
				});
			}else{
				// Passing null clears any image a recycled card was still showing.
				pinterestProductImg.setImageUrl(null, MyVolley.getImageLoader());
			}
			

		}

		return convertView;
	}
}
