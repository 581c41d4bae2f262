/*
 * Shows one product's images as pages of a vertical pager, beside a column of indicator icons
 * whose selected state follows the current page. The product comes from the fragment arguments.
 * The pager adapter reads its image list and builds a ProductImageFragment for each image URL.
 * Each image fragment waits until its view is laid out, then asks the image loader for a copy
 * sized to the view, and a tap toggles the host activity's full screen mode.
 */
package kr.co.j2n.ppleshoppro.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.ui.PhotoView;

import java.net.URLEncoder;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;
import kr.co.j2n.ppleshoppro.ui.widget.VerticalViewPager;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

public class ProductDetailFragment extends BaseFragment {
    private VerticalViewPager pager;
    private ProductDetailImageAdapter adapter;
    private GoodsData data = null;
    private LinearLayout carousel;
    /**
     * Stores the goods as a Parcelable under "goods", which onCreate reads back, also when the
     * system recreates the fragment.
     */
    public static ProductDetailFragment newInstance (GoodsData data)
    {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("goods",data);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null)
            data = getArguments().getParcelable("goods");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sp_activity_product_detail, container, false);
        carousel = (LinearLayout) v.findViewById(R.id.product_detail_carousel);
        pager = (VerticalViewPager) v.findViewById(R.id.detail_view_pager);
        // The child fragment manager holds the image pages, since they sit inside this fragment.
        adapter = new ProductDetailImageAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the indicator at the new page as selected; indicators and pages share
                // indices, one per image.
                LinearLayout carousel = (LinearLayout) v.findViewById(R.id.product_detail_carousel);
                for(int i=0;i<carousel.getChildCount();i++){
                    ImageView iv = (ImageView) carousel.getChildAt(i);
                    if(i==position)
                        iv.setSelected(true);
                    else
                        iv.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // One set of wrap-content params is shared by every indicator.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        float density = Utils.getDensity(getActivity());
        // Without an image list no indicators are added.
        if(data.getGOODS_IMAGES()!=null){
            for(int i=0;i<data.getGOODS_IMAGES().size();i++){
                ImageView iv = new ImageView(getActivity());
                // Adds 5 dp above and below, converted to pixels; e.g. density 2.0 gives 10 px.
                iv.setPadding(0,(int)(5*density),0,(int)(5*density));
                iv.setLayoutParams(params);
                iv.setImageResource(R.drawable.sp_carousel_icon);
                // Only the first indicator starts selected, matching the pager's first page; the
                // empty-carousel check limits this to the first indicator ever added.
                if(i==0&&carousel.getChildCount()==0){
                    iv.setSelected(true);
                }
                carousel.addView(iv);
            }
        }
        return v;
    }


    /**
     * Shows one product image full size; the URL travels in the arguments under IMAGE_DATA_EXTRA.
     */
    public static class ProductImageFragment extends BaseFragment {
        private static final String IMAGE_DATA_EXTRA = "extra_image_data";
        private String mImageUrl;
        private PhotoView mImageView;

        public static ProductImageFragment newInstance(String imageUrl) {
            final ProductImageFragment f = new ProductImageFragment();

            final Bundle args = new Bundle();
            args.putString(IMAGE_DATA_EXTRA, imageUrl);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null when the fragment has no arguments.
            mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.sp_activity_product_detail_image, container, false);
            mImageView = (PhotoView) v.findViewById(R.id.product_detail_img);
            mImageView.setFullScreen(true, true);
            mImageView.enableImageTransforms(true);

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // The image is loaded only when the host is ProductDetailActivity.
            if(ProductDetailActivity.class.isInstance(getActivity())) {

                mImageView.post(new Runnable() { // WRANING view이 draw되기 전에 width와 height를 구하므로 0으로 나옴. 꼭 post을 이용해 draw된 후에 이미지를 로딩해야함.
                    @Override
                    public void run() {
                        try {
                            // The URL-encoded image address, the view's width and the view's
                            // height fill the slots of API.IMAGE_URL; an encoding or loader
                            // exception is only logged.
                            MyVolley.getImageLoader().get(String.format(API.IMAGE_URL, URLEncoder.encode(mImageUrl, "UTF-8"), "" + mImageView.getWidth(), "" + mImageView.getHeight()),mImageView);
                        } catch (Exception e) {
                            Log.e(e.toString());
                        }
                    }
                });
            }

            // Pass clicks on the ImageView to the parent activity to handle
            if (View.OnClickListener.class.isInstance(getActivity()) && Utils.hasHoneycomb()) {
                mImageView.setOnClickListener((View.OnClickListener) getActivity());
            }

            // Tapping flips the activity's full screen state between on and off.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProductDetailActivity)getActivity()).setFullScreen(!((ProductDetailActivity)getActivity()).isFullScreen);
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mImageView != null) {
                // Clearing the drawable lets go of the loaded image when the fragment is
                // destroyed.
                mImageView.setImageDrawable(null);
            }
        }
    }


    /**
     * As an inner class it reads the enclosing fragment's data directly, giving one page per image
     * URL.
     */
    public class ProductDetailImageAdapter extends FragmentStatePagerAdapter {
        public ProductDetailImageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new ProductImageFragment for the image at that position; the state
            // pager adapter may destroy and rebuild pages as the user scrolls.
            return ProductImageFragment.newInstance(data.getGOODS_IMAGES().get(position));
        }

        @Override
        public int getCount() {
            // The page count equals the number of images.
            return data.getGOODS_IMAGES().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return null;
        }
    }
}
