/*
 * Shows the signed-in user's orders for one status type as a paged list, or a login prompt instead
 * when nobody is signed in. Each page is fetched with an "order_status" request. Its orders are
 * then walked one at a time: each sends an "order_detail" request, and that reply fills in the
 * goods and adds the finished order to the adapter before the next order is requested.
 * mLockListView stays set from the page request until the last order of that page is added or a
 * request fails, so the scroll listener asks for no other page meanwhile. A failed page request
 * steps mPage back so the same page is asked for again.
 */
package kr.co.j2n.ppleshoppro.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.adapter.MyPageOrderStateAdapter;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.MypageOrderData;
import kr.co.j2n.ppleshoppro.models.OrderGoodsData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPageOrderStatusFragment extends BaseFragment implements View.OnClickListener {
    private ListView list;
    private LinearLayout login_wrap;
    private MyPageOrderStateAdapter adapter;
    /**
     * Set while a page request or its chain of detail requests is in flight; the scroll listener
     * asks for no page while it is true.
     */
    private boolean mLockListView = false;

    /**
     * Order status sent in the request path and copied into each order; it is read back from the
     * arguments, so it survives recreation.
     */
    private int type = 0;
    /**
     * Total order count from the last page reply; it stays 0 until the first reply, which keeps
     * the scroll listener from loading early.
     */
    private int mTotalCount;
    /**
     * Last page requested, starting at 1; it is raised before each scroll request and lowered
     * again if that request fails.
     */
    private int mPage;
    /**
     * Index in orderJsonArray of the order whose detail request is in flight.
     */
    private int orderCount;
    // 시스템이 프래그먼트를 다시 만들 때 쓰는 생성자. type 은 arguments 에서 되살린다.
    public MyPageOrderStatusFragment(){
    }

    /**
     * Also writes type into the arguments, because the no-argument constructor leaves it at 0 and
     * onCreateView reads it back from there.
     */
    public MyPageOrderStatusFragment(int type){
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Order awaiting its detail reply; only one detail request runs at a time, so a single field
     * holds it.
     */
    private MypageOrderData mypageOrderData;
    /**
     * Orders of the current page, read by index as each detail reply arrives.
     */
    private JSONArray orderJsonArray;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sp_activity_mypage_recent_fragment, container, false);
        if(getArguments() != null) type = getArguments().getInt("type");
        // Reset so each new view starts from page 1 with no known total.
        mTotalCount = 0;
        mPage = 1;
        list = (ListView) v.findViewById(R.id.mypage_recent_list);

        adapter = new MyPageOrderStateAdapter(getActivity(), R.layout.sp_activity_order_state_row);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mPriorFirst = -1; //이전 firstVisibleItem 값을 저장하기 위해
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // count is the first visible index at which the last row is on screen; e.g. 20
                // rows with 8 visible gives 12, so a load can start once firstVisibleItem reaches
                // 12.
                int count = totalItemCount - visibleItemCount;

                // 스크롤이 바닦에 닿기 전에 리스트를 갱신하기 위해 미리 시작하도록 -5 를 뺀다.
                if(visibleItemCount > (totalItemCount - 5)) {
                    // This runs only when fewer than five rows lie off screen, so count ends below
                    // zero; e.g. 10 rows with 8 visible gives 2 - 5 = -3, and the count > 0 test
                    // below then asks for nothing.
                    count -= 5;
                }
                // 리스트 갱신중에는 추가 동작이 없어야 하므로 조건을 추가한다.
                if(count > 0 && firstVisibleItem >= count && mTotalCount != 0 && totalItemCount < mTotalCount && !mLockListView) {
                    if (firstVisibleItem != mPriorFirst) { 	// 스크롤 멈추면서 한번만 쿼리가 나가고, 결과물이 추가된 후에는 2回 쿼리가 나가지 않도록 하기 위해
                        mPriorFirst = firstVisibleItem;
                        // The page number is raised before the request; pageFailed lowers it again
                        // if the request fails.
                        mPage++;
                        order_status_list(mPage);
                    }
                }
            }
        });
        login_wrap =  (LinearLayout) v.findViewById(R.id.mypage_wish_login_wrap);
        TextView login_txt = (TextView) v.findViewById(R.id.login_mini_member_login_txt);
        login_txt.setTextColor(Color.parseColor("#000000"));
        v.findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);
        // The first page is requested as soon as the view is built.
        order_status_list(mPage);
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void order_status_list(int page){
        // Without a login no request is sent and the lock is left as it is.
        if(!ShopProApplication.isLogged()){
            login_wrap.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }else{
            login_wrap.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            // Page 1 replaces the list rather than adding to it.
            if(page==1) adapter.clear();
            mLockListView = true;
            HashMap<String,String> params = new HashMap<String, String>();
            // The path is ORDER_STATUS followed by type, "/list/" and the page; e.g. type 2 and
            // page 3 give ORDER_STATUS + "2/list/3". Both callbacks go to this fragment.
            Request req = new Request(Request.Method.POST ,
                    String.format(API.ORDER_STATUS + "%1s/list/%2s",""+type,""+page),params,this,this);
            // The tag tells onResponse and pageFailed which kind of reply arrived.
            req.setTag("order_status");
            MyVolley.getRequestQueue().add(req);

        }
    }

    /**
     * Copies one order's fields into a new MypageOrderData, then asks for that order's goods; the
     * reply is handled under "order_detail" in onResponse. optString turns a missing key into an
     * empty string.
     */
    private void orderParse(JSONObject item){
        mypageOrderData = new MypageOrderData();
        mypageOrderData.setODB_IDX(item.optString("ODB_IDX"));//주문번호
        mypageOrderData.setODB_RGDT_UNIX_TIMESTAMP(item.optString("ODB_RGDT_UNIX_TIMESTAMP"));//주문 날짜
        mypageOrderData.setODB_PAYMETHOD(item.optString("ODB_PAYMETHOD"));//결제 행태
        mypageOrderData.setODB_DELI_FEE(item.optString("ODB_DELI_FEE"));//배송비
        mypageOrderData.setODB_PAY_AMOUNT(item.optString("ODB_PAY_AMOUNT"));//지불금액
        mypageOrderData.setODB_PAY_YN(item.optString("ODB_PAY_YN"));//결제 상태
        mypageOrderData.setODB_PAYDT_UNIX_TIMESTAMP(item.optString("ODB_PAYDT_UNIX_TIMESTAMP"));//결제 시각
        mypageOrderData.setODB_SENDER_NAME(item.optString("ODB_SENDER_NAME"));//주문자 이름
        mypageOrderData.setODB_SENDER_EMAIL(item.optString("ODB_SENDER_EMAIL"));//주문자 이메일
        mypageOrderData.setODB_SENDER_TEL(item.optString("ODB_SENDER_TEL"));//주문자 전화번호
        mypageOrderData.setODB_RECIEVER_NAME(item.optString("ODB_RECIEVER_NAME"));//수신자
        mypageOrderData.setODB_RECIEVER_TEL(item.optString("ODB_RECIEVER_TEL"));//수신자 전화번호
        mypageOrderData.setODB_RECIEVER_POST1(item.optString("ODB_RECIEVER_POST1"));//수신자 집앞 번호
        mypageOrderData.setODB_RECIEVER_POST2(item.optString("ODB_RECIEVER_POST2"));//수신자 집옆 번호
        mypageOrderData.setODB_RECIEVER_ADDR(item.optString("ODB_RECIEVER_ADDR"));//수신자주소
        mypageOrderData.setODB_TITLE(item.optString("ODB_TITLE"));//제목
        mypageOrderData.setODB_MSG(item.optString("ODB_MSG"));//구매자 메세지
        // Every order on this list gets the status the list was opened with, stored as text.
        mypageOrderData.setStatus(""+type);
        HashMap<String,String> params = new HashMap<String, String>();
        Request req = new Request(Request.Method.POST ,
                API.ORDER_DETAIL+mypageOrderData.getODB_IDX() ,params,this,this);
        req.setTag("order_detail");
        MyVolley.getRequestQueue().add(req);
    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try
        {
            // A null reply, or one whose "success" is not true, goes to pageFailed like a network
            // error.
            if (response != null && response.optBoolean("success")) {
                JSONArray data = response.optJSONArray("data");

                // Detail reply: build the goods of the order held in mypageOrderData, show it,
                // then move on to the next order of the page.
                if (tag.equals("order_detail")) {
                    ArrayList<OrderGoodsData> orderGoodsDataList = new ArrayList<OrderGoodsData>();
                    for(int i = 0 ; i < data.length() ; i ++) {
                        JSONObject item = data.optJSONObject(i);
                        OrderGoodsData orderGoodsData = new OrderGoodsData();
                        orderGoodsData.setODS_IDX(item.optString("ODS_IDX"));//상품 항목 번호
                        orderGoodsData.setODS_GOODS_IDX(item.optString("ODS_GOODS_IDX"));//상품 번호
                        orderGoodsData.setODS_GOODS_TEXT(item.optString("ODS_GOODS_TEXT"));//상품명
                        orderGoodsData.setODS_UNIT_PRICE(item.optString("ODS_UNIT_PRICE"));//단가
                        orderGoodsData.setODS_TOTAL_PRICE(item.optString("ODS_TOTAL_PRICE"));//상품 금액
                        orderGoodsData.setODS_QUANTITY(item.optString("ODS_QUANTITY"));//수량
                        orderGoodsData.setODS_CANCEL_YN(item.optString("ODS_CANCEL_YN"));//주문 취소 여부
                        orderGoodsData.setODS_DELI_STAT(item.optString("ODS_DELI_STAT"));//배송 상태(상품별)
                        orderGoodsData.setODS_CANCEL_REQ_YN(item.optString("ODS_CANCEL_REQ_YN"));//구매 취소 신청 상태
                        orderGoodsData.setODS_OPT(item.optString("ODS_OPT"));//옵션
                        JSONArray images = item.optJSONArray("GOODS_IMAGE");//상품 이미지 리스트 (없으면 이미지 없이)
                        // Only the first image of a goods item is kept; without a GOODS_IMAGE
                        // array the image is an empty string.
                        orderGoodsData.setGOODS_IMAGE(images == null ? "" : images.optString(0));
                        orderGoodsDataList.add(orderGoodsData);
                    }
                    mypageOrderData.setOrderGoodsList(orderGoodsDataList);
                    // Each order appears in the list as soon as its goods are in, not when the
                    // whole page is done.
                    adapter.add(mypageOrderData);
                    orderCount++;
                    // E.g. for a page of 10 orders, after the reply for index 9 orderCount becomes
                    // 10, no further request goes out and the lock is released.
                    if(orderCount<orderJsonArray.length()){
                        JSONObject item = orderJsonArray.optJSONObject(orderCount);
                        orderParse(item);
                    }else{
                        // 페이지의 마지막 주문까지 붙은 뒤에 다음 페이지를 받는다.
                        mLockListView = false;
                    }
                }else if(tag.equals("order_status")){
                    // "total" is the number of orders for this status across all pages.
                    mTotalCount = response.optInt("total");
                    orderJsonArray = data;
                    orderCount = 0;
                    // An empty page sends no detail request, so the lock is released here.
                    if(data.length() > 0){
                        JSONObject item = data.optJSONObject(orderCount);
                        orderParse(item);
                    }else{
                        mLockListView = false;
                    }
                }
            }else{
                pageFailed(tag);
            }
        }
        catch(Exception e)
        {
            // Any exception while reading a reply, such as a missing data array, is handled as a
            // failure of that request.
            pageFailed(tag);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, String tag) {
        super.onErrorResponse(error, tag);
        pageFailed(tag);
    }

    // 실패하면 잠금을 풀고, 실패한 페이지는 다음 스크롤에 다시 요청한다.
    private void pageFailed(String tag){
        // Only a page failure steps mPage back. After a detail failure the lock is released and no
        // further order of that page is requested.
        if(tag.equals("order_status")) mPage--;
        mLockListView = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_mini_member_login_btn:{
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task is brought
                // back instead of a new one being stacked on top.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            }

        }
    }
}
