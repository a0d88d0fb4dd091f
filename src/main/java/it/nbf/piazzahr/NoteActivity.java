/*
 * Collects a short free-text note for a reward. onCreate shows the DESCR and PUNTI extras, styles
 * the views from the default shared preferences, and wires two buttons. Next passes the reward
 * extras plus the note to RiepilogoActivity. Back reopens PremioActivity with TITOLO, PARAM02 and
 * PARAM03. Both buttons finish this screen, so it is rebuilt from its extras each time it is
 * reached.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileInputStream;

public class NoteActivity extends MenuActivity2 {

	private Button nextButton;
	private Button backButton;
	private EditText inputField;
	private Bitmap icon;
	private TextView rewardDescriptionView;
	private TextView titleView;
	private TextView errorView;
	private TextView pointsView;
	private LinearLayout layout;
	private LinearLayout header;
	private SharedPreferences prefs14;
	/**
	 * Copied from the intent so both buttons can forward them.
	 */
	private String title = "";
	private String param02 = "";
	private String param03 = "";
		
	
	@Override
	public void onBackPressed() {
		handleBackPress();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_layout);
		
		prefs14 = PreferenceManager.getDefaultSharedPreferences(NoteActivity.this);
		titleView = findViewById(R.id.note_txtTitle);
		rewardDescriptionView = findViewById(R.id.note_txtDescrPremio);
		errorView = findViewById(R.id.note_txtErrors);
		inputField = findViewById(R.id.note_txtInputValue);
		pointsView = findViewById(R.id.note_txtPunti);
		nextButton = findViewById(R.id.note_btnAvanti);
		backButton = findViewById(R.id.note_btnIndietro);
		layout = findViewById(R.id.note_Layout);	
		header = findViewById(R.id.note_Header);	
		
		// Kept for the back button; the header itself shows the title_note resource instead.
		title=getIntent().getStringExtra("TITOLO");
		
		try{
			// getStringExtra returns null for an absent extra, so param02 can be null and is
			// forwarded as null.
			param02 = getIntent().getStringExtra("PARAM02");
		}catch (Exception e) {
			param02 = "";
		}
		
		try{
			param03 = getIntent().getStringExtra("PARAM03");
		}catch (Exception e) {
			param03 = "";
		}
		
		//***Inizio personalizzazione pagina *****************************************//
		titleView.setText(getResources().getString(R.string.title_note));
		setLinearLayoutAndTextColors(header,titleView,
				prefs14.getString("pref_c01",getResources().getString(R.string.lbl_c01)),
				prefs14.getString("pref_fc01",getResources().getString(R.string.lbl_fc01)));
		
		setLinearLayoutColor(layout,prefs14.getString("pref_c02",getResources().getString(R.string.lbl_c02)));
		setButtonLinkColors(nextButton,prefs14.getString("pref_c02",getResources().getString(R.string.lbl_c02)),prefs14.getString("pref_bc02",getResources().getString(R.string.lbl_bc02)));
		setTextViewColor(rewardDescriptionView,prefs14.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(pointsView,prefs14.getString("pref_fc02",getResources().getString(R.string.lbl_fc02)));
		setButtonColors(backButton,
				prefs14.getString("pref_c01",getResources().getString(R.string.lbl_c01)),
				prefs14.getString("pref_cb07",getResources().getString(R.string.lbl_cb07)));
		
		
		// A non-empty pref_tb07 puts text on the back button instead of an icon.
		if(!prefs14.getString("pref_tb07","").equals("")){
			
			backButton.setText(prefs14.getString("pref_tb07",""));
			
		}else{
			
			try{
				// The custom icon named by pref_backicon (default ic_back) is scaled to the
				// bundled ic_back size and tinted with pref_cb07. Any failure uses the bundled
				// icon with the same tint.
				FileInputStream is = openFileInput(prefs14.getString("pref_backicon","ic_back"));
				icon = BitmapFactory.decodeStream(is);
				BitmapDrawable d = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(icon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true));
				backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(d,prefs14.getString("pref_cb07",getString(R.string.lbl_cb07))), null, null, null);
				
			}catch (Exception e) {
				
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
				backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),icon), null, null, null);			
				BitmapDrawable d = new BitmapDrawable(getResources(),icon);
				backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(d,prefs14.getString("pref_cb07",getString(R.string.lbl_cb07))), null, null, null);
				
			}
			
		}
		
		try{
			
			// The next button's arrow is tinted with pref_bc02, and failures here are ignored.
			icon = BitmapFactory.decodeResource(getResources(), R.drawable.list_item_arrow);			
			nextButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),icon), null, null, null);			
			BitmapDrawable d = new BitmapDrawable(getResources(),icon);
			nextButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(d,prefs14.getString("pref_bc02",getString(R.string.lbl_bc02))), null, null, null);
			
		}catch (Exception e) {
			
		}
		
		try{
			rewardDescriptionView.setText(getIntent().getStringExtra("DESCR"));			
		}catch (Exception e) {
			rewardDescriptionView.setText("");
		}
		
		try{
			// The points text is the lbl_puntirichiesti label, a space, then the PUNTI extra, such
			// as 150.
			pointsView.setText(getResources().getString(R.string.lbl_puntirichiesti)+" "+getIntent().getStringExtra("PUNTI"));			
		}catch (Exception e) {
			pointsView.setText("");
		}
		
		nextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				// A length is never negative, so only the upper bound can reject. An empty note
				// and a 16-character note both pass, while a 17-character note shows the error and
				// stays on this screen.
				if(inputField.getText().length() >= 0 && inputField.getText().length() <=16){
					Intent intent = new Intent(NoteActivity.this,RiepilogoActivity.class);
					intent.putExtra("IDPREMIO", getIntent().getStringExtra("IDPREMIO"));
					intent.putExtra("DESCR", getIntent().getStringExtra("DESCR"));
					intent.putExtra("PUNTI", getIntent().getStringExtra("PUNTI"));
					// The same note text goes out under both NOTE and NOTEDESCR.
					intent.putExtra("NOTE", inputField.getText().toString());
					intent.putExtra("NOTEDESCR", inputField.getText().toString());
					intent.putExtra("PREVACTIVITY", "NOTE");
					intent.putExtra("TITOLO",getIntent().getStringExtra("TITOLO"));
					intent.putExtra("PARAM02",param02);
					intent.putExtra("PARAM03",param03);
					startActivity(intent);	
					// Finished after the summary starts, so going back from there does not return
					// to this screen.
					finish();
				}else{
					errorView.setText(getResources().getString(R.string.lbl_note_nonvalide));
				}				
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Back opens a fresh PremioActivity with the saved title and params instead of
				// popping the stack.
				Intent intent = new Intent(NoteActivity.this,PremioActivity.class);
				intent.putExtra("TITOLO",title);
				intent.putExtra("PARAM02",param02);
				intent.putExtra("PARAM03",param03);
				finish();
				startActivity(intent);	
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		updateConnectionState();
		// The note is cleared on every resume, including a return from the background.
		inputField.setText("");
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view hides the keyboard, and returning true marks the
		// touch as handled.
		hideKeyboard();
		return true;
	}
	
	
}
