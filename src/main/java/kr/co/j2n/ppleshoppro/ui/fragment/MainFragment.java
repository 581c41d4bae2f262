/*
 * Shows products for one category or for a best, new or sale feed. The user picks one of three
 * layouts from an animated dropdown: a list, a page-flipping pager, or a two-column staggered
 * grid. Products are fetched page by page with Volley POSTs. Each response is parsed into
 * GoodsData, appended to the shared data list, and added only to the adapter of the current
 * layout. Switching layout refills that layout's adapter from data. Tapping an item opens the
 * detail screen with the whole list, and the list it returns replaces data and refills the
 * adapters.
 */
package kr.co.j2n.ppleshoppro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.adapter.GoodsListAdapter;
import kr.co.j2n.ppleshoppro.adapter.GoodsPagerAdapter;
import kr.co.j2n.ppleshoppro.adapter.GoodsStaggeredAdapter;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.GoodsData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;
import kr.co.j2n.ppleshoppro.utils.Log;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment  extends BaseFragment
        implements
        View.OnClickListener,
        GoodsListAdapter.listItemClick,
        GoodsPagerAdapter.pagerItemClick{

    //Adapter
    private GoodsListAdapter mGoodsListAdapter;
    /**
     * Each layout has its own adapter. Only the one matching currentViewType gets new items in
     * onResponse, and the others catch up from data in menu_type_change.
     */
    private GoodsPagerAdapter mGoodsPagerAdapter;
    private GoodsStaggeredAdapter mGoodsStaggeredAdapter;
    /**
     * Wraps mGoodsListAdapter so rows animate in. It is rebuilt and reattached to the list each
     * time the list adapter is cleared: on page 1, and when switching to the list layout.
     */
    private SwingBottomInAnimationAdapter swingBottomInAnimationAdapter;

    //Layout
    private RelativeLayout depth_layout, main_view_background;
    private TextView totalCount;                            //총 갯수
    private ListView list;
    private ViewPager pager;
    private RecyclerView goods_list_recycler_view;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    //picker
    private ImageButton select_icon, flip_icon, vertical_icon, horizontal_icon;

    //value
    private int currentViewType = 0; //0 : 리스트, 1 : 책넘기기뷰, 2 : 세로
    /**
     * Empty means no category: the feed endpoint is then chosen by type and the filter bar is
     * hidden. Otherwise the category goes into the URL path and the bar is shown.
     */
    private String currentCategory = "";
    private String currentType = ""; //new, best, sale
    /**
     * True while the three layout icons are shown. It is flipped inside dropdown_menu_animation
     * after the animations are started.
     */
    private boolean dropdown = false;
    /**
     * Every product fetched so far, in server order. It feeds layout switches and the detail
     * screen, and is replaced on page 1 and by the list the detail screen returns.
     */
    private ArrayList<GoodsData> data;

    /**
     * The category travels in the arguments bundle, so it is still there when the fragment is
     * recreated, and onCreate reads it back.
     */
    public static MainFragment newInstance(String category) {

        MainFragment f = new MainFragment();

        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            currentCategory = getArguments().getString("category");
        }
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sp_activity_main_fragment, container, false);

        //카테고리 필터 부분
        depth_layout = (RelativeLayout) v.findViewById(R.id.depth_layout);
        Spinner sort_spinner = (Spinner) v.findViewById(R.id.sort_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.sort_array,
                R.layout.sp_sort_spinner_item);
        adapter.setDropDownViewResource(R.layout.sp_sort_dropdown_spinner_item);
        sort_spinner.setAdapter(adapter);

        if(Utils.isNull(currentCategory).equals("")) depth_layout.setVisibility(View.GONE);
        else  depth_layout.setVisibility(View.VISIBLE);


        // This overrides the choice just above and starts the bar hidden. The product_list_call at
        // the end of this method sets it again from the category.
        depth_layout.setVisibility(View.GONE);

        //리스트 부분
        main_view_background = (RelativeLayout)v.findViewById(R.id.main_view_background);
        data = new ArrayList<>();

        //뷰페이저 부분
        pager = (ViewPager)v.findViewById(R.id.main_pager);
        // This adapter is not attached here. product_list_call attaches a fresh pager adapter on
        // page 1, and the first call below is always page 1.
        mGoodsPagerAdapter = new GoodsPagerAdapter(getActivity(),this);

        goods_list_recycler_view = (RecyclerView) v.findViewById(R.id.goods_list_recycler_view);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        goods_list_recycler_view.setLayoutManager(mStaggeredGridLayoutManager);
        mGoodsStaggeredAdapter = new GoodsStaggeredAdapter(getActivity());
        goods_list_recycler_view.setAdapter(mGoodsStaggeredAdapter);
        // Grid taps pass the adapter position straight through as an index into data, because the
        // grid is filled from data in the same order.
        mGoodsStaggeredAdapter.setOnItemClickListener(new GoodsStaggeredAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                detail_product_call(position);
            }
        });

        list = (ListView) v.findViewById(R.id.list_view);
        mGoodsListAdapter = new GoodsListAdapter(getActivity(),this, R.layout.sp_activity_main_item_list);
        swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mGoodsListAdapter);
        swingBottomInAnimationAdapter.setAbsListView(list);
        list.setAdapter(swingBottomInAnimationAdapter);


        //picker 부분
        select_icon = (ImageButton)v.findViewById(R.id.list_select_icon);
        flip_icon = (ImageButton)v.findViewById(R.id.list_select_flip);
        vertical_icon = (ImageButton)v.findViewById(R.id.list_select_vertical);
        horizontal_icon = (ImageButton)v.findViewById(R.id.list_select_horizontal);

        // Starts on the list icon to match currentViewType 0.
        select_icon.setImageResource(R.drawable.sp_main_view_horizontal);

        select_icon.setOnClickListener(this);
        flip_icon.setOnClickListener(this);
        vertical_icon.setOnClickListener(this);
        horizontal_icon.setOnClickListener(this);

        //처음에 호출
        product_list_call("best", currentCategory,1);

        return v;
    }

    /**
     * List row callback. The position is used as an index into data.
     */
    @Override
    public void onClick(int position) {
        detail_product_call(position);
    }

    /**
     * Pager callback. The current page index is used as the product position.
     */
    @Override
    public void onItemClick() {
        detail_product_call(pager.getCurrentItem());
    }

    /**
     * 상품호출부분
     * @param type - best, new, sale
     * @param category - 상품카테고리 번호
     * @param page - 페이지
     */
    public void product_list_call(String type, String category, int page){
        // currentType changes only for a non-empty type.
        if(!type.equals("")) currentType = type;
        currentCategory = category;

        if(Utils.isNull(currentCategory).equals("")) depth_layout.setVisibility(View.GONE);
        else  depth_layout.setVisibility(View.VISIBLE);

        // Page 1 starts over: data is replaced and every adapter emptied, and the list and pager
        // get new adapters so old rows and pages disappear. Later pages keep what is there and
        // append.
        if(page == 1){
            data = new ArrayList<>();
            mGoodsStaggeredAdapter.clear();
            mGoodsListAdapter.clear();
            swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mGoodsListAdapter);
            swingBottomInAnimationAdapter.setAbsListView(list);
            list.setAdapter(swingBottomInAnimationAdapter);
            mGoodsPagerAdapter = new GoodsPagerAdapter(getActivity(), this);
            pager.setAdapter(mGoodsPagerAdapter);
        }


        // Without a category the type picks one of three feed endpoints. With a category the type
        // is ignored and the URL ends in the category and a slash.
        String url = null;
        //카테고리 null이냐 아니냐..
        if(Utils.isNull(currentCategory).equals("")){
            if(type.equals("best")) url = API.GOODS_BEST;
            else if(type.equals("sale")) url = API.GOODS_SALE;
            else if(type.equals("new")) url = API.GOODS_NEW;
        }
        else url = API.GOODS_CAT_URL + currentCategory + "/";

        Map<String, String> param = new HashMap<>();
        // The page number is appended to the URL, e.g. category 12 and page 2 give
        // API.GOODS_CAT_URL followed by "12/2". The parameter map is empty. This fragment is both
        // the response and the error listener, and the goods tag routes the reply in onResponse.
        Request req = new Request(Request.Method.POST, url + page, param, this, this);
        req.setTag("goods");
        MyVolley.getRequestQueue().add(req);
    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> param) {
        // Only successful replies tagged goods are used. Each element of the data array is copied
        // field by field with optString, so a missing key becomes an empty string. A missing data
        // array or any other exception is logged and ends the loop, and items already added stay.
        try {
            Log.e(tag + " : " + response.toString());

            if(response != null && response.optBoolean("success")) {
                JSONArray objs = response.optJSONArray("data");
                if (tag.equals("goods")) {
                    for(int i = 0; i < objs.length(); i++){
                        JSONObject jso = objs.optJSONObject(i);

                        GoodsData goodsData = new GoodsData();
                        goodsData.setGOODS_IDX(jso.optString("GOODS_IDX"));
                        goodsData.setGOODS_PTN_IDX(jso.optString("GOODS_PTN_IDX"));
                        goodsData.setGOODS_NAME(jso.optString("GOODS_NAME"));
                        goodsData.setGOODS_PRICE_SELL(jso.optString("GOODS_PRICE_SELL"));
                        goodsData.setGOODS_PRICE_RETAIL(jso.optString("GOODS_PRICE_RETAIL"));
                        goodsData.setGOODS_PTN_MNG_CODE(jso.optString("GOODS_PTN_MNG_CODE"));
                        goodsData.setGOODS_KEYWORD(jso.optString("GOODS_KEYWORD"));
                        goodsData.setGOODS_DELI_DEFAULT_RULE_YN(jso.optString("GOODS_DELI_DEFAULT_RULE_YN"));
                        goodsData.setGOODS_DELI_FEE(jso.optString("GOODS_DELI_FEE"));
                        goodsData.setGOODS_DELI_FEE_EACH_YN(jso.optString("GOODS_DELI_FEE_EACH_YN"));
                        goodsData.setGOODS_DISPLAY_YN(jso.optString("GOODS_DISPLAY_YN"));
                        goodsData.setGOODS_DT_DISPLAY(jso.optString("GOODS_DT_DISPLAY"));

                        goodsData.setGOODS_DISPLAY_ALWAYS_YN(jso.optString("GOODS_DISPLAY_ALWAYS_YN"));
                        goodsData.setGOODS_DT_EXPIRE_DISPLAY(jso.optString("GOODS_DT_EXPIRE_DISPLAY"));
                        goodsData.setGOODS_RGDT(jso.optString("GOODS_RGDT"));
                        goodsData.setGOODS_PROMOTION_NO(jso.optString("GOODS_PROMOTION_NO"));
                        goodsData.setGOODS_STOCK_TYPE(jso.optString("GOODS_STOCK_TYPE"));
                        goodsData.setGOODS_TEMP_YN(jso.optString("GOODS_TEMP_YN"));

                        ArrayList<String> images = new ArrayList<>();
                        // GOODS_IMAGES is optional; without it the product gets an empty image
                        // list.
                        if(jso.optJSONArray("GOODS_IMAGES") != null) {
                            for (int j = 0; j < jso.optJSONArray("GOODS_IMAGES").length(); j++)
                                images.add(jso.optJSONArray("GOODS_IMAGES").optString(j));
                        }
                        goodsData.setGOODS_IMAGES(images);
                        // Every item goes into data, but only the adapter of the visible layout
                        // receives it now.
                        data.add(goodsData);

                        if(currentViewType == 0){
                            mGoodsListAdapter.add(goodsData);
                        }
                        else if(currentViewType == 1){
                            mGoodsPagerAdapter.add(goodsData);
                        }
                        else if(currentViewType == 2){
                            mGoodsStaggeredAdapter.add(goodsData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("test", "e : " + e.toString());
        }
    }




    /**
     * 드롭다운 모션 애니메이션
     */
    private void dropdown_menu_animation(){
        // Toggles the layout picker: each of the three icons slides by a multiple of 48 dp,
        // converted to pixels with the screen density, while fading in or out.
        float density = Utils.getDensity(getActivity());

        // At density 2, defaultPosition is 96 px and margin 12 px. Opening starts the horizontal,
        // flip and vertical icons 96, 192 and 288 px up and slides them down to their places.
        // Closing slides them up to 108, 216 and 324 px.
        float defaultPosition = 48 * density;
        float margin = 6 * density;

        float start_pos = 0;
        float end_pos = -defaultPosition;
        float end_pos2 = -defaultPosition*2;
        float end_pos3 = -defaultPosition*3;

        // Fades take 300 ms, the same as the moves, so each icon's slide and fade end together.
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator()); //interpolator

        fadeIn.setDuration(300);

        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator()); //interpolator

        fadeOut.setDuration(300);

        TranslateAnimation moveY = null;
        TranslateAnimation moveY2 = null;
        TranslateAnimation moveY3 = null;

        if(!dropdown){
            moveY = new TranslateAnimation(Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, end_pos, Animation.ABSOLUTE, start_pos);
            moveY2 = new TranslateAnimation(Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, end_pos2, Animation.ABSOLUTE, start_pos);
            moveY3 = new TranslateAnimation(Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, end_pos3, Animation.ABSOLUTE, start_pos);
        }
        else{
            moveY = new TranslateAnimation(Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, end_pos - margin);
            moveY2 = new TranslateAnimation(Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, end_pos2 - margin*2);
            moveY3 = new TranslateAnimation(Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, start_pos, Animation.ABSOLUTE, end_pos3 - margin*3);
        }

        moveY.setDuration(300);
        moveY2.setDuration(300);
        moveY3.setDuration(300);

        // On opening, the three icons become visible when the fade-in starts. On closing, they
        // become invisible when the fade-out ends, so they do not reappear at their layout
        // positions once the move is over.
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(dropdown){
                    horizontal_icon.setVisibility(View.VISIBLE);
                    vertical_icon.setVisibility(View.VISIBLE);
                    flip_icon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!dropdown){
                    horizontal_icon.setVisibility(View.INVISIBLE);
                    vertical_icon.setVisibility(View.INVISIBLE);
                    flip_icon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // AnimationSet(false) lets each child keep its own interpolator, so the fades keep their
        // decelerate or accelerate curves.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(moveY);
        if(!dropdown)
            animSet.addAnimation(fadeIn);
        else
            animSet.addAnimation(fadeOut);

        horizontal_icon.startAnimation(animSet);

        animSet = new AnimationSet(false);
        if(!dropdown)
            animSet.addAnimation(fadeIn);
        else
            animSet.addAnimation(fadeOut);
        animSet.addAnimation(moveY2);

        flip_icon.startAnimation(animSet);

        animSet = new AnimationSet(false);
        if(!dropdown)
            animSet.addAnimation(fadeIn);
        else
            animSet.addAnimation(fadeOut);
        animSet.addAnimation(moveY3);

        vertical_icon.startAnimation(animSet);

        // The flip comes after startAnimation but before the animations run, so the listeners
        // above read the new state: true while opening and false while closing.
        dropdown = !dropdown;

        // While open, the select icon shows a close icon. On closing, it shows the icon of the
        // current layout again.
        if(dropdown){
            select_icon.setImageResource(R.drawable.sp_main_view_close_nor);
        }
        else{
            if(currentViewType == 0)select_icon.setImageResource(R.drawable.sp_main_view_horizontal);
            else if(currentViewType == 1)select_icon.setImageResource(R.drawable.sp_main_view_catalog);
            else select_icon.setImageResource(R.drawable.sp_main_view_vertical);
        }
    }

    /**
     * 타입 변환
     * @param type
     */
    private void menu_type_change(int type){
        // Switches the visible layout and refills its adapter from data, so it also shows items
        // that arrived while another layout was shown. The background is set to the default first,
        // and only the list layout replaces it. Any type other than 0 or 1 selects the grid.
        currentViewType = type;
        main_view_background.setBackgroundColor(Color.parseColor("#f2f2f2"));
        if(type == 0) {
            select_icon.setImageResource(R.drawable.sp_main_view_horizontal);
            main_view_background.setBackgroundColor(Color.parseColor("#e3e2e5"));
            mGoodsListAdapter.clear();
            // The list adapter is wrapped in a new animation adapter so its refilled rows animate
            // in again.
            swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mGoodsListAdapter);
            swingBottomInAnimationAdapter.setAbsListView(list);
            list.setAdapter(swingBottomInAnimationAdapter);
            mGoodsListAdapter.addAll(data);
            list.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            goods_list_recycler_view.setVisibility(View.GONE);
        }
        else if(type == 1) {
            select_icon.setImageResource(R.drawable.sp_main_view_catalog);
            mGoodsPagerAdapter.clear();
            mGoodsPagerAdapter.addAll(data);
            goods_list_recycler_view.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        else {
            select_icon.setImageResource(R.drawable.sp_main_view_vertical);
            mGoodsStaggeredAdapter.clear();
            mGoodsStaggeredAdapter.addAll(data);
            goods_list_recycler_view.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }
    }

    /**
     * 돌아왔을때 데이터 변환이 될 수 있으므로..list를 갱신해줘야한다.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen with request code 1000, as started by
        // detail_product_call, are handled. A position of -1 or a missing list leaves everything
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            int position = data.getIntExtra("position", -1);

            if(position != -1){
                ArrayList<GoodsData> list = data.getParcelableArrayListExtra("goods_list");
                if (list != null) {
                    this.data = data.getParcelableArrayListExtra("goods_list");
                    // The pager, list and grid are all refilled, so the one on screen shows the
                    // returned data. The pager gets a copy: it must not share data, which
                    // later pages append to and menu_type_change clears through it.
                    mGoodsPagerAdapter.swapAll(new ArrayList<GoodsData>(this.data));
                    // The list is refilled through the adapter already attached, without a new
                    // animation wrapper.
                    mGoodsListAdapter.clear();
                    mGoodsListAdapter.addAll(this.data);
                    mGoodsStaggeredAdapter.clear();
                    mGoodsStaggeredAdapter.addAll(this.data);
                }
            }
        }
    }

    /******************
     * 상품 상세 팝업 열기
     ******************/

    private void detail_product_call(int current_position){
        // Passes the tapped position and the whole data list, with request code 1000 so
        // onActivityResult can take back a changed list. If a detail screen is already in the
        // task, CLEAR_TOP with SINGLE_TOP clears the activities above it and delivers this intent
        // to it instead of creating another.
        Intent i = new Intent(getActivity(), ProductDetailActivity.class);
        i.putExtra("position", current_position);
        i.putParcelableArrayListExtra("goods_list", data);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, 1000);

    }

    @Override
    public void onClick(View v) {
        // Read on every click but used only by the view_pager_wrap case.
        int current_position = pager.getCurrentItem();

        switch (v.getId()){
            // The select icon only toggles the picker. Each layout icon switches the layout first
            // and then runs the same toggle, which closes the open picker and sets the select icon
            // to the new layout.
            case R.id.list_select_icon:
                dropdown_menu_animation();
                break;
            case R.id.list_select_horizontal:
                menu_type_change(0);
                dropdown_menu_animation();
                break;
            case R.id.list_select_flip:
                menu_type_change(1);
                dropdown_menu_animation();
                break;
            case R.id.list_select_vertical:
                menu_type_change(2);
                dropdown_menu_animation();
                break;
            case R.id.view_pager_wrap:
                detail_product_call(current_position);
                break;
            default:
                break;
        }
    }
}
