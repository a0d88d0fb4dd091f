/*
 * Builds the whole card screen once, in onCreate, from the default shared preferences. It colours
 * the screen, sets up the menu button and the slide menu, then reads the card data through
 * cardPref, which prefers the first card's "00" key. Later taps drive the rest. A tap on a card
 * side calls flip, which starts a Rotate3dAnimation whose FlipStartListener swaps the sides. The
 * code button opens BarcodeActivity or QRCodeActivity with the card id. The add buttons call
 * addCard, which closes this screen and opens CardAddActivity.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.FlipStartListener;
import it.nbf.applibrary.Rotate3dAnimation;
import it.nbf.slidemenu.SlideMenu;

/**
 * The fidelity card, as the configuration stored it: front and back images (a tap turns the card
 * when it has a back), the card number, the balance drawn with the digit images, the card code as
 * a barcode or a QR code, and the entries to add a virtual or a physical card.
 */
public class CardDetailActivity extends MenuActivity2 {

	private SlideMenu slideMenu;
	private SharedPreferences preferences;
	private LinearLayout headerLayout;
	private LinearLayout contentLayout;
	private RelativeLayout backLayout;
	private Button menuButton;
	private Button codeButton;
	private Button addVirtualButton;
	private Button addPhysicalButton;
	private ImageView frontImage;
	private ImageView backImage;
	private ImageView balanceImage;
	private TextView titleText;
	private TextView numberText;
	private TextView balanceText;
	/**
	 * Decoded menu icon: the app file named by pref_menuicon, or the bundled ic_menu when that
	 * file cannot be read or scaled.
	 */
	private Bitmap bitmap;
	/**
	 * Logo handed to buildSlideMenu: the app file named by pref_menulogo, or the bundled logo_menu
	 * when opening that file throws.
	 */
	private BitmapDrawable menuLogo;

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carddetail_layout);

		preferences = PreferenceManager.getDefaultSharedPreferences(CardDetailActivity.this);

		// These lookups only work after setContentView above, since every id belongs to
		// carddetail_layout.
		menuButton = findViewById(R.id.carddetail_menuButton);
		titleText = findViewById(R.id.carddetail_txtTitle);
		headerLayout = findViewById(R.id.carddetail_Header);
		contentLayout = findViewById(R.id.carddetail_Layout);
		frontImage = findViewById(R.id.carddetail_imgFronte);
		backLayout = findViewById(R.id.carddetail_layoutRetro);
		backImage = findViewById(R.id.carddetail_imgRetro);
		numberText = findViewById(R.id.carddetail_txtNumeroCard);
		balanceText = findViewById(R.id.carddetail_txtSaldo);
		balanceImage = findViewById(R.id.carddetail_imgSaldo);
		codeButton = findViewById(R.id.carddetail_btnCodice);
		addVirtualButton = findViewById(R.id.carddetail_btnAggiungiVirtuale);
		addPhysicalButton = findViewById(R.id.carddetail_btnAggiungiFisica);

		// A null or empty TITOLO falls back to title_card, so the header is never blank.
		if (getIntent().getStringExtra("TITOLO") != null && !getIntent().getStringExtra("TITOLO").equals("")) {
			titleText.setText(getIntent().getStringExtra("TITOLO"));
		} else {
			titleText.setText(getString(R.string.title_card));
		}

		// Each colour comes from a pref_ key, with the lbl_ string resource of the same suffix as
		// default, so a configuration that never set a colour still shows one.
		setLinearLayoutAndTextColors(headerLayout, titleText,
				preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
				preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		setTextViewColor(numberText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(balanceText, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		setButtonColors(menuButton,
				preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
				preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
		setButtonLinkColors(codeButton, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)), preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setButtonLinkColors(addVirtualButton, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)), preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
		setButtonLinkColors(addPhysicalButton, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)), preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

		// A non-empty pref_tb06 turns the menu button into a text button, and then no icon is
		// loaded at all.
		if (!preferences.getString("pref_tb06", "").equals("")) {
			menuButton.setText(preferences.getString("pref_tb06", ""));
		} else {
			try {
				// The icon file is scaled to the pixel size of the bundled ic_menu, so an icon of
				// any size takes the same space. Any exception, such as a missing file or a file
				// that does not decode, falls to the bundled icon in the catch.
				bitmap = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menuicon", "ic_menu")));
				BitmapDrawable menuIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu).getHeight(), true));
				menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(menuIcon, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
			} catch (Exception e) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
				BitmapDrawable menuIcon = new BitmapDrawable(getResources(), bitmap);
				menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(menuIcon, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
			}
		}

		// If anything in the slide menu setup throws, the outer catch hides the menu button
		// instead of leaving a button that does nothing.
		try {
			slideMenu = findViewById(R.id.carddetail_slideMenu);
			try {
				// pref_tad03 holds seconds as decimal text. For example "0.4" gives 0.4 × 1000 =
				// 400 ms. Empty or non-numeric text makes parseDouble throw, and the catch runs
				// init again with Constants.Limits.slideDurationSeconds × 1000.
				slideMenu.init(CardDetailActivity.this, R.menu.activity_menu, CardDetailActivity.this, (int) (Double.parseDouble(preferences.getString("pref_tad03", "")) * 1000),
						getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
						getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			} catch (Exception e) {
				slideMenu.init(CardDetailActivity.this, R.menu.activity_menu, CardDetailActivity.this, Constants.Limits.slideDurationSeconds * 1000,
						getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
						getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
			}
			try {
				menuLogo = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menulogo", ""))));
			} catch (Exception e) {
				menuLogo = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
			}
			buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), menuLogo.getBitmap());
			// The colours are read from the preferences again at each tap, not captured once.
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slideMenu.toggle(getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)),
							getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
				}
			});
		} catch (Exception e) {
			menuButton.setVisibility(View.INVISIBLE);
		}

		// The images are app files: the name is the part of the stored value after its last '/'.
		try {
			// fileName keeps what follows the last '/'. If anything fails, the front keeps
			// whatever the layout gave it.
			frontImage.setImageBitmap(BitmapFactory.decodeStream(openFileInput(fileName(cardPref("pref_urlf")))));
		} catch (Exception e) {
		}

		// With a back, a tap on either side turns the card over.
		if (cardPref("pref_cardretro").equals("S")) {
			try {
				backImage.setImageBitmap(BitmapFactory.decodeStream(openFileInput(fileName(cardPref("pref_urlr")))));
			} catch (Exception e) {
			}
			// A front tap passes true, so flip rotates frontImage. A back tap passes false and
			// rotates backLayout.
			frontImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flip(true);
				}
			});
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					flip(false);
				}
			});
		}

		// The card number is shown only when pref_cardmostraid is "S". Otherwise numberText keeps
		// the visibility the layout set.
		if (cardPref("pref_cardmostraid").equals("S")) {
			numberText.setText(getString(R.string.lbl_codicecard) + ": " + cardPref("pref_clienteidcard"));
			numberText.setVisibility(View.VISIBLE);
		}

		// An empty pref_clientesaldor hides both the balance label and the balance image.
		// Otherwise the label gets lbl_al and the date only when pref_clientedatalastr is set, and
		// the digits are drawn by renderDigits.
		if (!cardPref("pref_clientesaldor").equals("")) {
			balanceText.setText(getString(R.string.lbl_saldo)
					+ (cardPref("pref_clientedatalastr").equals("") ? "" : " " + getString(R.string.lbl_al) + " " + cardPref("pref_clientedatalastr")));
			balanceImage.setImageBitmap(renderDigits(cardPref("pref_clientesaldor"), true, "CARD"));
		} else {
			balanceText.setVisibility(View.GONE);
			balanceImage.setVisibility(View.GONE);
		}

		// Code type "01" shows the card code as a barcode, "02" as a QR code.
		if (cardPref("pref_cardtipocod").equals("01") || cardPref("pref_cardtipocod").equals("02")) {
			// Any code type other than "01" and "02" leaves the button as the layout has it, with
			// no listener.
			codeButton.setText(cardPref("pref_cardtipocod").equals("01") ? getString(R.string.lbl_mostrabarcode) : getString(R.string.lbl_mostraqrcode));
			codeButton.setVisibility(View.VISIBLE);
			codeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The code type is read again at tap time, and the card id is passed as CODICE
					// to the screen that draws it.
					Intent intent = new Intent(CardDetailActivity.this, cardPref("pref_cardtipocod").equals("01") ? BarcodeActivity.class : QRCodeActivity.class);
					intent.putExtra("CODICE", cardPref("pref_clienteidcard"));
					intent.putExtra("TITOLO", titleText.getText().toString());
					startActivity(intent);
				}
			});
		}

		// Both add buttons need pref_clientecardadd "S" as well as their own flag. These keys are
		// read directly, not through cardPref, so they are not per card.
		if (preferences.getString("pref_clientecardadd", "").equals("S")) {
			if (preferences.getString("pref_clientecardvirtadd", "").equals("S")) {
				addVirtualButton.setVisibility(View.VISIBLE);
				addVirtualButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addCard("01");
					}
				});
			}
			if (preferences.getString("pref_clientecardphysadd", "").equals("S")) {
				addPhysicalButton.setVisibility(View.VISIBLE);
				addPhysicalButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addCard("02");
					}
				});
			}
		}
	}

	/**
	 * The value for the first card ("00" keys), or the one stored without a number when the
	 * configuration had no card count.
	 */
	private String cardPref(String key) {
		// For example, cardPref("pref_urlf") returns pref_urlf00 when it is stored, else
		// pref_urlf, else "".
		return preferences.getString(key + "00", preferences.getString(key, ""));
	}

	private String fileName(String value) {
		// For example "a/b/front.png" gives "front.png". A value with no '/' gives lastIndexOf −1,
		// so substring(0) returns it whole.
		return value.substring(value.lastIndexOf('/') + 1);
	}

	/**
	 * First half of the turn: the side shown rotates edge-on, then the flip listeners show the
	 * other side.
	 */
	private void flip(boolean showFront) {
		View shown = showFront ? frontImage : backLayout;
		// The view rotates from 0 to 90 degrees about its centre, taken from its current size. A
		// 300-pixel-wide view pivots at 150.
		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, shown.getWidth() / 2.0f, shown.getHeight() / 2.0f);
		rotation.setDuration(500);
		// fillAfter keeps the side edge-on after the 500 ms, until the listener replaces it with
		// the other side.
		rotation.setFillAfter(true);
		rotation.setAnimationListener(new FlipStartListener(showFront, frontImage, backImage, backImage, backLayout));
		shown.startAnimation(rotation);
	}

	private void addCard(String cardType) {
		Intent intent = new Intent(CardDetailActivity.this, CardAddActivity.class);
		// TITOLO and PARAM04 are passed on unchanged. TIPOCARDADD is "01" from the virtual button
		// and "02" from the physical one.
		intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
		intent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
		intent.putExtra("TIPOCARDADD", cardType);
		// Calling finish before starting CardAddActivity keeps this screen out of the back stack
		// under it.
		finish();
		startActivity(intent);
	}
}
