/*
 * Fills the point-of-sale screen from one of two sources, chosen once in onCreate: the launching
 * intent's extras or, when no point id arrives, the stored pref_pdv_* preferences once a PDVLIST
 * request has been answered. Every field read goes through value, which switches on fromPrefs, so
 * that flag must be set before showPdv runs. onCreate colours the header, texts and header button
 * from the pref_* colour keys and builds the slide menu. It then either calls showPdv at once or
 * starts the request and leaves the call to handleDocument. showPdv writes the text views and the
 * image pager, and prepares one intent per contact button, hiding each button whose field is
 * empty.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.nbf.applibrary.CirclePageIndicator;
import it.nbf.applibrary.Constants;
import it.nbf.applibrary.PdvItem;
import it.nbf.applibrary.PdvResponse;
import it.nbf.applibrary.RemoteImageView;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.util.Collections;

import org.w3c.dom.Document;

/**
 * One point of sale: name, address, contacts, description, its images, the contact actions
 * (phone, e-mail, web, social, route) handed to the device's apps, and the gallery.
 * The point comes from the extras IDPDV, RAGSOC, ... PC01. Without IDPDV (the menu entry PDV
 * before a point is stored, or MAINFUNCTION "PDV") the customer's own point is loaded with PDVLIST
 * v02=S, which PdvResponse stores under the pref_pdv_* keys the menu hosts read. PREVACT "N" or
 * absent: opened as a menu screen, the header button opens the slide menu; any other value: the
 * button goes back.
 */
public class PdvDetailActivity extends MenuActivity {
    /**
     * Header and content containers, coloured once in onCreate from pref_c01/pref_fc01 and
     * pref_c02.
     */
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    /**
     * Header title; showPdv copies its current text into the gallery intent, so it must be set
     * before showPdv runs.
     */
    private TextView titleView;
    private Button backButton;
    /**
     * Slide menu built in onCreate; the header button toggles it only in menu-screen mode.
     */
    private SlideMenu slideMenu;
    /**
     * When true, value reads the pref_pdv_* preferences instead of the extras; onCreate sets it
     * only when IDPDV is missing or empty, before the request is sent.
     */
    private boolean fromPrefs = false;

    /** Puts a point's fields as the extras this screen reads. */
    public static void putPdvExtras(Intent i, PdvItem pdv) {
        // These keys are the ones value later reads. PREF and IDCARD are put but not read by
        // showPdv, and INDIRIZZOPERCORSO, which showPdv reads, is not put, so a point opened this
        // way takes its route from LAT and LON.
        i.putExtra("IDPDV", pdv.getIdPdv());
        i.putExtra("RAGSOC", pdv.getCompanyName());
        i.putExtra("INDIRIZZO", pdv.getAddress());
        i.putExtra("CAP", pdv.getPostalCode());
        i.putExtra("CITTA", pdv.getCity());
        i.putExtra("PROV", pdv.getProvince());
        i.putExtra("NAZIONE", pdv.getCountry());
        i.putExtra("TEL", pdv.getPhone());
        i.putExtra("FAX", pdv.getFax());
        i.putExtra("EMAIL", pdv.getEmail());
        i.putExtra("PIVA", pdv.getVatNumber());
        i.putExtra("DESCRAGG", pdv.getExtraDescription());
        i.putExtra("RIGATESTO03", pdv.getText3());
        i.putExtra("LAT", pdv.getLatitude());
        i.putExtra("LON", pdv.getLongitude());
        i.putExtra("URL", pdv.getUrl());
        i.putExtra("FACEBOOK", pdv.getFacebook());
        i.putExtra("TWITTER", pdv.getTwitter());
        i.putExtra("INSTAGRAM", pdv.getInstagram());
        i.putExtra("YOUTUBE", pdv.getYoutube());
        i.putExtra("PINTEREST", pdv.getPinterest());
        i.putExtra("WHATSAPP", pdv.getWhatsapp());
        i.putExtra("PREF", pdv.getFavourite());
        i.putExtra("IMMAGINE", pdv.getImageUrl());
        i.putExtra("IMMAGINI", pdv.getImages());
        i.putExtra("GALLERIA", pdv.getGallery());
        i.putExtra("PC01", pdv.getPc01());
        i.putExtra("IDCARD", pdv.getIdCard());
    }

