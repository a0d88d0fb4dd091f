/*
 * Shows a swipeable image gallery whose image addresses arrive as a pipe-separated list in the
 * GALLERIA intent extra. onCreate binds views, applies the title, company name and colors from the
 * intent and shared preferences, and gives the back button either a stored label or a tinted icon.
 * When the inherited connection check reports online, a modal progress dialog is shown. A worker
 * thread then turns each list entry into a drawable read from app-private files and hands the list
 * to GalleryPagerAdapter on the UI thread, where the page indicator is also linked. When offline,
 * only an alert is shown and the pager stays empty.
 */
package it.nbf.piazzahr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.nbf.applibrary.CirclePageIndicator;
import it.nbf.applibrary.RemoteImageView;
import it.nbf.applibrary.BaseActivity;

import java.io.FileInputStream;
import java.util.ArrayList;

public class GalleriaActivity extends BaseActivity {

    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView companyName;
    private Button backButton;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private SharedPreferences preferences;
    /**
     * Filled by the worker thread and then passed by reference to the adapter on the UI thread, so
     * the adapter shows exactly the drawables collected before runOnUiThread was posted.
     */
    private ArrayList<Drawable> drawables = new ArrayList<Drawable>();
    private ProgressDialog loadingDialog ;
    private Bitmap backIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galleria_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        /* View Binding */
        backButton = findViewById(R.id.galleria_btnIndietro);
        companyName = findViewById(R.id.galleria_txtRagsoc);
        titleView = findViewById(R.id.galleria_txtTitle);
        headerLayout = findViewById(R.id.galleria_Header);
        contentLayout = findViewById(R.id.galleria_Layout);
        viewPager = findViewById(R.id.galleria_viewPager);

        /* Settaggio dati */
        try {
            // A missing or empty TITOLO extra falls back to the title_galleria string, and any
            // exception here leads to the same fallback.
            titleView.setText(getIntent().getStringExtra("TITOLO") != null && !getIntent().getStringExtra("TITOLO").equals("") ? getIntent().getStringExtra("TITOLO") : getResources().getString(R.string.title_galleria));
        } catch (Exception e) {
            titleView.setText(getResources().getString(R.string.title_galleria));
        }

        try{
            companyName.setText(getIntent().getStringExtra("RAGSOC"));
        }catch (Exception e){}
        
        // Each color comes from a pref_ key, or from the matching lbl_ string resource when the
        // key is absent. pref_c01 colors both the header and the back button, so they match.
        setLinearLayoutAndTextColors(headerLayout,titleView,preferences.getString("pref_c01",getResources().getString(R.string.lbl_c01)),preferences.getString("pref_fc01",getResources().getString(R.string.lbl_fc01)));
        setLinearLayoutColor(contentLayout,preferences.getString("pref_c02",getResources().getString(R.string.lbl_c02)));
        setButtonColors(backButton,preferences.getString("pref_c01",getResources().getString(R.string.lbl_c01)),preferences.getString("pref_cb07",getResources().getString(R.string.lbl_cb07)));

        // A non-empty pref_tb07 shows a text label on the back button, and then no icon is loaded
        // at all.
        if (!preferences.getString("pref_tb07", "").equals(""))
            backButton.setText(preferences.getString("pref_tb07", ""));
        else
        {
            try{
                // The icon file is read from app-private storage under the name stored in
                // pref_backicon, or "ic_back" when that key is absent.
                FileInputStream is = openFileInput(preferences.getString("pref_backicon","ic_back"));
                backIcon = BitmapFactory.decodeStream(is);
                // The stored icon is scaled to the width and height of the bundled ic_back bitmap,
                // so a custom icon of any size takes the same space as the default one.
                Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backIcon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(d, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
            }catch(Exception e){
                // Any failure above, such as a missing file or an undecodable bitmap, falls back
                // to the bundled ic_back, which is tinted with the same pref_cb07 color.
                backIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_back);
                backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIcon), null, null, null);

