/*
 * Shows a profile as a read-only form that is built at run time from a server reply. onCreate
 * colours the header, content area and menu button from SharedPreferences, sets up the slide menu
 * and starts a ServerRequestTask with the action CLIENTEGET. onDocumentLoaded parses a CLIENTEGET
 * reply with ListingResponseParser and appends section headers, label/value rows and, when a
 * preference allows it, an edit button row to fieldsLayout. The edit button opens
 * ProfileEditActivity with request code 1, and onActivityResult answers RESULT_OK for that code by
 * emptying fieldsLayout, resetting lastSectionKey and requesting the profile again. fieldItems,
 * lastSectionKey and preferences are the state these steps share.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.nbf.applibrary.Constants;
import it.nbf.applibrary.FormField;
import it.nbf.applibrary.ListingResponseParser;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.slidemenu.SlideMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * asyncTask, online, tintDrawable, buildSlideMenu, handleBackPress, updateConnectionState and the
 * set...Color helpers are not declared here, so they come from MenuActivity2 or its ancestors.
 */
public class ProfileActivity extends MenuActivity2 {

    private Button menuButton;
    private TextView titleText;
    private LinearLayout contentLayout, headerLayout, fieldsLayout;
    private LinearLayout rowLayout;
    private TextView labelText;
    private EditText editText, dateEditText;
    private SlideMenu slideMenu;
    private BitmapDrawable logoDrawable;
    private Button cancelButton, editButton;
    /**
     * Replaced by the parser's section list on each successful load. A field's index in this list
     * becomes the id of its value view, and the menu button listener uses the same index to look
     * up rows in fieldsLayout.
     */
    private List<FormField> fieldItems = new LinkedList<FormField>();
    /**
     * The FormField being rendered by the loop in onDocumentLoaded; it is only meaningful during
     * that loop.
     */
    private FormField currentField;
    /**
     * Shared by the date TextWatcher callbacks. onTextChanged sets it to true when text is
     * removed, and afterTextChanged then checks whether a missing separator must be put back
     * before clearing it.
     */
    private Boolean slashPending = false;
    /**
     * Collects every label TextView created for a field row.
     */
    private List<TextView> labelViews = new ArrayList<TextView>();
    /**
     * The most recently parsed CLIENTEGET reply.
     */
    private ListingResponseParser profileResponse;
    private CheckBox checkBox;
    private Integer counter = 0;
    /**
     * Group code of the last section header added. Each field's group code is compared against it
     * to decide whether a new header row is needed, and it is reset to empty before a reload.
     */
    private String lastSectionKey="";
    /**
     * Scratch bitmap reused while building the menu, cancel and edit button icons.
     */
    private Bitmap iconBitmap;
    /**
     * Default SharedPreferences, loaded in onCreate and reused for colours and flags when rows are
     * built and when the menu is toggled.
     */
    private SharedPreferences preferences;

