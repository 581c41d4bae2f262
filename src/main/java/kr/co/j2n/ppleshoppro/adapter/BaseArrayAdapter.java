package kr.co.j2n.ppleshoppro.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * ArrayAdapter base of the app's list adapters; subclasses supply getView.
 */
public class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    public BaseArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public BaseArrayAdapter(Context context, int resource, ArrayList<T> objects) {
        super(context, resource, objects);
    }

    /**
     * Appends the rows and notifies once; null adds nothing.
     */
    public void addAll(ArrayList<T> items) {
        if (items != null)
            super.addAll(items);
    }
}