                /* Colorazione icona backButton */
                Drawable d = new BitmapDrawable(getResources(), backIcon);
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(d, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // This refreshes the inherited online flag tested just below; the gallery is only loaded
        // when that flag is true.
        updateConnectionState();

        if (online)
        {
            try
            {
                if (!getIntent().getStringExtra("GALLERIA").equals("") && getIntent().getStringExtra("GALLERIA") != null) {

                    //Carica la progress bar
                    loadingDialog = new ProgressDialog(this);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    loadingDialog.setContentView(R.layout.activity_dialog);

                    LinearLayout progressLayout = loadingDialog.findViewById(R.id.dialog_layoutProgressBar);
                    ProgressBar imgProgressBar;

                    // pref_ais10 picks the spinner: "0", or an absent key, and "1" add a standard
                    // circular ProgressBar, "2" adds a large one, and any other value adds no
                    // spinner but still shows the loading text.
                    if (preferences.getString("pref_ais10", "0").equals("0")) {
                        //Animazione di default (progress circular )
                        imgProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imgProgressBar.setLayoutParams(layoutParams);
                        imgProgressBar.setPadding(0, 0, 0, 10);
                        progressLayout.addView(imgProgressBar);

                    } else if (preferences.getString("pref_ais10", "1").equals("1")) {
                        //Animazione di default (progress circular )
                        imgProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imgProgressBar.setLayoutParams(layoutParams);
                        imgProgressBar.setPadding(0, 0, 0, 10);
                        progressLayout.addView(imgProgressBar);

                    } else if (preferences.getString("pref_ais10", "").equals("2")) {
                        //Animazione di default (progress large )
                        imgProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        imgProgressBar.setLayoutParams(layoutParams);
                        imgProgressBar.setPadding(0, 0, 0, 10);
                        progressLayout.addView(imgProgressBar);
                    }

                    //Descrizione caricamento
                    TextView loadingText = loadingDialog.findViewById(R.id.dialog_txtDescr);

                    //Setta il testo
                    loadingText.setText(getString(R.string.lbl_caricamento));

                    //Carica le immagini della galleria
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileInputStream fstream;
                            // The -1 limit keeps trailing empty entries, so "a/x.jpg|b/y.jpg|"
                            // yields three entries. The empty third entry fails when its file is
                            // opened and is skipped like any other failing entry.
                            String[] imageUrls = getIntent().getStringExtra("GALLERIA").split("\\|", -1);
                            // Recupera la risoluzione dello schermo
                            DisplayMetrics metrics = new DisplayMetrics();
                            // The metrics are filled here but not read later in this method.
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);

                            if (imageUrls.length > 0) {
                                for (int i = 0; i < imageUrls.length; i++) {
                                    try {
                                        // The key and file name passed here are both the part
                                        // after the last slash, so "img/a.jpg" gives "a.jpg". That
                                        // same name is the preference key and default file name
                                        // read on the next line.
                                        storeUrlPreference(imageUrls[i], imageUrls[i].substring(imageUrls[i].lastIndexOf('/') + 1), imageUrls[i].substring(imageUrls[i].lastIndexOf('/') + 1));

                                        fstream = openFileInput(preferences.getString(imageUrls[i].substring(imageUrls[i].lastIndexOf('/') + 1), imageUrls[i].substring(imageUrls[i].lastIndexOf('/') + 1)));

                                        if (fstream != null) {
                                            Bitmap bitmap = BitmapFactory.decodeStream(fstream);
                                            // Drawables are appended in list order, and failed
                                            // entries are left out, so page positions follow the
                                            // order of the entries that decoded.
                                            drawables.add(new BitmapDrawable(getResources(), bitmap));
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }

                            // Aggiornamento della galleria e chiusura del caricamento
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed before the adapter is set, on the UI
                                    // thread because the dialog and pager were created there.
                                    loadingDialog.dismiss();

                                    // With no images loaded the pager stays empty.
                                    if (drawables.size() > 0)
                                    {
                                        viewPager.setAdapter(new GalleryPagerAdapter(drawables));

                                        try {
                                            pageIndicator = findViewById(R.id.galleria_indicator);
                                            // The fill color string is the lbl_prefcolor prefix
                                            // followed by pref_bc02, or by lbl_bc02 when that key
                                            // is absent. If parsing it fails, the exception is
                                            // swallowed and the indicator keeps its default fill
                                            // and is left unlinked.
                                            pageIndicator.setFillColor(Color.parseColor(getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                                            pageIndicator.setViewPager(viewPager);

                                        } catch (Exception ex)
                                        {
                                        }
                                    }
                                }

                            });
                        }
                    }).start();
                }
            }catch (Exception e)
            {}

        } else
        {
            // Offline, the activity shows only this alert; the OK button closes the alert but not
            // the activity.
            AlertDialog alert = new AlertDialog.Builder(this).create();

            alert.setMessage(getString(R.string.msg_alert_offline_ko));

            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alert.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connection state is checked again each time the activity comes back to the
        // foreground.
        updateConnectionState();

        if (online)
        {

        }
    }

    /**
     * The adapter returns the created view itself as the page object, which is why
     * isViewFromObject compares by identity and destroyItem casts the object back to a View.
     */
    private class GalleryPagerAdapter extends PagerAdapter {
        private ArrayList<Drawable> images;

        public GalleryPagerAdapter(ArrayList<Drawable> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            // The count is read from the shared list, which holds only the drawables that decoded
            // successfully.
            return images.size();
        }

        @SuppressLint("InlinedApi")
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            return createImageView(container, position);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @SuppressLint("InlinedApi")
        public View createImageView(final ViewGroup container, final int position) {
            // A new view is built for each page as the pager asks for it, while the drawable is
            // taken from the list already loaded.
            final RemoteImageView imageView = new RemoteImageView(container.getContext(), true);
            imageView.setImageDrawable(images.get(position));
            // The view fills the page in both directions and is added to the container here, as
            // the pager expects from instantiateItem before the object is returned.
            container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            return imageView;
        }
    }
}
