/*
 * Drives a product's Q&A and review dialogs from its detail screen. The Q&A test logs in from
 * inside the dialog and feeds the login result back. It then asks a question and sees the list and
 * its total grow. The review test writes enough reviews to need a second page, which a touch
 * scroll loads. It then checks that only the member's own review can be deleted, and that a
 * freshly opened list agrees. `total` reads a header count once it has loaded. `write` fills a
 * write dialog, sends it and expects it to finish with RESULT_OK.
 */
package kr.co.j2n.ppleshoppro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.j2n.ppleshoppro.ui.LoginActivity;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;
import kr.co.j2n.ppleshoppro.ui.dialog.QnaDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.QnaWriteDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.ReviewDialog;
import kr.co.j2n.ppleshoppro.ui.dialog.ReviewWriteDialog;

import static kr.co.j2n.ppleshoppro.ProductActionsTest.TEE;
import static kr.co.j2n.ppleshoppro.ProductActionsTest.detail;
import static kr.co.j2n.ppleshoppro.ProductActionsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product's Q&A and reviews from its detail screen. */
public class ReviewQnaTest extends AppTest {

    /** The number in a "전체 N건" header, once the first page has answered. */
    static int total(Activity a, int id) {
        // The matcher starts on an empty string and is reset to the header's current text on each
        // poll. find() turns true once a digit run appears. For a header "전체 12건" it matches "12",
        // and group(1) gives 12; only the first digit run counts.
        Matcher m = Pattern.compile("(\\d+)").matcher("");
        waitFor(() -> m.reset(text(a, id)).find());
        return Integer.parseInt(m.group(1));
    }

