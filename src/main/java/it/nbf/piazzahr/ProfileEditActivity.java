/*
 * Shows the user's profile as a form built from a field list returned by the server, and sends
 * edits back. onCreate colours the header and back button from SharedPreferences and starts a
 * CLIENTEGET request. onDocumentLoaded handles the reply: it stores the FormField list in
 * fieldDefs and adds one row per coded field to fieldsLayout, giving each input a view id equal to
 * its index in fieldDefs. The confirm button calls validateAndSubmit, which finds the inputs again
 * by those ids, checks them and sends a CLIENTEUPDATE request with pipe-joined codes and values.
 * That reply also lands in onDocumentLoaded, which finishes with RESULT_OK on success, while back,
 * cancel and the system back key finish with RESULT_CANCELED.
 */
package it.nbf.piazzahr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.nbf.applibrary.FormField;
import it.nbf.applibrary.ListingResponseParser;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.StatusResponseParser;
import it.nbf.applibrary.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * asyncTask, online, hideKeyboard, updateConnectionState, tintDrawable and the colour helpers are
 * inherited, as none is declared here. onDocumentLoaded overrides a superclass method and is where
 * the CLIENTEGET and CLIENTEUPDATE results are handled, told apart by WSType.
 */
public class ProfileEditActivity extends BaseActivity {

	private TextView titleText;
	/**
	 * Holds the definitions in server order and is replaced by getSections once CLIENTEGET loads.
	 * The index of each definition is the view id of its input, which is the link
	 * validateAndSubmit relies on.
	 */
	private List<FormField> fieldDefs = new LinkedList<FormField>();
    private FormField currentField;
    /**
     * dateFields holds every DATE input built. dateIndex starts at -1 and is incremented before
     * each add, so it always names the last entry. slashPending is one flag shared by all date
     * watchers: a deletion sets it, and inserting a separator clears it.
     */
    private List<EditText> dateFields = new ArrayList<EditText>();
    private int dateIndex = -1;
    private Boolean slashPending = false;

    private LinearLayout contentLayout;

    private LinearLayout headerLayout;

    private Button backButton;

    /**
     * Per-field scratch flags for validateAndSubmit, all set true for each non-empty text input.
     * formValid gates the minimum-length check and minLengthOk gates the maximum-length check, so
     * a field reports at most one format or length problem.
     */
    private Boolean formValid = false;
    private Boolean minLengthOk = false;
    private Boolean maxLengthOk = false;

    private LinearLayout fieldsLayout;
    private TextView infoText;
    private LinearLayout rowLayout;
    private EditText editText;
    private CheckBox checkBox;
    /**
     * Scratch index used to match a spinner's stored value to one of its options. It is reset to 0
     * after each spinner, so the next spinner starts from the first option.
     */
    private Integer selectedIndex = 0;

    private Spinner spinner;
	private String[] spinnerOptions;
	private ArrayAdapter<String> spinnerAdapter;
	
	private Button cancelButton;
	private Button confirmButton;
	
	private List<TextView> labelViews = new ArrayList<TextView>();
	
	private Bitmap icon;
	
	/**
	 * Request parameters for CLIENTEUPDATE, rebuilt on each valid submit. pendingParam only holds
	 * the parameter most recently added.
	 */
	private ArrayList<RequestParam> params;
	private RequestParam pendingParam;	
	
	private ListingResponseParser clientGet;
	private StatusResponseParser clientUpdate;
	
	private SharedPreferences preferences;
	
	/**
	 * Pipe-joined codes and values from the last valid submit. The n-th value belongs to the n-th
	 * code.
	 */
	private String paramCodes = "";
	private String paramValues = "";

	/**
	 * Group code of the last header row added. A header is added only when a field's group differs
	 * from this value, so consecutive fields of one group share one header.
	 */
	private String lastGroupCode = "";
	
