/*
 * Checks the app's helper rules with no server: number and price formatting, timestamp to date,
 * sign-up phone and e-mail checks, and ViewHolder caching a row's child view.
 */
package kr.co.j2n.ppleshoppro;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The helper rules the app rests on (Utils, ViewHolder). */
public class RulesTest extends AppTest {

    @Test
    public void numbersAndPrices() {
        assertTrue(Utils.isNumberic("42") && Utils.isNumberic("-500") && Utils.isNumberic("0"));
        // Rejected are null, empty, letters, a decimal, a leading space, a lone minus, and a
        // 20-digit value too large for a long.
        for (String junk : new String[]{null, "", "abc", "1.5", "12a", " 7", "-", "99999999999999999999"}) {
            assertFalse(junk, Utils.isNumberic(junk));
        }
        String won = RuntimeEnvironment.getApplication().getString(R.string.sp_word_won);
        assertEquals("0" + won, Utils.getPrice("0"));
        // Prices get comma thousands grouping plus the won suffix, keeping a minus sign.
        // Non-numeric text such as "무료" passes through unchanged, and null stays null.
        assertEquals("30,000" + won, Utils.getPrice("30000"));
        assertEquals("1,234,567" + won, Utils.getPrice("1234567"));
        assertEquals("-1,500" + won, Utils.getPrice("-1500"));
        assertEquals("무료", Utils.getPrice("무료"));
        assertNull(Utils.getPrice(null));
    }

    @Test
    public void timeConvertTakesSecondsOrMillisAndRefusesJunk() {
        for (String bad : new String[]{null, "", "null", "abc", "1.5e9"}) {
            assertEquals(bad, "", Utils.timeConvert(bad));
        }
        String day = Utils.timeConvert("1500000000");
        // 1500000000 seconds is 14 July 2017 at 02:40 UTC. In zones more than 2h40m behind UTC
        // that is still the 13th, so either day is accepted.
        assertTrue(day, day.matches("2017\\.07\\.1[34]"));
        // The same moment in milliseconds (13 digits) must give the same day.
        assertEquals(day, Utils.timeConvert("1500000000000"));
        // 1500200000 is 200000 seconds (about 2.3 days) later, so it must fall on another day.
        assertNotEquals(day, Utils.timeConvert("1500200000"));
    }

    @Test
    public void signUpInputs() {
        assertTrue(Utils.phone_valid("+82", "01012345678"));
        // Accepted are an 11-digit 010 number and a 10-digit 011 number. Hyphens, too few or too
        // many digits, a 02 landline and a 012 prefix are all rejected, as is any country code
        // other than +82.
        assertTrue(Utils.phone_valid("+82", "0111234567"));
        for (String bad : new String[]{null, "", "010-1234-5678", "0101234", "021234567", "01212345678", "010123456789"}) {
            assertFalse(bad, Utils.phone_valid("+82", bad));
        }
        assertFalse(Utils.phone_valid("+1", "01012345678"));

        assertTrue(Utils.isValidEmail("test@shop.example") && Utils.isValidEmail("a.b+c@mail.co.kr"));
        for (String bad : new String[]{null, "", "test", "test@", "@shop.example", "test@shop", "te st@shop.example"}) {
            assertFalse(bad, Utils.isValidEmail(bad));
        }
    }

    @Test
    public void viewHolderFindsAChildOnceAndKeepsIt() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setId(R.id.listProductTitle);
        row.addView(title);

        // The first lookup searches the row and keeps what it finds.
        TextView found = ViewHolder.get(row, R.id.listProductTitle);
        assertSame(title, found);
        row.removeView(title); // a recycled row is not searched again
        assertSame(title, ViewHolder.get(row, R.id.listProductTitle));
        // An id that is not in the row gives null.
        assertNull(ViewHolder.get(row, R.id.listProductDesc));

        // a row whose tag the caller uses is searched each time and its tag left alone
        LinearLayout tagged = new LinearLayout(context);
        tagged.setTag("mine");
        tagged.addView(title);
        assertSame(title, ViewHolder.get(tagged, R.id.listProductTitle));
        assertEquals("mine", tagged.getTag());
    }
}