    /** The point's value for an extra name, from the extras or from the stored pref_pdv_* keys. */
    private String value(String key) {
        // In prefs mode the extra name is lowercased and prefixed, so RAGSOC is read from
        // pref_pdv_ragsoc; a missing preference gives the empty default.
        String v = fromPrefs ? preferences.getString("pref_pdv_" + key.toLowerCase(), "") : getIntent().getStringExtra(key);
        // A missing extra comes back as null and becomes an empty string, so callers compare
        // against "" without null checks.
        return v == null ? "" : v;
    }

    /**
     * Binds one contact button: colours it with pref_c01/pref_fc01, hides it when value is empty
     * and otherwise launches the prepared intent on click.
     */
    private void setAction(int buttonId, String value, final Intent intent) {
        Button button = findViewById(buttonId);
        applyButtonColors(button, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getString(R.string.lbl_fc01)));
        button.setVisibility(value.equals("") ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure to start the intent, for example when no installed app handles it, is
                // swallowed, so the tap does nothing instead of crashing the screen.
                try {startActivity(intent);}
                catch (Exception ex) {}
            }
        });
    }

    private void showPdv() {
        // Street, then postal code and city, with the province in brackets only when present: A,
        // B, C, D give "A\nB C (D)"; with every part empty the text is "\n " and trim leaves it
        // blank.
        String text = value("INDIRIZZO") + "\n" + value("CAP") + " " + value("CITTA") + (value("PROV").equals("") ? "" : " (" + value("PROV") + ")");
        ((TextView) findViewById(R.id.pdvdettaglio_txtRagsoc)).setText(value("RAGSOC"));
        ((TextView) findViewById(R.id.pdvdettaglio_txtIndirizzo)).setText(text.trim());
        // Phone and fax lines appear only when set, each ending in a newline, and are followed by
        // the e-mail; trim drops the trailing newline when the e-mail is empty.
        text = (value("TEL").equals("") ? "" : getString(R.string.lbl_telcontatti) + " " + value("TEL") + "\n")
                + (value("FAX").equals("") ? "" : getString(R.string.lbl_faxcontatti) + " " + value("FAX") + "\n")
                + value("EMAIL");
        ((TextView) findViewById(R.id.pdvdettaglio_txtContatti)).setText(text.trim());
        ((TextView) findViewById(R.id.pdvdettaglio_txtDescr)).setText(value("DESCRAGG"));

        // IMMAGINI takes priority; the single IMMAGINE value is used only when the list is empty.
        String images = value("IMMAGINI").equals("") ? value("IMMAGINE") : value("IMMAGINI");
        ViewPager imagePager = findViewById(R.id.pdvdettaglio_viewPager);
        CirclePageIndicator pageIndicator = findViewById(R.id.pdvdettaglio_indicator);
        if (images.equals("")) {
            imagePager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        } else {
            imagePager.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            // Split on | with limit -1, so trailing empty pieces are kept: "a|b|" gives three
            // pages, the last with an empty address.
            imagePager.setAdapter(new ImagePagerAdapter(images.split("\\|", -1)));
            // The fill colour is the colour prefix followed by pref_bc02; an unparsable value
            // leaves the indicator's own fill colour.
            try {pageIndicator.setFillColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getString(R.string.lbl_bc02))));}
            catch (Exception ex) {}
            pageIndicator.setViewPager(imagePager);
        }

        // A value that starts with http is used as it is; otherwise every non-digit is stripped
        // and the digits follow the wa.me prefix, so "+12 345" gives the prefix plus 12345.
        String whatsapp = value("WHATSAPP").startsWith("http") ? value("WHATSAPP") : "https://wa.me/" + value("WHATSAPP").replaceAll("[^0-9]", "");
        // Route target: INDIRIZZOPERCORSO when set, else "lat,lon" such as "45.1,9.2" when both
        // coordinates exist; if either is empty the route is "" and its button is hidden.
        String route = !value("INDIRIZZOPERCORSO").equals("") ? value("INDIRIZZOPERCORSO") : (value("LAT").equals("") || value("LON").equals("") ? "" : value("LAT") + "," + value("LON"));
        // ACTION_DIAL only puts the number in the dialler and does not start the call.
        setAction(R.id.pdvdettaglio_btnTel, value("TEL"), new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value("TEL"))));
        setAction(R.id.pdvdettaglio_btnEmail, value("EMAIL"), new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value("EMAIL"))));
        setAction(R.id.pdvdettaglio_btnWeb, value("URL"), new Intent(Intent.ACTION_VIEW, Uri.parse(value("URL"))));
        setAction(R.id.pdvdettaglio_btnFacebook, value("FACEBOOK"), new Intent(Intent.ACTION_VIEW, Uri.parse(value("FACEBOOK"))));
        setAction(R.id.pdvdettaglio_btnTwitter, value("TWITTER"), new Intent(Intent.ACTION_VIEW, Uri.parse(value("TWITTER"))));
        setAction(R.id.pdvdettaglio_btnInstagram, value("INSTAGRAM"), new Intent(Intent.ACTION_VIEW, Uri.parse(value("INSTAGRAM"))));
        setAction(R.id.pdvdettaglio_btnYoutube, value("YOUTUBE"), new Intent(Intent.ACTION_VIEW, Uri.parse(value("YOUTUBE"))));
        setAction(R.id.pdvdettaglio_btnPinterest, value("PINTEREST"), new Intent(Intent.ACTION_VIEW, Uri.parse(value("PINTEREST"))));
        setAction(R.id.pdvdettaglio_btnWhatsapp, value("WHATSAPP"), new Intent(Intent.ACTION_VIEW, Uri.parse(whatsapp)));
        // The target is URL-encoded into a geo query, so a map app can resolve either a text
        // address or a coordinate pair.
        setAction(R.id.pdvdettaglio_btnPercorso, route, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(route))));
        // The gallery screen gets the gallery data, the point's name and the current header title;
        // its button is hidden when GALLERIA is empty.
        Intent gallery = new Intent(this, GalleriaActivity.class);
        gallery.putExtra("GALLERIA", value("GALLERIA"));
        gallery.putExtra("RAGSOC", value("RAGSOC"));
        gallery.putExtra("TITOLO", titleView.getText().toString());
        setAction(R.id.pdvdettaglio_btnGalleria, value("GALLERIA"), gallery);
    }

    @Override
    public void handleDocument(Boolean result, Document doc, String actionName, String errtxt) {
        // Any exception while reading the reply or filling the views ends in the generic error
        // message.
        try {
            // A failed request shows the error text passed in and never parses the document.
            if (result) {
                // An error text wins over a description, and the point is shown only when both are
                // empty.
                PdvResponse response = new PdvResponse(doc, this);
                if (!response.getErrorText().equals(""))
                    PdvActivity.showMessage(this, response.getErrorText());
                else if (!response.getDescr().equals(""))
                    PdvActivity.showMessage(this, response.getDescr());
                else
                    showPdv();
            } else
                PdvActivity.showMessage(this, errtxt);
        } catch (Exception e) {
            PdvActivity.showMessage(this, getString(R.string.lbl_erroreope));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdvdettaglio_layout);

        // Preferences are loaded before anything reads colours, or pref_pdv_* values through
        // value.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        headerLayout = findViewById(R.id.pdvdettaglio_Header);
        contentLayout = findViewById(R.id.pdvdettaglio_Layout);
        titleView = findViewById(R.id.pdvdettaglio_txtTitle);
        backButton = findViewById(R.id.pdvdettaglio_btnIndietro);
        slideMenu = findViewById(R.id.pdvdettaglio_slideMenu);

        // A non-empty TITOLO extra overrides the default title.
        if (getIntent().getStringExtra("TITOLO") != null && !getIntent().getStringExtra("TITOLO").equals(""))
            titleView.setText(getIntent().getStringExtra("TITOLO"));
        else
            titleView.setText(getString(R.string.pdv_title_dettaglio));
        applyLayoutColors(headerLayout, titleView, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getString(R.string.lbl_fc01)));
        applyLayoutBackground(contentLayout, preferences.getString("pref_c02", getString(R.string.lbl_c02)));
        applyTextColor((TextView) findViewById(R.id.pdvdettaglio_txtRagsoc), preferences.getString("pref_fc02", getString(R.string.lbl_fc02)));
        applyTextColor((TextView) findViewById(R.id.pdvdettaglio_txtIndirizzo), preferences.getString("pref_fc02", getString(R.string.lbl_fc02)));
        applyTextColor((TextView) findViewById(R.id.pdvdettaglio_txtContatti), preferences.getString("pref_fc02", getString(R.string.lbl_fc02)));
        applyTextColor((TextView) findViewById(R.id.pdvdettaglio_txtDescr), preferences.getString("pref_fc02", getString(R.string.lbl_fc02)));

        int slideDuration;
        // pref_tad03 holds seconds as a decimal string: "0.5" gives 500 ms; an empty or
        // non-numeric value throws and falls back to the constant seconds times 1000.
        try {slideDuration = (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000);}
        catch (Exception ex) {slideDuration = Constants.Limits.slideDurationSeconds * 1000;}
        slideMenu.init(this, R.menu.activity_menu, this, slideDuration, getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
        Bitmap logo;
        // The logo is read from the app-private file named in pref_menulogo; if that can't be
        // opened, the bundled logo is decoded instead.
        try {logo = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menulogo", "")));}
        catch (Exception ex) {logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu);}
        populateSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getString(R.string.lbl_c03)), logo);

        // Menu-screen mode holds when PREVACT is missing or "N"; the flag is final because the
        // click listener below reads it.
        final boolean menuScreen = getIntent().getStringExtra("PREVACT") == null || getIntent().getStringExtra("PREVACT").equals("N");
        // Menu-screen mode uses the *06 colour and label keys, back mode the *07 ones.
        applyButtonColors(backButton, preferences.getString("pref_c01", getString(R.string.lbl_c01)), preferences.getString(menuScreen ? "pref_cb06" : "pref_cb07", getString(menuScreen ? R.string.lbl_cb06 : R.string.lbl_cb07)));
        // A stored label replaces the icon; without one, the menu or back icon is tinted with the
        // same button colour.
        if (!preferences.getString(menuScreen ? "pref_tb06" : "pref_tb07", "").equals(""))
            backButton.setText(preferences.getString(menuScreen ? "pref_tb06" : "pref_tb07", ""));
        else
            backButton.setCompoundDrawablesWithIntrinsicBounds(applyPreferredColor(getResources().getDrawable(menuScreen ? R.drawable.ic_menu : R.drawable.ic_back), preferences.getString(menuScreen ? "pref_cb06" : "pref_cb07", getString(menuScreen ? R.string.lbl_cb06 : R.string.lbl_cb07))), null, null, null);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuScreen)
                    slideMenu.toggle(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getString(R.string.lbl_cbc03)));
                else
                    finish();
            }
        });

        // Without a point id, fromPrefs is set before the request starts, so the showPdv that
        // handleDocument later calls reads the stored point; with an id, the extras are shown at
        // once.
        if (getIntent().getStringExtra("IDPDV") == null || getIntent().getStringExtra("IDPDV").equals("")) {
            fromPrefs = true;
            new ServerRequestTask(this, "PDVLIST", Collections.singletonList(new RequestParam("v02", "S"))).execute();
        } else
            showPdv();
    }

    /**
     * Pager over the image addresses, one page each, with each page's view serving as its own key.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private String[] imageUrls;

        public ImagePagerAdapter(String[] images) {
            imageUrls = images;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new view added to the container; Picasso fills it asynchronously.
            RemoteImageView imageView = new RemoteImageView(container.getContext(), false);
            container.addView(imageView);
            // A load that throws leaves the page blank instead of breaking the pager.
            try {Picasso.with(PdvDetailActivity.this).load(imageUrls[position]).into(imageView);}
            catch (Exception ex) {}
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Balances the addView in instantiateItem.
            container.removeView((View) object);
        }
    }
}
