package kr.co.j2n.ppleshoppro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class AutoCompleteView extends AutoCompleteTextView {

    public AutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteView(Context context) {
        super(context);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    /**
     * A back key press is not handled here before the IME; other keys go to
     * the default handling.
     * @param keyCode
     *          the key code corresponding to the character entry
     * @param event
     *          the KeyEvent object that defines the button action
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

}
