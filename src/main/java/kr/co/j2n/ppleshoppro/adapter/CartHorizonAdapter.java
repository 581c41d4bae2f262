/*
 * Adapter that shows cart items in a horizontal item layout with the name, a thumbnail and a
 * discount badge. The badge is the percent by which the purchasing price is below the retail
 * price. It appears only when both prices are numeric and positive and the purchasing price is
 * lower. The thumbnail is requested after layout, at the view's measured size, through the shared
 * Volley image loader; an item with no image has its view cleared so a recycled row does not keep
 * an old picture. The two constructors behave the same, since neither stores anything besides the
 * context.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.CartData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.fragment.BaseFragment;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class CartHorizonAdapter extends BaseArrayAdapter<CartData> {

    private Context context;
    
    public CartHorizonAdapter(Context context, int resource) {
        super(context, resource);
        
        this.context = context;
    }

    public CartHorizonAdapter(Context context, BaseFragment fragment, int resource) {
        super(context, resource);
        
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View v = convertView;
        if(v == null) v = LayoutInflater.from(context).inflate(R.layout.sp_activity_main_item_horizontal, parent, false);

        final CartData item = getItem(position);

        final NetworkImageView pinterestProductImg = ViewHolder.get(v, R.id.horizontal_img);
        TextView pinterestProductPercent = ViewHolder.get(v, R.id.horizontal_percent);
        TextView pinterestProductTitle = ViewHolder.get(v, R.id.horizontal_name);

        // As in the cart list, sale_price holds the purchasing price and price_val the retail price.
        String sale_price = item.getGOODS_PRICE_PURCHASING();
        String price_val =  item.getGOODS_PRICE_RETAIL();

        // Requiring a positive retail price also keeps the division below from dividing by zero.
        if (Utils.isNumberic(sale_price) && Utils.isNumberic(price_val) && Integer.parseInt(sale_price)>0 && Integer.parseInt(price_val)>0){

            // Integer division truncates. For example, purchasing 8000 and retail 10000 give 80,
            // so the badge shows 20%. The badge is hidden when purchasing is at least the retail
            // price.
            int percent = (Integer.parseInt(sale_price)*100/Integer.parseInt(price_val));
            int getPercent = 100-percent;
            if (getPercent>0) {
                pinterestProductPercent.setVisibility(View.VISIBLE);
                pinterestProductPercent.setText(getPercent + "%");
            } else {
                pinterestProductPercent.setVisibility(View.GONE);
            }
        } else {
            pinterestProductPercent.setVisibility(View.GONE);
        }



        pinterestProductTitle.setText(item.getGOODS_NAME());

        if(!Utils.isNull(item.getGOODS_IMAGES()).equals("")){
            // Posting waits until the view has been laid out, so the width and height placed in
            // the image URL are real sizes. Encoding failures are only logged.
            pinterestProductImg.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        pinterestProductImg.setImageUrl(String.format(API.IMAGE_URL, URLEncoder.encode(item.getGOODS_IMAGES(),"UTF-8"), "" + pinterestProductImg.getWidth(), "" + pinterestProductImg.getHeight()), MyVolley.getImageLoader());
                    } catch (Exception e){
                        Log.e(e.toString());
                    }
                }
            });

        } else {
            // A null URL clears any image a recycled view still shows.
            pinterestProductImg.setImageUrl(null, MyVolley.getImageLoader());
        }
        return v;
    }
    
	public interface wishItemSelected {
		public void onSelected(ArrayList<Boolean> checkedList);
	}
}
