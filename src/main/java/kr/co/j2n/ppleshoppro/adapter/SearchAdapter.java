/*
 * Builds each row of the search-result list from a GoodsData item. The discount badge is worked
 * out from the sell and retail prices. When there is a positive sale price the retail price is
 * struck through. The first goods image is loaded once the image view has a size. Rows are
 * recycled through convertView, so every branch sets visibility in both directions and does not
 * rely on the layout defaults.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class SearchAdapter extends BaseArrayAdapter<GoodsData> {

  private Context context;

  public SearchAdapter(Context context, int resource) {
    super(context, resource);
    this.context = context;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // A new row is inflated only when there is nothing to reuse; a recycled row still carries the
    // text and visibility of the item it showed before.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_search_row, parent, false);
    }

    TextView goodsPercent = (TextView) ViewHolder.get(convertView, R.id.search_percent);

    TextView goodsTitle = (TextView) ViewHolder.get(convertView, R.id.search_title);
    TextView goodsTitleDesc = (TextView) ViewHolder.get(convertView, R.id.search_desc);

    TextView goodsDCPrice = (TextView) ViewHolder.get(convertView, R.id.search_dc_price);
    TextView goodsPrice = (TextView) ViewHolder.get(convertView, R.id.search_price);

    final NetworkImageView iv = (NetworkImageView) ViewHolder.get(convertView, R.id.search_thumb_img);

    final GoodsData item = getItem(position);

    String sale_price = item.getGOODS_PRICE_SELL(), origin_price = item.getGOODS_PRICE_RETAIL();

    // Both checks must pass before parseInt runs, so a non-numeric price hides the badge instead
    // of throwing.
    if (Utils.isNumberic(sale_price) && Utils.isNumberic(origin_price)) {
      if (Integer.parseInt(sale_price) > 0 && Integer.parseInt(origin_price) > 0) {
        // Integer division truncates: sell 7000 and retail 10000 give 70, so the badge shows 30%,
        // while sell 6667 gives 66 and shows 34%; a sell price at or above retail gives 0 or less
        // and the badge is hidden.
        int percent = (Integer.parseInt(sale_price) * 100) / Integer.parseInt(origin_price);
        percent = 100 - percent;
        if (percent > 0) {
          goodsPercent.setVisibility(TextView.VISIBLE);
          goodsPercent.setText(percent + "%");
        } else {
          goodsPercent.setVisibility(TextView.GONE);
        }
      }else{
        goodsPercent.setVisibility(TextView.GONE);
      }
    } else {
      goodsPercent.setVisibility(TextView.GONE);
    }

    // The && short-circuit stops parseInt from running on a non-numeric sell price; without a
    // positive sell price the retail price becomes the only price shown.
    if (Utils.isNumberic(sale_price) && Integer.parseInt(sale_price) > 0) {
      goodsPrice.setVisibility(TextView.VISIBLE);
      goodsPrice.setPaintFlags(goodsPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      goodsDCPrice.setText(Utils.getPrice(sale_price));
      goodsPrice.setText(Utils.getPrice(origin_price));
    } else {
      goodsPrice.setVisibility(TextView.GONE);
      goodsDCPrice.setText(Utils.getPrice(origin_price));
    }

    goodsTitle.setText(item.getGOODS_NAME().trim());
    // The description shows the same trimmed name as the title and is hidden only when that name
    // is blank.
    goodsTitleDesc.setText("" + item.getGOODS_NAME().trim());

    if (item.getGOODS_NAME().trim().equals("")) {
      goodsTitleDesc.setVisibility(TextView.GONE);
    } else {
      goodsTitleDesc.setVisibility(TextView.VISIBLE);
    }

    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

    if (item.getGOODS_IMAGES() != null && item.getGOODS_IMAGES().size() > 0) {
      // Posted so the view has been measured and its size can go into the image URL
      iv.post(new Runnable() {
        @Override
        public void run() {
          try {
            // The view's measured width and height, together with the URL-encoded first image
            // path, fill the API.IMAGE_URL format; an encoding or format failure is only logged.
            iv.setImageUrl(String.format(API.IMAGE_URL, URLEncoder.encode(item.getGOODS_IMAGES().get(0), "UTF-8"), "" + iv.getWidth(), "" + iv.getHeight()), MyVolley.getImageLoader());
          } catch (Exception e) {
            Log.e(e.toString());
          }
        }
      });
    } else {
      // A null URL clears any image left over from the item this recycled row showed before.
      iv.setImageUrl(null, MyVolley.getImageLoader());
    }
    iv.setDefaultImageResId(R.drawable.sp_image_loading);

    return convertView;
  }

}
