package kr.co.j2n.ppleshoppro.models;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a row's child once and keeps it in a SparseArray on the row's tag. A row whose tag holds
 * something else is searched every time and its tag is left alone.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		Object tag = view.getTag();
		if (tag == null) {
			tag = new SparseArray<View>();
			view.setTag(tag);
		} else if (!(tag instanceof SparseArray)) {
			return (T) view.findViewById(id);
		}
		SparseArray<View> viewHolder = (SparseArray<View>) tag;
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			if (childView != null)
				viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
