/*
 * Turns each CategoryData into one drawer row by inflating the layout id given to the constructor
 * and filling its one text view with the category name.
 */
package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.models.CategoryData;
import kr.co.j2n.ppleshoppro.models.ViewHolder;

/**
 * The drawer's first-level category list: one row per category showing its CAT_NAME.
 */
public class MainCategoryAdapter extends BaseArrayAdapter<CategoryData> {

    private Context context;
    private int resource;

    public MainCategoryAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }

    /**
     * Inflates only when the list has no row to recycle. ViewHolder keeps the text view lookup on
     * the row's tag. A null CAT_NAME shows as the text "null" because of the string concatenation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }

        TextView title = ViewHolder.get(convertView, R.id.categoryOneDepthContent);
        title.setText("" + getItem(position).getCAT_NAME());

        return convertView;
    }
}
