/*
 * Lists filter choices, each with a checkbox, and applies every check or uncheck straight to an
 * AbstractFilter. Each item is an Object[] of a label and a Boolean state, shared with the
 * checkbox through its tag, so changes persist across row recycling.
 */
package se.calronor.tvapp.core.listadapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import se.calronor.tvapp.core.data.filters.AbstractFilter;

import usa.jersey.tvlistings.R;

public class FilterListAdapter extends ArrayAdapter<Object[]> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private AbstractFilter filter;
	private Activity context;
	private int type;

	public FilterListAdapter(Activity context, String[] allFilterAlternatives, boolean[] selectedPerDefault, AbstractFilter filterToManipulate, int type) {
		super(context, R.layout.filter_datarow);
		this.context = context;
		this.filter = filterToManipulate;
		this.type = type;
		
		// selectedPerDefault is read in step with the alternatives and must be at least as long,
		// or an ArrayIndexOutOfBoundsException is thrown.
		int i = 0;
		for(String member : allFilterAlternatives) {
			this.add(new Object[]{member,selectedPerDefault[i++]});
		}
		
	}

	//// Parent methods    /////////////////////////////////////////////////////////

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewCache viewCache;
		
		if (row == null) {
			row = context.getLayoutInflater().inflate(R.layout.filter_datarow, null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
			// Set only on inflation because the row object is reused; a click anywhere on the row
			// flips its checkbox.
			row.setOnClickListener(this);
		} else {
			viewCache = (ViewCache)row.getTag();
		}
		
		Object[] data = getItem(position);

		//Text
		TextView filter_item_text = (TextView)viewCache.getById(R.id.filter_text);
		filter_item_text.setText(data[0].toString());

		//Checkbox
		CheckBox filter_item_checkbox = (CheckBox)viewCache.getById(R.id.filter_checkbox);
		// Points the reused checkbox at this item's array, which onCheckedChanged updates.
		filter_item_checkbox.setTag(data);
		filter_item_checkbox.setOnCheckedChangeListener(null); //this is necessary since we're reusing boxes
		filter_item_checkbox.setChecked((Boolean)data[1]);
		filter_item_checkbox.setOnCheckedChangeListener(this);
		
		return row;
		
	}

	//// Callbacks   ////////////////////////////////////////////////////////

	public void onClick(View clickedRow) {
		ViewCache viewCache = (ViewCache)clickedRow.getTag();
		CheckBox rowBoxClicked = (CheckBox)viewCache.getById(R.id.filter_checkbox);
		// Flipping the box fires onCheckedChanged, which does the filter update.
		rowBoxClicked.setChecked(!rowBoxClicked.isChecked());
	}

	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		Object[] data = (Object[])compoundButton.getTag();
		// Storing the state in the item keeps it when the row is rebound; the label is translated
		// with type before it is included or excluded.
		data[1] = checked;
		if(checked)	{
			filter.include(context, filter.translate((String)data[0], type));
		}else {
			filter.exclude(context, filter.translate((String)data[0], type));
		}
	}

}
