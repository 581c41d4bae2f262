/*
 * Drives the product detail screen end to end: wish toggling, the option panel, cart, buy and the
 * share panel, each reached by tapping a product in the home list. The shared helpers lead each
 * test along one path: detail opens the screen, pickOption fills option rows, and the resulting
 * intents pass through parcel before the next activity is opened with them. Later screens are
 * checked on what reaches them, such as the cart list, the payment URL and its JSON, the order
 * list, and the intents handed to registered host activities.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.j2n.ppleshoppro.models.CartData;
import kr.co.j2n.ppleshoppro.models.SelOptionData;
import kr.co.j2n.ppleshoppro.network.API;
import kr.co.j2n.ppleshoppro.ui.CartActivity;
import kr.co.j2n.ppleshoppro.ui.GoodsOrderActivity;
import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.ui.MyPageOrderActivity;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;
import kr.co.j2n.ppleshoppro.ui.dialog.CartDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wish, options, cart, buy and share from the product detail screen. */
public class ProductActionsTest extends AppTest {

    /**
     * Options are picked by their displayed values, so tests below depend on this product's option
     * tree having a colour level and then a size level.
     */
    static final String TEE = "베이직 반팔 티셔츠"; // goods 1: required option colour -> size
    static final String DENIM = "데님 와이드 팬츠";  // goods 2: no options

    /** Taps the product in the home list (after tapping the given tabs) and opens the detail screen it starts. */
    static ProductDetailActivity detail(String name, int... tab) {
        // Each tab id is clicked in the given order, with settle between clicks, before the list
        // is searched, so the product must appear on the last tab's list.
        MainViewActivity main = open(MainViewActivity.class);
        for (int t : tab) {
            click(main, t);
            settle();
        }
        waitFor(() -> find(main.getWindow().getDecorView(), name) != null);
        // The name's TextView sits inside a list row, so the loop climbs parents until it reaches
        // the row with that id, which is the view that takes the tap; the name must lie under such
        // a row.
        View row = find(main.getWindow().getDecorView(), name);
        while (row.getId() != R.id.main_item_list_wrap) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The intent the main screen started is sent through a Parcel first, so the detail screen
        // sees only what survives that trip.
        ProductDetailActivity d = open(ProductDetailActivity.class, parcel(started(main)));
        // Waiting on the name keeps callers from touching the screen before its product data has
        // loaded.
        waitFor(() -> text(d, R.id.detail_product_name).equals(name));
        return d;
    }

    /** A shown TextView with exactly this text. */
    static TextView find(View root, String text) {
        // Only shown views match, so hidden copies of the same text, such as in other pages, are
        // skipped.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first in child order, so the first shown match wins; it returns
            // null when no view matches.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The intent as another activity gets it: through a Parcel, as the system hands it over. */
    static Intent parcel(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            // Without rewinding to the start, createFromParcel would read from the end of what was
            // just written.
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            // Recycling in finally returns the Parcel to its pool even if reading the intent
            // throws.
            p.recycle();
        }
    }

    /** Opens the option panel's first option and picks the values in OptionDialog, level by level. */
    static void pickOption(ProductDetailActivity d, String... values) {
        // The option button is clicked only when the panel is hidden, so a second call reuses the
        // open panel.
        if (!d.findViewById(R.id.optionDialogLayout).isShown()) {
            click(d, R.id.detail_product_option_btn);
        }
        ViewGroup options = d.findViewById(R.id.option_layout_wrap);
        // Option rows may be added after the product loads, so the first one is clicked only once
        // it exists.
        waitFor(() -> options.getChildCount() > 0);
        options.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.option_dialog_list);
        for (String value : values) {
            int pos = 0;
            // Each level scans the adapter from position 0 for an equal item; a value that is not
            // listed runs past the end and throws.
            while (!list.getAdapter().getItem(pos).equals(value)) {
                pos++;
            }
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        }
        // The dialog closes after the last level's pick, which puts the chosen leaf in the panel
        // as a row.
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Finds the picked row by its leaf text inside the result area and returns that TextView's
     * parent, or null when no such row is shown.
     */
    static View optionRow(ProductDetailActivity d, String name) {
        View t = find(d.findViewById(R.id.option_result_wrap), name);
        return t == null ? null : (View) t.getParent();
    }

