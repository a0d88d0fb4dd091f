/*
 * Binds a list of NewsItem entries to row views for an Android list, picking one of two row
 * layouts from each item's two-digit type code. getItemViewType and bindRow must agree on which
 * codes go to which layout, because a recycled view carries a ViewHolder whose filled fields
 * depend on the layout it was inflated from. Inside each layout, the type code decides which
 * title, description, image and small icon views are shown, and whether the image URL comes from
 * the item or from a URL stored in default SharedPreferences under a key built from the item id.
 * Remote images load through Picasso and are reshaped by roundBitmap, and colors come from
 * preference strings with resource fallbacks. Tapping the small icon opens a web address built
 * from the item's id or link, and shows an alert dialog when that fails.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;

import it.nbf.applibrary.BaseActivity;
import it.nbf.applibrary.NewsItem;

import java.util.List;

/**
 * InflateParams covers the inflate calls in bindRow that pass a null parent, which means the root
 * element's layout_ attributes in the row XML are not applied at inflation.
 */
@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class NewsRowAdapter extends ArrayAdapter<NewsItem> {

	// Kept from construction and used for resources, default preferences, Picasso, alert dialogs
	// and starting activities, including inside listeners and transforms that run after bindRow
	// returns.
	Context context;
	// Used only to fetch the icon drawables that are set as the small icon's background.
	BaseActivity activity;

	public NewsRowAdapter(Context context, int resourceId, List<NewsItem> items,
			BaseActivity activity) {
		// Hands the list to ArrayAdapter, so getItem(position) in both methods below reads from
		// it; resourceId goes to the superclass, but rows are inflated from the two layouts chosen
		// in bindRow.
		super(context, resourceId, items);
		this.context = context;
		this.activity = activity;

	}

	// Caches the child views of one inflated row so a recycled row skips findViewById. A holder
	// made for newsrow_layout fills the first seven fields and leaves the rest null; one made for
	// newsrow2_layout fills titleView, descrView, socialLogo, socialLogoLayout and the last five.
	// Binding a holder against the other layout would reach a null field, which is why the view
	// type must match the layout.
	private class ViewHolder {
		
		public TextView titleView;
		public TextView descrView;
		public ImageView socialLogo;
		public RelativeLayout imageLayout;
		public ImageView contentImage;
		public LinearLayout socialLogoLayout;
		public LinearLayout contentLayout;
		
		/**
		 * Fields from here on are set only for newsrow2_layout rows.
		 */
		public LinearLayout mainLogoLayout;
		public LinearLayout logoLayout;
		public ImageView logoImage;
		public LinearLayout mainLayout;
		public LinearLayout dataLayout;
		
	}

	// Type codes 16-26 are view type 1, every other code is view type 0, as in bindRow.
	@Override
	public int getItemViewType(final int position) {
		// Starts at 0 so any code not listed, such as an unknown one, uses the newsrow2_layout
		// type.
		int rowType = 0;
		NewsItem rowItem = getItem(position);
		
		// A null type code makes the string switch throw NullPointerException; the catch turns
		// that, and any other failure, into type 0.
		try
		{
			switch (rowItem.getType())
			{
				// The separate cases for 01 to 15 and the empty string all give 0, the same as
				// default; only the split between this group and 16 to 26 affects the result.
				case "01":
					rowType = 0;
					break;
				case "02":
					rowType = 0;
					break;
				case "03":
					rowType = 0;
					break;
				case "04":
					rowType = 0;
					break;
				case "05":
					rowType = 0;
					break;
				case "06":
					rowType = 0;
					break;
				case "07":
					rowType = 0;
					break;
				case "08":
					rowType = 0;
					break;
				case "09":
					rowType = 0;
					break;
				case "10":
					rowType = 0;
					break;
				case "11":
					rowType = 0;
					break;
				case "12":
					rowType = 0;
					break;
				case "13":
					rowType = 0;
					break;
				case "14":
					rowType = 0;
					break;
				case "15":
				case "":
					rowType = 0;
					break;
				// These eleven codes are the same set bindRow sends to newsrow_layout; adding a
				// code to one list but not the other would hand a row a recycled holder from the
				// other layout.
				case "16":
				case "17":
				case "18":
				case "19":
				case "20":
				case "21":
				case "22":
				case "23":
				case "24":
				case "25":
				case "26":
					rowType = 1;
					break;
				default:
					rowType = 0;
			}
			
		}catch (Exception ex){rowType = 0;}
		
		// Results stay within 0 and getViewTypeCount() - 1, the range ListView expects from an
		// adapter.
		return rowType;
		
	}

	@Override
	public int getViewTypeCount() {
		// Two types for the two layouts; ListView keeps a separate recycle pool per type, so each
		// convertView it passes back was made for the same type as the position being bound.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All row building happens in bindRow; getView only forwards its arguments.
		return bindRow(position, convertView, parent);
	}

	// Type codes 16-26 use newsrow_layout, every other code uses newsrow2_layout.
	@SuppressLint("InflateParams")
	@TargetApi(16)
	public View bindRow(final int position, View convertView, ViewGroup parent) {
		// Height in pixels for the image area of most newsrow_layout rows: screen width times
		// 100/160 in integer math, so the division already truncates before Math.round sees it. A
		// 1080 px wide screen gives 108000 / 160 = 675 px; a 1000 px screen gives 625 px.
		int dimensioneCalcolata = Math.round(100 * context.getResources().getDisplayMetrics().widthPixels / 160);

		// Set in each case of the switch, either by a fresh inflation or from the recycled view's
		// tag.
		ViewHolder holder = null;
		final NewsItem rowItem = getItem(position);

		// Default preferences supply the color strings pref_bc02, pref_fc02 and pref_c02 and, for
		// some codes, the image URL stored under "pref_news" + id + "_url".
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		// A recycled view is reused as is; the view type logic above ensures it came from the
		// layout the chosen case expects.
		View rowView = convertView;
		
		// Codes 16 to 26 take the newsrow_layout case; every other code, listed or not, falls to
		// default and newsrow2_layout.
		switch (rowItem.getType())
		{
			case "19":
			case "18":
			case "17":
			case "16":
			case "25":
			case "26":
			case "20":
			case "21":
			case "22":
			case "23":
			case "24":
			
				// Inflation, lookup and icon tinting happen only for a fresh row; a recycled row
				// keeps its holder and goes straight to binding.
				if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					rowView = inflater.inflate(R.layout.newsrow_layout, null);
					
					holder = new ViewHolder();
					holder.titleView = rowView.findViewById(R.id.newsrow_txtTitolo);
					holder.descrView = rowView.findViewById(R.id.newsrow_txtDescr);
					holder.socialLogo = rowView.findViewById(R.id.newsrow_imgLogoSocial);
					holder.imageLayout = rowView.findViewById(R.id.newsrow_imageLayout);
					holder.contentImage = rowView.findViewById(R.id.newsrow_imgContent);
					holder.socialLogoLayout = rowView.findViewById(R.id.newsrow_imgLogoSocialLayout);
					holder.contentLayout = rowView.findViewById(R.id.newsrow_content);
					
					// Each icon drawable is tinted with SRC_ATOP using the lbl_prefcolor string
					// followed by the pref_bc02 value; if that text fails to parse, the catch
					// repeats the tint with lbl_bc02 alone. The tinted drawables are local
					// variables and are not stored in the holder. The four blocks after this one
					// do the same for the other icons.
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_fblist);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_fblist);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_twlist);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_twlist);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_youtube);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_youtube);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_instagram);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_instagram);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_more);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_more);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					// Stores the holder so a later reuse of this view reads it back in the else
					// branch.
					rowView.setTag(holder);

				} else {
					// The tag is the holder stored at inflation; the matching view type means it
					// holds newsrow_layout views here.
					holder = (ViewHolder) rowView.getTag();
				}
			
			// Code 16 hides contentLayout, so a recycled row shows it again first.
			holder.contentLayout.setVisibility(View.VISIBLE);

			// "S" shows the full row; any other value gives the collapsed title-only row in the
			// else branch further down.
			if (rowItem.getShowDetails().equals("S"))
			{
				// Everything is made visible first and each code group then hides what it does not
				// use; this reset matters because the recycled row may have been hidden by a
				// different code or by the collapsed branch.
				holder.titleView.setVisibility(View.VISIBLE);
				holder.descrView.setVisibility(View.VISIBLE);
				// The mask is set before any setText call below, because TextView applies
				// auto-linking when text is set; text set before this line would not be linkified.
				holder.descrView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.PHONE_NUMBERS);
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.socialLogo.setVisibility(View.VISIBLE);
				holder.contentImage.setVisibility(View.VISIBLE);
				holder.socialLogoLayout.setVisibility(View.VISIBLE);

				// 18 and 19 show title, description and a remote image in an area
				// dimensioneCalcolata pixels tall; 19 adds the ic_fblist icon, 18 hides it and
				// turns off link clicks.
				if (rowItem.getType().equals("19")
						|| rowItem.getType().equals("18")) {
					holder.titleView.setText(rowItem.getTitle());

					holder.contentImage.setVisibility(View.VISIBLE);
					if (rowItem.getType().equals("19"))
					{
						holder.socialLogoLayout.setVisibility(View.VISIBLE);
						holder.socialLogo.setVisibility(View.VISIBLE);
						holder.socialLogo
								.setBackgroundDrawable(this.activity
										.getResources().getDrawable(
												R.drawable.ic_fblist));
					}
					else
					{
						holder.socialLogoLayout.setVisibility(View.GONE);
						holder.socialLogo.setVisibility(View.GONE);
						// Detected links in the description stop responding to taps for the
						// icon-less variant.
						holder.descrView.setLinksClickable(false);
					}

					holder.descrView.setText(rowItem.getDescription());
					// The description may wrap over several lines rather than being cut to one.
					holder.descrView.setSingleLine(false);

					// Stays null unless a logo fallback runs; it then holds the decoded resource,
					// which roundBitmap recycles.
					Bitmap icon = null;
					
					// A null or empty URL skips Picasso and shows the bundled logo; an exception
					// thrown while starting the load falls back to the logo in the same way.
					if (rowItem.getImageUrl() != null
							&& !rowItem.getImageUrl().equals("")) {
						try {
							holder.imageLayout.setVisibility(View.VISIBLE);
							// New params replace whatever a recycled row had, such as the square
							// height used by codes 25 and 26.
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
							// The anonymous Callback needs a final variable, and holder is
							// reassigned earlier in the method, so this copy is what the callback
							// reads.
							final ViewHolder loadedHolder = holder;
							// Picasso loads asynchronously and binds the request to contentImage;
							// a later request for the same view replaces this one when the row is
							// recycled.
							Picasso.with(getContext())
									.load(rowItem.getImageUrl())
									.transform(new Transformation() {

										@Override
										public Bitmap transform(
												Bitmap toTransform) {
											// Each fetched bitmap gets 5 px rounded corners and a
											// white hairline outline before display; roundBitmap
											// recycles toTransform, as a Picasso Transformation
											// that returns a new bitmap must.
											return roundBitmap(
													toTransform, "#FFFFFF", 5, 0, context);
										}

										@Override
										public String key() {
											// Picasso folds key() into the cache key of
											// transformed results; every transform in this class
											// returns this same string and applies the same
											// rounding, so their cached results are
											// interchangeable.
											return "pause";
										}
									})
									.into(holder.contentImage,
											new Callback() {

												@Override
												public void onSuccess() {
													// After a successful load the image switches to
													// CENTER_CROP and fills the fixed-height area;
													// onError is empty, so a failed download sets no
													// logo fallback.
													loadedHolder.contentImage
															.setScaleType(ScaleType.CENTER_CROP);
												}

												@Override
												public void onError() {
												}

											});

						} catch (Exception e) {

							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
							
							
							// Decodes the bundled logo and shows a rounded copy; the decoded
							// bitmap is recycled inside roundBitmap, so only myLogo stays in use.
							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
						
							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.contentImage.setImageBitmap(myLogo);
						}
					} else {

						holder.imageLayout.setVisibility(View.VISIBLE);
						holder.imageLayout
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										dimensioneCalcolata));

						
						icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
					
						Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
						holder.contentImage.setImageBitmap(myLogo);
					}
					
					
				
				} else if (rowItem.getType().equals("17")
						|| rowItem.getType().equals("16")) {

					// 16 and 17 are image-led rows: the title and description are set but hidden
					// at the end of this block, and the image URL comes from preferences keyed by
					// the item id, while getImageUrl only decides whether to try loading.
					holder.titleView.setText(rowItem.getTitle());

					// Hidden first, then shown again just below when the code is 17.
					holder.socialLogo.setVisibility(View.GONE);
					holder.socialLogoLayout.setVisibility(View.GONE);
					if (rowItem.getType().equals("17"))
					{
						holder.socialLogoLayout.setVisibility(View.VISIBLE);
						// For 17 the icon layout fills both directions of its parent, unlike the
						// fixed sizes other codes use.
						holder.socialLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
						holder.socialLogo.setVisibility(View.VISIBLE);
						holder.socialLogo
								.setBackgroundDrawable(this.activity
										.getResources().getDrawable(
												R.drawable.ic_fblist));
					}
					else
					{
						holder.socialLogoLayout.setVisibility(View.GONE);
						holder.socialLogo.setVisibility(View.GONE);
						holder.descrView.setLinksClickable(false);
						// 16 also hides contentLayout, which is why bindRow shows it again at the
						// start of every newsrow_layout bind.
						holder.contentLayout.setVisibility(View.GONE);
					}
					

					holder.descrView.setText(rowItem.getDescription());
					holder.descrView.setSingleLine(false);
					
					Bitmap icon = null;

					if (rowItem.getImageUrl() != null
							&& !rowItem.getImageUrl().equals("")) {
						try {
							
							// The same contentLayout params are set in all three image paths, so a
							// row ends with them whether the image loads, throws or is absent.
							holder.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
							final ViewHolder loadedHolder = holder;
							// Reads the URL stored under "pref_news" + id + "_url": id "55" looks
							// up "pref_news55_url". With nothing stored, the empty default reaches
							// Picasso's load, which rejects an empty path by throwing, so the
							// catch shows the logo.
							Picasso.with(getContext())
									.load(sharedPref.getString("pref_news" + rowItem.getId() + "_url", ""))
									.transform(new Transformation() {

										@Override
										public Bitmap transform(
												Bitmap toTransform) {
											return roundBitmap(
													toTransform, "#FFFFFF", 5, 0, context);
										}

										@Override
										public String key() {
											return "pause";
										}
									})
									.into(holder.contentImage,
											new Callback() {

												@Override
												public void onSuccess() {
													loadedHolder.contentImage
															.setScaleType(ScaleType.CENTER_CROP);
												}

												@Override
												public void onError() {
												}

											});
						} catch (Exception e) {

							holder.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
							
							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));

							// With adjustViewBounds off, the image keeps the layout's fixed size
							// under CENTER_CROP instead of resizing to the bitmap's aspect ratio.
							holder.contentImage.setAdjustViewBounds(false);
					
							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
							holder.contentImage.setScaleType(ScaleType.CENTER_CROP);
							// This drawable is replaced two lines later; the order matters because
							// roundBitmap recycles icon, and the view must end up showing myLogo
							// rather than the recycled bitmap.
							holder.contentImage.setImageDrawable(new BitmapDrawable(icon));

							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.contentImage.setImageBitmap(myLogo);
						}
					} else
					{
						
						holder.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
						
						holder.imageLayout.setVisibility(View.VISIBLE);
						holder.imageLayout
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										dimensioneCalcolata));

						holder.contentImage.setAdjustViewBounds(false);
					
						icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
						holder.contentImage.setScaleType(ScaleType.CENTER_CROP);
						holder.contentImage.setImageDrawable(new BitmapDrawable(icon));

						Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
						holder.contentImage.setImageBitmap(myLogo);
						
						
					}
					
					// Hidden only after the texts are set, so 16 and 17 rows show just the image
					// and icon while the views still hold the text.
					holder.descrView.setVisibility(View.GONE);
					holder.titleView.setVisibility(View.GONE);
				
				}else if (rowItem.getType().equals("25")
						|| rowItem.getType().equals("26")) {
					// 25 and 26 follow the 18/19 pattern, with ic_instagram as the icon for 26,
					// but a loaded image gets a square area.
					holder.titleView.setText(rowItem.getTitle());

					holder.contentImage.setVisibility(View.VISIBLE);
					if (rowItem.getType().equals("26"))
					{
						holder.socialLogoLayout.setVisibility(View.VISIBLE);
						holder.socialLogo.setVisibility(View.VISIBLE);
						holder.socialLogo
								.setBackgroundDrawable(this.activity
										.getResources().getDrawable(
												R.drawable.ic_instagram));
					}
					else
					{
						holder.socialLogoLayout.setVisibility(View.GONE);
						holder.socialLogo.setVisibility(View.GONE);
						holder.descrView.setLinksClickable(false);
					}

					holder.descrView.setText(rowItem.getDescription());
					holder.descrView.setSingleLine(false);

					Bitmap icon = null;
					
					if (rowItem.getImageUrl() != null
							&& !rowItem.getImageUrl().equals("")) {
						try {
							holder.imageLayout.setVisibility(View.VISIBLE);
							
							// Multiplying by 100 and dividing by 100 gives back the width, so the
							// area is as tall as the screen is wide: 1080 px wide gives 1080 px.
							// The logo fallbacks below use dimensioneCalcolata instead.
							int heightImg = Math.round(context.getResources().getDisplayMetrics().widthPixels * 100 / 100);
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											heightImg));
					
							final ViewHolder loadedHolder = holder;
							Picasso.with(getContext())
									.load(rowItem.getImageUrl())
									.transform(new Transformation() {

										@Override
										public Bitmap transform(
												Bitmap toTransform) {
											return roundBitmap(
													toTransform, "#FFFFFF", 5, 0, context);
										}

										@Override
										public String key() {
											return "pause";
										}
									})
									.into(holder.contentImage,
											new Callback() {

												@Override
												public void onSuccess() {
													loadedHolder.contentImage
															.setScaleType(ScaleType.CENTER_CROP);
												}

												@Override
												public void onError() {
												}

											});

						} catch (Exception e) {

							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
							
							
							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
							
							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.contentImage.setImageBitmap(myLogo);
						}
					} else {

						holder.imageLayout.setVisibility(View.VISIBLE);
						holder.imageLayout
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										dimensioneCalcolata));

						
						icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
					
						Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
						holder.contentImage.setImageBitmap(myLogo);
					}
				
				}else if (rowItem.getType().equals("20")
						|| rowItem.getType().equals("21")) {
					// 20 and 21 follow the same pattern; 21 shows ic_youtube.
					holder.titleView.setText(rowItem.getTitle());

					holder.contentImage.setVisibility(View.VISIBLE);
					if (rowItem.getType().equals("21"))
					{
						holder.socialLogoLayout.setVisibility(View.VISIBLE);
						holder.socialLogo.setVisibility(View.VISIBLE);
						holder.socialLogo
								.setBackgroundDrawable(this.activity
										.getResources().getDrawable(
												R.drawable.ic_youtube));
					}
					else
					{
						holder.socialLogoLayout.setVisibility(View.GONE);
						holder.socialLogo.setVisibility(View.GONE);
						holder.descrView.setLinksClickable(false);
					}

					holder.descrView.setText(rowItem.getDescription());
					holder.descrView.setSingleLine(false);

					Bitmap icon = null;
					
					if (rowItem.getImageUrl() != null
							&& !rowItem.getImageUrl().equals("")) {
						try {
							holder.imageLayout.setVisibility(View.VISIBLE);
							
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
					
							final ViewHolder loadedHolder = holder;
							Picasso.with(getContext())
									.load(rowItem.getImageUrl())
									.transform(new Transformation() {

										@Override
										public Bitmap transform(
												Bitmap toTransform) {
											return roundBitmap(
													toTransform, "#FFFFFF", 5, 0, context);
										}

										@Override
										public String key() {
											return "pause";
										}
									})
									.into(holder.contentImage,
											new Callback() {

												@Override
												public void onSuccess() {
													loadedHolder.contentImage
															.setScaleType(ScaleType.CENTER_CROP);
												}

												@Override
												public void onError() {
												}

											});

						} catch (Exception e) {

							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
							
							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
							
							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.contentImage.setImageBitmap(myLogo);
						}
					} else {

						holder.imageLayout.setVisibility(View.VISIBLE);
						holder.imageLayout
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										dimensioneCalcolata));

						
						icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
					
						Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
						holder.contentImage.setImageBitmap(myLogo);
						
					}
				
				}else if (rowItem.getType().equals("22")
						|| rowItem.getType().equals("23")) {
					// 22 and 23 follow the same pattern; 23 shows ic_more.
					holder.titleView.setText(rowItem.getTitle());

					holder.contentImage.setVisibility(View.VISIBLE);
					if (rowItem.getType().equals("23"))
					{
						holder.socialLogoLayout.setVisibility(View.VISIBLE);
						holder.socialLogo.setVisibility(View.VISIBLE);
						holder.socialLogo
								.setBackgroundDrawable(this.activity
										.getResources().getDrawable(
												R.drawable.ic_more));
					}
					else
					{
						holder.socialLogoLayout.setVisibility(View.GONE);
						holder.socialLogo.setVisibility(View.GONE);
						holder.descrView.setLinksClickable(false);
					}

					holder.descrView.setText(rowItem.getDescription());
					holder.descrView.setSingleLine(false);

					Bitmap icon = null;
					
					if (rowItem.getImageUrl() != null
							&& !rowItem.getImageUrl().equals("")) {
						try {
							holder.imageLayout.setVisibility(View.VISIBLE);
							
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
					
							final ViewHolder loadedHolder = holder;
							Picasso.with(getContext())
									.load(rowItem.getImageUrl())
									.transform(new Transformation() {

										@Override
										public Bitmap transform(
												Bitmap toTransform) {
											return roundBitmap(
													toTransform, "#FFFFFF", 5, 0, context);
										}

										@Override
										public String key() {
											return "pause";
										}
									})
									.into(holder.contentImage,
											new Callback() {

												@Override
												public void onSuccess() {
													loadedHolder.contentImage
															.setScaleType(ScaleType.CENTER_CROP);
												}

												@Override
												public void onError() {
												}

											});

						} catch (Exception e) {

							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
							
							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
							
							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.contentImage.setImageBitmap(myLogo);
						}
					} else {

						holder.imageLayout.setVisibility(View.VISIBLE);
						holder.imageLayout
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										dimensioneCalcolata));

						
						icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
					
						Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
						holder.contentImage.setImageBitmap(myLogo);
					}
				
				} else if (rowItem.getType().equals("24")) {
					
					// 24 always hides the icon and disables link clicks; the image handling
					// matches the groups above.
					holder.titleView.setText(rowItem.getTitle());

					holder.contentImage.setVisibility(View.VISIBLE);
					
					holder.socialLogoLayout.setVisibility(View.GONE);
					holder.socialLogo.setVisibility(View.GONE);
					holder.descrView.setLinksClickable(false);

					holder.descrView.setText(rowItem.getDescription());
					holder.descrView.setSingleLine(false);

					Bitmap icon = null;
					
					if (rowItem.getImageUrl() != null
							&& !rowItem.getImageUrl().equals("")) {
						try {
							holder.imageLayout.setVisibility(View.VISIBLE);
							
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
					
							final ViewHolder loadedHolder = holder;
							Picasso.with(getContext())
									.load(rowItem.getImageUrl())
									.transform(new Transformation() {

										@Override
										public Bitmap transform(
												Bitmap toTransform) {
											return roundBitmap(
													toTransform, "#FFFFFF", 5, 0, context);
										}

										@Override
										public String key() {
											return "pause";
										}
									})
									.into(holder.contentImage,
											new Callback() {

												@Override
												public void onSuccess() {
													loadedHolder.contentImage
															.setScaleType(ScaleType.CENTER_CROP);
												}

												@Override
												public void onError() {
												}

											});

						} catch (Exception e) {

							holder.imageLayout.setVisibility(View.VISIBLE);
							holder.imageLayout
									.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.MATCH_PARENT,
											dimensioneCalcolata));
							
							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
							
							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.contentImage.setImageBitmap(myLogo);
						}
					} else {

						holder.imageLayout.setVisibility(View.VISIBLE);
						holder.imageLayout
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										dimensioneCalcolata));

						
						icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
					
						Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
						holder.contentImage.setImageBitmap(myLogo);
					}
				
				}
				
				// These are the codes in this layout whose icon is shown, so they are the ones
				// that get a click listener; it reads the final rowItem captured for this bind.
				if (rowItem.getType().equals("19")
						|| rowItem.getType().equals("17")
						|| rowItem.getType().equals("26")
						|| rowItem.getType().equals("21")
						|| rowItem.getType().equals("23"))
				{
					// A new listener replaces the previous one on each bind for these codes, so a
					// recycled icon opens the address of the item now shown.
					holder.socialLogo.setOnClickListener(new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							
							if (rowItem.getType().equals("19")
									|| rowItem.getType().equals("17"))
							{
								try {
									// The id is split at underscores; the first part goes before
									// "/posts/" and the second after it, so "123_456" gives 123
									// and 456. The -1 limit keeps a trailing empty part, so "123_"
									// yields an empty post part; an id with no underscore throws
									// ArrayIndexOutOfBoundsException and the catch shows the error
									// dialog.
									String[] RawId = rowItem.getId().split("_", -1);

									String fb_uri = "https://www.facebook.com/" + RawId[0] + "/posts/" + RawId[1];
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_uri));
									// Marks the opened activity to be cleared from this task when
									// the task is reset from the launcher.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									context.startActivity(intent);
								} catch (Exception ex) {
									// Any failure, for example no app able to handle the intent,
									// shows a one-button alert with the lbl_erroreope text; the
									// button only cancels the dialog.
									AlertDialog alertDialog = new AlertDialog.Builder(context).create();
									alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
									alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									alertDialog.show();

								}
							}
							else if (rowItem.getType().equals("26"))
							{
								try {
									// Opens getLink() exactly as stored; a null link makes
									// Uri.parse throw, which ends in the same dialog. Codes 21 and
									// 23 below do the same.
									context.startActivity(
											new Intent(Intent.ACTION_VIEW,
											  Uri.parse(rowItem
												      .getLink())));
								} catch (Exception ex) {
									AlertDialog alertDialog = new AlertDialog.Builder(context).create();
									alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
									alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									alertDialog.show();

								}
								
							}
							else if (rowItem.getType().equals("21"))
							{
		
								try {
		
									context.startActivity(
											new Intent(Intent.ACTION_VIEW,
											  Uri.parse(rowItem
												      .getLink())));
									
									
								} catch (Exception ex) {
									AlertDialog alertDialog = new AlertDialog.Builder(context).create();
									alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
									alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									alertDialog.show();
		
								}
							}
							else if (rowItem.getType().equals("23"))
							{
		
								try {
		
									context.startActivity(
											new Intent(Intent.ACTION_VIEW,
											  Uri.parse(rowItem
												      .getLink())));
									
									
								} catch (Exception ex) {
									AlertDialog alertDialog = new AlertDialog.Builder(context).create();
									alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
									alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									alertDialog.show();
		
								}
							}

		
						}
					});
				}
				
				
				
			}
			else
			{
				// Collapsed row: every view except the title is hidden, and the title is centred
				// with 10 dp of padding above and below, which is 20 px when xdpi is 320.
				holder.descrView.setVisibility(View.GONE);
				holder.imageLayout.setVisibility(View.GONE);
				holder.socialLogo.setVisibility(View.GONE);
				holder.contentImage.setVisibility(View.GONE);
				holder.socialLogoLayout.setVisibility(View.GONE);
				
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				holder.titleView.setPadding(0, dpToPx(10), 0, dpToPx(10));
								
				
			}

			// Title and description use pref_fc02, links use pref_bc02, each prefixed with the
			// lbl_prefcolor string before parsing. If any parse throws, the catch sets all three
			// again from the resource defaults; a default that also fails to parse throws out of
			// bindRow.
			try {
				holder.titleView.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
				holder.descrView.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
				holder.descrView.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
			} catch (Exception ex) {
				holder.titleView.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
						+ rowView.getResources().getString(R.string.lbl_fc02)));
				holder.descrView.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
						+ rowView.getResources().getString(R.string.lbl_fc02)));
				holder.descrView.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
						+ rowView.getResources().getString(R.string.lbl_bc02)));
			}


			// Row background comes from pref_c02, with the same fallback to the lbl_c02 resource.
			try {
				rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
			} catch (Exception ex) {
				rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
						+ rowView.getResources().getString(R.string.lbl_c02)));
			}
			
			
			// Without this break, control would run on into default and bind this row as a
			// newsrow2_layout row, whose holder fields are null here.
			break;
			
			// Every code outside 16 to 26 ends up here, matching view type 0.
			default:
				
				if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					rowView = inflater.inflate(R.layout.newsrow2_layout, null);
					
					holder = new ViewHolder();
					holder.titleView = rowView.findViewById(R.id.newsrow2_txtTitolo);
					holder.descrView = rowView.findViewById(R.id.newsrow2_txtDescr);
					holder.socialLogo = rowView.findViewById(R.id.newsrow2_imgLogoSocial);
					holder.mainLogoLayout = rowView.findViewById(R.id.newsrow2_mainlogoLayout);
					holder.logoLayout = rowView.findViewById(R.id.newsrow2_logoLayout);
					holder.logoImage = rowView.findViewById(R.id.newsrow2_imgLogoLayout);
					holder.socialLogoLayout = rowView.findViewById(R.id.newsrow2_imgLogoSocialLayout);
					holder.mainLayout = rowView.findViewById(R.id.newsrow2_mainLayout);
					holder.dataLayout = rowView.findViewById(R.id.newsrow2_dataLayout);
					
					
					
					// The same tint steps as in the newsrow_layout case; none of them change this
					// holder.
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_fblist);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_fblist);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_twlist);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_twlist);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_youtube);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_youtube);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_instagram);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_instagram);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					try
					{
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_more);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))),PorterDuff.Mode.SRC_ATOP);
					}
					catch (Exception ex)
					{	
						Drawable icon = rowView.getResources().getDrawable(R.drawable.ic_more);
						icon.setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
					}
					
					// Stores the holder for reuse when this view is recycled for another type-0
					// row.
					rowView.setTag(holder);

				} else {
					holder = (ViewHolder) rowView.getTag();
				}
				
				// Code 10 hides dataLayout, so a recycled row shows it again first.
				holder.dataLayout.setVisibility(View.VISIBLE);
				
				// Codes matched by none of the branches below keep whatever text and images the
				// recycled row already held.
				if (rowItem.getShowDetails().equals("S"))
				{
					holder.titleView.setVisibility(View.VISIBLE);
					holder.descrView.setVisibility(View.VISIBLE);
					holder.logoLayout.setVisibility(View.VISIBLE);
					holder.mainLogoLayout.setVisibility(View.VISIBLE);
					holder.socialLogo.setVisibility(View.VISIBLE);
					holder.logoImage.setVisibility(View.VISIBLE);
					holder.socialLogoLayout.setVisibility(View.VISIBLE);

					// 01 is a text-only row: title and description set, with every logo and icon
					// view hidden.
					if (rowItem.getType().equals("01")) {
						holder.titleView.setText(rowItem.getTitle());
						holder.descrView.setText(rowItem.getDescription());
						holder.logoLayout.setVisibility(View.GONE);
						holder.mainLogoLayout.setVisibility(View.GONE);
						holder.socialLogo.setVisibility(View.GONE);
						holder.logoImage.setVisibility(View.GONE);
						holder.socialLogoLayout.setVisibility(View.GONE);
					} else if (rowItem.getType().equals("02")
							|| rowItem.getType().equals("08")) {
						// 02/08, 05/11, 06/12 and 14/15 share this text-only shape, with one code
						// of each pair showing an icon: ic_fblist for 02 and 05, ic_twlist for 06,
						// ic_more for 15. The other code hides the icon and disables link clicks.
						holder.titleView.setText(rowItem.getTitle());

						holder.logoLayout.setVisibility(View.GONE);
						holder.mainLogoLayout.setVisibility(View.GONE);
						holder.logoImage.setVisibility(View.GONE);
						if (rowItem.getType().equals("02"))
						{
							holder.socialLogoLayout.setVisibility(View.VISIBLE);
							holder.socialLogo.setVisibility(View.VISIBLE);
							holder.socialLogo
									.setBackgroundDrawable(this.activity
											.getResources().getDrawable(
													R.drawable.ic_fblist));
						}
						else
						{
							holder.socialLogoLayout.setVisibility(View.GONE);
							holder.socialLogo.setVisibility(View.GONE);
							holder.descrView.setLinksClickable(false);
						}

						holder.descrView.setText(rowItem.getDescription());
						
						
					} else if (rowItem.getType().equals("03")
							|| rowItem.getType().equals("09")) {
						// 03 and 09 add a square logo on the side, loaded from getImageUrl with no
						// callback, so its scale type stays whatever the layout or a previous bind
						// set; 03 shows ic_fblist.
						holder.titleView.setText(rowItem.getTitle());
						holder.logoImage.setVisibility(View.VISIBLE);
						holder.mainLogoLayout.setVisibility(View.VISIBLE);
						if (rowItem.getType().equals("03"))
						{
							holder.socialLogoLayout.setVisibility(View.VISIBLE);
							holder.socialLogo.setVisibility(View.VISIBLE);
							holder.socialLogo
									.setBackgroundDrawable(this.activity
											.getResources().getDrawable(
													R.drawable.ic_fblist));
						}
						else
						{
							holder.socialLogoLayout.setVisibility(View.GONE);
							holder.socialLogo.setVisibility(View.GONE);
							holder.descrView.setLinksClickable(false);
						}

						holder.descrView.setText(rowItem.getDescription());

						Bitmap icon = null;

						if (rowItem.getImageUrl() != null
								&& !rowItem.getImageUrl().equals("")) {
							try {
								holder.mainLogoLayout.setVisibility(View.VISIBLE);
								holder.logoLayout.setVisibility(View.VISIBLE);
								// 110 dp through dpToPx: with xdpi 320 that is a 220 px square.
								holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
						
								Picasso.with(getContext())
										.load(rowItem.getImageUrl())
										.transform(new Transformation() {

											@Override
											public Bitmap transform(
													Bitmap toTransform) {
												return roundBitmap(
														toTransform, "#FFFFFF", 5, 0, context);
											}

											@Override
											public String key() {
												return "pause";
											}
										})
										.into(holder.logoImage);

									
							} catch (Exception e) {
								// The fallback keeps the same 110 dp size, so the logo occupies
								// the same space as a loaded image.
								holder.mainLogoLayout.setVisibility(View.VISIBLE);
								holder.logoLayout.setVisibility(View.VISIBLE);
								holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
						
								
								icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
								
								Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
								holder.logoImage.setImageBitmap(myLogo);
							}
						} else {
							
							holder.mainLogoLayout.setVisibility(View.VISIBLE);
							holder.logoLayout.setVisibility(View.VISIBLE);
							holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), dpToPx(110)));
					
							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
					
							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.logoImage.setImageBitmap(myLogo);
						}

					}else if (rowItem.getType().equals("05")
							|| rowItem.getType().equals("11")) {
						holder.titleView.setText(rowItem.getTitle());

						holder.logoLayout.setVisibility(View.GONE);
						holder.mainLogoLayout.setVisibility(View.GONE);
						holder.logoImage.setVisibility(View.GONE);
						if (rowItem.getType().equals("05"))
						{
							holder.socialLogoLayout.setVisibility(View.VISIBLE);
							holder.socialLogo.setVisibility(View.VISIBLE);
							holder.socialLogo
									.setBackgroundDrawable(this.activity
											.getResources().getDrawable(
													R.drawable.ic_fblist));
						}
						else
						{
							holder.socialLogoLayout.setVisibility(View.GONE);
							holder.socialLogo.setVisibility(View.GONE);
							holder.descrView.setLinksClickable(false);
						}
	
						holder.descrView.setText(rowItem.getDescription());

										
					}else if (rowItem.getType().equals("04")
							|| rowItem.getType().equals("10")) {
						// 04 and 10 are image-led rows like 16 and 17: stored URL, with title and
						// description hidden after they are set; 04 shows ic_fblist in a column
						// 110 dp wide, and 10 also hides dataLayout.
						holder.titleView.setText(rowItem.getTitle());

						holder.socialLogo.setVisibility(View.GONE);
						holder.socialLogoLayout.setVisibility(View.GONE);
						
	
						if (rowItem.getType().equals("04"))
						{
							holder.socialLogoLayout.setVisibility(View.VISIBLE);
							holder.socialLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), LinearLayout.LayoutParams.MATCH_PARENT));
							holder.socialLogo.setVisibility(View.VISIBLE);
							holder.socialLogo
									.setBackgroundDrawable(this.activity
											.getResources().getDrawable(
													R.drawable.ic_fblist));
						}
						else
						{
							holder.socialLogoLayout.setVisibility(View.GONE);
							holder.socialLogo.setVisibility(View.GONE);
							holder.descrView.setLinksClickable(false);
							holder.dataLayout.setVisibility(View.GONE);
							
						}
	
						
						
						holder.descrView.setText(rowItem.getDescription());

						
						Bitmap icon = null;

						if (rowItem.getImageUrl() != null
								&& !rowItem.getImageUrl().equals("")) {
							try {
								// The weights split spare width about 1 to 0.01 between
								// mainLogoLayout and dataLayout: of 505 spare pixels, about 500 go
								// to the logo side and 5 to dataLayout.
								holder.dataLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.01f));
								
								holder.mainLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
								holder.mainLogoLayout.setVisibility(View.VISIBLE);
								holder.logoLayout.setVisibility(View.VISIBLE);
								// logoLayout fills its parent's width at a fixed 110 dp height.
								holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(110)));
						
								// Same preference lookup as codes 16 and 17, so an empty stored
								// URL leads to the logo fallback in the catch.
								Picasso.with(getContext())
										.load(sharedPref.getString("pref_news" + rowItem.getId() + "_url", ""))
										.transform(new Transformation() {

											@Override
											public Bitmap transform(
													Bitmap toTransform) {
												return roundBitmap(
														toTransform, "#FFFFFF", 5, 0, context);
											}

											@Override
											public String key() {
												return "pause";
											}
										})
										.into(holder.logoImage);

									
							} catch (Exception e) {
								
								holder.dataLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.01f));
								
								holder.mainLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
								holder.mainLogoLayout.setVisibility(View.VISIBLE);
								holder.logoLayout.setVisibility(View.VISIBLE);
								
								holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(110)));
						
								// adjustViewBounds off keeps the logo at the fixed layout size;
								// the two drawable calls below follow the same recycle-safe order
								// as in the newsrow_layout case.
								holder.logoImage.setAdjustViewBounds(false);
	
								icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
								holder.logoImage.setScaleType(ScaleType.CENTER_CROP);
								holder.logoImage.setImageDrawable(new BitmapDrawable(icon));
								Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
								holder.logoImage.setImageBitmap(myLogo);
								
								
							}
						} else {
							
							holder.dataLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.01f));
							
							holder.mainLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
							holder.mainLogoLayout.setVisibility(View.VISIBLE);
							holder.logoLayout.setVisibility(View.VISIBLE);
							
							holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(110)));
					
							holder.logoImage.setAdjustViewBounds(false);

							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
							holder.logoImage.setScaleType(ScaleType.CENTER_CROP);
							holder.logoImage.setImageDrawable(new BitmapDrawable(icon));
							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.logoImage.setImageBitmap(myLogo);
							
						}
	
						
						holder.descrView.setVisibility(View.GONE);
						holder.titleView.setVisibility(View.GONE);	
						
					}else if (rowItem.getType().equals("06")
							|| rowItem.getType().equals("12")) {
						holder.titleView.setText(rowItem.getTitle());

						holder.logoLayout.setVisibility(View.GONE);
						holder.mainLogoLayout.setVisibility(View.GONE);
						holder.logoImage.setVisibility(View.GONE);
						if (rowItem.getType().equals("06"))
						{
							holder.socialLogoLayout.setVisibility(View.VISIBLE);
							holder.socialLogo.setVisibility(View.VISIBLE);
							holder.socialLogo
									.setBackgroundDrawable(this.activity
											.getResources().getDrawable(
													R.drawable.ic_twlist));
						}
						else
						{
							holder.socialLogoLayout.setVisibility(View.GONE);
							holder.socialLogo.setVisibility(View.GONE);
							holder.descrView.setLinksClickable(false);
						}
	
						holder.descrView.setText(rowItem.getDescription());

										
					}else if (rowItem.getType().equals("07")
							|| rowItem.getType().equals("13")) {
						// 07 and 13 let the title wrap and show a small 40 dp logo loaded from the
						// stored URL; 07 shows ic_twlist.
						holder.titleView.setText(rowItem.getTitle());
						holder.titleView.setSingleLine(false);
	
						Bitmap icon = null;
	
						if (rowItem.getImageUrl() != null
								&& !rowItem.getImageUrl().equals("")) {
							try {
								holder.mainLogoLayout.setVisibility(View.VISIBLE);
								holder.logoLayout.setVisibility(View.VISIBLE);
								holder.logoImage.setVisibility(View.VISIBLE);
								Picasso.with(getContext())
										.load(sharedPref.getString("pref_news" + rowItem.getId() + "_url", ""))
										.transform(new Transformation() {

											@Override
											public Bitmap transform(
													Bitmap toTransform) {
												return roundBitmap(
														toTransform, "#FFFFFF", 5, 0, context);
											}

											@Override
											public String key() {
												return "pause";
											}
										})
										.into(holder.logoImage);
								// In this path the 40 dp size is set after the load is started;
								// both fallbacks set the same size, so all three paths end with
								// it.
								holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
									
							} catch (Exception e) {
								holder.mainLogoLayout.setVisibility(View.VISIBLE);
								holder.logoLayout.setVisibility(View.VISIBLE);
								holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
						
								icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
								
								Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
								holder.logoImage.setImageBitmap(myLogo);
							}
						} else {
							holder.mainLogoLayout.setVisibility(View.VISIBLE);
							holder.logoLayout.setVisibility(View.VISIBLE);
							holder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40)));
						
							icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);

							Bitmap myLogo = roundBitmap(icon, "#FFFFFF", 5, 0, context);
							holder.logoImage.setImageBitmap(myLogo);
							
						}
						
						// For 07 and 13 the icon is set up after the image, unlike the other
						// groups.
						if (!rowItem.getType().equals("07"))
						{
							holder.socialLogoLayout.setVisibility(View.GONE);
							holder.socialLogo.setVisibility(View.GONE);
							holder.descrView.setLinksClickable(false);
						}
						else
						{
							holder.socialLogoLayout.setVisibility(View.VISIBLE);
							holder.socialLogo.setVisibility(View.VISIBLE);
							holder.socialLogo
									.setBackgroundDrawable(this.activity
											.getResources().getDrawable(
													R.drawable.ic_twlist));
						}

						holder.descrView.setText(rowItem.getDescription());
						
					}else if (rowItem.getType().equals("14")
							|| rowItem.getType().equals("15")) {
						holder.titleView.setText(rowItem.getTitle());

						holder.logoLayout.setVisibility(View.GONE);
						holder.mainLogoLayout.setVisibility(View.GONE);
						holder.logoImage.setVisibility(View.GONE);
						if (rowItem.getType().equals("15"))
						{
							holder.socialLogoLayout.setVisibility(View.VISIBLE);
							holder.socialLogo.setVisibility(View.VISIBLE);
							holder.socialLogo
									.setBackgroundDrawable(this.activity
											.getResources().getDrawable(
													R.drawable.ic_more));
						}
						else
						{
							holder.socialLogoLayout.setVisibility(View.GONE);
							holder.socialLogo.setVisibility(View.GONE);
							holder.descrView.setLinksClickable(false);
						}
	
						holder.descrView.setText(rowItem.getDescription());
						
					}
					
					// Codes in this list get a fresh listener on the icon each bind, replacing any
					// left from a previous item.
					if (rowItem.getType().equals("02")
							|| rowItem.getType().equals("03")
							|| rowItem.getType().equals("04")
							|| rowItem.getType().equals("05")
							|| rowItem.getType().equals("06")
							|| rowItem.getType().equals("07")
							|| rowItem.getType().equals("15")
							|| rowItem.getType().equals("17")
							|| rowItem.getType().equals("19")
							|| rowItem.getType().equals("15"))
					{
						holder.socialLogo.setOnClickListener(new OnClickListener() {
			
							@Override
							public void onClick(View v) {
								
								// 02, 03 and 04 split the id at underscores into the two parts of
								// the post address, the same way as in the newsrow_layout
								// listener.
								if (rowItem.getType().equals("02")
										|| rowItem.getType().equals("03")
										|| rowItem.getType().equals("04")
										) {
									
									try {
										String[] RawId = rowItem.getId().split("_", -1);

										String fb_uri = "https://www.facebook.com/" + RawId[0] + "/posts/" + RawId[1];
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_uri));
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
										context.startActivity(intent);
									} catch (Exception ex) {
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
										alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
										alertDialog.show();

									}
									
								}
								else if (rowItem.getType().equals("05")) {
									// 05 uses the whole id after the events path: id "789" gives
									// an address ending in 789.
									try {
										
										String fb_uri = "https://www.facebook.com/events/" + rowItem.getId();
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_uri));
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
										context.startActivity(intent);
									} catch (Exception ex) {
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
										alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
										alertDialog.show();

									}
									
								}
								else if (rowItem.getType().equals("06")
										|| rowItem.getType().equals("07"))
								{
									
									// 06 and 07 put the whole id after the status path of the
									// address.
									try {
										String statusUri = "https://twitter.com/i/web/status/" + rowItem.getId();
										
										context.startActivity(
												new Intent(Intent.ACTION_VIEW,
												  Uri.parse(statusUri)));
										
									} catch (Exception ex) {
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
										alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
										alertDialog.show();
			
									}
									
								}
								else if (rowItem.getType().equals("19")
										|| rowItem.getType().equals("17"))
								{
									try {
										context.startActivity(
												new Intent(Intent.ACTION_VIEW,
												  Uri.parse(rowItem
													      .getLink())));
									} catch (Exception ex) {
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
										alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
										alertDialog.show();

									}
								}
								else if (rowItem.getType().equals("15"))
								{
			
									// 15 opens getLink() as stored, failing into the same dialog.
									try {
			
										context.startActivity(
												new Intent(Intent.ACTION_VIEW,
												  Uri.parse(rowItem
													      .getLink())));
										
										
									} catch (Exception ex) {
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
										alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
										alertDialog.show();
			
									}
								}
								else if (rowItem.getType().equals("15"))
								{
			
									try {
			
										context.startActivity(
												new Intent(Intent.ACTION_VIEW,
												  Uri.parse(rowItem
													      .getLink())));
										
										
									} catch (Exception ex) {
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
										alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
										alertDialog.show();
			
									}
								}
			
			
							}
						});
					}
					
					
				} else
				{
					// Collapsed row, as in the other layout, with every logo view hidden and only
					// the centred title left.
					holder.descrView.setVisibility(View.GONE);
					holder.logoLayout.setVisibility(View.GONE);
					holder.mainLogoLayout.setVisibility(View.GONE);
					holder.socialLogo.setVisibility(View.GONE);
					holder.logoImage.setVisibility(View.GONE);
					holder.socialLogoLayout.setVisibility(View.GONE);
					
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					holder.titleView.setPadding(0, dpToPx(10), 0, dpToPx(10));
					
					// mainLayout is set to full width and content height so the collapsed row
					// shrinks to the title.
					holder.mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
	
				// Same text and link color steps as the newsrow_layout case.
				try {
					holder.titleView.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
					holder.descrView.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
					holder.descrView.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
				} catch (Exception ex) {
					holder.titleView.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
							+ rowView.getResources().getString(R.string.lbl_fc02)));
					holder.descrView.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
							+ rowView.getResources().getString(R.string.lbl_fc02)));
					holder.descrView.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
							+ rowView.getResources().getString(R.string.lbl_bc02)));
				}
	
				
				// mainLayout gets the pref_c02 color as well as the row view below, so both layers
				// share one background.
				try {
					holder.mainLayout.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
					
				} catch (Exception ex) {
					holder.mainLayout.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
							+ rowView.getResources().getString(R.string.lbl_c02)));
				}

				try {
					rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + sharedPref.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
				} catch (Exception ex) {
					rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)
							+ rowView.getResources().getString(R.string.lbl_c02)));
				}
		}

		// Returns the recycled view when one was given, or the newly inflated one.
		return rowView;
		}
	
	
	// Clips the bitmap to a rounded rectangle, strokes its border with the given color and recycles the source.
	public static Bitmap roundBitmap(Bitmap bitmap, String color, int radius, int border, Context context) {

		// The output has the source's size and an alpha channel, so the clipped corners can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// radius is in pixels: every caller passes 5, which gives 5 px corners whatever the screen
		// density.
		final float roundPx = radius;

		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        // The filled rounded rectangle is only a mask: with SRC_IN, the next draw keeps source
        // pixels just where the mask has alpha, so the white never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		try
		{
			// A string Color.parseColor rejects leaves the paint white; every caller here passes
			// "#FFFFFF".
			paint.setColor(Color.parseColor(color));
		} 
		catch (Exception ex)
		{
			
		}

        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a one-pixel hairline; every caller in this class passes 0 for
        // border.
        paint.setStrokeWidth(border);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// The source is recycled, so callers must not draw it afterwards; the Picasso transforms
		// rely on this, and the logo paths replace any view still showing it.
		bitmap.recycle();

		return output;
	}
	
	// Converts dp to pixels from the screen's horizontal physical dpi rather than its density
	// bucket: with xdpi 320, 10 dp gives round(10 * 2.0) = 20 px; with xdpi 240, 110 dp gives 165
	// px. The result can differ from the density-based size of the same dp value on the same
	// device.
	public int dpToPx(int dp)
    {
        float xdpi = getContext().getResources().getDisplayMetrics().xdpi;   
        return Math.round(dp * (xdpi / 160.0f));
    }

}
