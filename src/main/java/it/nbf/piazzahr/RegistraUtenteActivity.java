/*
 * Builds a sign-up form at runtime from a server description and sends the filled-in values back.
 * onCreate requests the SIGNUPLIST document, and its reply in onDocumentLoaded colors the screen
 * and adds one row per coded field. Each input widget gets a view id equal to its index in fields.
 * Confirm runs submit, which finds those widgets by id, validates them and sends SIGNUPREG with
 * pipe-joined codes and values. loginWithFacebook reads the user's profile, copies it into
 * matching fields and calls submit without alerts. Cancel, back and most failures return to
 * LoginActivity.
 */
package it.nbf.piazzahr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import it.nbf.applibrary.DeviceInfo;
import it.nbf.applibrary.FormField;
import it.nbf.applibrary.ListingResponseParser;
import it.nbf.applibrary.LoginDataParser;
import it.nbf.applibrary.RequestParam;
import it.nbf.applibrary.ServerRequestTask;
import it.nbf.applibrary.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Holds form state shared by three flows: building, submitting and Facebook filling. The fields
 * list is replaced by the server list, and the widgets in formLayout are found again by index, so
 * the list order and the view ids must stay in step.
 */
public class RegistraUtenteActivity extends BaseActivity {
    /**
     * Default shared preferences. They are read for the icon tint key pref_fc09 and written with
     * login and password when the server reports auto-login.
     */
    private SharedPreferences preferences;

    /**
     * Scratch list and element for request parameters. Each request builds a new list, so earlier
     * contents are discarded.
     */
    private List<RequestParam> paramList;
    private RequestParam currentParam;
    private DeviceInfo deviceInfo;

    private TextView titleText;
    private TextView descrTextView;
    private TextView infoText;
    private ImageView infoIcon;
    private TextView noticeText;
    private TextView footnoteText;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Comes from the layout, unlike the other buttons, which are created in code. It is made
     * visible only when the server enables Facebook.
     */
    private Button fbButton;

    /**
     * Holds the most recently decoded button icon. It is overwritten by the confirm icon after the
     * cancel button is built.
     */
    private Bitmap bitmap;

    /**
     * Working references for the select row being built. Each SELECT field replaces them, and
     * submit finds spinners again by id rather than through these.
     */
    private String[] spinnerItems;
    private ArrayAdapter<String> spinnerAdapter;
    private Spinner spinner;

    /**
     * Working references to the widget being built. Each field overwrites them, so only the last
     * one created stays reachable here.
     */
    private TextView labelText;
    private EditText editText;
    private CheckBox checkBox;

    /**
     * mainLayout and formLayout come from the layout. formLayout receives every generated row, and
     * findViewById on it is how submit and the Facebook fill find widgets. rowLayout is the row
     * being assembled and is replaced for every new row.
     */
    private LinearLayout mainLayout;
    private LinearLayout formLayout;
    private LinearLayout rowLayout;

    /**
     * signupListData from SIGNUPLIST is kept and read again when SIGNUPREG succeeds, to pass
     * colors and texts to the result screen. The list reply must therefore have arrived first.
     */
    private ListingResponseParser signupListData;
    private LoginDataParser signupRegData;

    /**
     * Field being turned into a row by the build loop.
     */
    private FormField currentField;
    /**
     * Shared by all date watchers. It is set when a character is deleted and cleared once a slash
     * is inserted. While it is set, afterTextChanged repairs a missing slash instead of checking
     * the full date.
     */
    private Boolean datePending = false;

    /**
     * Per-field flags used by submit. They are set true when a non-empty text field is checked,
     * and the first failing check clears one, so later checks for that field are skipped. Empty
     * fields do not reset them.
     */
    private Boolean formValid = false;
    private Boolean minLengthOk = false;
    private Boolean maxLengthOk = false;

    /**
     * Progress dialog shown while Facebook data is copied into the form. It is null until the
     * first profile read succeeds.
     */
    private ProgressDialog loadingDialog;

    /**
     * Scratch index for matching a select field's preset value. It is reset to 0 after each use
     * because the matching loop writes only while it is 0.
     */
    private Integer selectedIndex = 0;

    /**
     * Field descriptions in server order; the index of each entry is also the view id of its
     * widget. The list is empty until the SIGNUPLIST reply replaces it with the parsed sections.
     */
    private List<FormField> fields = new LinkedList<>();

    /**
     * Created anew by each loginWithFacebook call and fed by onActivityResult. It is null before
     * the first Facebook attempt.
     */
    private CallbackManager callbackManager;
    private List<String> facebookPermissions = Arrays.asList("public_profile", "email", "user_birthday");
    /**
     * Every field label created, in row order. Labels are only ever added here.
     */
    private List<TextView> labels = new ArrayList<>();

    /**
     * Pipe-joined codes and values built by submit, one entry per coded field in the same order.
     * Position k in one string therefore matches position k in the other.
     */
    private String fieldCodes = "";
    private String fieldValues = "";

    /**
     * Group code of the last section header added. A new header row appears only when a field's
     * group code differs from it.
     */
    private String lastSection = "";

    /**
     * Profile values copied from the Facebook response. Each one falls back to an empty string
     * when its key is absent.
     */
    private String email = "";
    private String facebookId = "";
    private String firstName = "";
    private String lastName = "";
    private String gender = "";
    private String birthDate = "";

    /**
     * Date inputs in creation order. dateIndex points to the last one added and starts at -1, so
     * the first increment yields 0.
     */
    private List<EditText> dateFields = new ArrayList<>();
    private int dateIndex = -1;

