/*
 * Builds list rows for goods: each row shows name, expiry text, a selling price and a
 * struck-through retail price, a discount-percent badge, and the first goods image loaded over the
 * network at the view's measured size. Taps on a row are passed back to the owning fragment as the
 * row position through the listItemClick interface. The four status badges in the layout are
 * always hidden here.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.fragment.BaseFragment;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class GoodsListAdapter extends BaseArrayAdapter<GoodsData> {
	/**
	 * 컨텍스트
	 */
	private Context context;
	/**
	 * 콜백
	 */
	private listItemClick callback;
	/**
	 * 
	 * 콜백 설정을 위한 인터페이스 
	 *
	 */
	public interface listItemClick{
		/**
		 * Receives the adapter position of the tapped row, which the implementer can use to look
		 * up the item.
		 */
		void onClick(int idx);
	}
	
	/**
	 * 생성자
	 * @param context 컨텍스트
	 * @param fragment 프래그먼트
	 * @param mLayoutID 레이아웃
	 */
	public GoodsListAdapter(Context context, BaseFragment fragment, int mLayoutID) {
		super(context, mLayoutID);
		this.context = context;
		// The fragment must implement listItemClick; otherwise this cast throws ClassCastException
		// at construction.
		this.callback = (listItemClick)fragment;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Always inflates the main list row layout, and only when no recycled view is
			// supplied.
			convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_item_list, parent, false);
		}
		
		LinearLayout wrap = (LinearLayout) ViewHolder.get(convertView, R.id.main_item_list_wrap);
		final NetworkImageView pinterestProductImg = (NetworkImageView)ViewHolder.get(convertView, R.id.main_item_list_img);
		LinearLayout listProductPercentWrap = (LinearLayout)ViewHolder.get(convertView, R.id.listProductPercentWrap);
		TextView listProductPercent = (TextView)ViewHolder.get(convertView, R.id.listProductPercent);
		TextView listProductTitle = (TextView)ViewHolder.get(convertView, R.id.listProductTitle);
		TextView listProductTitleDesc = (TextView)ViewHolder.get(convertView, R.id.listProductDesc);
		TextView listProductDCPrice = (TextView)ViewHolder.get(convertView, R.id.listProductDCPrice);
		TextView listProductPrice = (TextView)ViewHolder.get(convertView, R.id.listProductPrice);
		TextView list_product_congestion = (TextView)ViewHolder.get(convertView, R.id.list_product_congestion);
		TextView list_product_freeShipping = (TextView)ViewHolder.get(convertView, R.id.list_product_freeShipping);
		TextView list_product_best = (TextView)ViewHolder.get(convertView, R.id.list_product_best);
		TextView list_product_vipDsc = (TextView)ViewHolder.get(convertView, R.id.list_product_vipDsc);
		
		// Every badge is hidden on each bind so a recycled row never carries a badge over.
		list_product_congestion.setVisibility(TextView.GONE);
		list_product_freeShipping.setVisibility(TextView.GONE);
		list_product_best.setVisibility(TextView.GONE);
		list_product_vipDsc.setVisibility(TextView.GONE);
		 
		final GoodsData item = getItem(position);
		
		String sale_price = item.getGOODS_PRICE_SELL();
		String price_val = item.getGOODS_PRICE_RETAIL();
		
		// A new listener is set on each bind so the captured position always matches the current
		// row.
		wrap.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(callback != null){
					callback.onClick(position);
				}
			}
			
		});
		
		// Both prices must be numeric and positive before dividing, which also keeps the divisor
		// from being zero.
		if(Utils.isNumberic(sale_price) && Utils.isNumberic(price_val) && Integer.parseInt(sale_price) > 0 && Integer.parseInt(price_val) > 0){
			// Integer division truncates: sell 7000 and retail 10000 give 70, so the badge shows
			// 30; sell 6999 gives 69, so it shows 31.
			int percent = (Integer.parseInt(sale_price)*100) / Integer.parseInt(price_val);
			int getPercent = 100 - percent;
			// A sell price at or above the retail price gives zero or less, and the badge is
			// hidden.
			if(getPercent > 0){
				listProductPercentWrap.setVisibility(LinearLayout.VISIBLE);
				listProductPercent.setText(String.valueOf(getPercent));
			}else{
				listProductPercentWrap.setVisibility(LinearLayout.GONE);
			}
		}else{
			listProductPercentWrap.setVisibility(LinearLayout.GONE);
		}
		// With a positive sell price the retail price is shown struck through beside it; otherwise
		// only the retail price is shown, in the discount-price slot.
		if(Utils.isNumberic(sale_price) && Integer.parseInt(sale_price) > 0){
			listProductPrice.setVisibility(TextView.VISIBLE);
			listProductPrice.setPaintFlags(listProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			listProductDCPrice.setText(Utils.getPrice(sale_price));
			listProductPrice.setText(Utils.getPrice(price_val));
		}else{
			listProductPrice.setVisibility(TextView.GONE);
			listProductDCPrice.setText(Utils.getPrice(price_val));
		}
		listProductTitle.setText(item.getGOODS_NAME().trim());
		listProductTitleDesc.setText(""+item.getGOODS_DT_EXPIRE_DISPLAY().trim());
		// The expiry line is hidden when it is empty after trimming.
		if(Utils.isNull(item.getGOODS_DT_EXPIRE_DISPLAY().trim()).equals("")){
			listProductTitleDesc.setVisibility(TextView.GONE);
		}else{
			listProductTitleDesc.setVisibility(TextView.VISIBLE);
		}
				
		if(item.getGOODS_IMAGES() != null && item.getGOODS_IMAGES().size() > 0){
			// posted so the view has its measured size for the image request
			pinterestProductImg.post(new Runnable(){
				@Override
				public void run() {
					try
					{
						// API.IMAGE_URL is filled with the URL-encoded first image path followed
						// by the view's width and height; encoding or format errors are only
						// logged.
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
			// Passing null clears any image a recycled row was still showing.
			pinterestProductImg.setImageUrl(null, MyVolley.getImageLoader());
		}
	
		return convertView;
	}
}
