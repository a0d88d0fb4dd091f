/*
 * Builds list rows for NoteItem entries in one of two layouts: a standard row that shows the note
 * description, or, for node type "N", a row with a fixed refresh-list label. getView passes every
 * call to getRowView. getRowView reuses a recycled view only when the row type saved in its
 * NoteRowHolder tag fits the item, and otherwise inflates the other layout. Colours are read on
 * each call from the default SharedPreferences keys pref_c02 (background) and pref_fc02 (text);
 * each is joined to the lbl_prefcolor string resource and parsed. If parsing fails, the resource
 * defaults lbl_c02 and lbl_fc02 are used instead.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

@SuppressLint("ResourceAsColor") 
public class NoteListAdapter extends ArrayAdapter<NoteItem> {
	/**
	 * Kept for reading the default SharedPreferences and the resources when each row is built.
	 */
	Context context;

	/**
	 * resourceId only reaches ArrayAdapter; getView is overridden, so the rows come from the two
	 * layouts chosen in getRowView.
	 */
	public NoteListAdapter(Context context, int resourceId,List<NoteItem> items) {
		super(context, resourceId, items);
		this.context = context;
    }

    /**
     * Returns the row for position and reuses convertView only when its layout already fits the
     * item's node type. Every row it returns carries a NoteRowHolder tag, and the recycling check
     * relies on that tag.
     */
    @SuppressLint("InflateParams") 
	public View getRowView(int position, View convertView, ViewGroup parent) {
		TextView txtDescr = null;
		ImageView imgArrow = null;
		View row = null;
		
		NoteItem note = getItem(position);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
		
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		NoteRowHolder holder = new NoteRowHolder();
		
		if (convertView == null)
		{
			// Node type "N" gets the load-other layout, which has no description view; any other
			// type gets the standard layout.
			if (note.getNodeType().equals("N")){
				// new row for load other nodes
				row = inflater.inflate(R.layout.loadotherrow_layout, null);
				holder = new NoteRowHolder();
				
				TextView lbl = row.findViewById(R.id.lblCaricaAltri);
				lbl.setText(row.getResources().getText(R.string.lbl_aggiornalista).toString());

				imgArrow = row.findViewById(R.id.notelistrow_listItemArrow);
				
				holder.icon = imgArrow;
				holder.rowType = "N";
				row.setTag(holder);
				
				// Color.parseColor throws on a value it cannot read, so a bad preference value
				// falls back to the resource defaults for both colours.
				try{				
					// update back and font color
					lbl.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", row.getResources().getString(R.string.lbl_c02))));				
					lbl.setTextColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", row.getResources().getString(R.string.lbl_fc02))));
				} catch (Exception ex) {
					lbl.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_c02)));				
					lbl.setTextColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_fc02)));
				}
				
			}
			else{
				// new row for standard node
				row = inflater.inflate(R.layout.notelistrow_layout, null);
				holder = new NoteRowHolder();
				txtDescr = row.findViewById(R.id.notelistrow_txtDescr);
				imgArrow = row.findViewById(R.id.notelistrow_listItemArrow);				

				// change font color
				try{
					txtDescr.setTextColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", row.getResources().getString(R.string.lbl_fc02))));
					txtDescr.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", row.getResources().getString(R.string.lbl_c02))));
				} catch (Exception ex) {
					txtDescr.setTextColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_fc02)));
					txtDescr.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_c02)));
				}
				
				holder.text = txtDescr;
				holder.icon = imgArrow;
				holder.rowType = "S";
				row.setTag(holder);
			}
			
		}
		else
		{
			// The cast holds because every view built here is tagged with a NoteRowHolder; rowType
			// "S" or "N" records which layout that view holds.
			if (((NoteRowHolder) convertView.getTag()).rowType.equals("S"))
			{
				// the previous row has a standard layout
				if (note.getNodeType().equals("N")){
					// we need to modify the layout
					row = inflater.inflate(R.layout.loadotherrow_layout, null);
					holder = new NoteRowHolder();
					
					TextView lbl = row.findViewById(R.id.lblCaricaAltri);
					lbl.setText(row.getResources().getText(R.string.lbl_aggiornalista).toString());
										
					imgArrow = row.findViewById(R.id.notelistrow_listItemArrow);
					
					holder.icon = imgArrow;
					holder.rowType = "N";
					row.setTag(holder);
					
					try{				
						// update back and font color
						lbl.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", row.getResources().getString(R.string.lbl_c02))));				
						lbl.setTextColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", row.getResources().getString(R.string.lbl_fc02))));
					} catch (Exception ex) {
						lbl.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_c02)));				
						lbl.setTextColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_fc02)));
					}
				}								
				else{
					// A standard view with a non-"N" item is reused as is; its colours were
					// already set when it was inflated.
					holder = (NoteRowHolder) convertView.getTag();
					row = convertView;
				}
			}
			else
			{
				// the previous row has a load more nodes layout
				if (note.getNodeType().equals("N")){
					// do not need to modify the layout
					holder = (NoteRowHolder) convertView.getTag();
					row = convertView;
				}								
				else{
					// we need to modify the layout
					row = inflater.inflate(R.layout.notelistrow_layout, null);
					holder = new NoteRowHolder();
					txtDescr = row.findViewById(R.id.notelistrow_txtDescr);
					imgArrow = row.findViewById(R.id.notelistrow_listItemArrow);				
					
					// change font color
					try{
						txtDescr.setTextColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", row.getResources().getString(R.string.lbl_fc02))));
						txtDescr.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", row.getResources().getString(R.string.lbl_c02))));
					} catch (Exception ex) {
						txtDescr.setTextColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_fc02)));
						txtDescr.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_c02)));
					}
										
					holder.text = txtDescr;
					holder.icon = imgArrow;
					holder.rowType = "S";
					row.setTag(holder);
				}
			}
		}
		
		// change some parameters common to all rows
		// change back color
		try{
			// The row background is set on every call, so reused rows also pick up the current
			// pref_c02 value.
			row.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", row.getResources().getString(R.string.lbl_c02))));
		} catch (Exception ex) {
			row.setBackgroundColor(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_c02)));
		}
				
		// change the image drawable color
		Drawable dImage = row.getResources().getDrawable(R.drawable.list_item_arrow);			
						
		try{
			dImage.setColorFilter(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", row.getResources().getString(R.string.lbl_fc02))), PorterDuff.Mode.SRC_ATOP);
		} catch (Exception ex){
			dImage.setColorFilter(Color.parseColor(row.getResources().getString(R.string.lbl_prefcolor) + row.getResources().getString(R.string.lbl_fc02)), PorterDuff.Mode.SRC_ATOP);
		}
					
		// background image
		try {
			  // View.setBackground exists only from API level 16, so older devices go through
			  // setBackgroundDrawable; the catch retries with that call if the first one throws.
			  if(Build.VERSION.SDK_INT >= 16){
				  holder.icon.setBackground(this.context.getResources().getDrawable(R.drawable.list_item_arrow));
			  }else{
				  holder.icon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_item_arrow));				  
			  }
		} catch(Exception ex) {	
			holder.icon.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.list_item_arrow));				  
		}					
				
		// Tags the row again with the holder of the branch that produced it, whether reused or
		// newly built.
		row.setTag(holder);
				

		// Only "S" nodes get text, because an "N" row's holder has no text view (holder.text stays
		// null).
		if (note.getNodeType().equals("S")) {
			holder.text.setText(note.getDescription());
	    }
		
		return row;
	}
    
	/**
	 * Every row goes through getRowView, which replaces ArrayAdapter's default single-layout rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}

	/**
	 * Caches a row's child views. text is null for rows of type "N"; rowType is "S" or "N" and
	 * names the inflated layout for the reuse check.
	 */
	private class NoteRowHolder {
		public TextView text;
		public ImageView icon;
		public String rowType;
	}
}
