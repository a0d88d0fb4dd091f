/*
 * Supplies the rows of a coupon list: getView hands each position to createView, which either
 * inflates a row layout chosen by the adapter's viewType or reuses a recycled row through the
 * holder kept in its tag. It then writes the coupon's image, title, place, validity and price or
 * discount text. Colors come from the default shared preferences, appended to the lbl_prefcolor
 * string, with string resources as defaults. Prices go through one Italian-locale DecimalFormat
 * held by the adapter and reset to pattern "0.00" on each call. Exceptions while building or
 * filling a row are caught, so the list keeps drawing.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.nbf.applibrary.Coupon;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows are inflated with a null parent, which the InflateParams lint check would otherwise flag.
 */
@SuppressLint({"ResourceAsColor", "InflateParams"})
public class CouponAdapter extends ArrayAdapter<Coupon> {
    // Used for preferences, string resources and Picasso image loading in every createView call.
    Context context;
    // Fixed for the life of the adapter, so a recycled row always has the layout that this same
    // value chose when it was first inflated.
    String viewType;

    // Italian number formatting uses a comma as the decimal separator, so 12.5 is printed as
    // "12,50" once the pattern "0.00" is applied.
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
    // Refers to the same object as numberFormat. The cast relies on getNumberInstance returning a
    // DecimalFormat for this locale, which gives access to applyPattern.
    private DecimalFormat decimalFormat = (DecimalFormat)numberFormat;

    // Caches the findViewById results for one row so that a recycled row is filled without looking
    // its children up again. It is stored as the row's tag.
    private class CouponViewHolder {
        /**
         * Set only for viewTypes "11" and "21". Rows built for any other viewType leave it null.
         */
        public LinearLayout imageLayout;
        public ImageView imgContent;
        public LinearLayout contentLayout;
        public TextView txtCittaProv;
        public TextView txtDescr1;
        public TextView txtDescr2;
        public TextView txtDescr3;
        public TextView txtTitolo;
    }

    // viewType picks the row layout for every row of this adapter instance: "11", "21" or
    // anything else.
    public CouponAdapter(Context context, int resourceId, List<Coupon> items, String viewType) {
        super(context, resourceId, items);
        this.context=context;
        this.viewType = viewType;
    }

