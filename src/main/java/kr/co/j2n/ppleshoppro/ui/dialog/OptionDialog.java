/*
 * Shows one level of a product's option tree at a time in a translucent dialog. setOption swaps
 * the title and list to a given option. onItemClick either drills into a value's nested option or
 * reports a leaf value back to ProductDetailActivity. The close button dismisses without a choice.
 */
package kr.co.j2n.ppleshoppro.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.j2n.ppleshoppro.R;
import kr.co.j2n.ppleshoppro.adapter.OptionAdapter;
import kr.co.j2n.ppleshoppro.models.OptionData;
import kr.co.j2n.ppleshoppro.ui.ProductDetailActivity;

/**
 * Lists the values of one product option. A value with a nested option (VAL_CHILD) opens that
 * option's values; a leaf value is handed to the activity's setOptionSelect and the dialog closes.
 */
public class OptionDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ProductDetailActivity activity;
	/**
	 * Handed back unchanged, together with the chosen value, in setOptionSelect.
	 */
	private String opt_idx;
	/**
	 * The option whose values are listed now; list positions index into its VAL in the same order.
	 */
	private OptionData current;
	private TextView title;
	private ListView list;

	public OptionDialog(ProductDetailActivity activity, OptionData optionData, String opt_idx) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.activity = activity;
		this.opt_idx = opt_idx;

		setContentView(R.layout.sp_dialog_option);
		setCancelable(true);

		title = (TextView) findViewById(R.id.option_dialog_title);
		list = (ListView) findViewById(R.id.option_dialog_list);
		list.setOnItemClickListener(this);
		findViewById(R.id.option_dialog_close_btn).setOnClickListener(this);

		setOption(optionData);
	}

	private void setOption(OptionData optionData) {
		current = optionData;
		title.setText("" + optionData.getOPT_TEXT());

		ArrayList<String> values = new ArrayList<String>();
		// An option with no VAL shows an empty list.
		if (optionData.getVAL() != null) {
			for (int i = 0; i < optionData.getVAL().size(); i++) {
				values.add(optionData.getVAL().get(i).getOPT_TEXT());
			}
		}
		list.setAdapter(new OptionAdapter(activity, values));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OptionData value = current.getVAL().get(position);
		// Drills down only when the flag is exactly "N" and a child exists. "Y", a null flag, or
		// "N" with no child all count as a final choice.
		if ("N".equals(value.getOPT_END_OF_LEAF_YN()) && value.getVAL_CHILD() != null) {
			setOption(value.getVAL_CHILD());
		} else {
			activity.setOptionSelect(value, opt_idx);
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_dialog_close_btn:
			dismiss();
			break;
		}
	}
}
