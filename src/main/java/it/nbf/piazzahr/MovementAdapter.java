/*
 * Supplies the rows of a movement list: getView delegates to createView, which inflates one of two
 * row layouts chosen by viewType or reuses a recycled row through the holder in its tag. It first
 * colors the text fields from shared preferences, falling back to resource defaults. It then
 * either shows a single centred placeholder message when the item's data flag is not "S", or
 * writes up to five texts with per-field size, bold and color taken from the item. viewType "02"
 * adds a fifth field; every use of that field is guarded by the same check.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.applibrary.MovementItem;

import java.util.List;

public class MovementAdapter extends ArrayAdapter<MovementItem> {
    /**
     * Used for preferences and string resources on each createView call.
     */
    Context context;
    /**
     * Fixed for the adapter's life, so a recycled row's holder always matches the layout this
     * value selected.
     */
    String viewType;

    /**
     * Caches the text fields of one row, stored as the row's tag. txtTesto05 is looked up only for
     * viewType "02" and stays null otherwise.
     */
    private class MovementViewHolder {
        public TextView txtTesto01;
        public TextView txtTesto02;
        public TextView txtTesto03;
        public TextView txtTesto04;
        public TextView txtTesto05;
    }

    /**
     * viewType "02" selects the five-field layout. Any other value uses the four-field layout.
     */
    public MovementAdapter(Context context, int resourceId, List<MovementItem> items, String viewType) {
        super(context, resourceId, items);
        this.context=context;
        this.viewType = viewType;
    }

    /**
     * Builds or recycles one row, applies the preference colors, then writes either a placeholder
     * or the item's styled texts, and finally sets the row background.
     */
    @SuppressLint("InflateParams")
    public View createView(int position, View convertView, ViewGroup parent) {

        // Carica i dati contenuti nella view tramite
        // la funzione getItem in base alla position
        MovementItem movementItem = getItem(position);

        // Inizializza sharedPreferences
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

        // Imposta la view e il viewholder
        View view = convertView;
        // Either built fresh below or taken from the recycled row's tag.
        MovementViewHolder holder = null;

        if (view == null) {

            LayoutInflater inflater =
                    (LayoutInflater) getContext()
                            .getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
            holder = new MovementViewHolder();
            // The first test is covered by the second, so "01" and any value other than "02" both
            // use movimentorowtipo1_layout.
            if (viewType.equals("01") || !viewType.equals("02")){
                view = inflater.inflate(R.layout.movimentorowtipo1_layout, null);
            } else {
                view = inflater.inflate(R.layout.movimentorowtipo2_layout, null);
            }

            holder.txtTesto01 =
                    view.findViewById(R.id.movimentorow_txtMovimentoTesto01);
            holder.txtTesto02 =
                    view.findViewById(R.id.movimentorow_txtMovimentoTesto02);
            holder.txtTesto03 =
                    view.findViewById(R.id.movimentorow_txtMovimentoTesto03);
            holder.txtTesto04 =
                    view.findViewById(R.id.movimentorow_txtMovimentoTesto04);
            // Both layouts share the ids of the first four fields. Only the "02" layout is
            // searched for the fifth.
            if (viewType.equals("02")){
                holder.txtTesto05 =
                        view.findViewById(R.id.movimentorow_txtMovimentoTesto05);
            }
            view.setTag(holder);

        } else {
            holder = (MovementViewHolder) view.getTag();
        }

        // Lavora con il colore
        try {
            holder.txtTesto02.setBackgroundColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_c02", view.getResources().getString(R.string.lbl_c02))));
            holder.txtTesto01.setBackgroundColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_c02", view.getResources().getString(R.string.lbl_c02))));
            holder.txtTesto02.setTextColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));
            holder.txtTesto01.setTextColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));
            holder.txtTesto03.setTextColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));
            holder.txtTesto04.setTextColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));
            if (viewType.equals("02")) {
                holder.txtTesto05.setTextColor(Color.parseColor(
                        view.getResources().getString(R.string.lbl_prefcolor) +
                                shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));
            }
        } catch (Exception e){
            holder.txtTesto02.setBackgroundColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            view.getResources().getString(R.string.lbl_c02)));
            holder.txtTesto01.setBackgroundColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            view.getResources().getString(R.string.lbl_c02)));
            holder.txtTesto02.setTextColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            view.getResources().getString(R.string.lbl_fc02)));
            holder.txtTesto01.setTextColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            view.getResources().getString(R.string.lbl_fc02)));
            holder.txtTesto03.setTextColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            view.getResources().getString(R.string.lbl_fc02)));
            holder.txtTesto04.setTextColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            view.getResources().getString(R.string.lbl_fc02)));
            if (viewType.equals("02")) {
                holder.txtTesto05.setTextColor(Color.parseColor(
                        view.getResources().getString(R.string.lbl_prefcolor) +
                                view.getResources().getString(R.string.lbl_fc02)));
            }
        }



        // Carica i dati
        if ( !movementItem.getDataFlag().equals("S")) {
            holder.txtTesto01.setVisibility(View.GONE);
            holder.txtTesto03.setVisibility(View.GONE);
            holder.txtTesto04.setVisibility(View.GONE);
            holder.txtTesto02.setVisibility(View.VISIBLE);
            holder.txtTesto02.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.txtTesto02.setPadding(20,0,20,0);
            holder.txtTesto02.setGravity(Gravity.CENTER_VERTICAL);
            holder.txtTesto02.setText(context.getString(R.string.lbl_aggiornalista));
            // CENTER replaces the CENTER_VERTICAL set just above, so the message is centred both
            // ways.
            holder.txtTesto02.setGravity(Gravity.CENTER);
            if (viewType.equals("02")) {
                holder.txtTesto05.setVisibility(View.GONE);
            }
        } else {
            // Runs before the size, bold and color getters below are read for this item.
            movementItem.parseTextStyles();
            // All fields are made visible again because a recycled row may have been a
            // placeholder, which hid them.
            holder.txtTesto01.setVisibility(View.VISIBLE);
            holder.txtTesto02.setVisibility(View.VISIBLE);
            holder.txtTesto03.setVisibility(View.VISIBLE);
            holder.txtTesto04.setVisibility(View.VISIBLE);
            if (viewType.equals("02")) {
                holder.txtTesto05.setVisibility(View.VISIBLE);
                holder.txtTesto05.setText(movementItem.getText5());
            }
            holder.txtTesto01.setText(movementItem.getText1());
            holder.txtTesto02.setText(movementItem.getText2());
            holder.txtTesto03.setText(movementItem.getText3());
            holder.txtTesto04.setText(movementItem.getText4());
            // Undoes the placeholder's 20-pixel side padding and centred gravity on a recycled
            // row.
            holder.txtTesto02.setPadding(0, 0, 0, 0);
            holder.txtTesto02.setGravity(Gravity.LEFT);
            // Width 0 with weight 1 lets txtTesto04 take the space left in its LinearLayout
            // parent.
            holder.txtTesto04.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
            // A size of zero or less leaves the TextView's current size, which on a recycled row
            // is whatever it last had. setTextSize(float) reads the value in scaled pixels.
            if (movementItem.getTextSize1() > 0) {
                holder.txtTesto01.setTextSize(movementItem.getTextSize1());
            }
            // Bold is set both ways, so a recycled row never keeps the previous item's weight.
            if (movementItem.isBold1()) {
                holder.txtTesto01.setTypeface(null, Typeface.BOLD);
            } else {
                holder.txtTesto01.setTypeface(null, Typeface.NORMAL);
            }
            // An empty color keeps the pref_fc02 color applied above. Otherwise the item color
            // goes after the lbl_prefcolor prefix; here a malformed value's
            // IllegalArgumentException is not caught in this method.
            if (!movementItem.getTextColor1().equals("")) {
                holder.txtTesto01.setTextColor(Color.parseColor( view.getResources().getString(R.string.lbl_prefcolor) + movementItem.getTextColor1()));
            }
            if (movementItem.getTextSize2() > 0) {
                holder.txtTesto02.setTextSize(movementItem.getTextSize2());
            }
            if (movementItem.isBold2()) {
                holder.txtTesto02.setTypeface(null, Typeface.BOLD);
            } else {
                holder.txtTesto02.setTypeface(null, Typeface.NORMAL);
            }
            if (!movementItem.getTextColor2().equals("")) {
                holder.txtTesto02.setTextColor(Color.parseColor( view.getResources().getString(R.string.lbl_prefcolor) + movementItem.getTextColor2()));
            }
            holder.txtTesto03.setPadding(0, 0, 0, 0);
            holder.txtTesto03.setGravity(Gravity.LEFT);
            if (movementItem.getTextSize3() > 0) {
                holder.txtTesto03.setTextSize(movementItem.getTextSize3());
            }
            if (movementItem.isBold3()) {
                holder.txtTesto03.setTypeface(null, Typeface.BOLD);
            } else {
                holder.txtTesto03.setTypeface(null, Typeface.NORMAL);
            }
            if (!movementItem.getTextColor3().equals("")) {
                holder.txtTesto03.setTextColor(Color.parseColor( view.getResources().getString(R.string.lbl_prefcolor) + movementItem.getTextColor3()));
            }
            holder.txtTesto04.setPadding(0, 0, 0, 0);
            // The fourth field is right-aligned, while the first three and the fifth are
            // left-aligned.
            holder.txtTesto04.setGravity(Gravity.RIGHT);
            if (movementItem.getTextSize4() > 0) {
                holder.txtTesto04.setTextSize(movementItem.getTextSize4());
            }
            if (movementItem.isBold4()) {
                holder.txtTesto04.setTypeface(null, Typeface.BOLD);
            } else {
                holder.txtTesto04.setTypeface(null, Typeface.NORMAL);
            }
            if (!movementItem.getTextColor4().equals("")) {
                holder.txtTesto04.setTextColor(Color.parseColor( view.getResources().getString(R.string.lbl_prefcolor) + movementItem.getTextColor4()));
            }
            // The fifth field exists only in the "02" layout and gets the same size, bold and
            // color handling as the others.
            if (viewType.equals("02")) {
                holder.txtTesto05.setPadding(0, 0, 0, 0);
                holder.txtTesto05.setGravity(Gravity.LEFT);
                if (movementItem.getTextSize5() > 0) {
                    holder.txtTesto05.setTextSize(movementItem.getTextSize5());
                }
                if (movementItem.isBold5()) {
                    holder.txtTesto05.setTypeface(null, Typeface.BOLD);
                } else {
                    holder.txtTesto05.setTypeface(null, Typeface.NORMAL);
                }
                if (!movementItem.getTextColor5().equals("")) {
                    holder.txtTesto05.setTextColor(Color.parseColor(view.getResources().getString(R.string.lbl_prefcolor) + movementItem.getTextColor5()));
                }
            }
        }

        // Imposta colore di sfondo view
        try {
            // Uses pref_c02, and falls back to the lbl_c02 resource when the stored value does not
            // parse. It runs for data and placeholder rows alike.
            view.setBackgroundColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_c02", view.getResources().getString(R.string.lbl_c02))));
        } catch (Exception e) {
            view.setBackgroundColor(Color.parseColor(
                    view.getResources().getString(R.string.lbl_prefcolor) +
                            view.getResources().getString(R.string.lbl_c02)));
        };



        return view;
    }



    /**
     * Called by the list for each visible position with a recycled row when available. All the
     * work is in createView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return createView(position, convertView, parent);

    }

}
