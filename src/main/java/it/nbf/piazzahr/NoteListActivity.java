/*
 * Shows the notes attached to one prize as a tappable list, colored from saved preferences, and
 * routes the user to the next screen. onCreate styles the views, then sends the user to the
 * preferences screen if login data is missing; otherwise, when online, it splits the NOTE intent
 * extra into list rows. The TITOLO, PARAM02 and PARAM03 extras are kept in fields so that both the
 * back button and a row tap can pass them on. onResume only refreshes the connection state.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import it.nbf.applibrary.BaseActivity;

public class NoteListActivity extends BaseActivity {
	
	private SharedPreferences prefs15;

	/**
	 * Backing list handed to the adapter, so rows appear in the order of the pieces split from
	 * NOTE.
	 */
	private List<NoteItem> notes = new LinkedList<NoteItem>();
	
	private ListView noteListView;
	private NoteListAdapter noteAdapter;
	/**
	 * Holds the row most recently tapped and is read only inside the click listener.
	 */
	private NoteItem selectedNote;
	
	private TextView descrView;
	private TextView puntiView;
	private TextView titleView;
	
	private LinearLayout headerLayout;
	private LinearLayout mainLayout;
	
	private Button backButton;
	
	private Bitmap backIcon;
	
	/**
	 * Pass-through values from the launching intent, forwarded unchanged to PremioActivity or
	 * RiepilogoActivity.
	 */
	private String param02 = "";
	private String param03 = "";
	private String titolo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notelist_layout);
		
		//legge le preferenze
		prefs15 = PreferenceManager.getDefaultSharedPreferences(this);
	        
		backButton = findViewById(R.id.notelist_btnIndietro);
		titleView = findViewById(R.id.notelist_txtTitle);
		descrView = findViewById(R.id.notelist_txtDescrPremio);
		puntiView = findViewById(R.id.notelist_txtPunti);
		titleView = findViewById(R.id.notelist_txtTitle);
		
		mainLayout = findViewById(R.id.notelist_Layout);
		headerLayout = findViewById(R.id.notelist_Header);
		
		noteListView = findViewById(R.id.lst_notelist);

		// Empties the list so rows are rebuilt from scratch each time the activity is created.
		notes.clear();
		
		//legge i parametri dell'intent
        titolo = getIntent().getStringExtra("TITOLO");
		param02 = getIntent().getStringExtra("PARAM02");
		param03 = getIntent().getStringExtra("PARAM03");
        
		titleView.setText(getResources().getString(R.string.title_note));

		setLinearLayoutAndTextColors(headerLayout, titleView, prefs15.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs15.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(mainLayout, prefs15.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		setTextViewColor(descrView,  prefs15.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		setTextViewColor(puntiView,  prefs15.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		setButtonColors(backButton, prefs15.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)),
		        prefs15.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setButtonColors(backButton, prefs15.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
		        prefs15.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
		
		// The default is an empty string, so an unset pref_tb07 selects the icon branch.
		if (!prefs15.getString("pref_tb07", "").equals(""))
		{
			backButton.setText(prefs15.getString("pref_tb07", ""));
		} 
		else
		{
			try {
				// openFileInput reads from the app's private files, so a missing file throws and
				// control falls to the bundled icon below.
				backIcon = BitmapFactory.decodeStream(openFileInput(prefs15.getString("pref_backicon", "ic_back")));
				// The custom icon is scaled to the pixel size of the bundled ic_back, so any
				// stored image shows at the same size.
				BitmapDrawable icon = new BitmapDrawable(getResources(),
						Bitmap.createScaledBitmap(backIcon, BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_back).getWidth(),
                                BitmapFactory.decodeResource(getResources(),
                                        R.drawable.ic_back).getHeight(), true));
				backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, prefs15.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
			} catch (Exception e) {
				// Any failure above, including a null bitmap from decodeStream, ends up here with
				// the bundled icon, tinted the same way.
				backIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
				backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIcon), null, null, null);
                BitmapDrawable icon = new BitmapDrawable(getResources(), backIcon);
                backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, prefs15.getString("pref_cb07", getString(R.string.lbl_cb07))),null, null, null);
			}
		}

		//imposta la descrizione del premio
		try{
			descrView.setText(getIntent().getStringExtra("DESCR"));
		}
		catch (Exception ex)
		{
			descrView.setText("");
		}
		
		//imposta i punti richiesti per il premio
		try{
			// String concatenation turns an absent PUNTI extra into the text "null" instead of
			// throwing.
			puntiView.setText(getResources().getString(R.string.lbl_puntirichiesti) + " " + getIntent().getStringExtra("PUNTI"));
		}
		catch (Exception ex)
		{
			descrView.setText("");
		}
		
		//se non c'è l'utenza o la password apre le preferenze
		if (prefs15.getString("pref_login", "").equals("") || prefs15.getString("pref_password",
                    prefs15.getString("pref_pwd", "")).equals(""))
		{
			startActivity(new Intent(this, PreferenceActivity.class));
			// Finishing removes this screen, so going back from the preferences does not return to
			// an unconfigured list.
			finish();
		}
		else //apre l'activity
		{
			updateConnectionState();
			
			// Both click listeners are attached only here, so the screen stays inert if it was
			// offline when created.
			if (online)
			{
				// Returns to PremioActivity with the three pass-through values and finishes this
				// screen.
				backButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NoteListActivity.this, PremioActivity.class);
						intent.putExtra("TITOLO", titolo);
						intent.putExtra("PARAM02", param02);
						intent.putExtra("PARAM03", param03);
						startActivity(intent);
						finish();
					}
				});
				
				try{
					// A missing NOTE extra makes replace throw, the catch below swallows it, and
					// the list stays empty.
					String noteExtra = getIntent().getStringExtra("NOTE");
					// Both "|" and ";-;" act as separators: "a|b;-;c" becomes "a;-;b;-;c" and
					// splits into a, b, c.
					noteExtra = noteExtra.replace("|", ";-;");
					
					// The -1 limit keeps trailing empty strings, so "a|" gives ["a", ""]; an empty
					// NOTE still gives one empty item, which makes noteCount never zero here.
					String[] note = noteExtra.split(";-;", -1);
					
					int noteCount = note.length;
					
					if (noteCount>0)
					{
						for (int i=0; i<noteCount; i++)
						{
							// Every piece becomes an "S" row, empty pieces included.
							notes.add(new NoteItem(note[i], "S"));
						}
						
						noteAdapter = new NoteListAdapter(this, R.layout.notelistrow_layout, notes);
						
						noteListView.setAdapter(noteAdapter);
						
						//crea il listener per la selezione di una voce
						AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() 
						{
					         public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
					         {
					        	 selectedNote = (NoteItem) parent.getItemAtPosition(position);
					        	 // All rows are "S", so the description test does the filtering:
					        	 // with NOTE "a||b" the empty middle row ignores taps.
					        	 if (selectedNote.getNodeType().equals("S") && !selectedNote.getDescription().equals(""))
					        	 {
										 Intent intent = new Intent(NoteListActivity.this, RiepilogoActivity.class);
										 // The original extras are forwarded so RiepilogoActivity
										 // gets the full prize context, and PREVACTIVITY records
										 // that it came from this list.
										 intent.putExtra("IDPREMIO", getIntent().getStringExtra("IDPREMIO"));	
										 intent.putExtra("DESCR", getIntent().getStringExtra("DESCR"));
										 intent.putExtra("PUNTI", getIntent().getStringExtra("PUNTI"));
										 intent.putExtra("NOTE", getIntent().getStringExtra("NOTE"));
										 intent.putExtra("NOTEDESCR", selectedNote.getDescription());
										 intent.putExtra("PREVACTIVITY", "NOTELIST");
										 intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
										 intent.putExtra("PARAM02", param02);
										 intent.putExtra("PARAM03", param03);
										 startActivity(intent);
										 finish();				        		 
					           }
					         }
					      };
					      
					      //imposta un ascoltatore di eventi
					      noteListView.setOnItemClickListener(onListClick);						
					}
				}
				catch (Exception ex){};
			}
		}
	}
	
	   @Override
		public void onBackPressed() {
	       handleBackPress();
	    }
	
	@Override
	  public void onResume() 
	  {
	    super.onResume();
	    
	    // Refreshing on each resume keeps the online state current after returning from another
	    // screen.
	    updateConnectionState();
	  }

	
}