    /** Writes text in a write dialog and sends it; the dialog closes with RESULT_OK. */
    static void write(Activity dialog, int input, int button, String text) {
        ((EditText) dialog.findViewById(input)).setText(text);
        // Sending must finish the dialog; the result code is checked only after it is finishing.
        click(dialog, button);
        waitFor(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void qnaListsTheProductsQuestionsWithAnswersAndAsksOneAfterLogin() {
        ProductDetailActivity d = detail(TEE);
        click(d, R.id.detail_product_qna_btn);
        Intent intent = started(d);
        // The detail screen hands the dialog the product's index as a string extra; for TEE that
        // is "1".
        assertEquals("1", intent.getStringExtra("goods_idx"));
        ActivityController<QnaDialog> c = Robolectric.buildActivity(QnaDialog.class, intent).setup();
        QnaDialog qna = c.get();
        waitFor(() -> shows(qna, "L 사이즈 가슴단면이 몇 cm인가요?"));
        assertTrue(shows(qna, "L 사이즈 가슴단면은 56cm입니다."));

        // logged out it offers login instead of writing
        assertFalse(qna.findViewById(R.id.qna_dialog_write_btn).isShown());
        click(qna, R.id.qna_dialog_login_btn);
        Intent toLogin = started(qna);
        LoginActivity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.loginInputId)).setText(MEMBER_ID);
        // `write` is reused for the login screen: it types the password, presses login and expects
        // the screen to finish with RESULT_OK.
        write(login, R.id.loginInputPassword, R.id.loginBtn, MEMBER_PASS);
        // The login result is handed back to the Q&A dialog by hand, then a pause and resume runs
        // the dialog through onResume before the login area is checked again.
        shadowOf(qna).receiveResult(toLogin, Activity.RESULT_OK, null);
        c.pause().resume();
        assertFalse(qna.findViewById(R.id.qna_dialog_login_wrap).isShown());
        // The count is read only after login, so the one asked below is the only change expected.
        int before = total(qna, R.id.qna_dialog_total_item_cnt);

        click(qna, R.id.qna_dialog_write_btn);
        Intent toWrite = started(qna);
        QnaWriteDialog w = open(QnaWriteDialog.class, toWrite);
        // Sending with no text shows the "enter content" toast and leaves the dialog open.
        click(w, R.id.qna_write_btn);
        assertEquals(w.getString(R.string.sp_msg_input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
        String question = "배송은 며칠 걸리나요? " + System.nanoTime();
        write(w, R.id.qna_write_txt, R.id.qna_write_btn, question);

        shadowOf(qna).receiveResult(toWrite, Activity.RESULT_OK, null);
        waitFor(() -> shows(qna, question));
        // The header total grows by exactly the one question just asked.
        assertEquals(before + 1, total(qna, R.id.qna_dialog_total_item_cnt));
    }

    @Test
    public void reviewsListByPagesWriteOneAndDeleteOnlyOnesOwn() {
        login();
        ProductDetailActivity d = detail(TEE);
        click(d, R.id.detail_product_comment_btn);
        ReviewDialog r = next(d, ReviewDialog.class);
        assertFalse(r.findViewById(R.id.detail_review_login_wrap).isShown());
        // This is the review count before writing. The loop below uses it to make the total go
        // past one page of 10.
        int before = total(r, R.id.detail_review_total_item_cnt);

        click(r, R.id.review_write_call_btn);
        Intent toWrite = started(r);
        ReviewWriteDialog w = open(ReviewWriteDialog.class, toWrite);
        click(w, R.id.review_write_btn);
        assertEquals(w.getString(R.string.sp_msg_input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
        // enough reviews for a second page (10 a page), the newest last
        String mine = "잘 맞아요 " + System.nanoTime();
        // The loop runs from max(1, 11 - before) down to 2, then one more write follows. With
        // before = 3 it writes #8 down to #2 (7 reviews), then `mine`, making 11 in all. With
        // before = 12 the loop is skipped and only `mine` is written. "#2" is the newest numbered
        // one, and `mine` is the newest of all.
        for (int i = Math.max(1, 11 - before); i > 1; i--) {
            write(w, R.id.review_write_txt, R.id.review_write_btn, mine + " #" + i);
            // Each finished write dialog is replaced by a new one built from the same intent.
            w = Robolectric.buildActivity(ReviewWriteDialog.class, toWrite).setup().get();
        }
        write(w, R.id.review_write_txt, R.id.review_write_btn, mine);
        shadowOf(r).receiveResult(toWrite, Activity.RESULT_OK, null);
        waitFor(() -> shows(r, mine));
        int all = total(r, R.id.detail_review_total_item_cnt);
        // More than 10 reviews means the oldest one must fall onto the second page.
        assertTrue(all > 10 && all >= before + 1);
        String other = "두께가 적당하고 세탁 후에도 늘어나지 않아요."; // the oldest, by another member
        // This review by another member is the oldest, so it is not on the first page.
        assertNull(find(r.getWindow().getDecorView(), other));

        // a touch scroll to the bottom loads the next page
        ScrollView scroll = r.findViewById(R.id.detail_review_scroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        // The scroll alone is not enough: an ACTION_UP touch at the bottom is what asks for the
        // next page.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> find(r.getWindow().getDecorView(), other) != null);
        // Another member's review shows no delete button.
        assertFalse(delete(r, other).isShown());

        View del = delete(r, mine);
        assertTrue(del.isShown());
        del.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting asks for confirmation, and only the positive button goes ahead.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(r.getWindow().getDecorView(), mine) == null);

        // gone on the server too: a fresh list has one fewer and not this one
        click(d, R.id.detail_product_comment_btn);
        ReviewDialog again = next(d, ReviewDialog.class);
        // A new list opened from the detail screen reads the server again. It has one fewer
        // review, and "#2" is now the newest of the member's reviews.
        assertEquals(all - 1, total(again, R.id.detail_review_total_item_cnt));
        waitFor(() -> shows(again, mine + " #2"));
        assertNull(find(again.getWindow().getDecorView(), mine));
    }

    /** The delete button of the review row showing this text. */
    static View delete(Activity a, String text) {
        View row = find(a.getWindow().getDecorView(), text);
        // The method walks up from the text's view until an ancestor holds a delete button. The
        // text must sit inside such a row, or the walk runs past the root and fails.
        while (row.findViewById(R.id.review_content_del) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.review_content_del);
    }
}
