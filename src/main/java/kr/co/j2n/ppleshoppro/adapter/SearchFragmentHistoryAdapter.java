/*
 * Lists saved search terms from a cursor and turns each row into a SearchHistoryData through
 * DataSource.makeMessage. Tapping a row reruns that search through SearchActivity and copies the
 * term into the input field. The delete icon asks DataSource to remove the entry by its idx. Rows
 * are built in an overridden getView that positions the adapter's one shared cursor itself, so the
 * base class's newView and bindView path is never used.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.db.DataSource;
import kr.co.j2n.ppleshoppro.models.SearchHistoryData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;
import kr.co.j2n.ppleshoppro.ui.SearchActivity;
import kr.co.j2n.ppleshoppro.ui.widget.AutoCompleteView;

public class SearchFragmentHistoryAdapter extends CursorAdapter {

  private Context context;
  private DataSource datasource;
  private AutoCompleteView mInputText;

  public SearchFragmentHistoryAdapter(Context context, Cursor c, int flags, DataSource datasource) {
    // The flags argument is ignored and 0 is passed to CursorAdapter, so the adapter does not
    // register a content observer and needs a new cursor from outside to show changes.
    super(context, c, 0);
    this.context = context;
    this.datasource = datasource;
    mInputText = ((SearchActivity) context).mInputText;
  }

  /**
   * Moves and returns the adapter's own cursor rather than a copy, so its row must be read before
   * anything moves it again; the moveToPosition result is not checked.
   */
  private Cursor searchHistory(int position) {
    Cursor cursor = getCursor();
    cursor.moveToPosition(position);
    return cursor;
  }

  // Rows are built in getView, so newView and bindView are not used.
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return null;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.sp_activity_search_history_row, parent, false);
    }

    // The row is turned into a model right away, and the click listeners below capture that model
    // instead of the cursor, whose position will change.
    final SearchHistoryData message = datasource.makeMessage(searchHistory(position));

    TextView search_txt = (TextView) ViewHolder.get(convertView, R.id.search_recent_listitem_text);
    ImageView del_icon = (ImageView) ViewHolder.get(convertView, R.id.search_recent_listitem_del_icon);
    RelativeLayout wrap = (RelativeLayout) ViewHolder.get(convertView, R.id.search_recent_listitem_layout);

    search_txt.setText(message.getTxt());

    wrap.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((SearchActivity) context).search_list_call(message.getTxt(), false, 1);
        if (mInputText != null) {
          mInputText.setText(message.getTxt());
          Selection.setSelection(mInputText.getText(), mInputText.length());
        }
      }
    });

    del_icon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The entry is removed by the idx captured for this row, not by the list position.
        datasource.removeHistory(message.getIdx());
      }
    });

    return convertView;
  }

}
