/*
 * Supplies ViewPager pages for goods, one page per item in the list. Each page is inflated fresh
 * in instantiateItem, filled with name, prices, a discount-percent badge and the first goods
 * image, and added to the pager; destroyItem removes it again. Because getItemPosition always
 * answers POSITION_NONE, every notifyDataSetChanged from swapAll, addAll, add or clear makes the
 * pager drop and rebuild its pages. Taps on a page are passed to the owning fragment through
 * pagerItemClick without any position.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.fragment.BaseFragment;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class GoodsPagerAdapter extends PagerAdapter {
	/**
	 * 뷰페이저
	 */
	private ViewPager pager;
	/**
	 * 컨텍스트
	 */
	private Context context;
	/**
	 * 뷰들의 참조를 담아두는 리스트
	 */
	private SparseArray<WeakReference<View>> viewList;
	
	/**
	 * Starts empty; after swapAll it is the caller's own list, so later addAll, add and clear
	 * change that list too.
	 */
	private ArrayList<GoodsData> list;
	
	private pagerItemClick callback;
	
	public interface pagerItemClick{
		void onItemClick();
	}
	
	public GoodsPagerAdapter(Context context, BaseFragment fragment) {
		this.context = context;
		viewList = new SparseArray<WeakReference<View>>();
		list = new ArrayList<GoodsData>();
		// The fragment must implement pagerItemClick; otherwise this cast throws
		// ClassCastException at construction.
		callback = (pagerItemClick)fragment;
	}
	
	public void swapAll(ArrayList<GoodsData> array){
		this.list = array;
		notifyDataSetChanged();
	}
	public void addAll(ArrayList<GoodsData> array){
		this.list.addAll(array);
		notifyDataSetChanged();
	}
	public void add(GoodsData item){
		this.list.add(item);
		notifyDataSetChanged();
	}
	public void clear(){
		this.list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, so swapAll and clear show the new goods.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	/**
	 * viewIdx is ignored; the whole adapter is marked changed exactly as with the no-argument
	 * version.
	 */
	public void notifyDataSetChanged(int viewIdx){
		super.notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	@Override
	public Object instantiateItem(View container, int position) {
		// The first container seen is kept as the pager that every later page is added to.
		if(pager==null)pager = (ViewPager)container;
        View view = initView(null ,position);
        // A weak reference per position keeps a handle to the page without keeping it alive;
        // destroyItem does not remove the entry.
        viewList.put(position, new WeakReference<View>(view));
        pager.addView(view);
		// The view itself is the page key, which is what isViewFromObject compares against.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.e(getClass().toString(),
				"execute destroyItem position:" + position);
		View view = ((View) object);
		container.removeView(view);
		Log.e(getClass().toString(),
				"viewList size:" + viewList.size());
	}
	
	private View initView(View view, int position){

		if (view == null) {
			// The throwaway LinearLayout only supplies layout parameters; with attach false the
			// view is not added to it.
			view = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_item_flip, new LinearLayout(context), false);
		}
		// A position past the end of the list returns the bare inflated layout with no data bound.
		if(list != null && position < list.size())
		{
			final GoodsData data = list.get(position);
			 
			RelativeLayout view_pager_wrap = (RelativeLayout) ViewHolder.get(view, R.id.view_pager_wrap);
			
			view_pager_wrap.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(callback != null){
						callback.onItemClick();
					}
				}
				
			});
			
			final NetworkImageView image = (NetworkImageView)ViewHolder.get(view, R.id.homeFlipProductImg);
			
			// Posted so the image request can use the page's measured width and height; encoding
			// or format errors are only logged.
			if(data.getGOODS_IMAGES() != null && data.getGOODS_IMAGES().size() > 0){
				// posted so the view has its measured size for the image request
				image.post(new Runnable(){

					@Override
					public void run() {
						
						try
						{
							image.setImageUrl(String.format(API.IMAGE_URL,
									URLEncoder.encode(data.getGOODS_IMAGES().get(0),"UTF-8"),
									""+image.getWidth(),""+image.getHeight()), MyVolley.getImageLoader());
						}catch(Exception e)
						{
							Log.e(e.toString());
						}
						
					}
					
				});
			}
			
			
			TextView title = (TextView)ViewHolder.get(view, R.id.flipProductTitle);
			TextView dcPrice = (TextView)ViewHolder.get(view, R.id.flipProductDCPrice);
			TextView price = (TextView)ViewHolder.get(view, R.id.flipProductPrice);
			
			TextView dcPercent = (TextView)ViewHolder.get(view, R.id.flipProductPercent);
			
			TextView flip_product_congestion 		= (TextView)ViewHolder.get(view, R.id.flip_product_congestion);
			TextView flip_product_freeShipping 		= (TextView)ViewHolder.get(view, R.id.flip_product_freeShipping);
			TextView flip_product_best 				= (TextView)ViewHolder.get(view, R.id.flip_product_best);
			TextView flip_product_vipDsc 			= (TextView)ViewHolder.get(view, R.id.flip_product_vipDsc);
			
			flip_product_congestion.setVisibility(TextView.GONE);
			flip_product_freeShipping.setVisibility(TextView.GONE);
			flip_product_best.setVisibility(TextView.GONE);
			flip_product_vipDsc.setVisibility(TextView.GONE);
			
			// Concatenating with "" turns a null name into the text "null" instead of throwing.
			title.setText(""+data.getGOODS_NAME());
			
			String sale_price = data.getGOODS_PRICE_SELL();
			String price_val = data.getGOODS_PRICE_RETAIL();
			
			// Both prices must be numeric and positive, so the divisor is never zero; e.g. sell
			// 8000 and retail 10000 give 80, and the badge reads 20%.
			if(Utils.isNumberic(sale_price) && Utils.isNumberic(price_val) && Integer.parseInt(sale_price) > 0 && Integer.parseInt(price_val) > 0){
				int percent = (Integer.parseInt(sale_price)*100) / Integer.parseInt(price_val);
				int getPercent = 100 - percent;
				// A sell price at or above the retail price gives zero or less, and the badge is
				// hidden.
				if(getPercent > 0){
					dcPercent.setVisibility(TextView.VISIBLE);
					dcPercent.setText(getPercent+"%");
				}else{
					dcPercent.setVisibility(TextView.GONE);
				}
			}else{
				dcPercent.setVisibility(TextView.GONE);
			}
			// With a positive sell price the retail price is shown struck through; otherwise only
			// the retail price is shown, in the discount-price slot.
			if(Utils.isNumberic(sale_price) && Integer.parseInt(sale_price) > 0){
				price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				dcPrice.setText(Utils.getPrice(sale_price));
				price.setText(Utils.getPrice(price_val));
			}else{
				price.setVisibility(TextView.GONE);
				dcPrice.setText(Utils.getPrice(price_val));
			}
		}
		
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as its key.
		return (view==object);
	}
}
