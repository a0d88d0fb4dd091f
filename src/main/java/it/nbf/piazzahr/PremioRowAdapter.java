/*
 * Binds each prize to a row of the premirow layout, reusing recycled rows through a view holder
 * kept in the row's tag. Each time a row is bound it is recoloured from the stored preferences;
 * getView only delegates to createView.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.nbf.applibrary.PremioItem;

import java.util.List;

/**
 * Adapter for the prize rows: the description and the points a prize needs, or, for the "N" item,
 * the row that loads the next block.
 */
public class PremioRowAdapter extends ArrayAdapter<PremioItem> {
    /**
     * Used for the preferences and the row strings; kept as given to the constructor.
     */
    Context context;

    private class PremioViewHolder {
        public TextView txtDescr;
        public TextView txtPunti;
    }

    public PremioRowAdapter(Context context, int resourceId, List<PremioItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public View createView(int position, View convertView, ViewGroup parent) {
        PremioItem premio = getItem(position);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

        View view = convertView;
        PremioViewHolder holder = null;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout parameters of the layout's root are not
            // applied.
            view = inflater.inflate(R.layout.premirow_layout, null);
            holder = new PremioViewHolder();
            holder.txtDescr = view.findViewById(R.id.premirow_txtDescr);
            holder.txtPunti = view.findViewById(R.id.premirow_txtPunti);
            view.setTag(holder);
        } else {
            holder = (PremioViewHolder) view.getTag();
        }

        // Background uses pref_c02, description pref_fc02 and points pref_bc02, each after the
        // colour prefix string; if any stored value fails to parse, all three revert to the
        // resource defaults.
        try {
            view.setBackgroundColor(Color.parseColor(view.getResources().getString(R.string.lbl_prefcolor) + shared.getString("pref_c02", view.getResources().getString(R.string.lbl_c02))));
            holder.txtDescr.setTextColor(Color.parseColor(view.getResources().getString(R.string.lbl_prefcolor) + shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));
            holder.txtPunti.setTextColor(Color.parseColor(view.getResources().getString(R.string.lbl_prefcolor) + shared.getString("pref_bc02", view.getResources().getString(R.string.lbl_bc02))));
        } catch (Exception e) {
            view.setBackgroundColor(Color.parseColor(view.getResources().getString(R.string.lbl_prefcolor) + view.getResources().getString(R.string.lbl_c02)));
            holder.txtDescr.setTextColor(Color.parseColor(view.getResources().getString(R.string.lbl_prefcolor) + view.getResources().getString(R.string.lbl_fc02)));
            holder.txtPunti.setTextColor(Color.parseColor(view.getResources().getString(R.string.lbl_prefcolor) + view.getResources().getString(R.string.lbl_bc02)));
        }

        if (premio.getItemFlag().equals("N")) {
            // The "N" item has no prize: the row shows only the load-more text.
            holder.txtDescr.setText(context.getString(R.string.lbl_aggiornalista));
            holder.txtPunti.setVisibility(View.GONE);
        } else {
            holder.txtDescr.setText(premio.getDescription());
            // Points 150 give the points label, a space, then 150.
            holder.txtPunti.setText(context.getString(R.string.lbl_puntirichiesti) + " " + premio.getPoints());
            // Visibility is reset because a recycled row may have been hidden by an earlier "N"
            // item.
            holder.txtPunti.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }
}
