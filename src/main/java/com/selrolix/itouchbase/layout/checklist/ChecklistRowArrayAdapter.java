/*
 * Renders each template of a checklist as a row showing the template's caption and its stored
 * value, formatted by the template's property type. Values are looked up in the checklist's value
 * map by the template's server id. enableClick decides the text colour and whether the row is
 * enabled. Each row's views are handed to the DialogRelatedView at the same position, so
 * dialogRelatedViews must line up one-to-one with the templates, in the same order.
 */
package com.selrolix.itouchbase.layout.checklist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolix.common.forms.dialog.DialogRelatedView;
import com.selrolix.itouchbase.App;
import com.selrolix.itouchbase.R;
import com.selrolix.itouchbase.formsObjects.checklists.Checklist;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyInstance;
import com.selrolix.itouchbase.formsObjects.checklists.DynamicPropertyTemplate;
import com.selrolix.itouchbase.formsObjects.checklists.PredefinedValue;

import java.util.ArrayList;

public class ChecklistRowArrayAdapter extends ArrayAdapter<DynamicPropertyTemplate>
{
	  /**
	   * Indexed by row position, so it needs at least as many entries as the checklist has
	   * templates.
	   */
	  ArrayList<DialogRelatedView> dialogRelatedViews;
	  /**
	   * getView unboxes this, so it must hold a value before any row is drawn.
	   */
	  Boolean enableClick;

	public Boolean getEnableClick() {
		return enableClick;
	}

	/**
	 * Only affects rows drawn after the change; this call does not redraw existing rows.
	 */
	public void setEnableClick(Boolean enableClick) {
		this.enableClick = enableClick;
	}

	Checklist checkList;


    public ChecklistRowArrayAdapter(Context context, int textViewResourceId, Checklist checkList, ArrayList<DialogRelatedView> dialogRelatedViews, Boolean enableClick)
  {
    // The checklist's template list backs the adapter, so getItem(position) is the template for
    // that row.
    super(context, textViewResourceId, checkList.getTemplates()); 
    this.dialogRelatedViews = dialogRelatedViews;
	  this.enableClick = enableClick;
	  this.checkList = checkList;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;

    ListView v = (ListView) parent;

    // Inflates only when there is no recycled view. Everything below resets colours, text and
    // typeface, because a recycled row still carries the previous item's state.
    if(row == null){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    row = inflater.inflate(R.layout.checklist_activity_item_row, null);
    }
	DynamicPropertyTemplate entry = this.getItem(position);



    TextView title = (TextView) row.findViewById(R.id.checklist_item_title);
	  // Grey text marks a read-only checklist; black is used when clicks are enabled.
	  if (!enableClick)
	  {
		  title.setTextColor(ColorStateList.valueOf(Color.GRAY));
	  }
	  else{
		  title.setTextColor(ColorStateList.valueOf(Color.BLACK));
	  }
    TextView value = (TextView) row.findViewById(R.id.checklist_item_value);
	  if (!enableClick)
	  {
		  value.setTextColor(ColorStateList.valueOf(Color.GRAY));
	  }
	  else{
		  value.setTextColor(ColorStateList.valueOf(Color.BLACK));
	  }

	  DynamicPropertyInstance dynamicValue = checkList.getValues().get(entry.getServerOId());
	  // A template with no stored value (no instance, or an instance without a value) shows empty
	  // text.
	  String valueString = dynamicValue != null && dynamicValue.getValue() != null ?  checkList.getValues().get(entry.getServerOId()).getValue() : "";
	  // Resets to normal style because a recycled row may still be italic from an
	  // OperatorTask_ReplaceBOMElement entry.
	  value.setTypeface(Typeface.create(value.getTypeface(), Typeface.NORMAL));
	  switch (entry.getType()){
		  case Integer:
		  	value.setText(valueString);
			  break;
		  case Decimal:
			  value.setText(valueString);
			  break;
		  case String:
			  value.setText(valueString);
			  break;
		  case DateTime:
			  value.setText(valueString);
			  break;
		  // Case-insensitive match on "true" shows the done text; any other non-empty value shows
		  // the undone text. For example, "TRUE" displays done and "no" displays undone.
		  case Boolean:
			  if (!valueString.equals("")) {
				  if(valueString.toLowerCase().equals(Boolean.toString(true)))
				  {
					  value.setText(App.getInstance().getString(R.string.task_done));
				  }
				  else{
					  value.setText(App.getInstance().getString(R.string.task_undone));
				  }
			  }
			  else
				  value.setText("");
			  break;
		  // Shows the value only when exactly one item is selected; zero or several items show
		  // empty text.
		  case List:
			  value.setText(checkList.getValues().get(entry.getServerOId()) != null && checkList.getValues().get(entry.getServerOId()).getMultipleValues() != null && checkList.getValues().get(entry.getServerOId()).getMultipleValues().size() == 1 ? checkList.getValues().get(entry.getServerOId()).getMultipleValues().get(0).getValue() : ""); //TODO: Improve serialization of multiplevalues
			  break;
		  // No instance, no list, or an empty list leaves the text empty.
		  case MultiItemList:
			  String multipleSerialization = "";
			  // Values are joined with commas, so "A" and "B" display as "A,B".
			  if (checkList.getValues().get(entry.getServerOId()) != null && checkList.getValues().get(entry.getServerOId()).getMultipleValues() != null && checkList.getValues().get(entry.getServerOId()).getMultipleValues().size() > 0)
			  {
				  for (PredefinedValue item: checkList.getValues().get(entry.getServerOId()).getMultipleValues())
				  {
					  multipleSerialization += (multipleSerialization.isEmpty() ? "" : ",") + item.getValue();
				  }
			  }
			  value.setText(multipleSerialization);
			  break;
		  // Same single-selection rule as List: exactly one item is shown, otherwise empty.
		  case AutoList_AvailableContracts:
		  	value.setText(checkList.getValues().get(entry.getServerOId()) != null && checkList.getValues().get(entry.getServerOId()).getMultipleValues() != null && checkList.getValues().get(entry.getServerOId()).getMultipleValues().size() == 1 ? checkList.getValues().get(entry.getServerOId()).getMultipleValues().get(0).getValue() : ""); //TODO: Improve serialization of multiplevalues

			  break;
		  // Shows an italic prompt instead of any stored value.
		  case OperatorTask_ReplaceBOMElement:
			  value.setText(App.getInstance().getString(R.string.click_to_start));
			  value.setTypeface(null, Typeface.ITALIC);
			  break;
		  // Any property type without a case here stops rendering with IllegalStateException, so a
		  // new type needs its own branch.
		  default:
			  throw new IllegalStateException();
	  }
    row.setEnabled(enableClick);
    // Rebinds the dialog helper on every call, so a recycled row is tied to the current position's
    // caption and required flag.
    dialogRelatedViews.get(position).init(entry.getCaption(), entry.isRequired() , title, value, row);
    return row;
  }
}
