/*
 * Renders autocomplete suggestions in a row layout and colours the part of each suggestion that
 * matches the text in the SearchActivity input field. Tapping a row starts a search through
 * SearchActivity.search_list_call, then copies the suggestion into the input with the cursor at
 * the end. The context has to be a SearchActivity, because both the constructor and the click
 * handler cast it.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.ui.SearchActivity;
import kr.co.j2n.ppleshoppro.ui.widget.AutoCompleteView;

public class SearchFragmentAutoCompleteAdapter extends BaseArrayAdapter<String> {
  private Context context;
  private AutoCompleteView mInputText;

  public SearchFragmentAutoCompleteAdapter(Context context, int resource) {
    super(context, resource);
    this.context = context;
    // The input field is read once here; if SearchActivity has not set mInputText yet, it stays
    // null, and both highlighting and copying back are skipped for this adapter's whole life.
    mInputText = ((SearchActivity) context).mInputText;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_search_auto_complete_row, parent, false);
    }
    final String s;
    // A null suggestion is shown as an empty row rather than failing on trim.
    if (getItem(position) == null) {
      s = "";
    } else {
      s = getItem(position).trim();
    }

    TextView auto = (TextView) ViewHolder.get(convertView, R.id.search_auto_complete_txt);

    auto.setText(s);
    // Highlight the typed text inside the suggestion
    if (mInputText != null && !mInputText.getText().toString().trim().equals("") && s.contains(mInputText.getText().toString().trim())) {
      Spannable wordtoSpan = new SpannableString(s);
      // Only the first occurrence is coloured: input "bag" in "red bag" gives pos 4 and a span
      // from 4 to 7.
      int pos = s.indexOf(mInputText.getText().toString().trim());
      wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fe633f")), pos, mInputText.getText().toString().trim().length() + pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      auto.setText(wordtoSpan);
    }

    LinearLayout txt_wrap = (LinearLayout) ViewHolder.get(convertView, R.id.search_auto_complete_wrap);

    final String txt = s;
    // The listener is replaced on every bind, so a recycled row searches its current suggestion
    // and not the one it showed earlier.
    txt_wrap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((SearchActivity) context).search_list_call(txt, true, 1);
        if (mInputText != null) {
          mInputText.setText(txt);
          // Putting the cursor after the last character lets the user keep typing after the chosen
          // suggestion.
          Selection.setSelection(mInputText.getText(), mInputText.length());
        }
      }
    });
    return convertView;
  }

}