    /**
     * Handles a server reply. A failed request shows messageString in a dialog. A successful
     * CLIENTEGET reply shows the parser's app description if there is one, otherwise its host
     * error if there is one, and builds the form only when both are empty. Successful replies with
     * any other action are ignored. Any exception thrown on the way becomes a generic error
     * dialog, and rows already appended to fieldsLayout stay on screen.
     */
    @Override
    public void onDocumentLoaded(Boolean requestStatus, Document serverResponse, String sectionAction, String messageString) {
        AlertDialog alertDialog;
        try {
            if (requestStatus) {
                if (sectionAction.equals("CLIENTEGET")) {
                    profileResponse = new ListingResponseParser(serverResponse, this);
                    // An app description takes priority: when present it is shown and no rows are
                    // built, even if fields were returned.
                    if (!profileResponse.getAppDescription().equals("")) {
                        alertDialog = new AlertDialog.Builder(
                                ProfileActivity.this).create();
                        alertDialog.setMessage(profileResponse.getAppDescription());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    } else if (profileResponse.getHostError().equals("")){
                        // Rows are appended, not replaced, so a correct reload depends on
                        // onActivityResult having emptied fieldsLayout first.
                        fieldItems=profileResponse.getSections();
                        for (int rowNum = 0; rowNum < fieldItems.size(); rowNum++) {
                            currentField = fieldItems.get(rowNum);
                            // A section header row is added only when the field carries both a key
                            // and a title and the key differs from the previous header's. A key
                            // that comes back after a different one gets a second header.
                            if (!currentField.getGroupCode().equals("") && !currentField.getGroupTitle().equals("") && !currentField.getGroupCode().equals(lastSectionKey)) {
                                rowLayout = new LinearLayout(ProfileActivity.this);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                rowLayout.setLayoutParams(layoutParams);
                                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                                try {
                                    // The colour string is the lbl_prefcolor prefix followed by
                                    // the stored pref_c02 value, falling back to the lbl_c02
                                    // resource. If Color.parseColor rejects it, the empty catch
                                    // leaves the default background.
                                    rowLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor)+preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                                } catch(Exception e) { }
                                labelText=new TextView(ProfileActivity.this);
                                labelText.setText(Html.fromHtml(currentField.getGroupTitle()));
                                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(10, 5, 10, 5);
                                labelText.setLayoutParams(layoutParams);
                                labelText.setTextSize(11);
                                labelText.setGravity(Gravity.CENTER_VERTICAL);
                                try {
                                    // Background and text colour share one try, so a bad
                                    // background value also leaves the header text in its default
                                    // colour.
                                    labelText.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                                    labelText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
                                } catch (Exception ignored) {
                                }
                                rowLayout.addView(labelText);
                                fieldsLayout.addView(rowLayout);
                                lastSectionKey=currentField.getGroupCode();
                            }
                            // Only fields with a non-empty code get a row; a field with a group
                            // title but no code yields just its header.
                            if (!currentField.getCode().equals("")) {
                                rowLayout = new LinearLayout(ProfileActivity.this);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(20, 5, 20, 5);
                                rowLayout.setLayoutParams(layoutParams);
                                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                                labelText = new TextView(ProfileActivity.this);
                                labelText.setText(Html.fromHtml(currentField.getLabel()));
                                // Width 0 with weight 0.7 makes the label share the row by weight.
                                // Next to an edit field of weight 1 it gets 0.7/1.7 of the width,
                                // about 41% (e.g. 140 of 340 px), and the field gets the rest.
                                // Next to an unweighted checkbox it takes all the space the
                                // checkbox leaves.
                                labelText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.7));
                                try {
                                    // Unlike in the header, a bad pref_fc02 colour here falls back
                                    // to black.
                                    labelText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
                                } catch (Exception e) {
                                    labelText.setTextColor(Color.BLACK);
                                }
                                labelText.setTextSize(13);
                                labelText.setGravity(Gravity.CENTER_VERTICAL);
                                // labelViews is never cleared, so it keeps growing across
                                // reloads.
                                labelViews.add(labelText);
                                rowLayout.addView(labelText);
                                // Only INPUT and SELECT elements get a value view; any other
                                // element type leaves the row with just its label, yet the row is
                                // still added. SELECT values are shown through the same CheckBox
                                // or EditText paths, never a Spinner.
                                if (currentField.getElementType().equals("INPUT") || currentField.getElementType().equals("SELECT")) {
                                    if (currentField.getFieldType().equals("CHECKBOX")) {
                                        checkBox = new CheckBox(ProfileActivity.this);
                                        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        checkBox.setGravity(Gravity.RIGHT);
                                        // Ids are the field's index in fieldItems, so they are
                                        // unique within one load.
                                        checkBox.setId(rowNum);
                                        // Checked only for the exact value "S"; any other value,
                                        // including an empty one, shows unchecked.
                                        checkBox.setChecked((currentField.getValue().equals("S")));
                                        // Disabled and not clickable, so the profile is
                                        // display-only on this screen; changes go through
                                        // ProfileEditActivity.
                                        checkBox.setClickable(false);
                                        checkBox.setEnabled(false);
                                        rowLayout.addView(checkBox);
                                    } else {
                                        editText = new EditText(ProfileActivity.this);
                                        editText.setId(rowNum);
                                        // The last call wins: the field ends up single-line, and
                                        // with the END ellipsis a value wider than the field is
                                        // cut off with an ellipsis instead of wrapping.
                                        editText.setSingleLine(false);
                                        editText.setLines(1);
                                        editText.setSingleLine(true);
                                        editText.setTextSize(13);
                                        editText.setEllipsize(TextUtils.TruncateAt.END);
                                        try {
                                            // setBackground exists only from API 16 (Jelly Bean),
                                            // so older devices use the deprecated
                                            // setBackgroundDrawable. A failure leaves the default
                                            // background.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                editText.setBackground(getResources().getDrawable(R.drawable.borderlogintxt_layout));
                                            } else {
                                                editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderlogintxt_layout));
                                            }
                                        } catch (Exception e) {
                                        }
                                        editText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                                        String descStr = "";
                                        if (!currentField.getHint().equals("")) {
                                            descStr = currentField.getHint();
                                        }
                                        // The field type picks the input setup. Every branch
                                        // disables the view, so type and key listener mostly
                                        // affect how the value is shown; for example, PASSWORD
                                        // masks it with dots.
                                        if (currentField.getFieldType().equals("TEXT")) {
                                            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                            editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                            editText.setClickable(false);
                                            editText.setEnabled(false);
                                            rowLayout.addView(editText);
                                        } else if (currentField.getFieldType().equals("PASSWORD")) {
                                            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                            editText.setClickable(false);
                                            editText.setEnabled(false);
                                            rowLayout.addView(editText);
                                        } else if (currentField.getFieldType().equals("HIDDEN")) {
                                            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                            editText.setEnabled(false);
                                            editText.setClickable(false);
                                            rowLayout.addView(editText);
                                        } else if (currentField.getFieldType().equals("EMAIL") || currentField.getFieldType().equals("TEL")) {
                                            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                            editText.setClickable(false);
                                            editText.setEnabled(false);
                                            rowLayout.addView(editText);
                                        } else if (currentField.getFieldType().equals("NUMBER")) {
                                            // Accepts only digits, although the view is disabled
                                            // like every other value view here.
                                            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                                            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                                            editText.setClickable(false);
                                            editText.setEnabled(false);
                                            rowLayout.addView(editText);
                                        } else if (currentField.getFieldType().equals("DATE")) {
                                            // DATE rows show their value in a separate view,
                                            // dateEditText, and the editText built above is not
                                            // added to the row.
                                            dateEditText = new EditText(ProfileActivity.this);
                                            dateEditText.setId(rowNum);
                                            dateEditText.setSingleLine(false);
                                            dateEditText.setLines(1);
                                            dateEditText.setTextSize(13);
                                            dateEditText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                                            try {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                    dateEditText.setBackground(getResources().getDrawable(R.drawable.borderlogintxt_layout));
                                                } else {
                                                    dateEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.borderlogintxt_layout));
                                                }
                                            } catch (Exception e) {
                                            }
                                            if (!currentField.getHint().equals("")) {
                                                descStr = currentField.getHint();
                                            }
                                            // Accepts only digits and the slash used by the
                                            // dd/MM/yyyy format.
                                            dateEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
                                            // inserts the '/' separators of a dd/MM/yyyy date while typing
                                            dateEditText.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void afterTextChanged(Editable s) {
                                                    // After a deletion, puts back a separator that was
                                                    // removed and then typed past. For example, "12/"
                                                    // minus "/" gives "12", and typing "3" gives "123"
                                                    // with no slash, so it becomes "12/3". Likewise
                                                    // "12/034" with one slash becomes "12/03/4". Any
                                                    // other text returns early and leaves slashPending
                                                    // true.
                                                    if (slashPending) {
                                                        // This local counter shadows the field and counts
                                                        // the slashes in the current text.
                                                        int counter = 0;
                                                        for (int posCount = 0; posCount < s.toString().length(); posCount++) {
                                                            if (s.toString().charAt(posCount) == '/') counter++;
                                                        }
                                                        if (s.toString().length() == 3 && !s.toString().contains("/")) {
                                                            // setText re-enters the watcher. The nested calls
                                                            // see length 4 or 7, match neither pattern and
                                                            // return, so only this outer call moves the cursor
                                                            // to the end and clears slashPending.
                                                            dateEditText.setText(dateEditText.getText().toString().substring(0, 2) + "/" + dateEditText.getText().toString().substring(2, 3));
                                                        } else if (s.toString().length() == 6 && counter == 1) {
                                                            dateEditText.setText(dateEditText.getText().toString().substring(0, 5) + "/" + dateEditText.getText().toString().substring(5, 6));
                                                        } else {
                                                            return;
                                                        }
                                                        dateEditText.setSelection(dateEditText.length());
                                                        slashPending = false;
                                                    } else {
                                                        // With no pending repair, a value of at least 10
                                                        // characters is parsed strictly as dd/MM/yyyy.
                                                        // Non-lenient parsing rejects impossible dates such
                                                        // as "31/02/2021", and any rejected value empties
                                                        // the field.
                                                        if (dateEditText.getText().toString().length() >= 10) {
                                                            SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");//dd/MM/yyyy
                                                            sdfDate.setLenient(false);
                                                            try {
                                                                sdfDate.parse(s.toString());
                                                            } catch (Exception ex) {
                                                                // Clearing the text fires onTextChanged with count
                                                                // 0, which sets slashPending.
                                                                dateEditText.setText("");
                                                            }
                                                        }
                                                    }
                                                }
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                }
                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                    // count is the number of characters just inserted.
                                                    // When typing brings the length to 2 or 5, a slash
                                                    // is appended: "1" then "2" gives "12/", and "12/0"
                                                    // then "3" gives "12/03/". The appended slash
                                                    // re-enters at length 3 or 6 and does nothing.
                                                    // Deletions (count 0) instead mark slashPending for
                                                    // afterTextChanged.
                                                    if (count != 0) {
                                                        if (s.toString().length() == 2 || s.toString().length() == 5) {
                                                            dateEditText.append("/");
                                                            dateEditText.setSelection(dateEditText.length());
                                                            slashPending = false;
                                                        }
                                                    } else {
                                                        slashPending = true;
                                                    }
                                                }
                                            });
                                            InputFilter[] FilterArray;
                                            // The field's max length limits the date text. A value
                                            // that is not an integer leaves no filter at all, and
                                            // with no max length the limit is 10, the length of
                                            // dd/MM/yyyy.
                                            if (!currentField.getMaxLength().equals("")) {
                                                try {
                                                    FilterArray = new InputFilter[1];
                                                    FilterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(currentField.getMaxLength()));
                                                    dateEditText.setFilters(FilterArray);
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                FilterArray = new InputFilter[1];
                                                FilterArray[0] = new InputFilter.LengthFilter(10);
                                                dateEditText.setFilters(FilterArray);
                                            }
                                            dateEditText.setClickable(false);
                                            dateEditText.setEnabled(false);
                                            // Setting the stored value runs the watcher. While
                                            // slashPending is false, a value of 10 or more
                                            // characters that fails the strict dd/MM/yyyy parse is
                                            // cleared, and the row then shows an empty date.
                                            dateEditText.setText(!currentField.getValue().equals("") ? currentField.getValue() : "");
                                            rowLayout.addView(dateEditText);
                                        } else {
                                            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                            editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                            editText.setClickable(false);
                                            editText.setEnabled(false);
                                            rowLayout.addView(editText);
                                        }
                                        // Applies the field's max length to editText, e.g. "8"
                                        // allows at most 8 characters. A non-numeric max length is
                                        // skipped and leaves no limit.
                                        if (!currentField.getMaxLength().equals("")) {
                                            try{
                                                InputFilter[] FilterArray = new InputFilter[1];
                                                FilterArray[0] = new InputFilter.LengthFilter(Integer.parseInt(currentField.getMaxLength()));
                                                editText.setFilters(FilterArray);
                                            } catch (Exception e) {
                                            }

                                        }
                                        editText.setText(!currentField.getValue().equals("") ? currentField.getValue() : "");
                                    }
                                }
                                // Added for every field with a code, whether or not a value view
                                // was attached.
                                fieldsLayout.addView(rowLayout);
                            }
                        }
                        rowLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(20, 5, 25, 5);
                        rowLayout.setLayoutParams(layoutParams);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                        rowLayout = new LinearLayout(this);
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(20, 0, 20, 0);
                        rowLayout.setLayoutParams(layoutParams);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                        // The edit controls appear only when the pref_clientemodificaprofilo
                        // preference is exactly "S".
                        if (preferences.getString("pref_clientemodificaprofilo", "").equals("S")) {
                            rowLayout = new LinearLayout(this);
                            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 5, 0, 5);
                            rowLayout.setLayoutParams(layoutParams);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                            cancelButton = new Button(ProfileActivity.this);
                            cancelButton.setText(getString(R.string.btn_annulla));
                            try {
                                // The icon is first set untinted and then replaced by a copy
                                // tinted with pref_bc02. If tinting throws, the catch decodes the
                                // icon again and keeps it untinted.
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_annullamod);
                                cancelButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
                                BitmapDrawable icon = new BitmapDrawable(getResources(), iconBitmap);
                                cancelButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);
                            } catch (Exception e) {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_annullamod);
                                cancelButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
                                BitmapDrawable icon = new BitmapDrawable(getResources(), iconBitmap);
                                cancelButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                            }
                            try{
                                // Text uses pref_bc02 and background uses pref_c02, each behind
                                // the lbl_prefcolor prefix. If either fails to parse, the catch
                                // sets black text on a white background.
                                cancelButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getString(R.string.lbl_bc02))));
                                cancelButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_c02", getString(R.string.lbl_c02))));
                            } catch(Exception e) {
                                cancelButton.setTextColor(Color.BLACK);
                                cancelButton.setBackgroundColor(Color.WHITE);
                            }
                            cancelButton.setCompoundDrawablePadding(0);
                            cancelButton.setTextSize(13);
                            cancelButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                            cancelButton.setGravity(Gravity.CENTER);
                            cancelButton.setPadding(10, 5, 10, 5);
                            // The cancel button sits in its own weight-1 container. The edit
                            // button's container also has weight 1, so the row is split into two
                            // equal halves.
                            LinearLayout buttonLayout = new LinearLayout(ProfileActivity.this);
                            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                            buttonLayout.addView(cancelButton);
                            buttonLayout.setGravity(Gravity.CENTER);
                            // INVISIBLE, not GONE, so the hidden cancel button still takes its
                            // half of the row and keeps the edit button on the right.
                            cancelButton.setVisibility(View.INVISIBLE);
                            rowLayout.addView(buttonLayout);
                            editButton = new Button(ProfileActivity.this);
                            editButton.setText(getString(R.string.btn_modifica));
                            try {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editprofile);
                                editButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
                                BitmapDrawable icon = new BitmapDrawable(getResources(), iconBitmap);
                                editButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, preferences.getString("pref_bc02", getString(R.string.lbl_bc02))), null, null, null);
                            } catch (Exception e) {
                                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_editprofile);
                                editButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
                                BitmapDrawable icon = new BitmapDrawable(getResources(), iconBitmap);
                                editButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                            }
                            try{
                                editButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getString(R.string.lbl_bc02))));
                                editButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_c02", getString(R.string.lbl_c02))));
                            } catch(Exception e) {
                                editButton.setTextColor(Color.BLACK);
                                editButton.setBackgroundColor(Color.WHITE);
                            }
                            editButton.setTextSize(13);
                            // The edit button wraps its content and is aligned right and
                            // vertically centred within its half.
                            editButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            editButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            buttonLayout = new LinearLayout(ProfileActivity.this);
                            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                            layoutParams.setMargins(10, 5, 10, 5);
                            buttonLayout.setLayoutParams(layoutParams);
                            buttonLayout.addView(editButton);
                            buttonLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            editButton.setCompoundDrawablePadding(0);
                            rowLayout.addView(buttonLayout);
                            fieldsLayout.addView(rowLayout);
                            // Opens the edit screen with request code 1, the code onActivityResult
                            // reacts to. It passes this screen's title on under TITOLO, or the
                            // default profile title if reading it throws.
                            editButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(ProfileActivity.this,
                                            ProfileEditActivity.class);
                                    //aggiungo al nuovo intent il titolo dell'activity
                                    try {
                                        i.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                                    } catch (Exception e) {
                                        i.putExtra("TITOLO", getString(R.string.title_profilo));
                                    }
                                    startActivityForResult(i, 1);
                                }
                            });
                        }
                        rowLayout=new LinearLayout(this);
                        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(20, 5, 20, 5);
                        rowLayout.setLayoutParams(layoutParams);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        alertDialog = new AlertDialog.Builder(ProfileActivity.this).create();
                        alertDialog.setMessage(profileResponse.getHostError());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                }
            } else {
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(messageString);
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Reloads after the edit screen reports success. Other request codes and results are ignored,
     * and the current rows stay on screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // reload the profile
                if(fieldsLayout.getChildCount()>0){
                    fieldsLayout.removeAllViews();
                    // Without this reset, a first section whose group code matched the previous
                    // load's last header would lose its header row.
                    lastSectionKey = "";
                }
                // Starts a fresh CLIENTEGET request and replaces the inherited asyncTask reference
                // with it.
                asyncTask = new ServerRequestTask(this, "CLIENTEGET").execute();
            }
        }
    }

    /**
     * Back presses go to the inherited handleBackPress; the superclass method is not called.
     */
    @Override
    public void onBackPressed() {
            handleBackPress();
    }

    /**
     * Builds the fixed parts of the screen and starts the first CLIENTEGET request last, after the
     * views it fills have been looked up.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.profile_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        menuButton = findViewById(R.id.profile_menuButton);
        titleText = findViewById(R.id.profile_txtTitle);
        contentLayout = findViewById(R.id.profile_Layout);
        headerLayout = findViewById(R.id.profile_Header);
        fieldsLayout = findViewById(R.id.profile_modificaLayout);
        //verifico l'intent per vedere se ho il titolo dell'activity
        try {
            titleText.setText(getIntent().getStringExtra("TITOLO"));
        } catch (Exception e) {
            titleText.setText(getResources().getString(R.string.title_profilo));
        }
        // Header background and title use pref_c01 and pref_fc01, the content area uses pref_c02,
        // and the menu button uses pref_c01 and pref_cb06. Each preference falls back to the
        // matching lbl_ resource.
        setLinearLayoutAndTextColors(headerLayout, titleText, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLinearLayoutColor(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        setButtonColors(menuButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
        // A non-empty pref_tb06 replaces the menu icon with text.
        if (!preferences.getString("pref_tb06", "").equals("")) {
            menuButton.setText(preferences.getString("pref_tb06", ""));
        } else {
            try {
                // The custom icon is read from the private app file named by pref_menuicon
                // (default "ic_menu") and scaled to the width and height of the bundled ic_menu
                // drawable. A missing file, an undecodable image or a failed tint all fall back to
                // the bundled icon tinted with pref_cb06.
                iconBitmap = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menuicon","ic_menu")));//ic_menu=l'icona di default
                BitmapDrawable icon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(iconBitmap, (BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu).getWidth()), (BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_menu).getHeight()), true));
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            } catch (Exception e) {
                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);
                BitmapDrawable icon = new BitmapDrawable(getResources(), iconBitmap);
                menuButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(icon, preferences.getString("pref_cb06", getString(R.string.lbl_cb06))), null, null, null);
            }
        }
        try {
            // Any exception in this block, from finding the slide menu to wiring the button, hides
            // the menu button.
            slideMenu = findViewById(R.id.profile_slideMenu);
            try {
                // pref_tad03 holds seconds as a decimal, e.g. "0.5", and is passed on as 500
                // milliseconds. An empty or non-numeric value throws, and the catch uses
                // Constants.Limits.slideDurationSeconds instead.
                slideMenu.init(this, R.menu.activity_menu, this, (int) (Double.parseDouble(preferences.getString("pref_tad03","")) * 1000), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
            }catch(Exception e){
                // The fallback duration is Constants.Limits.slideDurationSeconds converted to
                // milliseconds; the colour arguments are the same as in the first attempt.
                slideMenu.init(this, R.menu.activity_menu, this, (Constants.Limits.slideDurationSeconds * 1000), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cc03", getResources().getString(R.string.lbl_cc03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
            }
            try {
                // The menu logo comes from the private file named by pref_menulogo; if opening it
                // throws, the bundled logo_menu drawable is used.
                Bitmap bitmap = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_menulogo", "")));
                logoDrawable = new BitmapDrawable(getResources(), bitmap);
            } catch (Exception e) {
                logoDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.logo_menu));
            }
            // The logo bitmap and the pref_c03 colour are passed to the inherited buildSlideMenu.
            buildSlideMenu(slideMenu, getString(R.string.lbl_prefcolor)+preferences.getString("pref_c03",getResources().getString(R.string.lbl_c03)), logoDrawable.getBitmap());
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click toggles the slide menu and then disables again the value view of
                    // every field with a code. The row is looked up in fieldsLayout at the field's
                    // index in fieldItems. A view that is missing or of an unexpected type throws,
                    // and the per-item catch skips that entry.
                    slideMenu.toggle(getString(R.string.lbl_prefcolor)+preferences.getString("pref_c03",getResources().getString(R.string.lbl_c03)), getString(R.string.lbl_prefcolor)+preferences.getString("pref_cbc03",getResources().getString(R.string.lbl_cbc03)));
                    for (int id = 0; id < fieldItems.size(); id ++) {
                        try {
                            // getCode() is dereferenced before the null test, so a null name
                            // throws. The per-item catch then skips just that entry.
                            if (!fieldItems.get(id).getCode().equals("") && fieldItems.get(id).getCode() != null) {
                                LinearLayout row = (LinearLayout) fieldsLayout.getChildAt(id);
                                View v1 = row.getChildAt(1); // c'è piu cella nella riga e il valore e' il secondo
                                if (v1 instanceof EditText) {
                                    EditText et = (EditText) v1;
                                    et.setEnabled(false);
                                    et.setClickable(false);
                                } else if (v1 instanceof CheckBox) {
                                    CheckBox cb = (CheckBox) v1; // dovrebbe ereditare anche dalla textview quindi ok la sostituzione
                                    cb.setEnabled(false);
                                    cb.setClickable(false);
                                } else if (v1 instanceof Spinner) {
                                    Spinner sp = (Spinner) v1;
                                    sp.setEnabled(false);
                                    sp.setClickable(false);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            });
        } catch (Exception e) {
            // INVISIBLE hides the button but keeps its space in the header.
            menuButton.setVisibility(View.INVISIBLE);
        }

        // The form starts empty, and its rows are added only when a CLIENTEGET reply is handled in
        // onDocumentLoaded.
        asyncTask = new ServerRequestTask(this, "CLIENTEGET").execute();

    }

    /**
     * The action-bar home item toggles the slide menu with the same colours the menu button uses,
     * and the item is then still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem items) {
        if (items.getItemId() == android.R.id.home) {
            slideMenu.toggle(getString(R.string.lbl_prefcolor) + preferences.getString("pref_c03", getResources().getString(R.string.lbl_c03)), getString(R.string.lbl_prefcolor) + preferences.getString("pref_cbc03", getResources().getString(R.string.lbl_cbc03)));
        }
        return super.onOptionsItemSelected(items);
    }

    /**
     * Refreshes the inherited connection state each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateConnectionState();
        if (this.online == true) {

        }
    }
}
