/*
 * Shows the member's page: order counts by delivery stage, review and Q&A counts, points and
 * coupons, plus entry buttons to the related screens. Each resume checks the login state. A
 * logged-out user sees only the login pane. A logged-in user sees the page, and a fresh myinfo
 * post is sent whose reply onResponse spreads across the views. Every click opens another activity
 * with CLEAR_TOP and SINGLE_TOP. The logout button opens LogoutDialog for a result, and
 * onActivityResult finishes the host activity when that dialog returns RESULT_OK.
 */
package kr.co.j2n.ppleshoppro.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.ShopProApplication;
import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageInformationActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderStatusActivity;
import kr.co.j2n.ppleshoppro.ui.MyPagePasswordActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageQnaActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageReviewActivity;
import kr.co.j2n.ppleshoppro.ui.MypageCouponActivity;
import kr.co.j2n.ppleshoppro.ui.MypagePointActivity;
import kr.co.j2n.ppleshoppro.ui.dialog.LogoutDialog;
import kr.co.j2n.ppleshoppro.utils.Utils;

import org.json.JSONObject;

public class MyPageMyinfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shows the review label with its count. Its current text is also passed as the title of the
     * review screen.
     */
    private TextView myPageInfoCommentbubble;
    /**
     * Shows the Q&A label with its count. Its current text is also passed as the title of the Q&A
     * screen.
     */
    private TextView myPageInfoQNAText;
    private TextView mypageWaitingDeposit;//입금대기
    private TextView mypageDeliveryReady;//배송준비중
    private TextView mypageDelivering;//배송중
    private TextView mypageDeliverComplete;//배송완료
    private TextView mypageDeliveryReadyTxt;//배송준비중 텍스트
    private TextView mypageDeliveringTxt;//배송중 텍스트
    private TextView mypageDeliverCompleteTxt;//배송완료 텍스트
    /**
     * Shows the member's points, or 0 when the reply gives none.
     */
    private TextView myPageSavePoint;
    private TextView myPageCouponPoint;
    /**
     * onResume keeps exactly one of mypage_wrap and login_wrap visible, based on the login state.
     */
    private LinearLayout mypage_wrap;
    private LinearLayout login_wrap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sp_activity_mypage_myinfo_fragment, container, false);

        // These ten rows and buttons all send clicks to onClick, where the switch maps each view
        // id to its screen.
        v.findViewById(R.id.myPageInfoPersonalInfoModifyLayout).setOnClickListener(this);
        v.findViewById(R.id.myPageInfoPasswordLayout).setOnClickListener(this);
        v.findViewById(R.id.mypage_order_type_0_btn).setOnClickListener(this);
        v.findViewById(R.id.mypage_order_type_1_btn).setOnClickListener(this);
        v.findViewById(R.id.mypage_order_type_2_btn).setOnClickListener(this);
        v.findViewById(R.id.mypage_order_type_3_btn).setOnClickListener(this);
        v.findViewById(R.id.mypage_myinfo_order_status_btn).setOnClickListener(this);
        v.findViewById(R.id.mypage_logout_btn).setOnClickListener(this);
        v.findViewById(R.id.myPageInfoCommentLayout).setOnClickListener(this);
        v.findViewById(R.id.myPageInfoQNALayout).setOnClickListener(this);

        TextView login_txt = (TextView) v.findViewById(R.id.login_mini_member_login_txt);
        // Colours the embedded login prompt black from code.
        login_txt.setTextColor(Color.parseColor("#000000"));
        v.findViewById(R.id.login_mini_member_login_btn).setOnClickListener(this);

        TextView name = (TextView) v.findViewById(R.id.myPageUserName);
        // Read once when the view is built, so a later name change shows only after the view is
        // recreated. String concatenation turns a null name into the text "null".
        name.setText("" + ShopProApplication.getUserName());
        // Each count view is kept together with its label so that onResponse can set the text and
        // the colour of both.
        mypageWaitingDeposit = (TextView) v.findViewById(R.id.mypageWaitingDeposit);
        mypageDeliveryReady = (TextView) v.findViewById(R.id.mypageDeliveryReady);
        mypageDeliveryReadyTxt = (TextView) v.findViewById(R.id.mypageDeliveryReadyTxt);
        mypageDelivering = (TextView) v.findViewById(R.id.mypageDelivering);
        mypageDeliveringTxt = (TextView) v.findViewById(R.id.mypageDeliveringTxt);
        mypageDeliverComplete = (TextView) v.findViewById(R.id.mypageDeliverComplete);
        mypageDeliverCompleteTxt = (TextView) v.findViewById(R.id.mypageDeliverCompleteTxt);

        myPageInfoCommentbubble = (TextView) v.findViewById(R.id.myPageInfoCommentText);
        myPageInfoQNAText = (TextView) v.findViewById(R.id.myPageInfoQNAText);

        mypage_wrap = (LinearLayout) v.findViewById(R.id.mypage_wrap);
        login_wrap = (LinearLayout) v.findViewById(R.id.mypage_login_wrap);

        myPageSavePoint = (TextView) v.findViewById(R.id.myPageSavePoint);
        myPageCouponPoint = (TextView) v.findViewById(R.id.myPageCouponPoint);
        // The point and coupon rows open their own screens from onClick.
        v.findViewById(R.id.myPageSavePointLayout).setOnClickListener(this);
        v.findViewById(R.id.myPageCouponPointLayout).setOnClickListener(this);
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from login or from another screen re-checks the state
        // and refreshes the counts.
        if (!ShopProApplication.isLogged()) {
            mypage_wrap.setVisibility(View.GONE);
            login_wrap.setVisibility(View.VISIBLE);
        }else{
            mypage_wrap.setVisibility(View.VISIBLE);
            login_wrap.setVisibility(View.GONE);
            // The params map is empty, so the request carries no fields of its own.
            Map<String, String> params = new HashMap<String, String>();
            String url = API.MY_INFO;
            // Null is passed as the error listener; only replies that reach onResponse update the
            // page.
            Request req = new Request(Request.Method.POST, url, params, this, null);
            req.setTag("myinfo");
            MyVolley.getRequestQueue().add(req);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 matches the request code that the logout button passes. Only an OK result from that
        // dialog finishes the host activity.
        if (resultCode==getActivity().RESULT_OK && requestCode==1010) {
            (getActivity()).finish();
        }
    }

    @Override
    public void onResponse(JSONObject response, String tag, Map<String, String> params) {
        try {
            // Replies without a true success field are ignored, and the views keep their previous
            // text.
            if (response!=null && response.optBoolean("success")) {
                if (tag.equals("myinfo")) {
                    // getString throws when product_stats1 is missing, and the empty catch then
                    // skips every later field. The other fields use optString, which returns an
                    // empty string when the key is absent.
                    mypageWaitingDeposit.setText("" + response.getString("product_stats1"));
                    String deliver_ready = response.optString("product_stats2");
                    mypageDeliveryReady.setText(deliver_ready);
                    // Only the exact text "0" greys the count and its label. Any other value,
                    // including the empty string from a missing field, gets the darker colour.
                    if (deliver_ready.equals("0")) {
                        mypageDeliveryReady.setTextColor(getResources().getColor(R.color.sp_color_939393));
                        mypageDeliveryReadyTxt.setTextColor(getResources().getColor(R.color.sp_color_939393));
                    }else{
                        mypageDeliveryReady.setTextColor(getResources().getColor(R.color.sp_color_474747));
                        mypageDeliveryReadyTxt.setTextColor(getResources().getColor(R.color.sp_color_474747));
                    }

                    // Uses the same rule as the ready count: "0" greys, and anything else darkens.
                    String delivering = response.optString("product_stats3");
                    mypageDelivering.setText(delivering);
                    if (delivering.equals("0")) {
                        mypageDelivering.setTextColor(getResources().getColor(R.color.sp_color_939393));
                        mypageDeliveringTxt.setTextColor(getResources().getColor(R.color.sp_color_939393));
                    }else{
                        mypageDelivering.setTextColor(getResources().getColor(R.color.sp_color_474747));
                        mypageDeliveringTxt.setTextColor(getResources().getColor(R.color.sp_color_474747));
                    }

                    // Uses the same "0"-greys rule for the completed-delivery count and its label.
                    String deliver_complete = response.optString("product_stats4");
                    mypageDeliverComplete.setText(deliver_complete);
                    if (deliver_complete.equals("0")) {
                        mypageDeliverComplete.setTextColor(getResources().getColor(R.color.sp_color_939393));
                        mypageDeliverCompleteTxt.setTextColor(getResources().getColor(R.color.sp_color_939393));
                    }else{
                        mypageDeliverComplete.setTextColor(getResources().getColor(R.color.sp_color_474747));
                        mypageDeliverCompleteTxt.setTextColor(getResources().getColor(R.color.sp_color_474747));
                    }
                    // For a my_review of 3, the label becomes the reviews word followed by " (3)",
                    // and that whole text later becomes the review screen's title.
                    myPageInfoCommentbubble.setText(getString(R.string.sp_word_reviews) + " (" + response.optString("my_review") + ")");
                    myPageInfoQNAText.setText("Q&A (" + response.optString("my_qna") + ")");
                    // When Utils.isNull gives an empty string for my_point, 0 is shown instead of
                    // blank text.
                    if (Utils.isNull(response.optString("my_point")).equals("")) {
                        myPageSavePoint.setText("0");
                    }else{
                        myPageSavePoint.setText(response.optString("my_point"));
                    }
                    // A missing my_coupon shows as empty text, because optString returns an empty
                    // string.
                    myPageCouponPoint.setText("" + response.optString("my_coupon"));
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View v) {
        // Every case uses setFlags, which replaces any flags already on the intent, with CLEAR_TOP
        // and SINGLE_TOP. An instance already in the back stack is brought forward, and the
        // activities above it are removed.
        switch (v.getId()) {
            case R.id.login_mini_member_login_btn:
                Intent i = new Intent(getActivity(), LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.myPageSavePointLayout:
                i = new Intent(getActivity(), MypagePointActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.myPageCouponPointLayout:
                i = new Intent(getActivity(), MypageCouponActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            // The four order buttons all open MyPageOrderActivity. They differ only in the type
            // extra, 0 to 3, and the title string paired with it.
            case R.id.mypage_order_type_0_btn:
                i = new Intent(getActivity(), MyPageOrderActivity.class);
                i.putExtra("type", 0);
                i.putExtra("title", getString(R.string.sp_word_wait_pay));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.mypage_order_type_1_btn:
                i = new Intent(getActivity(), MyPageOrderActivity.class);
                i.putExtra("type", 1);
                i.putExtra("title", getString(R.string.sp_word_ready_shipping));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.mypage_order_type_2_btn:
                i = new Intent(getActivity(), MyPageOrderActivity.class);
                i.putExtra("type", 2);
                i.putExtra("title", getString(R.string.sp_word_shipping));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.mypage_order_type_3_btn:
                i = new Intent(getActivity(), MyPageOrderActivity.class);
                i.putExtra("type", 3);
                i.putExtra("title", getString(R.string.sp_word_complete_shipping));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.myPageInfoCommentLayout:
                i = new Intent(getActivity(), MyPageReviewActivity.class);
                // The title is the label's current text, count included, as last set by
                // onResponse, or the layout's text if no reply has arrived yet.
                i.putExtra("title", "" + myPageInfoCommentbubble.getText().toString());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.myPageInfoQNALayout:
                i = new Intent(getActivity(), MyPageQnaActivity.class);
                // Like the review title, this carries the Q&A count as last shown.
                i.putExtra("title", "" + myPageInfoQNAText.getText().toString());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.myPageInfoPersonalInfoModifyLayout:
                i = new Intent(getActivity(), MyPageInformationActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.myPageInfoPasswordLayout:
                i = new Intent(getActivity(), MyPagePasswordActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.mypage_myinfo_order_status_btn:
                i = new Intent(getActivity(), MyPageOrderStatusActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                break;
            case R.id.mypage_logout_btn:
                i = new Intent(getActivity(), LogoutDialog.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Opened for a result with code 1010 so that onActivityResult can close the host
                // activity once the dialog returns RESULT_OK.
                startActivityForResult(i, 1010);
                break;
        }
    }
}