    // Builds or recycles one coupon row and fills it. Only rows whose active flag is "S" get their
    // data written; any other row is emptied. The row background is set in every case.
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View createView(int position, View convertView, ViewGroup parent) {

        // Inizializza la formattazione del prezzo e memorizza in decimalFormat
        decimalFormat.applyPattern("0.00");

        // Carica i dati contenuti nella view tramite
        // la funzione getItem in base alla position
        Coupon coupon = getItem(position);

        // Inizializza sharedPreferences
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

        // Determina la densita' dello schermo corrente
        float density = context.getResources().getDisplayMetrics().density;

        // Image area height derived from the screen width in integer pixels, keeping a 160:100
        // width-to-height ratio. Multiplying before dividing keeps precision: a 1080 px wide
        // screen gives 1080*100/160 = 675 px.
        int height = context.getResources().getDisplayMetrics().widthPixels*100/160;

        // Imposta la view e il viewholder
        View view = convertView;
        // Stays null if building the row throws. The fill step below then skips all coupon data,
        // and only the background is set.
        CouponViewHolder holder = null;

        try {
            if (view != null) {
                // The tag holds the CouponViewHolder set when this row was inflated by an earlier
                // call of this same adapter.
                holder = (CouponViewHolder) view.getTag();
            } else {

                // "11" and "21" differ only in the layout resource and its ids, couponrow versus
                // couponrownotransp. Both give the image area the computed height.
                if (viewType.equals("11")) {

                    LayoutInflater inflater =
                            (LayoutInflater) getContext()
                                    .getSystemService(
                                            Context.LAYOUT_INFLATER_SERVICE);
                    holder = new CouponViewHolder();
                    view = inflater.inflate(R.layout.couponrow_layout, null);

                    holder.imgContent =
                            view.findViewById(R.id.couponrow_imgContent);
                    holder.contentLayout =
                            view.findViewById(R.id.couponrow_content);
                    holder.txtCittaProv =
                            view.findViewById(R.id.couponrow_txtCittaProv);
                    holder.txtDescr1 =
                            view.findViewById(R.id.couponrow_txtDescr1);
                    holder.txtDescr2 =
                            view.findViewById(R.id.couponrow_txtDescr2);
                    holder.txtDescr3 =
                            view.findViewById(R.id.couponrow_txtDescr3);
                    holder.txtTitolo =
                            view.findViewById(R.id.couponrow_txtTitolo);
                    holder.imageLayout =
                            view.findViewById(R.id.couponrow_imageLayout);
                    // The image container fills the row width and takes the screen-derived height
                    // computed above.
                    holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                    view.setTag(holder);

                } else {
                    if (viewType.equals("21")) {

                        LayoutInflater inflater =
                                (LayoutInflater) getContext()
                                        .getSystemService(
                                                Context.LAYOUT_INFLATER_SERVICE);
                        holder = new CouponViewHolder();
                        view = inflater.inflate(R.layout.couponrownotransp_layout, null);

                        holder.imgContent =
                                view.findViewById(R.id.couponrownotransp_imgContent);
                        holder.contentLayout =
                                view.findViewById(R.id.couponrownotransp_content);
                        holder.txtCittaProv =
                                view.findViewById(R.id.couponrownotransp_txtCittaProv);
                        holder.txtDescr1 =
                                view.findViewById(R.id.couponrownotransp_txtDescr1);
                        holder.txtDescr2 =
                                view.findViewById(R.id.couponrownotransp_txtDescr2);
                        holder.txtDescr3 =
                                view.findViewById(R.id.couponrownotransp_txtDescr3);
                        holder.txtTitolo =
                                view.findViewById(R.id.couponrownotransp_txtTitolo);
                        holder.imageLayout =
                                view.findViewById(R.id.couponrownotransp_imageLayout);
                        holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                        view.setTag(holder);

                    } else {

                        LayoutInflater inflater =
                                (LayoutInflater) getContext()
                                        .getSystemService(
                                                Context.LAYOUT_INFLATER_SERVICE);
                        holder = new CouponViewHolder();
                        // Same layout and ids as "11". In this branch imageLayout is not looked
                        // up, so the image area keeps the size given by the layout file.
                        view = inflater.inflate(R.layout.couponrow_layout, null);

                        holder.imgContent =
                                view.findViewById(R.id.couponrow_imgContent);
                        holder.contentLayout =
                                view.findViewById(R.id.couponrow_content);
                        holder.txtCittaProv =
                                view.findViewById(R.id.couponrow_txtCittaProv);
                        holder.txtDescr1 =
                                view.findViewById(R.id.couponrow_txtDescr1);
                        holder.txtDescr2 =
                                view.findViewById(R.id.couponrow_txtDescr2);
                        holder.txtDescr3 =
                                view.findViewById(R.id.couponrow_txtDescr3);
                        holder.txtTitolo =
                                view.findViewById(R.id.couponrow_txtTitolo);
                        view.setTag(holder);

                    }
                }
            }
        } catch (Exception e){
            // Senza viewholder completo la visualizzazione viene saltata
            holder = null;
        }

        // Any exception thrown while filling the row is swallowed by the catch at the end of this
        // block. The remaining fields stay as they were, and the row background is still applied
        // afterwards.
        try {
            // Logica di visualizzazione
            if (holder != null && coupon.getRowType().equals("S")) {

                    // Visualizzazione dati

                    // Imposta immagine
                    if (!coupon.getImageUrl().equals("")) {
                        // An empty URL hides the image entirely. A null URL makes the equals call
                        // above throw, so the outer catch ends the filling of this row.
                        holder.imgContent.setVisibility(View.VISIBLE);
                        holder.imgContent.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Picasso loads the image asynchronously into the ImageView. FIT_XY
                        // stretches it to fill the fixed-height container.
                        Picasso.with(context).load(coupon.getImageUrl()).into(holder.imgContent);
                    } else{
                        holder.imgContent.setImageDrawable(null);
                        holder.imgContent.setVisibility(View.GONE);
                    }

                    // Imposta colore testo titolo
                    holder.txtTitolo.setTextColor(Color.parseColor(
                            view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));

                    // Imposta colore di sfondo
                    holder.contentLayout.getBackground().setColorFilter(Color.parseColor(
                            view.getResources().getString(R.string.lbl_prefcolor) +
                            shared.getString("pref_c02", view.getResources().getString(R.string.lbl_c02))),
                            PorterDuff.Mode.SRC_ATOP);
                    // 229 of 255 leaves the tinted content background about 90% opaque (229/255 ≈
                    // 0.90).
                    holder.contentLayout.getBackground().setAlpha(229);

                    // Imposta labels
                    holder.txtDescr3.setText(context.getString(R.string.lbl_validofino) + " " + coupon.getValidUntil());

                    // Imposta colore testo sconti
                    holder.txtDescr1.setTextColor(Color.parseColor(
                            view.getResources().getString(R.string.lbl_prefcolor) +
                                    shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));
                    holder.txtDescr3.setTextColor(Color.parseColor(
                            view.getResources().getString(R.string.lbl_prefcolor) +
                                    shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));

                    // Imposta il range : Visualizza Citta  + (Provincia)
                    try {
                        // The label is shown when at least one of city or province is non-empty.
                        // For example, city "Milano" with province "MI" gives "Milano (MI)", and a
                        // null city with province "MI" gives " (MI)".
                        if ((coupon.getCity() != null && !coupon.getCity().equals(""))
                                || (coupon.getProvince() != null && !coupon.getProvince().equals(""))) {

                            // A null province throws here. The catch below then hides the label
                            // instead.
                            holder.txtCittaProv.setText((coupon.getCity() == null ? "" : coupon.getCity()) + " " + (coupon.getProvince().equals("") ? "" : "(" + coupon.getProvince() + ")"));
                            holder.txtCittaProv.setVisibility(View.VISIBLE);
                            holder.txtCittaProv.setTextColor(Color.parseColor(
                                    view.getResources().getString(R.string.lbl_prefcolor) +
                                            shared.getString("pref_fc02", view.getResources().getString(R.string.lbl_fc02))));
                            holder.txtCittaProv.getBackground().setColorFilter(Color.parseColor(
                                            view.getResources().getString(R.string.lbl_prefcolor) +
                                            shared.getString("pref_bc02", view.getResources().getString(R.string.lbl_bc02))),
                                    PorterDuff.Mode.SRC_ATOP);
                            // An alpha of 32 of 255 makes the tinted label background about 12.5%
                            // opaque.
                            holder.txtCittaProv.getBackground().setAlpha(32);
                        } else {
                            // INVISIBLE rather than GONE, so the label keeps its space and the row
                            // layout does not shift.
                            holder.txtCittaProv.setVisibility(View.INVISIBLE);
                        }

                    } catch (Exception e) {
                        holder.txtCittaProv.setVisibility(View.INVISIBLE);
                    }

                    // Imposta titolo
                    holder.txtTitolo.setText(coupon.getTitle());

                    // Imposta scontistica
                    try {
                        // Type "P" shows the full price struck through in txtDescr1 and the
                        // discounted price in bold in txtDescr2. Both are given equal weight,
                        // splitting the row width.
                        if (coupon.getDiscountType().equals("P")) {
                            holder.txtDescr1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                            holder.txtDescr1.setVisibility(View.VISIBLE);
                            holder.txtDescr2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                            holder.txtDescr2.setVisibility(View.VISIBLE);
                            holder.txtDescr2.setPadding(0, 0, 10, 0);
                            try {
                                holder.txtDescr2.setTypeface(null, Typeface.BOLD);
                            } catch (Exception e) {
                            };
                            // Prices arrive as strings in hundredths of a unit. "1999" becomes
                            // 19.99 and is printed as the currency preference (default lbl_euro)
                            // followed by "19,99".
                            holder.txtDescr1.setText(shared.getString("pref_servimportovaluta", context.getString(R.string.lbl_euro)) + " " +
                                    decimalFormat.format(Float.parseFloat(coupon.getFullPrice()) / 100d));
                            // The strike-through flag is ORed in, which keeps txtDescr1's other
                            // paint flags. It is only added here, never cleared; types "S" and "A"
                            // hide txtDescr1 with GONE.
                            holder.txtDescr1.setPaintFlags(holder.txtDescr1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            holder.txtDescr2.setText(shared.getString("pref_servimportovaluta", context.getString(R.string.lbl_euro)) + " " +
                                    decimalFormat.format(Float.parseFloat(coupon.getDiscountedPrice()) / 100d));
                            // The discounted price uses the pref_bc02 color, not the text color
                            // pref_fc02 used elsewhere in the row.
                            holder.txtDescr2.setTextColor(Color.parseColor(
                                    view.getResources().getString(R.string.lbl_prefcolor) +
                                            shared.getString("pref_bc02", view.getResources().getString(R.string.lbl_bc02))));
                        } else {
                            // Type "S" hides the full price and shows the discount percentage,
                            // framed by the lbl_sconto and lbl_perc strings, in txtDescr2.
                            if (coupon.getDiscountType().equals("S")) {
                                holder.txtDescr1.setVisibility(View.GONE);
                                holder.txtDescr2.setText(context.getString(R.string.lbl_sconto) + " " + coupon.getDiscountPercent() + " " + context.getString(R.string.lbl_perc));
                                holder.txtDescr2.setVisibility(View.VISIBLE);
                                holder.txtDescr2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                holder.txtDescr2.setPadding(0, 0, 10, 0);
                                try {
                                    holder.txtDescr2.setTypeface(null, Typeface.BOLD);
                                } catch (Exception e) {
                                };
                                // If the stored pref_bc02 value does not parse as a color, the
                                // lbl_bc02 resource default is used instead.
                                try {
                                    holder.txtDescr2.setTextColor(Color.parseColor(
                                            view.getResources().getString(R.string.lbl_prefcolor) +
                                                    shared.getString("pref_bc02", view.getResources().getString(R.string.lbl_bc02))));
                                } catch (Exception e) {
                                    holder.txtDescr2.setTextColor(Color.parseColor(
                                            view.getResources().getString(R.string.lbl_prefcolor) +
                                                    view.getResources().getString(R.string.lbl_bc02)));
                                }
                            } else {
                                // Type "A" shows the coupon's advertising text in txtDescr2 in
                                // place of a price.
                                if (coupon.getDiscountType().equals("A")) {
                                    holder.txtDescr1.setVisibility(View.GONE);
                                    holder.txtDescr2.setText(coupon.getAdvertising());
                                    holder.txtDescr2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                                    holder.txtDescr2.setPadding(0, 0, 10, 0);
                                    try {
                                        holder.txtDescr2.setTypeface(null, Typeface.BOLD);
                                    } catch (Exception e) {
                                    }
                                    ;
                                    try {
                                        holder.txtDescr2.setTextColor(Color.parseColor(
                                                view.getResources().getString(R.string.lbl_prefcolor) +
                                                        shared.getString("pref_bc02", view.getResources().getString(R.string.lbl_bc02))));
                                    } catch (Exception e) {
                                        holder.txtDescr2.setTextColor(Color.parseColor(
                                                view.getResources().getString(R.string.lbl_prefcolor) +
                                                        view.getResources().getString(R.string.lbl_bc02)));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // For example, a price string that Float.parseFloat cannot read throws
                        // NumberFormatException. Both price fields then become INVISIBLE, keeping
                        // their space in the row.
                        holder.txtDescr1.setVisibility(View.INVISIBLE);
                        holder.txtDescr2.setVisibility(View.INVISIBLE);
                    }

            } else if (holder != null) {
                    // A recycled row is emptied, so a row that is not a coupon does not show the
                    // coupon it held before.
                    Picasso.with(context).cancelRequest(holder.imgContent);
                    holder.imgContent.setImageDrawable(null);
                    holder.txtTitolo.setText("");
                    holder.txtDescr1.setText("");
                    holder.txtDescr2.setText("");
                    holder.txtDescr3.setText("");
                    holder.txtCittaProv.setText("");
            }
        } catch(Exception e){};

        // Imposta colore di sfondo view
        try {
            // The row background uses pref_c02 and falls back to the lbl_c02 resource when the
            // stored value does not parse. It runs for filled and emptied rows alike.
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



    // The list calls this for each visible position, passing a recycled row as convertView when
    // one is available. All the work is in createView.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return createView(position, convertView, parent);

    }

}