    /**
     * Validates every widget, then either sends SIGNUPREG or collects one message line per
     * problem. When any message exists nothing is sent, and the alert appears only if showAlert is
     * true, so the Facebook path stays silent on invalid data. The first pass checks the widgets.
     * The second builds the pipe-joined codes and values and the request, with v01 and v02 copied
     * from the intent extras V01 and V02.
     */
    public void submit(Boolean showAlert) {
        String errApp = "";
        int i;

        hideKeyboard();

        // Check campi non valorizzati
        for (i = 0; i < fields.size(); i++) {
            // Widgets were given their field's index as id, so id i finds the widget for
            // fields.get(i). Fields without a widget yield null here and match none of the
            // branches below.
            View innerView = formLayout.findViewById(i);

            // Only EditText, CheckBox and Spinner widgets take part in validation.
            if (innerView instanceof EditText) {
                EditText editText = (EditText) innerView;
                // Empty text skips the format and length checks; it matters only when the field is
                // required.
                if (!editText.getText().toString().trim().equals("")) {
                    // All three flags start true for each non-empty field and are cleared by the
                    // first failed check.
                    formValid = true;
                    minLengthOk = true;
                    maxLengthOk = true;
                    if (fields.get(i).getFieldType().equals("DATE")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        sdf.setLenient(false);

                        try {
                            // Both exactly ten characters and non-lenient parsing of dd/MM/yyyy
                            // are needed. Non-lenient parsing rejects values such as day 32 or
                            // month 13. The length check rejects short forms such as a one-digit
                            // day, which the parser alone would accept.
                            if (editText.getText().toString().trim().length() == 10) {
                                sdf.parse(editText.getText().toString().trim());
                            } else {
                                // Each message names the field through its server name, formatted
                                // into the resource text.
                                errApp += String.format(getString(R.string.lbl_campo_formatodata), fields.get(i).getName()) + "\n";
                                formValid = false;
                            }
                        } catch (Exception e) {
                            errApp += String.format(getString(R.string.lbl_campo_formatodata), fields.get(i).getName()) + "\n";
                            formValid = false;
                        }
                    } else if (fields.get(i).getFieldType().equals("EMAIL")) {
                        // Uses the platform's EMAIL_ADDRESS pattern on the trimmed text.
                        if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches()) {
                            errApp += String.format(getString(R.string.lbl_campo_formatomail), fields.get(i).getName()) + "\n";
                            formValid = false;
                        }
                    } else if (fields.get(i).getFieldType().equals("TEL")) {
                        // Accepts an optional leading plus followed by 6 to 14 digits and nothing
                        // else. For example, +3912345 passes, 12345 fails with only five digits,
                        // and 123-4567 fails because of the dash.
                        if (!Pattern.compile("^((\\+)|())[0-9]{6,14}$").matcher(editText.getText().toString().trim()).matches()) {
                            errApp += String.format(getString(R.string.lbl_campo_formatotel), fields.get(i).getName()) + "\n";
                            formValid = false;
                        }
                    }
                    // Length checks run only when the format is valid, and the maximum only when
                    // the minimum held, so each field reports at most one error. Example: with a
                    // minimum of 8, the text abc has length 3 < 8 and gives a single
                    // minimum-length message.
                    if (formValid) {
                        // An empty minimum string means no lower bound. The bound is compared with
                        // the trimmed length.
                        if (!fields.get(i).getMinLength().equals("") && fields.get(i).getMinLength() != null) {
                            if (editText.getText().toString().trim().length() < Integer.parseInt(fields.get(i).getMinLength())) {
                                errApp += String.format(getString(R.string.lbl_campo_minlen), fields.get(i).getName(), fields.get(i).getMinLength()) + "\n";
                                minLengthOk = false;
                            }
                        }

                        if (minLengthOk) {
                            // Same rule for the maximum. Example: with a maximum of 5, the text
                            // abcdef has length 6 > 5 and is reported.
                            if (!fields.get(i).getMaxLength().equals("") && fields.get(i).getMaxLength() != null) {
                                if (editText.getText().toString().trim().length() > Integer.parseInt(fields.get(i).getMaxLength())) {
                                    errApp += String.format(getString(R.string.lbl_campo_maxlen), fields.get(i).getName(), fields.get(i).getMaxLength()) + "\n";
                                    maxLengthOk = false;
                                }
                            }
                        }
                    }
                } else {
                    // A field is required when its flag is the value S.
                    if (fields.get(i).getRequired().equals("S"))
                        errApp += String.format(getString(R.string.lbl_campo_obbligatorio), fields.get(i).getName()) + "\n";
                }
            } else if (innerView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) innerView;
                // A required checkbox counts as filled only when it is ticked.
                if ((fields.get(i).getRequired().equals("S")) && (!checkBox.isChecked()))
                    errApp += String.format(getString(R.string.lbl_campo_obbligatorio), fields.get(i).getName()) + "\n";

            } else if (innerView instanceof Spinner) {
                Spinner spinner = (Spinner) innerView;
                // A required spinner fails when its selected item is blank after trimming. This
                // covers the single empty item given to selects that have no options.
                if ((fields.get(i).getRequired().equals("S")) && (spinner.getSelectedItem().toString().trim().equals("") || spinner.getSelectedItem().toString().trim() == null))
                    errApp += String.format(getString(R.string.lbl_campo_obbligatorio), fields.get(i).getName()) + "\n";
            }
        }

        // No messages means every field passed, so the request is built.
        if (errApp.equals("")) {
            fieldCodes = "";
            fieldValues = "";

            for (i = 0; i < fields.size(); i++) {
                // Only fields with a code are sent, so entries used just for section headers add
                // nothing. Each code and value is followed by a separator; codes A and B give A|B|
                // before trimming.
                if (!fields.get(i).getCode().equals("") && fields.get(i).getCode() != null) {
                    fieldCodes += fields.get(i).getCode() + "|";

                    // Same id lookup as in the checks above.
                    View innerView = formLayout.findViewById(i);

                    if (innerView instanceof EditText) {
                        EditText editText = (EditText) innerView;
                        fieldValues += editText.getText().toString().trim() + "|";
                    } else if (innerView instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) innerView;
                        // A ticked checkbox sends S and an unticked one sends an empty value.
                        // Keeping the empty slot keeps codes and values aligned.
                        fieldValues += (checkBox.isChecked() ? "S" : "") + "|";
                    } else if (innerView instanceof Spinner) {
                        Spinner spinner = (Spinner) innerView;
                        // A spinner sends the text of its selected item.
                        fieldValues += spinner.getSelectedItem().toString().trim() + "|";
                    }
                }
            }

            paramList = new ArrayList<>();
            currentParam = new RequestParam("v01", getIntent().getStringExtra("V01"));
            paramList.add(currentParam);
            currentParam = new RequestParam("v02", getIntent().getStringExtra("V02"));
            paramList.add(currentParam);
            // substring drops the trailing separator, turning A|B| into A|B. Values can be empty,
            // so a value string of a||S holds three values, the middle one empty.
            currentParam = new RequestParam("v03", fieldCodes.substring(0, fieldCodes.length() - 1));
            paramList.add(currentParam);
            currentParam = new RequestParam("v04", fieldValues.substring(0, fieldValues.length() - 1));
            paramList.add(currentParam);
            // The reply is handled by the SIGNUPREG branch of onDocumentLoaded.
            asyncTask = new ServerRequestTask(this, "SIGNUPREG", paramList).execute();
        } else {
            if (showAlert) {
                // Errore nell'operazione - Mostro popup con dettaglio errori
                AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                alertDialog.setTitle(getString(R.string.lbl_erroreoperazione));
                // Drops the final newline from the message list.
                alertDialog.setMessage(errApp.substring(0, errApp.length() - 1));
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
     * Dispatches server replies by message type. A failed request shows pmMessageText and returns
     * to LoginActivity. A successful SIGNUPLIST builds the form, and a successful SIGNUPREG either
     * shows an error and keeps the form or leaves for the next screen. Any exception while
     * handling a reply shows a generic error and leaves the screen as it is.
     */
    @Override
    public void onDocumentLoaded(Boolean pmSuccess, Document pmDocument, String pmMessageType, String pmMessageText) {
        int i = 0;

        try {
            if (pmSuccess) {
                if (pmMessageType.equals("SIGNUPLIST")) {
                    // A non-empty application description replaces the form: it is shown alone, OK
                    // returns to login, and no rows are built.
                    signupListData = new ListingResponseParser(pmDocument, this);

                    if (!signupListData.getAppDescription().equals("")) {
                        // E' stato specificato un messaggio di ritorno
                        AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                        alertDialog.setMessage(signupListData.getAppDescription());
                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                                startActivity(new Intent(RegistraUtenteActivity.this, LoginActivity.class));
                            }
                        });
                        alertDialog.show();
                    } else {
                        // An empty host error means the list is usable.
                        if (signupListData.getHostError().equals("")) {
                            // From here on, the indexes of fields are the view ids given to the
                            // widgets.
                            fields = signupListData.getSections();

                            try {
                                // Colors come from the server as text appended to a prefix
                                // resource. parseColor throws on a malformed or missing value, and
                                // the catch falls back to white or black. The same pattern repeats
                                // for every colored element below.
                                mainLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getBackgroundColor()));
                                formLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getBackgroundColor()));
                            } catch (Exception e) {
                                formLayout.setBackgroundColor(Color.WHITE);
                                mainLayout.setBackgroundColor(Color.WHITE);
                            }
                            try {
                                titleText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getTitleTextColor()));
                                titleText.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getTitleBackgroundColor()));
                            } catch (Exception e) {
                                titleText.setTextColor(Color.BLACK);
                                titleText.setBackgroundColor(Color.WHITE);
                            }
                            // Title and description take the server texts as given.
                            titleText.setText(signupListData.getTitle());

                            descrTextView.setText(signupListData.getDescription());
                            try {
                                descrTextView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getDescriptionColor()));
                            } catch (Exception e) {
                                descrTextView.setTextColor(Color.BLACK);
                            }

                            // One pass per field in server order: an optional section header row,
                            // then a row with label and widget if the field has a code.
                            for (i = 0; i < fields.size(); i++) {
                                currentField = fields.get(i);

                                // A header row is added only for the first field of each group, so
                                // fields with groups A, A, B give headers for A and B only. Fields
                                // without a group code or title add none and leave lastSection
                                // unchanged.
                                if (!currentField.getGroupCode().equals("") && !currentField.getGroupTitle().equals("")) {
                                    if (!currentField.getGroupCode().equals(lastSection)) {
                                        rowLayout = new LinearLayout(this);

                                        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        rowLayout.setGravity(Gravity.CENTER_VERTICAL);

                                        // Color failures here are ignored, and the header keeps
                                        // its default look.
                                        try {
                                            rowLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getSectionBackgroundColor()));
                                        } catch (Exception e) {
                                        }

                                        labelText = new TextView(this);
                                        // Group titles and labels are rendered as HTML, so tags in
                                        // the server text format them.
                                        labelText.setText(Html.fromHtml(currentField.getGroupTitle()));
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                LayoutParams.WRAP_CONTENT,
                                                LayoutParams.WRAP_CONTENT);
                                        // Header text gets a small margin and a smaller size than
                                        // field labels.
                                        layoutParams.setMargins(10, 5, 10, 5);
                                        labelText.setLayoutParams(layoutParams);
                                        labelText.setTextSize(11);
                                        labelText.setGravity(Gravity.CENTER_VERTICAL);

                                        try {
                                            labelText.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getSectionBackgroundColor()));
                                            labelText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getSectionTextColor()));
                                        } catch (Exception e) {
                                        }

                                        rowLayout.addView(labelText);

                                        formLayout.addView(rowLayout);

                                        lastSection = currentField.getGroupCode();
                                    }
                                }

                                // Fields with an empty code get no row, which is why submit finds
                                // no widget for their id.
                                if (!currentField.getCode().equals("")) {
                                    rowLayout = new LinearLayout(this);

                                    // Creo riquadro margini layout
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                    // Field rows are inset by 20 px on both sides.
                                    layoutParams.setMargins(20, 5, 20, 5);
                                    rowLayout.setLayoutParams(layoutParams);

                                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                    rowLayout.setGravity(Gravity.CENTER_VERTICAL);

                                    labelText = new TextView(this);
                                    labelText.setText(Html.fromHtml(currentField.getLabel()));
                                    // The label has weight 0.7 against the input's weight 1. With
                                    // zero widths, a text or select row gives the label about 41%
                                    // of the space (0.7 / 1.7) and the input the rest.
                                    labelText.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.7f));
                                    try {
                                        labelText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getLabelColor()));
                                    } catch (Exception e) {
                                        labelText.setTextColor(Color.BLACK);
                                    }
                                    labelText.setTextSize(13);
                                    labelText.setGravity(Gravity.CENTER_VERTICAL);

                                    // Labels are collected in the same order as the rows.
                                    labels.add(labelText);

                                    rowLayout.addView(labelText);

                                    if (currentField.getElementType().equals("INPUT")) {
                                        // Controllo se è un campo checkbox
                                        if (currentField.getFieldType().equals("CHECKBOX")) {
                                            checkBox = new CheckBox(this);
                                            checkBox.setLayoutParams(new LinearLayout.LayoutParams(
                                                    LayoutParams.WRAP_CONTENT,
                                                    LayoutParams.WRAP_CONTENT));
                                            checkBox.setGravity(Gravity.RIGHT);
                                            // The view id is the field index, the link that submit
                                            // and the Facebook fill rely on.
                                            checkBox.setId(i);
                                            checkBox.setChecked(currentField.getValue().equals("S"));
                                            rowLayout.addView(checkBox);
                                        } else {
                                            // Text box for every non-checkbox INPUT type; its id
                                            // ties it to its field.
                                            editText = new EditText(this);
                                            editText.setId(i);
                                            editText.setSingleLine(false);
                                            editText.setLines(1);
                                            editText.setSingleLine(true);
                                            editText.setTextSize(13);
                                            editText.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                                            // A server hint, when present, appears as placeholder
                                            // text.
                                            if (!currentField.getHint().equals("") && currentField.getHint() != null) {
                                                editText.setHint(currentField.getHint());
                                            }

                                            if (currentField.getFieldType().equals("TEXT")) {
                                                editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                                rowLayout.addView(editText);
                                            } else if (currentField.getFieldType().equals("PASSWORD")) {
                                                // PASSWORD fields mask the typed characters with the
                                                // password transformation.
                                                editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                                rowLayout.addView(editText);
                                            } else if (currentField.getFieldType().equals("HIDDEN")) {
                                                // HIDDEN fields are shown but disabled, so their
                                                // preset value is visible, cannot be edited, and is
                                                // still sent by submit.
                                                editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                editText.setEnabled(false);
                                                editText.setClickable(false);
                                                rowLayout.addView(editText);
                                            } else if (currentField.getFieldType().equals("EMAIL") || currentField.getFieldType().equals("TEL")) {
                                                editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                rowLayout.addView(editText);
                                            } else if (currentField.getFieldType().equals("NUMBER")) {
                                                // The key listener limits input to digits, and the
                                                // raw input type set afterwards asks for the numeric
                                                // keyboard.
                                                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                                                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                                                rowLayout.addView(editText);
                                            } else if (currentField.getFieldType().equals("DATE")) {
                                                // Date fields use a separate EditText kept in
                                                // dateFields, and that box is the one added to the
                                                // row and given the field id. dateIndex is advanced
                                                // first so it names the new entry.
                                                dateIndex++;

                                                dateFields.add(new EditText(this));

                                                dateFields.get(dateIndex).setId(i);
                                                dateFields.get(dateIndex).setSingleLine(false);
                                                dateFields.get(dateIndex).setLines(1);
                                                dateFields.get(dateIndex).setTextSize(13);
                                                dateFields.get(dateIndex).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                                                if (!currentField.getHint().equals("") && currentField.getHint() != null) {
                                                    dateFields.get(dateIndex).setHint(currentField.getHint());
                                                }

                                                // Only digits and the slash can be typed, matching
                                                // dd/MM/yyyy.
                                                dateFields.get(dateIndex).setKeyListener(DigitsKeyListener.getInstance("0123456789/"));

                                                // The preset value is set before the watcher and the
                                                // length filter are attached, so it is neither
                                                // reformatted nor truncated here; only submit checks
                                                // it.
                                                dateFields.get(dateIndex).setText(!currentField.getValue().equals("") ? currentField.getValue() : "");

                                                rowLayout.addView(dateFields.get(dateIndex));

                                                // The watcher captures idx rather than dateIndex,
                                                // because dateIndex keeps growing as more date
                                                // fields are built.
                                                final int idx = dateIndex;

                                                dateFields.get(dateIndex).addTextChangedListener(new TextWatcher() {
                                                    @Override
                                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                        // count is the number of characters inserted, and 0
                                                        // means a deletion. After the second or fifth
                                                        // character a slash is appended, so 12 becomes 12/
                                                        // and 12/34 becomes 12/34/. The append fires the
                                                        // watcher again at length 3 or 6, which adds
                                                        // nothing.
                                                        if (count != 0) {
                                                            //aggiungo lo slash dopo aver digitato giorno o mese
                                                            if (s.toString().length() == 2 || s.toString().length() == 5) {
                                                                // The slash goes at the end, and the cursor is moved
                                                                // there so typing continues after it.
                                                                dateFields.get(idx).append("/");
                                                                //imposta il cursore alla fine dell'EditText
                                                                dateFields.get(idx).setSelection(dateFields.get(idx).length());
                                                                datePending = false;
                                                            }
                                                        } else {
                                                            //carattere cancellato (count == 0)
                                                            datePending = true;
                                                        }
                                                    }

                                                    @Override
                                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                    }

                                                    @Override
                                                    public void afterTextChanged(Editable s) {
                                                        // After a deletion, the slash may be missing when
                                                        // typing resumes. Example: 12/ deleted to 12, then
                                                        // typing 3 gives 123 without a slash, which becomes
                                                        // 12/3. Likewise 12/345 with one slash becomes
                                                        // 12/34/5. Any other state returns with datePending
                                                        // still set.
                                                        if (datePending) {
                                                            int slashCnt = 0;
                                                            // The slash count separates 12/345, which needs a
                                                            // second slash, from texts that already have two.
                                                            for (int i = 0; i < s.toString().length(); i++) {
                                                                if (s.toString().charAt(i) == '/') {
                                                                    slashCnt++;
                                                                }
                                                            }
                                                            if (s.toString().length() == 3 && !s.toString().contains("/")) {
                                                                // setText runs this watcher again while datePending
                                                                // is still true. The new length of 4 or 7 matches
                                                                // neither case, so the nested call returns early.
                                                                dateFields.get(idx).setText(dateFields.get(idx).getText().toString().substring(0, 2) + "/" + dateFields.get(idx).getText().toString().substring(2, 3));
                                                            } else if (s.toString().length() == 6 && slashCnt == 1) {
                                                                dateFields.get(idx).setText(dateFields.get(idx).getText().toString().substring(0, 5) + "/" + dateFields.get(idx).getText().toString().substring(5, 6));
                                                            } else
                                                                return;

                                                            // setto il cursore alla fine dell'editText
                                                            dateFields.get(idx).setSelection(dateFields.get(idx).length());

                                                            datePending = false;
                                                        } else {
                                                            // With no deletion pending, a complete date of ten
                                                            // or more characters is parsed non-leniently. A date
                                                            // that does not exist, such as month 13, clears the
                                                            // whole field.
                                                            if (dateFields.get(idx).getText().toString().length() >= 10) {
                                                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                                                sdf.setLenient(false);

                                                                try {
                                                                    sdf.parse(s.toString());
                                                                } catch (Exception e) {
                                                                    dateFields.get(idx).setText("");
                                                                }
                                                            }
                                                        }
                                                    }
                                                });

                                                // The date box is capped at the server maximum, or
                                                // at ten characters, the length of dd/MM/yyyy, when
                                                // none is given. A non-numeric maximum leaves it
                                                // uncapped.
                                                if (!currentField.getMaxLength().equals("")) {
                                                    try {
                                                        InputFilter[] filterArray = new InputFilter[1];
                                                        filterArray[0] = new LengthFilter(Integer.parseInt(currentField.getMaxLength()));
                                                        dateFields.get(dateIndex).setFilters(filterArray);
                                                    } catch (Exception e) {
                                                    }
                                                } else {
                                                    try {
                                                        InputFilter[] filterArray = new InputFilter[1];
                                                        filterArray[0] = new LengthFilter(10);
                                                        dateFields.get(dateIndex).setFilters(filterArray);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            } else {
                                                editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                                                editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                                rowLayout.addView(editText);
                                            }

                                            // A numeric server maximum limits typing in the text
                                            // box; a non-numeric value is ignored.
                                            if (!currentField.getMaxLength().equals("")) {
                                                try {
                                                    InputFilter[] filterArray = new InputFilter[1];
                                                    filterArray[0] = new LengthFilter(Integer.parseInt(currentField.getMaxLength()));
                                                    editText.setFilters(filterArray);
                                                } catch (Exception e) {
                                                }
                                            }

                                            // Fills in the preset value, then moves the cursor to
                                            // its end; any failure in the move is ignored.
                                            editText.setText(!currentField.getValue().equals("") ? currentField.getValue() : "");

                                            try {
                                                editText.setSelection(editText.getText().length());
                                            } catch (Exception e) {
                                            }
                                        }
                                    } else if (currentField.getElementType().equals("SELECT")) {
                                        // Options are pipe-separated and split with limit -1, so
                                        // empty entries are kept: A||B gives three items with an
                                        // empty middle one. prepareOptions runs before getOptions
                                        // is read. A select with no options gets a single empty
                                        // item, which a required check then rejects.
                                        if (!currentField.getOptions().equals("")) {
                                            currentField.prepareOptions();
                                            spinnerItems = currentField.getOptions().split("\\|", -1);
                                        } else {
                                            spinnerItems = new String[] { "" };
                                        }

                                        if (spinnerItems.length > 0) {
                                            // The spinner id is the field index, as for the other
                                            // widgets.
                                            spinner = new Spinner(this);
                                            spinner.setId(i);
                                            spinner.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                                            // Items use the platform's simple spinner layouts.
                                            spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);
                                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            spinner.setAdapter(spinnerAdapter);

                                            // The loop writes only while selectedIndex is 0, so
                                            // once a later item matches, further items cannot
                                            // change it. With items empty, M, F and value F, the
                                            // index becomes 2 and that item is selected.
                                            if (!currentField.getValue().equals("")) {
                                                try {
                                                    for (int j = 0; j < spinnerItems.length; j++) {
                                                        if (selectedIndex == 0) {
                                                            selectedIndex = spinnerItems[j].equals(currentField.getValue()) ? j : 0;
                                                        }
                                                    }

                                                    spinner.setSelection(selectedIndex);
                                                    selectedIndex = 0;
                                                } catch (Exception e) {
                                                }
                                            }

                                            rowLayout.addView(spinner);
                                        } else {
                                            spinner = new Spinner(this);
                                            rowLayout.addView(spinner);
                                        }
                                    }

                                    // Rows are added in field order, after any header for their
                                    // group.
                                    formLayout.addView(rowLayout);
                                }
                            }

                            // After the fields come, in order, the info row, the notice row, the
                            // button row and the footnote row.
                            rowLayout = new LinearLayout(this);

                            // Creo riquadro margini layout
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(20, 5, 25, 5);
                            rowLayout.setLayoutParams(layoutParams);

                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            rowLayout.setGravity(Gravity.CENTER_VERTICAL);

                            // The info row holds the server info text on the left and, on the
                            // right, an icon that opens the info URL.
                            infoText = new TextView(this);
                            infoText.setText(signupListData.getInfoText());
                            try {
                                infoText.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getBackgroundColor()));
                            } catch (Exception e) {
                                infoText.setBackgroundColor(Color.WHITE);
                            }
                            try {
                                infoText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getBackgroundColor()));
                            } catch (Exception e) {
                                infoText.setTextColor(Color.BLACK);
                            }
                            infoText.setTextColor(Color.BLACK);
                            infoText.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                            infoText.setGravity(Gravity.LEFT);

                            rowLayout.addView(infoText);

                            infoIcon = new ImageView(this);
                            // The icon is set as the view background, so the color filter below
                            // tints that drawable.
                            infoIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_infologin));
                            infoIcon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                            try {
                                infoIcon.getBackground().setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getInfoIconColor()),
                                        PorterDuff.Mode.SRC_ATOP);
                            } catch (Exception e) {
                                infoIcon.getBackground().setColorFilter(Color.BLACK,
                                        PorterDuff.Mode.SRC_ATOP);
                            }
                            // Tapping the icon opens the server info URL with ACTION_VIEW.
                            // Failures, such as a bad URL or no app able to open it, are ignored.
                            infoIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(signupListData.getInfoUrl()));
                                        startActivity(browserIntent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            rowLayout.addView(infoIcon);

                            formLayout.addView(rowLayout);

                            // Notice row: centered server text with no vertical margin.
                            rowLayout = new LinearLayout(this);

                            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(20, 0, 20, 0);
                            rowLayout.setLayoutParams(layoutParams);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                            noticeText = new TextView(this);
                            noticeText.setText(signupListData.getNoticeText());
                            try {
                                noticeText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getNoticeColor()));
                            } catch (Exception e) {
                                noticeText.setTextColor(Color.BLACK);
                            }
                            noticeText.setTextSize(13);
                            noticeText.setGravity(Gravity.CENTER);
                            // Zero width with weight 1 lets the notice fill the row so its text
                            // centers across it.
                            rowLayout.addView(noticeText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

                            formLayout.addView(rowLayout);

                            // Button row: cancel and confirm side by side.
                            rowLayout = new LinearLayout(this);
                            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 5, 0, 5);
                            rowLayout.setLayoutParams(layoutParams);
                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                            rowLayout.setGravity(Gravity.CENTER_VERTICAL);

                            cancelButton = new Button(this);
                            cancelButton.setText(signupListData.getCancelText());
                            try {
                                // Decodes the icon once. The untinted drawable set first is
                                // replaced at once by a tinted copy, colored from preference
                                // pref_fc09 and defaulting to the server cancel color. Any failure
                                // keeps the plain icon.
                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_annullamod);

                                cancelButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap),
                                        null,
                                        null,
                                        null);

                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                cancelButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(drawable, preferences.getString("pref_fc09", signupListData.getCancelTextColor())),
                                        null,
                                        null,
                                        null);
                            } catch (Exception e) {
                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_annullamod);

                                cancelButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap),
                                        null,
                                        null,
                                        null);

                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                cancelButton.setCompoundDrawablesWithIntrinsicBounds(drawable,
                                        null,
                                        null,
                                        null);
                            }
                            // The text uses the server cancel color on the form background; either
                            // parse failure gives black on white.
                            try {
                                cancelButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getCancelTextColor()));
                                cancelButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getBackgroundColor()));
                            } catch (Exception e) {
                                cancelButton.setTextColor(Color.BLACK);
                                cancelButton.setBackgroundColor(Color.WHITE);
                            }
                            cancelButton.setTextSize(13);
                            cancelButton.setLayoutParams(new LinearLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                            cancelButton.setGravity(Gravity.CENTER);

                            // Vertical padding of 10 dp, converted to pixels.
                            cancelButton.setPadding(0, dpToPx(10), 0, dpToPx(10));

                            // The button sits in a weight-1 wrapper, so the cancel and confirm
                            // wrappers split the row in half and each button is centered in its
                            // half.
                            LinearLayout layout = new LinearLayout(this);
                            layout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                            layout.addView(cancelButton);
                            layout.setGravity(Gravity.CENTER);

                            rowLayout.addView(layout);

                            // The confirm button is built the same way as cancel.
                            confirmButton = new Button(this);
                            confirmButton.setText(signupListData.getConfirmText());
                            try {
                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_conferma);

                                confirmButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap),
                                        null,
                                        null,
                                        null);

                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                // The confirm icon uses the same preference key and default color
                                // as the cancel icon.
                                confirmButton.setCompoundDrawablesWithIntrinsicBounds(tintDrawable(drawable, preferences.getString("pref_fc09", signupListData.getCancelTextColor())),
                                        null,
                                        null,
                                        null);
                            } catch (Exception e) {
                                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_conferma);

                                confirmButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap),
                                        null,
                                        null,
                                        null);

                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                confirmButton.setCompoundDrawablesWithIntrinsicBounds(drawable,
                                        null,
                                        null,
                                        null);
                            }
                            try {
                                confirmButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getConfirmTextColor()));
                                confirmButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getBackgroundColor()));
                            } catch (Exception e) {
                                confirmButton.setTextColor(Color.BLACK);
                                confirmButton.setBackgroundColor(Color.WHITE);
                            }

                            // The Facebook button changes only when the server sends S. It is then
                            // shown with its icon, text and colors, and an empty server text falls
                            // back to the lbl_registratifb resource.
                            if (signupListData.getFacebookEnabled().equals("S")) {
                                try {
                                    getResources().getDrawable(R.drawable.ic_fblist).setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getFacebookColor()),
                                            PorterDuff.Mode.SRC_ATOP);
                                } catch (Exception e) {
                                    getResources().getDrawable(R.drawable.ic_fblist).setColorFilter(Color.BLACK,
                                            PorterDuff.Mode.SRC_ATOP);
                                }

                                fbButton.setVisibility(View.VISIBLE);
                                fbButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_fblist),
                                        null, null, null);
                                fbButton.setText(signupListData.getFacebookText().equals("") ? getString(R.string.lbl_registratifb) : signupListData.getFacebookText());

                                try {
                                    fbButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getFacebookColor()));
                                    fbButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getBackgroundColor()));
                                } catch (Exception e) {
                                    fbButton.setTextColor(Color.BLACK);
                                    fbButton.setBackgroundColor(Color.WHITE);
                                }
                            }

                            confirmButton.setTextSize(13);
                            confirmButton.setLayoutParams(new LinearLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                            confirmButton.setGravity(Gravity.CENTER);

                            layout = new LinearLayout(this);
                            layout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                            layout.addView(confirmButton);
                            layout.setGravity(Gravity.CENTER);

                            confirmButton.setPadding(0, dpToPx(10), 0, dpToPx(10));
                            rowLayout.addView(layout);

                            formLayout.addView(rowLayout);

                            // Footnote row, the last in the form, with small centered text.
                            rowLayout = new LinearLayout(this);

                            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(20, 5, 20, 5);
                            rowLayout.setLayoutParams(layoutParams);

                            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                            footnoteText = new TextView(this);
                            footnoteText.setText(signupListData.getFootnoteText());
                            try {
                                footnoteText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signupListData.getFootnoteColor()));
                            } catch (Exception e) {
                                footnoteText.setTextColor(Color.BLACK);
                            }
                            footnoteText.setTextSize(11);
                            footnoteText.setGravity(Gravity.CENTER);

                            footnoteText.setPadding(0, 0, 0, 10);

                            rowLayout.addView(footnoteText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

                            formLayout.addView(rowLayout);

                            // Listeners are attached only once the form exists. The Facebook
                            // listener is set even when the button was not made visible.
                            fbButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    loginWithFacebook();
                                }
                            });
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // true shows the validation errors in a dialog.
                                    submit(true);
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    // Cancel closes the keyboard, then this screen, and opens
                                    // login.
                                    hideKeyboard();
                                    finish();
                                    startActivity(new Intent(RegistraUtenteActivity.this, LoginActivity.class));
                                }
                            });
                        } else {
                            // Errore nell'operazione - Mostro popup con dettaglio errori
                            AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                            // A host error stops form building, and OK returns to login.
                            alertDialog.setMessage(signupListData.getHostError());
                            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                    startActivity(new Intent(RegistraUtenteActivity.this, LoginActivity.class));
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }

                // Reply to the submit request. It also reads signupListData, which only an earlier
                // SIGNUPLIST reply sets.
                if (pmMessageType.equals("SIGNUPREG")) {
                    // The reply parser supplies the errors, the auto-login flag, the credentials
                    // and the result texts used below.
                    signupRegData = new LoginDataParser(pmDocument, this);

                    // An application error keeps the form open so the user can correct it and
                    // resend.
                    if (!signupRegData.getAppError().equals("")) {
                        // E' stato specificato un messaggio di ritorno
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                RegistraUtenteActivity.this).create();
                        alertDialog.setMessage(signupRegData.getAppError());
                        alertDialog.setButton(getString(R.string.btn_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialog.show();
                    } else {
                        // No host error means the registration succeeded.
                        if (signupRegData.getHostError().equals("")) {
                            // With auto-login, the server's login and password are stored under
                            // pref_login and pref_password, and the home screen opens directly.
                            // commit writes them synchronously before the next screen starts.
                            if (signupRegData.getAutoLogin().equals("S")) {
                                //
                                // Login effettuato lato server
                                //

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("pref_login", signupRegData.getUserLogin());
                                editor.putString("pref_password", signupRegData.getUserPwd());

                                editor.commit();

                                // Apro direttamente la home page: e' come se l'utente avesse fatto il login
                                Intent intent = new Intent(RegistraUtenteActivity.this, MainActivity.class);

                                startActivity(intent);
                            } else {
                                //
                                // Apro la pagina di esito registrazione
                                //

                                Intent intent = new Intent(RegistraUtenteActivity.this, EsitoRegistrazioneActivity.class);

                                // The result screen gets colors and texts from both replies under
                                // these extra keys; T10 and T11 come from the registration reply,
                                // the rest from the form list.
                                intent.putExtra("C01", signupListData.getBackgroundColor());
                                intent.putExtra("FC01", signupListData.getLabelColor());
                                intent.putExtra("C02", signupListData.getTitleBackgroundColor());
                                intent.putExtra("FC02", signupListData.getTitleTextColor());
                                intent.putExtra("T02", signupListData.getTitle());

                                intent.putExtra("FC10", signupListData.getFc10Color());
                                intent.putExtra("FC11", signupListData.getFc11Color());
                                intent.putExtra("FC12", signupListData.getFc12Color());
                                intent.putExtra("T10", signupRegData.getOption10());
                                intent.putExtra("T11", signupRegData.getOption11());
                                intent.putExtra("T12", signupListData.getT12Text());

                                startActivity(intent);
                            }
                            // Runs in both branches, so this screen closes after a successful
                            // registration.
                            finish();
                        } else {
                            // Errore nell'operazione - Mostro popup con dettaglio errori
                            AlertDialog alertDialog = new AlertDialog.Builder(
                                    RegistraUtenteActivity.this).create();
                            // Host error: shown in a dialog, and the form stays.
                            alertDialog.setMessage(signupRegData.getHostError());
                            alertDialog.setButton(getString(R.string.btn_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.cancel();
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }
            } else {
                // Errore in fase di comunicazione col server - Mostro dettaglio errore
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(pmMessageText);
                // OK leaves this screen for login, so a communication failure does not leave a
                // half-built form open.
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent intent = new Intent(RegistraUtenteActivity.this,
                                LoginActivity.class);
                        startActivity(intent);

                        dialog.cancel();
                    }
                });
                alertDialog.show();

            }
        } catch (Exception e) {
            // Errore generico - Mostro popup con dettaglio errori
            AlertDialog alertDialog = new AlertDialog.Builder(
                    RegistraUtenteActivity.this).create();
            // Any exception in either branch lands here. The dialog only closes, and any rows
            // already built stay.
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Starts the Facebook login and registers the result callback; the result reaches it later
     * through onActivityResult. On success, a Graph me request reads id, name, email, gender and
     * birthday and copies them into fields found by code. It then calls submit(false), which sends
     * only if the form is valid and otherwise leaves it pre-filled for the user. Every failure
     * shows a generic error.
     */
    public void loginWithFacebook(){
        try {
            // A new callback manager for each attempt; onActivityResult forwards to the latest
            // one.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // newMeRequest reads the logged-in user's profile with the token from
                            // this login. The callback runs when executeAsync completes.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object,
                                                                GraphResponse response) {
                                            // A Graph error shows a generic message and leaves the
                                            // form untouched.
                                            if (response.getError() != null) {
                                                // Errore durante l'interrogazione di Facebook - Mostro popup con dettaglio errori
                                                AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                                                alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                alertDialog.show();
                                            } else {
                                                try {
                                                    try {
                                                        // Each profile key is optional. A missing key makes
                                                        // getString throw, and the value becomes an empty
                                                        // string.
                                                        email = object.getString("email");
                                                    } catch (Exception e) {
                                                        email = "";
                                                    }
                                                    try {
                                                        facebookId = object.getString("id");
                                                    } catch (Exception e) {
                                                        facebookId = "";
                                                    }
                                                    try {
                                                        gender = object.getString("gender");
                                                    } catch (Exception e) {
                                                        gender = "";
                                                    }
                                                    try {
                                                        birthDate = object.getString("birthday");
                                                    } catch (Exception e) {
                                                        birthDate = "";
                                                    }
                                                    firstName = "";
                                                    lastName = "";
                                                    try{
                                                        // The name is split on spaces: A B C gives first
                                                        // name A and last name B, and C is dropped. A single
                                                        // word A has no second element, so the index
                                                        // exception leads to the catch, which keeps A as the
                                                        // first name and an empty last name.
                                                        String[] nameArray = object.getString("name").split(" ", -1);
                                                        firstName = nameArray[0];
                                                        lastName = nameArray[1];
                                                    }catch (Exception e){
                                                        // If name itself is absent, this getString throws
                                                        // JSONException, which reaches the outer catch and
                                                        // shows a generic error.
                                                        firstName = object.getString("name");
                                                        lastName = "";
                                                    }

                                                    // A non-cancelable progress dialog with a spinner
                                                    // and loading text covers the form while the fields
                                                    // are filled. Its content view is set after show.
                                                    loadingDialog = new ProgressDialog(RegistraUtenteActivity.this);

                                                    loadingDialog.setCancelable(false);
                                                    loadingDialog.show();
                                                    loadingDialog.setContentView(R.layout.activity_dialog);

                                                    // This local mainLayout is the dialog's progress
                                                    // container, not the screen layout field of the same
                                                    // name.
                                                    LinearLayout mainLayout = loadingDialog.findViewById(R.id.dialog_layoutProgressBar);

                                                    ProgressBar progressBar = new ProgressBar(RegistraUtenteActivity.this, null, android.R.attr.progressBarStyle);
                                                    progressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                                                    progressBar.setPadding(0, 0, 0, 10);

                                                    mainLayout.addView(progressBar);
                                                    TextView textView = loadingDialog.findViewById(R.id.dialog_txtDescr);
                                                    textView.setText(getString(R.string.lbl_caricamento));

                                                    // The new thread only posts the work back to the UI
                                                    // thread, so the filling runs on the main thread
                                                    // after this callback returns.
                                                    new Thread(new Runnable() {
                                                        public void run() {
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    try {
                                                                        int i = 0;
                                                                        // Widgets are found by index id, as in submit.
                                                                        // Fields are matched by upper-cased code, so the
                                                                        // code comparison ignores case.
                                                                        for (i = 0; i < fields.size(); i++) {
                                                                            View innerView = formLayout.findViewById(i);

                                                                            if (innerView instanceof EditText) {
                                                                                EditText editText = (EditText) innerView;

                                                                                if (fields.get(i).getCode().toUpperCase().equals("ANCLIENTE#NOME")) {
                                                                                    editText.setText(firstName);
                                                                                } else if (fields.get(i).getCode().toUpperCase().equals("ANCLIENTE#COGNOME")) {
                                                                                    editText.setText(lastName);
                                                                                } else if (fields.get(i).getCode().toUpperCase().equals("ANCLIENTE#CITTA")) {
                                                                                } else if (fields.get(i).getCode().toUpperCase().equals("ANCLIENTE#DATANASC")) {
                                                                                    try {
                                                                                        // Facebook birthdays arrive month first. Parsing as
                                                                                        // MM/dd/yyyy and formatting as dd/MM/yyyy swaps day
                                                                                        // and month into the form's format. A missing or
                                                                                        // partial birthday fails to parse and leaves the
                                                                                        // field unchanged.
                                                                                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                                                                        sdf.setLenient(false);

                                                                                        Date fromUs = sdf.parse(birthDate);
                                                                                        sdf.applyPattern("dd/MM/yyyy");

                                                                                        editText.setText(sdf.format(fromUs));
                                                                                    } catch (Exception e) {
                                                                                    }
                                                                                } else if (fields.get(i).getCode().toUpperCase().equals("ANCLIENTE#EMAIL")) {
                                                                                    editText.setText(email);
                                                                                }
                                                                            } else if (innerView instanceof CheckBox) {
                                                                            } else if (innerView instanceof Spinner) {
                                                                                Spinner spinner = (Spinner) innerView;
                                                                                try {
                                                                                    if (fields.get(i).getCode().toUpperCase().equals("ANCLIENTE#SESSO")) {
                                                                                        for (int y = 0; y < spinner.getCount(); y++) {
                                                                                            try {
                                                                                                // Spinner items M and F, in either case, are picked
                                                                                                // for male and female. Any other gender leaves the
                                                                                                // selection unchanged.
                                                                                                if ((spinner.getItemAtPosition(y).toString().toUpperCase().equals("M") && gender.equals("male")) ||
                                                                                                        (spinner.getItemAtPosition(y).toString().toUpperCase().equals("F") && gender.equals("female"))) {
                                                                                                    spinner.setSelection(y);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                } catch (Exception e) {
                                                                                }
                                                                            }
                                                                        }
                                                                    } catch (Exception e) {
                                                                    }

                                                                    // Dismissing before submit lets any validation
                                                                    // dialog appear unobstructed; with false, none is
                                                                    // shown.
                                                                    loadingDialog.dismiss();

                                                                    submit(false);
                                                                }
                                                            });
                                                        }
                                                    }).start();
                                                } catch (JSONException e) {
                                                    // Errore durante l'accesso a Facebook - Mostro popup con dettaglio errore
                                                    AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                                                    alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                            }
                                        }
                                    });
                            // The requested field list decides which keys the callback above can
                            // read.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,email,gender, birthday"); // Parameters that i need
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            // No loading dialog exists before a profile was read, and dismiss() on null would crash.
                            if (loadingDialog != null) loadingDialog.dismiss();
                        }

                        // Login failures show only a generic error.
                        @Override
                        public void onError(FacebookException exception) {
                            // Errore durante l'accesso a Facebook - Mostro popup con dettaglio errore
                            AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                            alertDialog.setMessage(getString(R.string.lbl_erroreope));
                            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.show();
                        }
                    });
        }catch (Exception e){
            // Errore generico - Mostro dettaglio errore
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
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
     * Forwards activity results to the Facebook callback manager. Before the first
     * loginWithFacebook call it is null, and the resulting exception is swallowed, as are any
     * thrown by the manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            callbackManager.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){}
    }

    /**
     * Back closes this screen and starts LoginActivity.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Finds the views and sends SIGNUPLIST with v01 and v02 from the intent extras; the form
     * itself is built later from the reply. If starting the request throws, the user is told and
     * sent to login.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialized before the layout and before any login call.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // formLayout, the title views and fbButton must exist before the SIGNUPLIST reply arrives,
        // since onDocumentLoaded writes into them.
        setContentView(R.layout.registrautente_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mainLayout = findViewById(R.id.registrautente_mainLayout);

        formLayout = findViewById(R.id.registrautente_Layout);

        titleText = findViewById(R.id.registrautente_txtTitle);
        descrTextView = findViewById(R.id.registrautente_txtDescr1);
        fbButton = findViewById(R.id.registrautente_btnRegistratiFb);

        deviceInfo = "S".equals("N") ? new DeviceInfo(RegistraUtenteActivity.this, "", "API_KEY_PLACEHOLDER", getString(R.string.s_software_version), "SENDER_ID_PLACEHOLDER_A") : new DeviceInfo(RegistraUtenteActivity.this, "", "API_KEY_PLACEHOLDER", getString(R.string.s_software_version), "SENDER_ID_PLACEHOLDER_B");

        try {
            // Only v01 and v02 are sent for the list; submit later resends them along with v03
            // codes and v04 values.
            paramList = new ArrayList<>();
            currentParam = new RequestParam("v01", getIntent().getStringExtra("V01"));
            paramList.add(currentParam);
            currentParam = new RequestParam("v02", getIntent().getStringExtra("V02"));
            paramList.add(currentParam);
            asyncTask = new ServerRequestTask(this, "SIGNUPLIST", paramList).execute();
        } catch (Exception e) {
            // Errore generico
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            // OK sends the user back to login, since no form can be shown.
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    finish();
                    startActivity(new Intent(RegistraUtenteActivity.this, LoginActivity.class));
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Any touch that reaches the activity calls hideKeyboard and is consumed by returning true.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        hideKeyboard();

        return true;
    }
}
