/*
 * Builds list rows for PdvItem entries, picking one of three layouts from the layoutType code
 * given to the constructor. Codes 11, 12 and 13 use an image layout, codes 21, 22 and 23 use an
 * image layout with a non-transparent panel, and any other code uses a plain layout with a tinted
 * arrow. The codes 02/12/22 add text3, and 03/13/23 add both text3 and text4. Row type "S" shows
 * the item's styled texts and, in image layouts, its image through Picasso; any other row type
 * shows only a centred refresh-list label in text2. Colours come from the preferences pref_c02 and
 * pref_fc02, with resource defaults when parsing fails.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.nbf.applibrary.PdvItem;

import java.util.List;

@SuppressLint("ResourceAsColor") 
public class PdvListAdapter extends ArrayAdapter<PdvItem> {
	/**
	 * Used for preferences, resources, display metrics and the Picasso load.
	 */
	Context context;
	/**
	 * Two-character code, such as "02" or "13", that picks the layout and the number of visible
	 * text lines.
	 */
	String layoutType;
	
	/**
	 * resourceId only reaches ArrayAdapter; rows are inflated from the layouts chosen by
	 * layoutType.
	 */
	public PdvListAdapter(Context context, int resourceId,List<PdvItem> items, String layoutType) {
		super(context, resourceId, items);
		this.context = context;
		this.layoutType = layoutType;
    }

    /**
     * Fills a row for position. The layout is chosen only when a view is inflated; a recycled view
     * is used with its tagged PdvRowHolder, so it keeps the layout of the layoutType it was built
     * with.
     */
    @SuppressLint("InflateParams") 
	public View getRowView(int position, View convertView, ViewGroup parent) {
		
		PdvRowHolder holder;
		
		PdvItem pdv = getItem(position);
		// Preferences are read again on every call, so colour changes appear on the next rows
		// built.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		// identify the device's resolution
		// get screen dimension density
		float density = this.context.getResources().getDisplayMetrics().density;
		// get screen dimension
		int widthPixels = this.context.getResources().getDisplayMetrics().widthPixels;
		// identify the "standard" height for the image
		int imgHeight =  widthPixels * 100 / 160;
		
		// First use of this view: inflate, cache the child views in the holder and tag the view
		// with it.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new PdvRowHolder();

			if (layoutType.equals("11") || layoutType.equals("12") || layoutType.equals("13")){
				// new row for "top" + image
				convertView = inflater.inflate(R.layout.pdvrowimg_layout, null);
				// Image layouts have no arrow image, so image stays null; the code checks
				// layoutType before using holder.image.
				holder.image = null;
				holder.text1 = convertView.findViewById(R.id.pdvrowimg_txtPdvTesto01);
				holder.text2 = convertView.findViewById(R.id.pdvrowimg_txtPdvTesto02);
				holder.text3 = convertView.findViewById(R.id.pdvrowimg_txtPdvTesto03);
				holder.text4 = convertView.findViewById(R.id.pdvrowimg_txtPdvTesto04);
				holder.imageContent = convertView.findViewById(R.id.pdvrowimg_imgContent);
				holder.content = convertView.findViewById(R.id.pdvrowimg_content);
				holder.imageLayout = convertView.findViewById(R.id.pdvrowimg_imageLayout);
				// set image layout height
				holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeight));
			}
			else if (layoutType.equals("21") || layoutType.equals("22") || layoutType.equals("23")){
				// new row for "top" + image not transparent
				convertView = inflater.inflate(R.layout.pdvrowimgnotransp_layout, null);
				holder.image = null;
				holder.text1 = convertView.findViewById(R.id.pdvrowimgnotransp_txtPdvTesto01);
				holder.text2 = convertView.findViewById(R.id.pdvrowimgnotransp_txtPdvTesto02);
				holder.text3 = convertView.findViewById(R.id.pdvrowimgnotransp_txtPdvTesto03);
				holder.text4 = convertView.findViewById(R.id.pdvrowimgnotransp_txtPdvTesto04);
				holder.imageContent = convertView.findViewById(R.id.pdvrowimgnotransp_imgContent);
				holder.content = convertView.findViewById(R.id.pdvrowimgnotransp_content);
				holder.imageLayout = convertView.findViewById(R.id.pdvrowimgnotransp_imageLayout);
				// set image layout height
				holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeight));
			}
			else{
				// new row
				convertView = inflater.inflate(R.layout.pdvrow_layout, null);
				holder.image = convertView.findViewById(R.id.pdvrow_imgListItem);
				holder.text1 = convertView.findViewById(R.id.pdvrow_txtPdvTesto01);
				holder.text2 = convertView.findViewById(R.id.pdvrow_txtPdvTesto02);
				holder.text3 = convertView.findViewById(R.id.pdvrow_txtPdvTesto03);
				holder.text4 = convertView.findViewById(R.id.pdvrow_txtPdvTesto04);
				holder.imageContent = null;
				holder.content = null;
						
				// change the image drawable color
				Drawable dImage = convertView.getResources().getDrawable(R.drawable.list_item_arrow);			
									
				// Tints the arrow with the pref_fc02 text colour; an unreadable value falls back
				// to lbl_fc02.
				try{
					dImage.setColorFilter(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))), PorterDuff.Mode.SRC_ATOP);
				} catch (Exception ex){
					dImage.setColorFilter(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)), PorterDuff.Mode.SRC_ATOP);
				}
									
				// set the drawable
				holder.image.setImageDrawable(dImage);
			}
			
			// Taken once at inflation, before any item style changes it. Lines without a size of
			// their own later go back to this pixel size, so a recycled row does not keep a
			// previous item's size.
			holder.textSize = holder.text1.getTextSize();
			convertView.setTag(holder);
		} else {
			holder = (PdvRowHolder) convertView.getTag();
		}

		//change the small colored square
		try{
			// Only plain layouts get the pref_c02 background on text1 and text2; image layouts
			// keep their own text backgrounds.
			if (!layoutType.equals("11") && !layoutType.equals("12") && !layoutType.equals("13")
					&& !layoutType.equals("21") && !layoutType.equals("22") && !layoutType.equals("23")) {
				holder.text2.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
				holder.text1.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
			}
			holder.text2.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
			holder.text1.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
			holder.text3.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
			holder.text4.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
		} catch (Exception ex) {
			if (!layoutType.equals("11") && !layoutType.equals("12") && !layoutType.equals("13") 
					&& !layoutType.equals("21") && !layoutType.equals("22") && !layoutType.equals("23")) {
				holder.text2.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));
				holder.text1.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));				
			}
			holder.text2.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
			holder.text1.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
			holder.text3.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
			holder.text4.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
		}

		// Row type "S" is a content row; any other type becomes the refresh-list label below.
		if (pdv.getRowType().equals("S")){
			// showing a standard row with texts and image
			pdv.parseTextStyles();
			if (!layoutType.equals("11") && !layoutType.equals("12") && !layoutType.equals("13") 
					&& !layoutType.equals("21") && !layoutType.equals("22") && !layoutType.equals("23")) {
				holder.image.setVisibility(View.GONE); 
			}
			holder.text1.setVisibility(View.VISIBLE);
			holder.text2.setVisibility(View.VISIBLE);
			
			holder.text1.setText(pdv.getText1());				
			holder.text2.setText(pdv.getText2());
			// set text default margins
			holder.text2.setPadding(0, 0, 0, 0);
			holder.text2.setGravity(Gravity.LEFT);
			
			// set text style
			// text1
			if (pdv.getText1Size() > 0) holder.text1.setTextSize(pdv.getText1Size()); else holder.text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
			holder.text1.setTypeface(null, pdv.isText1Bold() ? Typeface.BOLD : Typeface.NORMAL);
			// An empty colour keeps the preference colour set above. A non-empty one is parsed
			// outside any try, so an unreadable item colour throws out of getView.
			if (!pdv.getText1Color().equals("")) holder.text1.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pdv.getText1Color()));
			// "L" or empty aligns left, "R" right and "C" centre; any other value leaves the
			// current gravity.
			if (pdv.getText1Align().equals("L") || pdv.getText1Align().equals("")) holder.text1.setGravity(android.view.Gravity.LEFT);
			else if (pdv.getText1Align().equals("R")) holder.text1.setGravity(android.view.Gravity.RIGHT);
			else if (pdv.getText1Align().equals("C")) holder.text1.setGravity(android.view.Gravity.CENTER);
			// text2
			if (pdv.getText2Size() > 0) holder.text2.setTextSize(pdv.getText2Size()); else holder.text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
			holder.text2.setTypeface(null, pdv.isText2Bold() ? Typeface.BOLD : Typeface.NORMAL);
			if (!pdv.getText2Color().equals("")) holder.text2.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pdv.getText2Color()));
			if (pdv.getText2Align().equals("L") || pdv.getText2Align().equals("")) holder.text2.setGravity(android.view.Gravity.LEFT);
			else if (pdv.getText2Align().equals("R")) holder.text2.setGravity(android.view.Gravity.RIGHT);
			else if (pdv.getText2Align().equals("C")) holder.text2.setGravity(android.view.Gravity.CENTER);
		
			// set text3
			holder.text3.setText(pdv.getText3());
			// set text default margins
			holder.text3.setPadding(0, 0, 0, 0);
			holder.text3.setGravity(Gravity.LEFT);
			// set text style
			if (pdv.getText3Size() > 0) holder.text3.setTextSize(pdv.getText3Size()); else holder.text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
			holder.text3.setTypeface(null, pdv.isText3Bold() ? Typeface.BOLD : Typeface.NORMAL);
			if (!pdv.getText3Color().equals("")) holder.text3.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pdv.getText3Color()));
			if (pdv.getText3Align().equals("L") || pdv.getText3Align().equals("")) holder.text3.setGravity(android.view.Gravity.LEFT);
			else if (pdv.getText3Align().equals("R")) holder.text3.setGravity(android.view.Gravity.RIGHT);
			else if (pdv.getText3Align().equals("C")) holder.text3.setGravity(android.view.Gravity.CENTER);
			
			// set text4
			holder.text4.setText(pdv.getText4());
			// set text default margins
			holder.text4.setPadding(0, 0, 0, 0);
			holder.text4.setGravity(Gravity.LEFT);
			// set text style
			if (pdv.getText4Size() > 0) holder.text4.setTextSize(pdv.getText4Size()); else holder.text4.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
			holder.text4.setTypeface(null, pdv.isText4Bold() ? Typeface.BOLD : Typeface.NORMAL);
			if (!pdv.getText4Color().equals("")) holder.text4.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pdv.getText4Color()));
			if (pdv.getText4Align().equals("L") || pdv.getText4Align().equals("")) holder.text4.setGravity(android.view.Gravity.LEFT);
			else if (pdv.getText4Align().equals("R")) holder.text4.setGravity(android.view.Gravity.RIGHT);
			else if (pdv.getText4Align().equals("C")) holder.text4.setGravity(android.view.Gravity.CENTER);
		
			// check visible items
			if (layoutType.equals("02") || layoutType.equals("12") || layoutType.equals("22")){
				holder.text3.setVisibility(View.VISIBLE);
				holder.text4.setVisibility(View.GONE);
			}
			else if (layoutType.equals("03") || layoutType.equals("13") || layoutType.equals("23")){
				holder.text3.setVisibility(View.VISIBLE);
				holder.text4.setVisibility(View.VISIBLE);
			}
			else{
				holder.text3.setVisibility(View.GONE);
				holder.text4.setVisibility(View.GONE);
			}

			if (layoutType.equals("11") || layoutType.equals("12") || layoutType.equals("13") 
					|| layoutType.equals("21") || layoutType.equals("22") || layoutType.equals("23")) {
			
				// Any exception while setting up the image is caught and ignored, and the row
				// keeps whatever state was reached.
				try{
					// set the content image
					if (!pdv.getImageUrl().equals("")){
						holder.imageContent.setVisibility(View.VISIBLE);
						holder.imageContent.setScaleType(ImageView.ScaleType.FIT_XY);
						// Picasso loads asynchronously into the view and scales to its bounds with
						// FIT_XY.
						Picasso.with(context).load(pdv.getImageUrl()).into(holder.imageContent);
						// set image layout height
						holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeight));
					}
					else{
						// Clears the previous item's image from a recycled row and collapses the
						// image area to its content.
						holder.imageContent.setImageDrawable(null);
						holder.imageContent.setVisibility(View.GONE);
						holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						
					}
				}
				catch(Exception ex) {
					
				}
				// set the content background color and transparency
				holder.content.getBackground().setColorFilter(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))), PorterDuff.Mode.SRC_ATOP);
				// An alpha of 229 out of 255 leaves the panel about 90% opaque.
				holder.content.getBackground().setAlpha(229);
			}
		}
		else{
			// showing no node page or a center text
			holder.text1.setVisibility(View.GONE);
			holder.text3.setVisibility(View.GONE);
			holder.text4.setVisibility(View.GONE);
			if (!layoutType.equals("11") && !layoutType.equals("12") && !layoutType.equals("13") 
					&& !layoutType.equals("21") && !layoutType.equals("22") && !layoutType.equals("23")) {
				holder.image.setVisibility(View.GONE); 
			}
			else{
				holder.imageContent.setImageDrawable(null);
				holder.imageContent.setVisibility(View.GONE);
				holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
			
			holder.text2.setVisibility(View.VISIBLE);
			// change layout
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.text2.setLayoutParams(params);
			// Padding here is in pixels, 20 on the left and right.
			holder.text2.setPadding(20, 0, 20, 0);
			// Goes back to the layout's own pixel size, since an earlier item may have set its own
			// size on this view.
			holder.text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.textSize);
			holder.text2.setTypeface(null, Typeface.NORMAL);
			holder.text2.setGravity(android.view.Gravity.CENTER_VERTICAL);			
			
			// showing the load more row
			holder.text2.setText(context.getString(R.string.lbl_aggiornalista));
			
			// center message
			holder.text2.setGravity(Gravity.CENTER);
		}

		
		// The row background is set on every call from pref_c02, falling back to lbl_c02 when the
		// value cannot be parsed.
		try{
			// update background color
			convertView.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
		} catch (Exception ex) {
			convertView.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));			
		}
				
		return convertView;
	}
	
	/**
	 * Every row goes through getRowView, which replaces ArrayAdapter's default single-layout rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, parent);
	}

	/**
	 * Holds a row's child views. image is null in the image layouts; imageContent and content are
	 * null in the plain layout. textSize is the layout's own text size in pixels, which a line
	 * without a size of its own gets back.
	 */
	private class PdvRowHolder {
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView text4;
		public ImageView image;
		public ImageView imageContent;
		public LinearLayout content;
		public LinearLayout imageLayout;
		public float textSize;
	}
}
