package kr.co.j2n.ppleshoppro;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.co.j2n.ppleshoppro.adapter.SearchAdapter;
import kr.co.j2n.ppleshoppro.ui.MainViewActivity;
import kr.co.j2n.ppleshoppro.ui.SearchActivity;

import static kr.co.j2n.ppleshoppro.MainViewTest.home;
import static kr.co.j2n.ppleshoppro.MainViewTest.openDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs on a fixed 360 by 640 dp screen, so list rows are laid out at the same size every
 * time.
 */
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest extends AppTest {

    /**
     * Opens search the way a user does: home screen, open the drawer, then the drawer's search
     * button.
     */
    static SearchActivity search() {
        MainViewActivity main = home();
        openDrawer(main);
        return search(main);
    }

    /** The drawer's search button. */
    static SearchActivity search(MainViewActivity main) {
        click(main, R.id.drawerSearchIcon);
        return next(main, SearchActivity.class);
    }

    /** Types the query and pauses, as a user does before pressing search. */
    static void type(SearchActivity search, String query) {
        search.mInputText.setText(query);
        // The main looper clock moves on 600 ms so that any delay started by typing runs out
        // before settle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
    }

    /**
     * The method only looks at the ListView's current children, which are the rows laid out on
     * screen. A matching row further down is not found, and the call fails with an AssertionError.
     */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void typedTextSuggestsAndAKeywordSearchPages() {
        SearchActivity search = search();
        ListView auto = search.findViewById(R.id.search_auto_listview);
        ListView results = search.findViewById(R.id.search_result_listview);
        // One letter is enough to list both shirts among the suggestions.
        type(search, "셔");
        waitFor(() -> shows(auto, "스트라이프 셔츠"));
        assertTrue(shows(auto, "베이직 반팔 티셔츠"));
        // a suggestion searches for itself
        row(auto, "스트라이프 셔츠").findViewById(R.id.search_auto_complete_wrap).performClick();
        waitFor(() -> shows(results, "스트라이프 셔츠"));
        assertFalse(auto.isShown());
        // Searching for the suggestion gives a single result and puts the suggestion's text into
        // the input box.
        assertEquals("검색 결과 1건", text(search, R.id.search_result_total_text));
        assertEquals("스트라이프 셔츠", search.mInputText.getText().toString());
        // a row recycled for an unpriced result, then for a priced one, shows the struck price again
        SearchAdapter adapter = (SearchAdapter) results.getAdapter();
        // An unpriced item is added at position 1.
        adapter.add(MainViewTest.plain("무료 샘플"));
        // Binding it into row 0's view hides the price. Binding position 0 back into that same
        // view must show the price again.
        View recycled = adapter.getView(1, results.getChildAt(0), results);
        assertEquals(View.GONE, recycled.findViewById(R.id.search_price).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(0, recycled, results).findViewById(R.id.search_price).getVisibility());

        // every goods' keyword list has a comma: 12 goods, a page of 10 and the rest on scrolling
        type(search, ",");
        click(search, R.id.search_icon);
        waitFor(() -> text(search, R.id.search_result_total_text).equals("검색 결과 12건"));
        assertEquals(10, results.getAdapter().getCount());
        // Selecting the last loaded row (index 9) is what asks for the second page.
        results.setSelection(9);
        waitFor(() -> results.getAdapter().getCount() == 12);
        // all 12 are here: no further page is asked for, so no "nothing found" either
        results.setSelection(11);
        settle();
        assertFalse(search.findViewById(R.id.search_nocontents_layout).isShown());
    }

    @Test
    public void historyResearchesAndDeletesOneOrAll() {
        MainViewActivity main = home();
        openDrawer(main);
        SearchActivity search = search(main);
        // Each search is waited for, so all three queries are in the history before search is
        // opened again.
        for (String query : new String[]{"머그", "캔들", "지갑"}) {
            type(search, query);
            click(search, R.id.search_icon);
            waitFor(() -> shows(search.findViewById(R.id.search_result_listview), query));
        }
        // the search screen opens on its history
        SearchActivity again = search(main);
        ListView history = again.findViewById(R.id.search_recent_listview);
        waitFor(() -> history.getChildCount() == 3);
        // The delete icon removes just that row's query.
        row(history, "머그").findViewById(R.id.search_recent_listitem_del_icon).performClick();
        waitFor(() -> history.getChildCount() == 2);
        assertFalse(shows(history, "머그"));
        // Tapping a history row searches again and puts its query back into the input box.
        row(history, "캔들").findViewById(R.id.search_recent_listitem_layout).performClick();
        waitFor(() -> shows(again.findViewById(R.id.search_result_listview), "아로마 캔들"));
        assertEquals("캔들", again.mInputText.getText().toString());

        // A third search screen still lists the two remaining queries, so the single delete was
        // kept. The whole-delete button then clears them all.
        SearchActivity third = search(main);
        ListView kept = third.findViewById(R.id.search_recent_listview);
        waitFor(() -> kept.getChildCount() == 2);
        click(third, R.id.search_whole_delete_layout);
        waitFor(() -> kept.getChildCount() == 0);
    }

    @Test
    public void anEmptyQueryIsRefusedAndALaterSearchStillWorks() {
        SearchActivity search = search();
        // An empty query shows a toast and no result layout.
        click(search, R.id.search_icon);
        assertEquals(search.getString(R.string.sp_msg_input_search_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(search.findViewById(R.id.search_result_layout).isShown());
        // the button must still take a tap
        assertTrue(search.findViewById(R.id.search_icon).isEnabled());
        type(search, "머그");
        click(search, R.id.search_icon);
        waitFor(() -> shows(search.findViewById(R.id.search_result_listview), "도자기 머그컵"));

        // searched before the typing pause ends: no late suggestions cover the results
        search.mInputText.setText("캔들");
        click(search, R.id.search_icon);
        waitFor(() -> shows(search.findViewById(R.id.search_result_listview), "아로마 캔들"));
        // The pending timer fires only now, after the results are shown. The results must stay,
        // and the suggestion layout must stay hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
        assertTrue(shows(search.findViewById(R.id.search_result_listview), "아로마 캔들"));
        assertFalse(search.findViewById(R.id.search_auto_layout).isShown());

        // a failed search (the stand-in refuses a "%" in the path) leaves suggestions working
        type(search, "50%");
        click(search, R.id.search_icon);
        settle();
        type(search, "셔");
        waitFor(() -> shows(search.findViewById(R.id.search_auto_listview), "스트라이프 셔츠"));
    }
}
