/*
 * List adapter for cart rows, each showing a checkbox, a thumbnail, a unit price, a price
 * breakdown and a row total. A boolean list parallel to the items records which rows are checked.
 * add and clear keep it the same length as the items, so checked.get(position) lines up only when
 * items arrive through add. The hosting context must implement cartItemSelected: the constructor
 * casts it, and every checkbox change passes the whole flag list to onSelected.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageView;

import java.net.URLEncoder;
import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.CartData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class CartAdapter extends BaseArrayAdapter<CartData> {

    private Context context;
    private cartItemSelected callback;
    
    /**
     * Entry i is the checked state of item i; a new item starts unchecked.
     */
    private ArrayList<Boolean> checked;
    
    public CartAdapter(Context context, int resource) {
        super(context, resource);
        
        this.context = context;
    	this.checked = new ArrayList<Boolean>();
    	// Throws ClassCastException when the context does not implement cartItemSelected.
    	this.callback = (cartItemSelected)context;
    }

    @Override
    public void add(CartData object) {
    	checked.add(false);
    	super.add(object);
    }
    
    @Override
    public void clear() {
    	checked.clear();
    	super.clear();
    }
    
    public void checkedAll(boolean check)
    {
    	// After the flags change, redrawing calls setChecked in getView, which fires onSelected
    	// for each visible row whose checkbox actually flips.
    	for(int i = 0; i < checked.size(); i++) checked.set(i, check);
    	notifyDataSetChanged();
    }
    
    public void checked(int position, boolean check)
    {
    	checked.set(position, check);
    	notifyDataSetChanged();
    }
    
    public boolean getChecked(int position)
    {
    	return checked.get(position);
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;
        
        if(v == null) v = LayoutInflater.from(context).inflate(R.layout.sp_activity_cart_row, parent, false);
        // The first row gets no top padding. The other rows get 12 dp converted to pixels, for
        // example 24 px at density 2.
        if (position==0)v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), v.getPaddingBottom());
        else v.setPadding(v.getPaddingLeft(), (int) (12 * Utils.getDensity(context)), v.getPaddingRight(), v.getPaddingBottom());
        
        final CheckBox checkbox = ViewHolder.get(v, R.id.cart_row_checkBox);
        final NetworkImageView thumbnail = ViewHolder.get(v, R.id.cart_row_thumbnail);
        TextView title = ViewHolder.get(v, R.id.cart_row_title);
        TextView price = ViewHolder.get(v, R.id.cart_row_price);
        TextView priceDescription = ViewHolder.get(v, R.id.cart_row_priceDescription);
        TextView sumPrice = ViewHolder.get(v, R.id.cart_row_sumPrice);
        LinearLayout layout = ViewHolder.get(v, R.id.cart_row_optionParent);
        
        // The new listeners are attached before setChecked below. That way, when a recycled view's
        // checkbox flips, the state is written to this position's flag, not to the row the view
        // showed before.
        checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked.set(position, checkbox.isChecked());
			}
		});
        
        checkbox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checked.set(position, isChecked);
				callback.onSelected(checked);
			}
		});
        
        checkbox.setChecked(checked.get(position));

        final CartData item = getItem(position); // use the convenience method

        String sale_price = item.getGOODS_PRICE_PURCHASING();
        String price_val =  item.getGOODS_PRICE_RETAIL();

        // Uses the purchasing price when it is numeric and positive, otherwise the retail price.
        // The row total is unit × quantity + delivery fee, so 5000 × 2 + 2500 = 12500. The
        // quantity, fee and retail price are parsed without checks, so a non-numeric value throws
        // NumberFormatException.
        if (Utils.isNumberic(sale_price) && Integer.parseInt(sale_price)>0){

            price.setText(Utils.getPrice(sale_price));
            priceDescription.setText(context.getString(R.string.sp_word_goods_price) + " " + Utils.getPrice(sale_price) + " " + item.getCART_QNTT() + context.getString(R.string.sp_word_gae) + " + " + context.getString(R.string.sp_word_shipping_price) + item.getGOODS_DELI_FEE() + context.getString(R.string.sp_word_won));
            // sale_price is reused from here on to hold the row total, not the unit price.
            sale_price = ""+(Integer.parseInt(sale_price)*Integer.parseInt(item.getCART_QNTT()) + Integer.parseInt(item.getGOODS_DELI_FEE()));

        } else {

            price.setText(Utils.getPrice(price_val));
            priceDescription.setText(context.getString(R.string.sp_word_goods_price) + " " + Utils.getPrice(price_val) + " " + item.getCART_QNTT() + context.getString(R.string.sp_word_gae) + " + " + context.getString(R.string.sp_word_shipping_price) + item.getGOODS_DELI_FEE() + context.getString(R.string.sp_word_won));
            sale_price = ""+(Integer.parseInt(price_val)*Integer.parseInt(item.getCART_QNTT()) + Integer.parseInt(item.getGOODS_DELI_FEE()));
        }
        sumPrice.setText(""+Utils.getPrice(sale_price));
        title.setText(item.getGOODS_NAME());

        if(!Utils.isNull(item.getGOODS_IMAGES()).equals("")){
            // Posting waits until the view has been laid out, so getWidth and getHeight give real
            // sizes for the resized image URL. Encoding failures are only logged.
            thumbnail.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        thumbnail.setImageUrl(String.format(API.IMAGE_URL, URLEncoder.encode(item.getGOODS_IMAGES(),"UTF-8"), "" + thumbnail.getWidth(), "" + thumbnail.getHeight()), MyVolley.getImageLoader());
                    } catch (Exception e){
                        Log.e(e.toString());
                    }
                }
            });

        } else {
            // A null URL clears any image left on a recycled view.
            thumbnail.setImageUrl(null, MyVolley.getImageLoader());
        }
        return v;
    }
    
	/**
	 * onSelected receives the adapter's own flag list, not a copy, so later checkbox changes show
	 * up in it.
	 */
	public interface cartItemSelected {
		public void onSelected(ArrayList<Boolean> checkedList);
	}
}
