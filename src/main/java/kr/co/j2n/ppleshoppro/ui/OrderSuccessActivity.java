/*
 * Shown after an order is placed, with two buttons. One opens the order list and the other returns
 * to the main screen.
 */
package kr.co.j2n.ppleshoppro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.co.j2n.ppleshoppro.R;

public class OrderSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_order_success);
        findViewById(R.id.order_success_confirm_btn).setOnClickListener(this);
        findViewById(R.id.order_success_home_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_success_confirm_btn: {
                Intent i = new Intent(this, MyPageOrderActivity.class);
                // The order list screen receives a type of "0" and a title string as extras.
                i.putExtra("type", "0");
                i.putExtra("title", getString(R.string.sp_word_confirm_order));
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the
                // target in the task, so the user lands there without these screens stacked on
                // top.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            break;
            case R.id.order_success_home_btn: {
                Intent i = new Intent(this, MainViewActivity.class);
                // The same flags bring the main screen forward and drop the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            break;
            default:
                break;
        }
    }

}
