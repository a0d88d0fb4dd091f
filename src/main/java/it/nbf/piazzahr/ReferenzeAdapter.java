package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.nbf.applibrary.ReferenceItem;

import java.util.List;

/**
 * Adapter for the referral list. A ReferenceItem with record flag "N" gets the load-more row, any
 * other gets the given row layout with the client description, phone and email, and an arrow only
 * when the client can be opened (client flag "0"). A recycled row is reused only when its rowType
 * matches the layout the item needs.
 */
@SuppressLint("ResourceAsColor")
public class ReferenzeAdapter extends ArrayAdapter<ReferenceItem> {
	Context context;
	int resourceId;

	public ReferenzeAdapter(Context context, int resourceId, List<ReferenceItem> items) {
		super(context, resourceId, items);
		this.context = context;
		this.resourceId = resourceId;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReferenceItem reference = getItem(position);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
		String prefColor = this.context.getResources().getString(R.string.lbl_prefcolor);
		// Any record flag other than "N" counts as a normal row.
		String rowType = reference.getRecordFlag().equals("N") ? "N" : "S";
		ReferenceRowHolder holder;
		View row;

		// The two layouts have different children, and an "N" holder has null cell and email, so a
		// recycled row is reused only for the same type.
		if (convertView != null && ((ReferenceRowHolder) convertView.getTag()).rowType.equals(rowType)) {
			row = convertView;
			holder = (ReferenceRowHolder) row.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ReferenceRowHolder();
			holder.rowType = rowType;
			if (rowType.equals("N")) {
				// row for loading the next block
				row = inflater.inflate(R.layout.loadotherrow_layout, null);
				holder.title = row.findViewById(R.id.lblCaricaAltri);
				// Set once at inflation, since an "N" row is only ever reused for another "N"
				// item.
				holder.title.setText(row.getResources().getText(R.string.lbl_aggiornalista).toString());
				holder.icon = row.findViewById(R.id.notelistrow_listItemArrow);
			} else {
				row = inflater.inflate(resourceId, null);
				holder.title = row.findViewById(R.id.referenzerow_txtTitle);
				holder.cell = row.findViewById(R.id.referenzerow_txtCell);
				holder.email = row.findViewById(R.id.referenzerow_txtEmail);
				holder.icon = row.findViewById(R.id.referenzerow_imgArrow);
			}
			row.setTag(holder);
		}

		// colours: the stored preference, or the resource default when it cannot be parsed
		int backColor, fontColor;
		try {
			backColor = Color.parseColor(prefColor + sharedPref.getString("pref_c02", this.context.getResources().getString(R.string.lbl_c02)));
			fontColor = Color.parseColor(prefColor + sharedPref.getString("pref_fc02", this.context.getResources().getString(R.string.lbl_fc02)));
		} catch (Exception ex) {
			backColor = Color.parseColor(prefColor + this.context.getResources().getString(R.string.lbl_c02));
			fontColor = Color.parseColor(prefColor + this.context.getResources().getString(R.string.lbl_fc02));
		}
		row.setBackgroundColor(backColor);
		holder.title.setTextColor(fontColor);

		// mutate() gives this row its own drawable state, so the colour filter does not tint
		// arrows elsewhere.
		Drawable arrow = this.context.getResources().getDrawable(R.drawable.list_item_arrow).mutate();
		arrow.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
		holder.icon.setImageDrawable(arrow);

		// cell and email exist only in "S" holders.
		if (rowType.equals("S")) {
			holder.cell.setTextColor(fontColor);
			holder.email.setTextColor(fontColor);
			holder.title.setText(reference.getTitle());
			holder.cell.setText(reference.getCell());
			holder.email.setText(reference.getEmail());
			// INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether the
			// client can be opened or not.
			holder.icon.setVisibility(reference.getLeafFlag().equals("0") ? View.VISIBLE : View.INVISIBLE);
		}

		return row;
	}

	/**
	 * Per-row cache of child views, plus the layout kind ("N" or "S") used to decide whether a
	 * recycled row can be reused.
	 */
	private class ReferenceRowHolder {
		public TextView title, cell, email;
		public ImageView icon;
		/**
		 * "N" or "S", fixed when the row is inflated.
		 */
		public String rowType;
	}
}
