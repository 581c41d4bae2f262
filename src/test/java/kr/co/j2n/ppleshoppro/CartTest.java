/*
 * Drives the cart screen end to end for a logged-in member. Goods go in through the same request
 * the product screen makes, and rows are ticked by item clicks. The test then reads back the
 * total, checks the order JSON handed to the payment page, and deletes the ticked rows.
 */
package kr.co.j2n.ppleshoppro;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import kr.co.j2n.ppleshoppro.handler.Request;
import kr.co.j2n.ppleshoppro.models.CartData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.network.MyVolley;
import kr.co.j2n.ppleshoppro.ui.CartActivity;
import kr.co.j2n.ppleshoppro.ui.GoodsOrderActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart lists the member's rows, totals the ticked ones, orders and deletes them. */
public class CartTest extends AppTest {

    private static final String CANDLE = "아로마 캔들", JOGGER = "트레이닝 조거 팬츠";

    /** Puts goods in the member's cart with the call the product screen's cart button makes. */
    static void addToCart(String goodsIdx, String qnt) {
        Map<String, String> p = new HashMap<>();
        p.put("idx", goodsIdx);
        p.put("sidx", "0");
        p.put("sqnt", "0");
        p.put("qnt", qnt);
        boolean[] ok = new boolean[1];
        // The reply's success flag is the only thing read; a reply without it leaves ok false
        // until waitFor times out.
        MyVolley.getRequestQueue().add(new Request(Request.Method.POST, API.CART_ADD, p, (r, tag, x) -> ok[0] = r.optBoolean("success"), null));
        waitFor(() -> ok[0]);
    }

    private static CartActivity openCart() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CartActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // open also settles, so the cart's first load has had time to start.
        return open(CartActivity.class, i);
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares the goods name exactly; -1 for a missing row is what the waits in the test
            // loop on.
            if (((CartData) list.getAdapter().getItem(i)).getGOODS_NAME().equals(name)) return i;
        }
        return -1;
    }

    /** Taps the row the way a finger does: scrolled into view, then an item click. */
    private static void tapRow(ListView list, String name) {
        int pos = rowOf(list, name);
        list.setSelection(pos);
        // ListView recycles rows, so the visible child index is the adapter position minus the
        // first visible one, and the row exists only after the list lays out again.
        waitFor(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertTrue(shows(row, name));
        // The position is passed again as the row id.
        list.performItemClick(row, pos, pos);
        settle();
    }

    @Test
    public void listsTicksTotalsOrdersAndDeletes() throws Exception {
        login();
        addToCart("10", "2");
        addToCart("11", "1");
        CartActivity cart = openCart();
        ListView list = cart.findViewById(R.id.cartListView);
        // The rows arrive from the server after the screen opens, so the test waits rather than
        // reading the adapter at once.
        waitFor(() -> rowOf(list, CANDLE) >= 0 && rowOf(list, JOGGER) >= 0);

        // nothing ticked: ordering is refused
        click(cart, R.id.cartItemPurchaseBtn);
        assertEquals(cart.getString(R.string.sp_msg_sel_order_goods), ShadowToast.getTextOfLatestToast());
        // A refused order starts no screen.
        assertNull(shadowOf(cart).getNextStartedActivity());

        // the candle sells below its list price: 16,000 x 2 + 2,500; the joggers at list price: 27,000 + 2,500
        tapRow(list, CANDLE);
        assertEquals("34,500원", text(cart, R.id.cartItemTotalPrice));
        tapRow(list, JOGGER);
        // The second tick adds 27,000 + 2,500 = 29,500, and 34,500 + 29,500 gives 64,000.
        assertEquals("64,000원", text(cart, R.id.cartItemTotalPrice));

        click(cart, R.id.cartItemPurchaseBtn);
        GoodsOrderActivity order = next(cart, GoodsOrderActivity.class);
        String url = shadowOf((WebView) order.findViewById(R.id.activity_goods_order_web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(API.PAYMENT + "?ORDER_DATA_JSON="));
        // Parses everything after the first '=', so the test needs the JSON to appear in the URL
        // as is, not percent-encoded.
        JSONObject json = new JSONObject(url.substring(url.indexOf('=') + 1));
        assertEquals("Y", json.getString("CART_YN"));
        assertEquals(2, json.getJSONArray("ORDER").length());
        String sent = json.getJSONArray("ORDER").toString();
        // Each goods entry's STCK pair ends with the quantity added to the cart: 2 for goods 10
        // and 1 for goods 11.
        assertTrue(sent, sent.contains("{\"GOODS_IDX\":\"10\",\"STCK\":[[0,2]]}") && sent.contains("{\"GOODS_IDX\":\"11\",\"STCK\":[[0,1]]}"));

        // delete the ticked rows: the list reloads without them
        click(cart, R.id.cartSelectDel);
        // Both rows were still ticked from the order step, so one delete removes both.
        waitFor(() -> rowOf(list, CANDLE) < 0 && rowOf(list, JOGGER) < 0);
        // With no rows ticked, the total falls to zero and is formatted with the won suffix.
        assertEquals("0원", text(cart, R.id.cartItemTotalPrice));
    }
}