	/**
	 * Checks every field row against its definition and collects one message line per problem; the
	 * update request is sent only when no message was collected. The input of fieldDefs.get(i) is
	 * the view with id i in fieldsLayout.
	 */
	public void validateAndSubmit(Boolean showErrors){
		hideKeyboard();
		// Collects one line per problem, each ending in a newline. If it is still empty after the
		// loop, the form passed and is submitted.
		String outMessage = "";
		for (int i = 0; i < fieldDefs.size(); i++) {
			// A definition without an input, such as a section row, makes v null and matches none
			// of the branches below.
			View v = fieldsLayout.findViewById(i);
			if(v instanceof EditText){
                EditText editTextView = (EditText) v;
                // A text input that is empty after trimming is reported only when its definition
                // is required ("S"). An empty optional field skips the format and length checks.
                if (editTextView.getText().toString().trim().equals("")) {
                	if(fieldDefs.get(i).getRequired().equals("S")){
                        outMessage += String.format(getString(R.string.lbl_campo_obbligatorio), fieldDefs.get(i).getName())+"\n";
                	} 
                }else{
                	// Resets the flags for this field. Each later failure clears one of them, so
                	// the checks that follow it are skipped.
                	formValid = true;
                	minLengthOk = true;
                	maxLengthOk = true;
                	
                	if(fieldDefs.get(i).getFieldType().equals("DATE")){
                		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                	    df.setLenient(false);
                	    try {
                	    	// Only exactly ten characters are parsed, the length of dd/MM/yyyy.
                	    	// Non-lenient parsing rejects a day or month out of range instead of
                	    	// rolling it over, and the resulting exception leads to the same
                	    	// message in the catch below.
                	    	if(editTextView.getText().toString().trim().length()==10){
                	    		df.parse(editTextView.getText().toString().trim());
                	    	}else{
                	    		// Lunghezza diversa da 10.
                	    		outMessage += String.format(getString(R.string.lbl_campo_formatodata), fieldDefs.get(i).getName())+"\n";
            					formValid = false;
                	    	}
            			} catch (Exception e) {
            				// Errore.
            				outMessage += String.format(getString(R.string.lbl_campo_formatodata), fieldDefs.get(i).getName())+"\n";
        					formValid = false;
            			}
                	 }else if(fieldDefs.get(i).getFieldType().equals("EMAIL")){
                		// Applies the platform's standard email pattern to the trimmed text.
                		Boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(editTextView.getText().toString().trim()).matches();
                		if(!emailValid){
                			// Email non valida.
                			outMessage += String.format(getString(R.string.lbl_campo_formatomail), fieldDefs.get(i).getName())+"\n";
        					formValid = false;
                		}
                	 }else if(fieldDefs.get(i).getFieldType().equals("TEL")){
                		 // Accepts an optional leading plus followed by 6 to 14 digits and nothing
                		 // else. For example, "+12345678" passes, while "12345" (five digits) and
                		 // "123 456" (a space) fail.
                		 Pattern r = Pattern.compile("^((\\+)|())[0-9]{6,14}$");
                		 // Now create matcher object.
                		 Matcher m = r.matcher(editTextView.getText().toString().trim());
                		 if(!m.matches()){
                			 // Numero non valido. 
                			 outMessage += String.format(getString(R.string.lbl_campo_formatotel), fieldDefs.get(i).getName())+"\n";
         					formValid = false;
                 		}
                	 }	             	    
                	
                	if(formValid){
                       	// Compares the trimmed length with the number parsed from the definition,
                       	// and is reached only when the format check passed. For example, a minimum
                       	// of "3" with text "ab" gives length 2 and an error.
                       	if (!fieldDefs.get(i).getMinLength().equals("") && fieldDefs.get(i).getMinLength()!=null){
    	                	if(editTextView.getText().toString().trim().length()<Integer.parseInt(fieldDefs.get(i).getMinLength())){
    	                		outMessage += String.format(getString(R.string.lbl_campo_minlen), fieldDefs.get(i).getName(), fieldDefs.get(i).getMinLength())+"\n";
    	                		minLengthOk = false;
    	                	}
                       	}
                       	
                       	// The maximum is checked only when the minimum passed. For example, a
                       	// maximum of "5" with "abcdef" gives length 6 and an error.
                       	if(minLengthOk){
                       		if (!fieldDefs.get(i).getMaxLength().equals("") && fieldDefs.get(i).getMaxLength()!=null){
        	                	if(editTextView.getText().toString().trim().length()>Integer.parseInt(fieldDefs.get(i).getMaxLength())){
    	                			outMessage += String.format(getString(R.string.lbl_campo_maxlen), fieldDefs.get(i).getName(), fieldDefs.get(i).getMaxLength())+"\n";
        	                    	maxLengthOk = false;
        	                	}
                           	}                       			
                       	}                       	
                	}	
                }
            }else if(v instanceof CheckBox){
    			CheckBox checkBoxView = (CheckBox)v;
    			// A required checkbox must be ticked. An optional one is never reported.
    			if(fieldDefs.get(i).getRequired().equals("S")){
	    			if(!checkBoxView.isChecked()){
	    				outMessage += String.format(getString(R.string.lbl_campo_obbligatorio), fieldDefs.get(i).getName())+"\n";
	    			}
    			}
    		}else if(v instanceof Spinner){
      			Spinner spinnerView = (Spinner)v;
      			if(fieldDefs.get(i).getRequired().equals("S")){
	    			// A required spinner fails when its selected option is blank after trimming,
	    			// such as the single blank option built for a SELECT that has no options.
	    			if(spinnerView.getSelectedItem().toString().trim().equals("") || spinnerView.getSelectedItem().toString().trim()==null){
	    				outMessage += String.format(getString(R.string.lbl_campo_obbligatorio), fieldDefs.get(i).getName())+"\n";
	    			}
      			}    			
    		}
		}
	    
	    if(outMessage.equals("")){
	    	paramCodes = "";
        	paramValues = "";
        	// This second pass runs over the same definitions. Only definitions with a non-empty
        	// code add both a code and a value, in the same order, so the two strings stay
        	// aligned.
        	for (int i = 0; i < fieldDefs.size(); i++) {
        		if ((!fieldDefs.get(i).getCode().equals("") && fieldDefs.get(i).getCode()!=null)){
					paramCodes += fieldDefs.get(i).getCode()+"|";
					View v = fieldsLayout.findViewById(i);
					
					if(v instanceof EditText){
					  	EditText editTextView = (EditText) v;				            	
		            	paramValues += editTextView.getText().toString().trim()+"|";
		            }else if(v instanceof CheckBox){
		            	CheckBox checkBoxView = (CheckBox) v;
		        		// A checkbox is sent as "S" when ticked and as an empty part otherwise.
		        		// For example, text "Mario" followed by an unticked box builds values
		        		// "Mario||" beside codes "A|B|".
		        		paramValues += (checkBoxView.isChecked() ? "S" : "")+"|";
		            }else if(v instanceof Spinner){
		            	Spinner spinnerView = (Spinner) v;
		            	paramValues += spinnerView.getSelectedItem().toString().trim()+"|";
		            }  
        		}
        	}
        	
        	params = new ArrayList<RequestParam>();				
			// Drops the trailing pipe from each string: "A|B|" becomes "A|B" and "Mario||" becomes
			// "Mario|", where the empty last part stands for the unticked box.
			pendingParam = new RequestParam("v01", paramCodes.substring(0,paramCodes.length()-1));
			params.add(pendingParam);
			pendingParam = new RequestParam("v02", paramValues.substring(0,paramValues.length()-1));
			params.add(pendingParam);
			
			// The reply comes back to onDocumentLoaded with WSType "CLIENTEUPDATE". This request
			// reuses the asyncTask field that the CLIENTEGET request also used.
			asyncTask = new ServerRequestTask(this, "CLIENTEUPDATE", params);
			asyncTask.execute();
        	
	    }else{
	    	// With showErrors false, a caller can validate without any dialog, and a failing form
	    	// is then simply not sent. The confirm button passes true, and the substring drops the
	    	// final newline.
	    	if(showErrors){
	            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	            alertDialog.setTitle(getString(R.string.lbl_erroreoperazione));
	            alertDialog.setMessage(outMessage.substring(0, outMessage.length()-1));
	            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.cancel();
	                }
	            });
	            alertDialog.show();
	    	}
	    }
	}
	/**
	 * Gives the same outcome as the back and cancel buttons: an empty Intent with RESULT_CANCELED,
	 * so the caller sees that nothing was saved.
	 */
	@Override
	public void onBackPressed(){
		// Empty Intent.
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
    	finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		
		// Preferences supply the theme colours and the back button's label and icon. Each lookup
		// falls back to a string resource when its key is unset.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		this.backButton = findViewById(R.id.profile_menuButton);
		this.titleText = findViewById(R.id.profile_txtTitle);
		
		this.contentLayout = findViewById(R.id.profile_Layout);
		this.headerLayout = findViewById(R.id.profile_Header);
		this.fieldsLayout = findViewById(R.id.profile_modificaLayout);
        
        // The title comes from the "TITOLO" extra. Any exception while setting it falls back to
        // the default profile title.
        try{
		    this.titleText.setText(getIntent().getStringExtra("TITOLO"));
        }catch (Exception e){
        	this.titleText.setText(getResources().getString(R.string.title_profilo));
        }
				
        setLinearLayoutAndTextColors(headerLayout, titleText, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLinearLayoutColor(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		
		setButtonColors(backButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
		
		// A non-empty pref_tb07 shows text on the back button instead of an icon.
		if(!preferences.getString("pref_tb07", "").equals("")){
            // Set text.
        	this.backButton.setText(preferences.getString("pref_tb07", ""));           
        }else{
        	try{
        		// Reads the icon from the app's private files under the name in pref_backicon,
        		// then scales it to the bundled ic_back size so a custom image takes the same
        		// space. A file that can't be read or decoded throws, and the catch below uses the
        		// bundled icon instead; both paths tint with pref_cb07.
        		icon= BitmapFactory.decodeStream(this.openFileInput(preferences.getString("pref_backicon", "ic_back")));
        		Bitmap resized = Bitmap.createScaledBitmap(icon, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true);
        		BitmapDrawable icon2 = new BitmapDrawable(getResources(), resized);
           		this.backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon2, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
            }catch (Exception e){
                icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_back);
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.getResources(), icon), null, null, null);
                
                BitmapDrawable icon2 = new BitmapDrawable(getResources(), icon);    
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon2, preferences.getString("pref_cb07", getString(R.string.lbl_cb07))), null, null, null);
            }
        }
        
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               hideKeyboard();
               // Empty Intent.
           	   Intent returnIntent = new Intent();
           	   setResult(RESULT_CANCELED, returnIntent);
               finish();
            }
        });
        
		// The form stays empty until this request's reply reaches onDocumentLoaded with WSType
		// "CLIENTEGET".
		asyncTask = new ServerRequestTask(this,"CLIENTEGET");
		asyncTask.execute();			
	}
	
	@Override
	public void onDocumentLoaded(Boolean success, Document result, String WSType, String errorMsg){
		// Both replies are handled here, branching on WSType. Any exception thrown while handling
		// either one is caught at the end and shown as a generic error.
		try{
			
			if(success){
				if(WSType.equals("CLIENTEGET")){
					clientGet = new ListingResponseParser(result,this);
					
					// A non-empty app description takes precedence: it is shown in a dialog and no
					// form is built. A non-empty host error is handled the same way in the else
					// branch.
					if(!clientGet.getAppDescription().equals("")){
						final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			            alertDialog.setMessage(clientGet.getAppDescription());
			            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.cancel();
			                }
			            });
			            alertDialog.show();
					}else{
						if(clientGet.getHostError().equals("")){							
							// From here on, the loop index i of each definition becomes the view
							// id of its input.
							fieldDefs = clientGet.getSections();
							
							for (int i = 0; i<fieldDefs.size(); i++) {
								currentField = fieldDefs.get(i);
								// A header row needs both a group code and a group title. For
								// example, group codes A, A, B give headers before the first A and
								// before B, while A, B, A give three headers because only the
								// previous group is remembered.
								if(!currentField.getGroupCode().equals("") && !currentField.getGroupTitle().equals("")){
									if(!currentField.getGroupCode().equals(lastGroupCode)){
										rowLayout = new LinearLayout(ProfileEditActivity.this);
										rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
										rowLayout.setOrientation(LinearLayout.HORIZONTAL);
										rowLayout.setGravity(Gravity.CENTER_VERTICAL);
										
										try{
											// The colour string is the lbl_prefcolor prefix plus
											// the preference value. If parsing fails, the empty
											// catch leaves the default background.
											rowLayout.setBackgroundColor(Color.parseColor(ProfileEditActivity.this.getString(R.string.lbl_prefcolor)+preferences.getString("pref_c02", ProfileEditActivity.this.getResources().getString(R.string.lbl_c02))));
										}catch(Exception e){}
										
										infoText = new TextView(ProfileEditActivity.this);
										infoText.setText(Html.fromHtml(currentField.getGroupTitle()));
										LinearLayout.LayoutParams lparamsTextTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										lparamsTextTitle.setMargins(10, 5, 10, 5);
										infoText.setLayoutParams(lparamsTextTitle);
										infoText.setTextSize(11);
										infoText.setGravity(Gravity.CENTER_VERTICAL);
										
										try{
											infoText.setBackgroundColor(Color.parseColor(ProfileEditActivity.this.getString(R.string.lbl_prefcolor)+preferences.getString("pref_c02", ProfileEditActivity.this.getResources().getString(R.string.lbl_c02))));
											infoText.setTextColor(Color.parseColor(ProfileEditActivity.this.getString(R.string.lbl_prefcolor)+preferences.getString("pref_fc02", ProfileEditActivity.this.getResources().getString(R.string.lbl_fc02))));
										}catch(Exception e){}
										
										rowLayout.addView(infoText);
										fieldsLayout.addView(rowLayout);
										
										lastGroupCode = currentField.getGroupCode();
									}
								}
								
								// Only fields with a code get a row. Fields without a code add no
								// row to fieldsLayout.
								if(!currentField.getCode().equals("")){
									rowLayout = new LinearLayout(ProfileEditActivity.this);
									LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
									params2.setMargins(20, 5, 20, 5);
									rowLayout.setLayoutParams(params2);
									rowLayout.setOrientation(LinearLayout.HORIZONTAL);
									rowLayout.setGravity(Gravity.CENTER_VERTICAL);
									
									infoText = new TextView(ProfileEditActivity.this);
									infoText.setText(Html.fromHtml(currentField.getLabel()));
									
									// The label has width 0 and weight 0.7, and text inputs and
									// spinners have weight 1.0, so the label takes 0.7/1.7 of the
									// row, about 41%. A checkbox has no weight, so the label takes
									// the rest of the row.
									infoText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.7));
									try{
										infoText.setTextColor(Color.parseColor(ProfileEditActivity.this.getString(R.string.lbl_prefcolor)+preferences.getString("pref_fc02", ProfileEditActivity.this.getResources().getString(R.string.lbl_fc02))));
									}catch(Exception e){
										infoText.setTextColor(Color.BLACK);
									}
									infoText.setTextSize(13);
									infoText.setGravity(Gravity.CENTER_VERTICAL);
									labelViews.add(infoText);
									rowLayout.addView(infoText);
									// Only INPUT and SELECT elements get an input; any other
									// element type gets a label-only row.
									if(currentField.getElementType().equals("INPUT")){
										if(currentField.getFieldType().equals("CHECKBOX")){
											checkBox = new CheckBox(ProfileEditActivity.this);
											checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
											checkBox.setGravity(Gravity.RIGHT);
											// The id i ties this checkbox to fieldDefs.get(i) for
											// validateAndSubmit.
											checkBox.setId(i);
											// A stored "S" means ticked, and anything else means
											// unticked. This is the same encoding
											// validateAndSubmit sends back.
											checkBox.setChecked(currentField.getValue().equals("S") ? true : false);
											rowLayout.addView(checkBox);
										}else{
											editText = new EditText(ProfileEditActivity.this);
											editText.setId(i);
											
											editText.setSingleLine(false);
										    editText.setLines(1);
										    editText.setSingleLine(true);
											
										    editText.setTextSize(13);
										    editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));
										    
										    try{
										    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										    		editText.setBackground(getResources().getDrawable(R.drawable.borderlogintxt_layout));
										    	}else{
										    		editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderlogintxt_layout));
										    	}	
										    }catch(Exception e){}									   

										    // The hint is set only when the definition has a
										    // non-empty hint.
										    if(!currentField.getHint().equals("") && currentField.getHint()!=null)
								    	   		editText.setHint(currentField.getHint());
																							    		
											// The field type chooses the keyboard and display.
											// EMAIL and TEL get a plain text keyboard, and their
											// format is checked only at submit. A HIDDEN field is
											// shown disabled, but validateAndSubmit still reads
											// its value because it reads every EditText.
											if(currentField.getFieldType().equals("TEXT")){
												editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
												editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);												
												rowLayout.addView(editText);												
											}else if(currentField.getFieldType().equals("PASSWORD")){
												editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
									            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
									            rowLayout.addView(editText);
											}else if(currentField.getFieldType().equals("HIDDEN")){
												editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
												editText.setEnabled(false);
												editText.setClickable(false);												
												rowLayout.addView(editText);
											}else if(currentField.getFieldType().equals("EMAIL") || currentField.getFieldType().equals("TEL")){
												editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
												rowLayout.addView(editText);
											}else if(currentField.getFieldType().equals("NUMBER")){
												// The key listener accepts digits only, so no sign
												// or decimal point can be typed.
												editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
												editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
												rowLayout.addView(editText);
											}else if(currentField.getFieldType().equals("DATE")){													
												// A DATE field puts a separate EditText from
												// dateFields in the row, so that view is the one
												// validateAndSubmit finds under id i.
												dateIndex += 1;
												dateFields.add(new EditText(ProfileEditActivity.this));
												dateFields.get(dateIndex).setId(i);
												
												dateFields.get(dateIndex).setSingleLine(false);
												dateFields.get(dateIndex).setLines(1);
												
												dateFields.get(dateIndex).setTextSize(13);
												dateFields.get(dateIndex).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));
												try{
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
														dateFields.get(dateIndex).setBackground(getResources().getDrawable(R.drawable.borderlogintxt_layout));
											    	}else{
											    		dateFields.get(dateIndex).setBackgroundDrawable(getResources().getDrawable(R.drawable.borderlogintxt_layout));
											    	}	
												}catch(Exception e){}												
												
												if(!currentField.getHint().equals("") && currentField.getHint()!=null)
												   dateFields.get(dateIndex).setHint(currentField.getHint());
												
												// Only digits and the "/" separator can be typed.
												dateFields.get(dateIndex).setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
												
												// The index is captured in a final local so each
												// watcher edits its own field, even though dateIndex
												// moves on to later date fields.
												final int index = dateIndex;
												
												// Inserts the "/" separators of dd/MM/yyyy while typing and clears invalid dates.
												dateFields.get(dateIndex).addTextChangedListener(new TextWatcher() {
										            @Override
										            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
														// lengthAfter 0 means characters were removed and
														// none inserted, so no slash is appended; this lets
														// a user delete back to "12" without "/" reappearing
														// at once. Otherwise a "/" is appended when the text
														// reaches 2 or 5 characters, for example "12"
														// becomes "12/" and "12/34" becomes "12/34/". The
														// append fires the listener again at length 3 or 6,
														// so it does not repeat.
														if(lengthAfter==0){
										                    slashPending = true;
														}else{        
										                	if(text.toString().length()==2 || text.toString().length()==5){
											                	 
										                		dateFields.get(index).append("/");
											                	dateFields.get(index).setSelection(dateFields.get(index).length()); 
											                	slashPending=false;
									                            	
										                	}
											                	
											            }                     	
													}
													
										            @Override
										            public void beforeTextChanged(CharSequence s, int start,
										                                          int count, int after) {
																		                    
										            }
										            
										            @Override
										            public void afterTextChanged(Editable s) {
										            	// After a deletion, the next typing can lack a
										            	// separator. For example, "12" plus a typed "3"
										            	// gives "123", which is rewritten to "12/3", and
										            	// "12/345" with one slash becomes "12/34/5". Any
										            	// other shape returns early and leaves slashPending
										            	// set for the next change.
										            	if(slashPending){
															int count = 0;
															
															for(int i = 0; i < s.toString().length(); i++) 
														    { 
														        if(s.toString().charAt(i) == '/') 
														        { 
														            count++; 
														        } 
														    } 
														  														    
														    if(s.toString().length()==3 && !s.toString().contains("/")){	
																dateFields.get(index).setText(dateFields.get(index).getText().toString().substring(0, 2)+"/"+dateFields.get(index).getText().toString().substring(2, 3));
															}else{
															    if(s.toString().length()==6 && count==1){
															    	dateFields.get(index).setText(dateFields.get(index).getText().toString().substring(0, 5)+"/"+dateFields.get(index).getText().toString().substring(5, 6));
															    }else{
															    	return;
															    }																		   
														    } 
													
															dateFields.get(index).setSelection(dateFields.get(index).length());	
															slashPending=false;														
														}else if(dateFields.get(index).getText().toString().length()>=10){
                                                              SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                                              formatter.setLenient(false);

                                                              try {
                                                                   formatter.parse(s.toString());
                                                              } catch (Exception e) {
                                                            	  dateFields.get(index).setText("");
                                                              }
                                                        }
										            }
												});
												
												// Limits length to the definition's maximum, or to
												// 10, the length of dd/MM/yyyy, when none is given.
												// A maximum that isn't a number throws inside the
												// try, and the field is left without a length
												// filter.
												if(!currentField.getMaxLength().equals("")){
													try{
														InputFilter[] FilterArray = new InputFilter[1];
																					
														FilterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(currentField.getMaxLength()));
																					
														dateFields.get(dateIndex).setFilters(FilterArray);
													} catch (Exception e){}
												}else{
													try{
												        InputFilter[] FilterArray = new InputFilter[1];
													
												        FilterArray[0] = new InputFilter.LengthFilter(10);
									
												        dateFields.get(dateIndex).setFilters(FilterArray);
													} catch (Exception e){}
												}
												// The stored value is set after the watcher is
												// attached, so it passes through the watcher too.
												dateFields.get(dateIndex).setText(!currentField.getValue().equals("") ? currentField.getValue() : "");
                                                                        
												rowLayout.addView(dateFields.get(dateIndex));
											}else{
												editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
								                editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
								                rowLayout.addView(editText);
											}
											
											// Applies the definition's maximum length as an input
											// filter. A value that isn't a number leaves the input
											// without one.
											if(!currentField.getMaxLength().equals("")){
												try{
													InputFilter[] FilterArray = new InputFilter[1];
																				
													FilterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(currentField.getMaxLength()));
																				
											        editText.setFilters(FilterArray);
												}catch(Exception e){}
											}
											
											// Shows the stored value and moves the cursor to its
											// end.
											editText.setText(!currentField.getValue().equals("") ? currentField.getValue() : "");
											try{
												editText.setSelection(editText.getText().length());
											}catch(Exception e){	
											}
										}
									}else if(currentField.getElementType().equals("SELECT")){
										if(!currentField.getOptions().equals("")){
	                                        currentField.prepareOptions();
	                                        // Options are pipe-separated. Splitting with -1 keeps
	                                        // trailing empty entries, so "A||" gives ["A", "", ""]
	                                        // and the blank choices stay selectable.
	                                        spinnerOptions = currentField.getOptions().split("\\|",-1);//per prendere anche i vuoti
										}else{
											// No options: one blank option, sent as an empty value.
											spinnerOptions = new String[]{""};
										}
										
										if(spinnerOptions.length > 0){
											spinner = new Spinner(ProfileEditActivity.this);
											spinner.setId(i);
											spinner.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));
											
											//set values
											spinnerAdapter = new ArrayAdapter<String>(ProfileEditActivity.this, android.R.layout.simple_spinner_item, spinnerOptions);
											spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
											spinner.setAdapter(spinnerAdapter);
											
											// Preselects the first option equal to the stored
											// value, or the first option when none match. For
											// example, options ["", "M", "F"] with value "F"
											// select index 2.
											if(!currentField.getValue().equals("")){
												try{
													for(int j = 0; j < spinnerOptions.length; j++){
											            if(selectedIndex == 0)
												           selectedIndex = spinnerOptions[j].equals(currentField.getValue()) ? j : 0;
													}
													spinner.setSelection(selectedIndex);
													selectedIndex=0;
												}catch(Exception e){
													
												}
											}
											
											rowLayout.addView(spinner);
										}
									}
									
									// Each coded field's row is added after any header row for its
									// group.
									fieldsLayout.addView(rowLayout);
								}
							}
							
							rowLayout = new LinearLayout(ProfileEditActivity.this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(20, 5, 25, 5);
							rowLayout.setLayoutParams(params);
							rowLayout.setOrientation(LinearLayout.HORIZONTAL);
							rowLayout.setGravity(Gravity.CENTER_VERTICAL);
							
							rowLayout = new LinearLayout(ProfileEditActivity.this);
							LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							params3.setMargins(20, 0, 20, 0);
							rowLayout.setLayoutParams(params3);
							rowLayout.setOrientation(LinearLayout.HORIZONTAL);
							
							// Only when pref_clientemodificaprofilo is "S" are the cancel and
							// confirm buttons built. Otherwise the form shows its values with no
							// confirm button, so no update can be sent from this screen.
							if((preferences.getString("pref_clientemodificaprofilo","")).equals("S")){													
								rowLayout = new LinearLayout(ProfileEditActivity.this);
								LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
								params2.setMargins(0, 5, 0, 5);
								rowLayout.setLayoutParams(params2);
								rowLayout.setOrientation(LinearLayout.HORIZONTAL);
								rowLayout.setGravity(Gravity.CENTER_VERTICAL);
							
								cancelButton = new Button(ProfileEditActivity.this);
				                cancelButton.setText(getString(R.string.btn_annulla));
				            
				                try{
				                    // The cancel icon is tinted with pref_bc02. If tinting throws,
				                    // the same icon is used untinted.
				                    icon = BitmapFactory.decodeResource(ProfileEditActivity.this.getResources(),R.drawable.ic_annullamod);
       						        cancelButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(ProfileEditActivity.this.getResources(), icon), null, null, null);
           		
				                    BitmapDrawable icon2 = new BitmapDrawable(getResources(), icon);    
	            			        cancelButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon2, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);
				                }catch(Exception e){
				                    icon = BitmapFactory.decodeResource(ProfileEditActivity.this.getResources(),R.drawable.ic_annullamod);
				                    cancelButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(ProfileEditActivity.this.getResources(), icon), null, null, null);
	           		
				                    BitmapDrawable icon2 = new BitmapDrawable(getResources(), icon);    
				                    cancelButton.setCompoundDrawablesWithIntrinsicBounds(icon2, null, null, null);
				                }
				                
				                try{
				                	// Text takes pref_bc02 and background takes pref_c02. If
				                	// either colour fails to parse, the button falls back to black
				                	// text on white.
				                	cancelButton.setTextColor(Color.parseColor(ProfileEditActivity.this.getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", getString(R.string.lbl_bc02))));
				                	cancelButton.setBackgroundColor(Color.parseColor(ProfileEditActivity.this.getString(R.string.lbl_prefcolor)+preferences.getString("pref_c02", getString(R.string.lbl_c02))));
				                }catch(Exception e){
				                	cancelButton.setTextColor(Color.BLACK);
				                	cancelButton.setBackgroundColor(Color.WHITE);
				                }
				                
				                cancelButton.setTextSize(13);
				                cancelButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				            	cancelButton.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				                
				            	// Each button sits in its own wrapper with weight 1.0, so the two
				            	// buttons share the row equally and each is centred in its half.
				            	LinearLayout newRow = new LinearLayout(ProfileEditActivity.this);
				            	LinearLayout.LayoutParams paramsCancel = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0);
				            	paramsCancel.setMargins(0, 5, 0, 5);
				            	newRow.setLayoutParams(paramsCancel);
				            	newRow.addView(cancelButton);
				            	newRow.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				            	
				            	cancelButton.setCompoundDrawablePadding(0);
				                
				            	rowLayout.addView(newRow);
						
				            	confirmButton = new Button(ProfileEditActivity.this);
				                confirmButton.setText(getString(R.string.btn_conferma));
				            
				                try{
				                    icon = BitmapFactory.decodeResource(ProfileEditActivity.this.getResources(),R.drawable.ic_conferma);
				                    confirmButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(ProfileEditActivity.this.getResources(), icon), null, null, null);	
				                
				                    BitmapDrawable icon2 = new BitmapDrawable(getResources(), icon);    
				                    confirmButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon2, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);
				                }catch(Exception e){
				                    icon = BitmapFactory.decodeResource(ProfileEditActivity.this.getResources(),R.drawable.ic_conferma);
				                    confirmButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(ProfileEditActivity.this.getResources(), icon), null, null, null);	
			                
				                    BitmapDrawable icon2 = new BitmapDrawable(getResources(), icon);    
				                    confirmButton.setCompoundDrawablesWithIntrinsicBounds(icon2, null, null, null);
				                }
				                
				                try{
				                	confirmButton.setTextColor(Color.parseColor(ProfileEditActivity.this.getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", getString(R.string.lbl_bc02))));
				                	confirmButton.setBackgroundColor(Color.parseColor(ProfileEditActivity.this.getString(R.string.lbl_prefcolor)+preferences.getString("pref_c02", getString(R.string.lbl_c02))));
				                }catch(Exception e){
				                	confirmButton.setTextColor(Color.BLACK);
				                	confirmButton.setBackgroundColor(Color.WHITE);
				                }
				                
				                confirmButton.setTextSize(13);
				                confirmButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				                confirmButton.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				            	 
				                LinearLayout newRow2 = new LinearLayout(ProfileEditActivity.this);
					            LinearLayout.LayoutParams paramsConfirm = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0);
					            paramsConfirm.setMargins(10, 5, 10, 5);
					            newRow2.setLayoutParams(paramsConfirm);
					            newRow2.addView(confirmButton);
					            newRow2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				            	
				            	confirmButton.setCompoundDrawablePadding(0);
				            	
				                rowLayout.addView(newRow2);
				                fieldsLayout.addView(rowLayout);
				                
				                // Confirm validates with error dialogs enabled and, if the form
				                // passes, sends CLIENTEUPDATE.
				                confirmButton.setOnClickListener(new View.OnClickListener() {
	        			 	         public void onClick(View view) {
	        			 	        	validateAndSubmit(true);
	        			 	         }
	        			        });
					
	        					cancelButton.setOnClickListener(new View.OnClickListener() {
	        						public void onClick(View view) {
	        							hideKeyboard();
	        							// Empty Intent.
	        				   			Intent returnIntent = new Intent();
	        				   			setResult(RESULT_CANCELED, returnIntent);
	        						    finish();
	        						}
	        				    });
							}
							
							rowLayout = new LinearLayout(ProfileEditActivity.this);
							LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							params5.setMargins(20, 5, 20, 5);
							rowLayout.setLayoutParams(params5);
							rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						}else{
							// show host error
							final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				            alertDialog.setMessage(clientGet.getHostError());
				            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.cancel();
				                }
				            });
				            alertDialog.show();
						}
					}
				}				
				
				// For the update reply, an app description or a host error is shown in a dialog
				// and the screen stays open with the entered values. Only a reply with neither
				// finishes with RESULT_OK.
				if(WSType.equals("CLIENTEUPDATE")){
					clientUpdate = new StatusResponseParser(result,this);
					if(!clientUpdate.getAppDescription().equals("")){
						final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			            alertDialog.setMessage(clientUpdate.getAppDescription());
			            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.cancel();
			                }
			            });
			            alertDialog.show();
					}else{
						if(clientUpdate.getHostError().equals("")){
							// success.
							
							// Set Intent.
			    			Intent returnIntent = new Intent();
			    			setResult(RESULT_OK, returnIntent);
			    			finish();						
						}else{
							// show host error.
							final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				            alertDialog.setMessage(clientUpdate.getHostError());
				            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.cancel();
				                }
				            });
				            alertDialog.show();
						}
					}
				}
			}else{
				// show loading error.
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	            // A failed request shows the errorMsg passed in, for either request type.
	            alertDialog.setMessage(errorMsg);
	            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.cancel();
	                }
	            });
	            alertDialog.show();
			}
		}catch (Exception e){
			// Any exception while handling a reply shows the generic lbl_erroreope message. Rows
			// added before the exception stay on screen.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the inherited connection state each time the screen returns to the foreground.
		this.updateConnectionState();
		if(!online){
		}
	}
}