    /**
     * Callers check only the end of this text with endsWith, so anything printed before the amount
     * does not matter.
     */
    static String total(ProductDetailActivity d) {
        return text(d, R.id.product_detail_total_price);
    }

    @Test
    public void wishButtonAddsAndRemovesTheProductInTheLocalWishList() {
        // The product without options is used, so the wish button needs no picks first.
        ProductDetailActivity d = detail(DENIM);
        // The intent is copied before any click so the same product can be reopened as a fresh
        // screen further on.
        Intent again = parcel(d.getIntent());
        assertFalse(d.findViewById(R.id.detail_product_wish_btn).isSelected());

        click(d, R.id.detail_product_wish_btn);
        assertEquals(d.getString(R.string.sp_msg_save_wishlist),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wish_dialog_text)).getText().toString());
        // Besides the dialog text, a wish change sets RESULT_OK on the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        // a fresh detail screen reads the heart from the local wish table
        ProductDetailActivity d2 = open(ProductDetailActivity.class, again);
        assertTrue(d2.findViewById(R.id.detail_product_wish_btn).isSelected());

        click(d2, R.id.detail_product_wish_btn);
        assertEquals(d.getString(R.string.sp_msg_del_wishlist),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wish_dialog_text)).getText().toString());
        // A third fresh screen confirms that the removal also reached the local table.
        assertFalse(open(ProductDetailActivity.class, again).findViewById(R.id.detail_product_wish_btn).isSelected());
    }

    @Test
    public void optionPanelPicksLeavesCountsRowsAndRequiredOptionBlocksCartAndBuy() {
        ProductDetailActivity d = detail(TEE);
        assertTrue(d.findViewById(R.id.detail_product_option_btn).isShown());
        assertFalse(d.findViewById(R.id.detail_product_quantity_wrap).isShown());

        // nothing picked: cart, buy and the panel's confirm are refused
        for (int id : new int[]{R.id.detail_product_cart_btn, R.id.detail_product_buy_btn}) {
            click(d, id);
            assertEquals(d.getString(R.string.sp_msg_select_required_option), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(d).getNextStartedActivity());
        }
        click(d, R.id.detail_product_option_btn);
        // Clearing toasts first makes sure the toast checked next comes from the confirm button,
        // not from the earlier cart and buy clicks.
        ShadowToast.reset();
        click(d, R.id.product_detail_option_confirm_btn);
        assertEquals(d.getString(R.string.sp_msg_select_required_option), ShadowToast.getTextOfLatestToast());
        assertTrue(d.findViewById(R.id.optionDialogLayout).isShown());

        // the dialog walks colour -> size; the leaf lands as a row priced sell + add-on
        pickOption(d, "화이트", "M");
        pickOption(d, "블랙", "L");
        // Rows priced 15,000 for M and 16,000 for L give the 31,000 total asserted below.
        View m = optionRow(d, "M"), l = optionRow(d, "L");
        assertEquals("15,000원", ((TextView) m.findViewById(R.id.product_detail_row_price)).getText().toString());
        assertEquals("16,000원", ((TextView) l.findViewById(R.id.product_detail_row_price)).getText().toString());
        assertTrue(total(d).endsWith("31,000원"));

        // L goes 1, 2, 3 and back to 2, so its row reads 2 x 16,000 = 32,000; M's minus at 1 is
        // ignored, so the total is 15,000 + 32,000 = 47,000.
        l.findViewById(R.id.product_detail_option_plus_btn).performClick();
        l.findViewById(R.id.product_detail_option_plus_btn).performClick();
        l.findViewById(R.id.product_detail_option_minus_btn).performClick();
        m.findViewById(R.id.product_detail_option_minus_btn).performClick(); // stays at 1
        assertEquals("2", ((TextView) l.findViewById(R.id.product_detail_option_quantity)).getText().toString());
        assertEquals("1", ((TextView) m.findViewById(R.id.product_detail_option_quantity)).getText().toString());
        assertEquals("32,000원", ((TextView) l.findViewById(R.id.product_detail_row_price)).getText().toString());
        assertTrue(total(d).endsWith("47,000원"));

        // With M's row removed only L's 32,000 remains, and the result area holds exactly one row.
        m.findViewById(R.id.product_detail_option_row_delete_btn).performClick();
        assertNull(optionRow(d, "M"));
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.option_result_wrap)).getChildCount());
        assertTrue(total(d).endsWith("32,000원"));

        // picked: confirm closes the panel and cart goes on; logged out it asks for login first
        click(d, R.id.product_detail_option_confirm_btn);
        waitFor(() -> !d.findViewById(R.id.optionDialogLayout).isShown());
        click(d, R.id.detail_product_cart_btn);
        // The test never logs in, so the cart press starts the login screen with mode "cart"
        // rather than adding anything.
        Intent login = parcel(started(d));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("cart", login.getStringExtra("mode"));

        // deleting the required option's last row blocks cart again
        click(d, R.id.detail_product_option_btn);
        waitFor(() -> d.findViewById(R.id.optionDialogLayout).isShown());
        // Removing the only remaining row leaves the required option unpicked again, so cart is
        // refused the same way as at the start.
        optionRow(d, "L").findViewById(R.id.product_detail_option_row_delete_btn).performClick();
        ShadowToast.reset();
        click(d, R.id.detail_product_cart_btn);
        assertEquals(d.getString(R.string.sp_msg_select_required_option), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void aSwipeDropsThePreviousProductsPicksAndRequiredOptions() {
        // the sale tab lists the T-shirt, the mug (an option, not required), then the striped shirt (none)
        ProductDetailActivity d = detail(TEE, R.id.homeMenuSale);
        ViewPager products = d.findViewById(R.id.detail_horizontal_view_pager);
        pickOption(d, "화이트", "M");
        // Moving to page 1 loads the next product; the M row picked for the first product must not
        // carry over.
        products.setCurrentItem(1);
        waitFor(() -> text(d, R.id.detail_product_name).equals("도자기 머그컵"));
        assertNull(optionRow(d, "M"));
        click(d, R.id.detail_product_buy_btn);
        // Buy on the product whose option is not required goes ahead with an empty opt_list, since
        // nothing was picked after the swipe.
        assertTrue(parcel(started(d)).getParcelableArrayListExtra("opt_list").isEmpty());

        // the T-shirt's unpicked required option does not block the next product, which has none
        products.setCurrentItem(0);
        waitFor(() -> text(d, R.id.detail_product_name).equals(TEE));
        products.setCurrentItem(2);
        waitFor(() -> text(d, R.id.detail_product_name).equals("스트라이프 셔츠"));
        click(d, R.id.detail_product_cart_btn);
        assertEquals(LoginActivity.class.getName(), started(d).getComponent().getClassName());
    }

    /** Sum of the cart's quantities of this stock, as CartActivity lists them. */
    static int cartQuantity(CartActivity cart, String stock) {
        ListView list = cart.findViewById(R.id.cartListView);
        int n = 0;
        // Every row is visited and every option line whose stock matches is added; OPT_QUANTITY
        // must parse as an int or this throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CartData row = (CartData) list.getAdapter().getItem(i);
            for (SelOptionData o : row.getGOODS_OPTION()) {
                n += o.getOPT_STOCK_IDX().equals(stock) ? Integer.parseInt(o.getOPT_QUANTITY()) : 0;
            }
        }
        return n;
    }

    @Test
    public void addToCartWhenLoggedInSendsCartAddThenCartDialogAndTheCartHoldsIt() {
        login();
        // The starting count is read first, so the test holds even if the cart already has this
        // stock from earlier runs.
        int before = cartQuantity(open(CartActivity.class), "1004");

        ProductDetailActivity d = detail(TEE);
        pickOption(d, "블랙", "L");
        // One plus tap raises the L row from 1 to 2, which is the amount the cart must grow by
        // below.
        optionRow(d, "L").findViewById(R.id.product_detail_option_plus_btn).performClick();
        click(d, R.id.detail_product_cart_btn);
        CartDialog dialog = next(d, CartDialog.class);
        assertTrue(shows(dialog, dialog.getString(R.string.sp_dialog_cart_msg)));

        click(dialog, R.id.cart_dialog_go_cart_btn);
        CartActivity cart = next(dialog, CartActivity.class);
        // The cart loads after it opens, so the test waits until the quantity equals the earlier
        // count plus 2.
        waitFor(() -> cartQuantity(cart, "1004") == before + 2);
        assertTrue(shows(cart, TEE));
    }

    /** Fetches the page as the web view would (the browser escapes what a URL can't hold). */
    static String fetch(String url) throws Exception {
        URL u = new URL(url);
        // The multi-argument URI constructor percent-escapes characters a URL cannot hold, such as
        // the braces and quotes of the JSON query, so openStream gets a valid request.
        URI uri = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null);
        try (InputStream in = uri.toURL().openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String loadedUrl(GoodsOrderActivity order) {
        // A one-element array lets the lambda store the URL it saw, since a lambda cannot assign a
        // local variable.
        String[] url = new String[1];
        WebView web = order.findViewById(R.id.activity_goods_order_web);
        waitFor(() -> (url[0] = shadowOf(web).getLastLoadedUrl()) != null);
        return url[0];
    }

    @Test
    public void buyOpensThePaymentPageWhichLeavesAnUnpaidOrder() throws Exception {
        login();
        ProductDetailActivity d = detail(TEE);
        pickOption(d, "화이트", "M");
        // The M row is raised to 2, which is the count the order list must show at the end.
        optionRow(d, "M").findViewById(R.id.product_detail_option_plus_btn).performClick();
        click(d, R.id.detail_product_buy_btn);
        GoodsOrderActivity order = open(GoodsOrderActivity.class, parcel(started(d)));

        String url = loadedUrl(order);
        assertTrue(url, url.startsWith(API.PAYMENT + "?ORDER_DATA_JSON="));
        String page = fetch(url);
        // The order number is captured from the page so the order list can be searched for the
        // same order.
        Matcher no = Pattern.compile("주문번호 (\\d+)").matcher(page);
        assertTrue(page, page.contains("입금 대기") && no.find());

        // Type 0 with the unpaid title opens the order list at its unpaid orders, where the new
        // order must appear.
        Intent waiting = new Intent(RuntimeEnvironment.getApplication(), MyPageOrderActivity.class)
                .putExtra("type", 0).putExtra("title", d.getString(R.string.sp_word_wait_pay));
        MyPageOrderActivity orders = open(MyPageOrderActivity.class, waiting);
        // no.group(1) is safe here because find() already succeeded in the assertion above.
        waitFor(() -> shows(orders, d.getString(R.string.sp_word_order_number) + " " + no.group(1)));
        waitFor(() -> shows(orders, "색상: 화이트 / 사이즈: M / 2"));
    }

    @Test
    public void buyLoggedOutWithOptionsLogsInThenOrdersThePickedOptions() throws Exception {
        ProductDetailActivity d = detail(TEE);
        pickOption(d, "화이트", "L");
        click(d, R.id.detail_product_buy_btn);
        // Buying while logged out goes to login first, and the login screen then starts the order
        // screen itself.
        LoginActivity login = open(LoginActivity.class, parcel(started(d)));
        ((EditText) login.findViewById(R.id.loginInputId)).setText(MEMBER_ID);
        ((EditText) login.findViewById(R.id.loginInputPassword)).setText(MEMBER_PASS);
        click(login, R.id.loginBtn);

        GoodsOrderActivity order = open(GoodsOrderActivity.class, parcel(started(login)));
        String url = loadedUrl(order);
        // "ORDER_DATA_JSON=" is 16 characters long, so the JSON starts right after the parameter
        // name.
        JSONObject json = new JSONObject(url.substring(url.indexOf("ORDER_DATA_JSON=") + 16));
        // A direct buy is sent with CART_YN "N", and MEM_IDX is the user just logged in.
        assertEquals("N", json.getString("CART_YN"));
        assertEquals(ShopProApplication.getUserSeq(), json.getString("MEM_IDX"));
        JSONObject line = json.getJSONArray("ORDER").getJSONObject(0);
        assertEquals("1", line.getString("GOODS_IDX"));
        // One row was picked and its count left unchanged, so the order line carries a single
        // stock entry.
        assertEquals("[[1002,1]]", line.getJSONArray("STCK").toString());
    }

    /** A stand-in host app: an activity of that package taking the intent filter. */
    static void host(String pkg, String cls, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        // The package is installed with its ApplicationInfo, then its activity and filter are
        // added, so the package manager can resolve intents to it.
        pm.installPackage(app);
        ComponentName cn = new ComponentName(pkg, cls);
        pm.addActivityIfNotPresent(cn);
        // Implicit startActivity calls only match filters with CATEGORY_DEFAULT, so it is added to
        // every filter here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, filter);
    }

    static Intent share(ProductDetailActivity d, int radio, String message) {
        // The radio's parent row is clicked rather than the radio itself, then the message is
        // typed and sent; null comes back when nothing was started.
        click(d, R.id.detail_product_share_btn);
        ((View) d.findViewById(radio).getParent()).performClick();
        ((EditText) d.findViewById(R.id.main_more_message)).setText(message);
        click(d, R.id.main_more_share_btn);
        return shadowOf(d).getNextStartedActivity();
    }

    @Test
    public void sharePanelSendsTheProductThroughEachHostApp() throws Exception {
        // Two hosts take plain-text SEND, one takes VIEW on the storylink scheme, and one takes
        // VIEW with the mms-sms type, one for each radio.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        host("com.facebook.katana", "com.facebook.katana.ShareLinkActivity", send);
        host("com.kakao.talk", "com.kakao.talk.SendActivity", send);
        IntentFilter story = new IntentFilter(Intent.ACTION_VIEW);
        story.addDataScheme("storylink");
        host("com.kakao.story", "com.kakao.story.PostActivity", story);
        IntentFilter sms = new IntentFilter(Intent.ACTION_VIEW);
        sms.addDataType("vnd.android-dir/mms-sms");
        host("com.android.mms", "com.android.mms.ComposeActivity", sms);
        // an intent that no installed app takes now fails, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ProductDetailActivity d = detail(DENIM);
        // The expected image URL is built from the same API format with this product's first image
        // and the sizes the share uses.
        String image = String.format(API.IMAGE_URL, "goods-2-1.jpg", "800", "550");

        // The first radio names its host's activity explicitly and sends the product name as
        // subject and "name image" as text.
        Intent fb = share(d, R.id.main_more_radio_febook, "좋아요");
        assertEquals("com.facebook.katana.ShareLinkActivity", fb.getComponent().getClassName());
        assertEquals(DENIM, fb.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(DENIM + " " + image, fb.getStringExtra(Intent.EXTRA_TEXT));

        // The second radio targets the host by package, with name and image on separate lines
        // followed by text containing this app's package name.
        Intent talk = share(d, R.id.main_more_radio_katok, "좋아요");
        assertEquals("com.kakao.talk", talk.getPackage());
        String msg = talk.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(msg, msg.startsWith(DENIM + "\n" + image + "\n") && msg.contains(d.getPackageName()));

        Intent post = share(d, R.id.main_more_radio_kas, "좋아요");
        // The third radio encodes the share in a storylink URI: the image in post and a JSON
        // urlinfo whose desc is the typed message.
        Uri link = post.getData();
        assertEquals("storylink", link.getScheme());
        assertEquals(image, link.getQueryParameter("post"));
        JSONObject info = new JSONObject(link.getQueryParameter("urlinfo"));
        assertEquals(DENIM, info.getString("title"));
        assertEquals("좋아요", info.getString("desc"));

        // The SMS radio puts name, image and message on three lines in sms_body.
        Intent text = share(d, R.id.main_more_radio_sms, "좋아요");
        assertEquals("vnd.android-dir/mms-sms", text.getType());
        assertEquals(DENIM + "\n" + image + "\n좋아요", text.getStringExtra("sms_body"));
    }

    @Test
    public void shareWithoutTheHostAppFallsBackToTheWebSharerOrSaysItIsMissing() {
        ProductDetailActivity d = detail(DENIM);
        // No host is installed in this test, so the first radio falls back to a web sharer URL
        // carrying the image as u and the name as t.
        Intent web = share(d, R.id.main_more_radio_febook, "");
        assertEquals("m.facebook.com", web.getData().getHost());
        assertEquals(String.format(API.IMAGE_URL, "goods-2-1.jpg", "800", "550"), web.getData().getQueryParameter("u"));
        assertEquals(DENIM, web.getData().getQueryParameter("t"));

        // The other two radios start nothing and show an alert whose message begins with the
        // not-installed text.
        for (int radio : new int[]{R.id.main_more_radio_katok, R.id.main_more_radio_kas}) {
            assertNull(share(d, radio, ""));
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Not installed Kakao"));
        }
    }
}
