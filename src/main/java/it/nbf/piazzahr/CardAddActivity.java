/*
 * Lets the user enter a card code, either typed into a field or read by a barcode scanner, checks
 * it against format and length rules kept in shared preferences, and passes it to
 * RiepilogoCardAddActivity. onCreate styles the views from preference colours and icons, reads a
 * bitmask that turns typing and scanning on or off, and wires the Next, Back and scan buttons.
 * Typed codes are checked in the Next handler. Scanned codes come back through onActivityResult
 * with request code 0 and go through the same rule loop, and both paths share the codeValid and
 * errorMessage fields. When the camera permission is missing, the scan starts from
 * onRequestPermissionsResult with request code 1 instead, and a valid typed code can pass through
 * a PIN dialog before the summary screen.
 */
package it.nbf.piazzahr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import it.nbf.applibrary.BaseActivity;

/**
 * Classe che gestisce l'inserimento di una CARD
 *
 */
public class CardAddActivity extends BaseActivity
{
    /**
     * Code entry field: it is emptied before every scan attempt, its trimmed text is what the
     * typed-code rules check, and its untrimmed text is sent as CODICECARD.
     */
    private EditText codeField;
    private SharedPreferences preferences;
    /**
     * Scratch bitmap reused in turn for the scan, next and back button icons in onCreate.
     */
    private Bitmap iconBitmap;
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private TextView titleView;
    private TextView errorView;
    private TextView descriptionView;
    private Button backButton;
    private Button nextButton;
    private Button scanButton;
    /**
     * Current date as an eight-digit year, month, day string, set once in onCreate.
     */
    private String todayDate;
    /**
     * Set from bit value 1 of pref_tipoopecardadd. When false the Next button ignores clicks.
     */
    private Boolean canTypeCode = true;
    /**
     * Set from bit value 2 of pref_tipoopecardadd. Together with camera autofocus support it
     * decides whether the scan button gets a listener or is hidden.
     */
    private Boolean canScan = true;
    private Boolean unusedFlag = false;
    /**
     * Outcome of the rule checked last, written by both the Next handler and onActivityResult
     * before they decide whether to accept the code.
     */
    private Boolean codeValid = true;
    /**
     * Also serves as the acceptance flag: it is reset to the configured error text before
     * validation and emptied once any rule set accepts the code, so an empty value means the code
     * is accepted.
     */
    private String errorMessage;

    /**
     * Each time the screen comes to the foreground, updateConnectionState runs first and then the
     * inherited online flag is read; when it is false, the offline message is written into the
     * error view. Nothing here clears that message once the device is back online.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateConnectionState();

        if (!online) {
            errorView = findViewById(R.id.cardadd_txtErrors);
            errorView.setText(getResources().getString(R.string.msg_alert_offline_ko));
        }
    }

    /**
     * Every colour, label and rule below comes from the default shared preferences, with a string
     * resource as the fallback, so a missing key keeps the bundled look and behaviour.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardadd_layout);

        // Recupero i dati dalle shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        nextButton = findViewById(R.id.cardadd_btnAvanti);
        backButton = findViewById(R.id.cardadd_btnIndietro);
        scanButton = findViewById(R.id.cardadd_btnRileva);

        titleView = findViewById(R.id.cardadd_txtTitle);
        errorView = findViewById(R.id.cardadd_txtErrors);
        codeField = findViewById(R.id.cardadd_txtCodiceCard);

        contentLayout = findViewById(R.id.cardadd_Layout);
        headerLayout = findViewById(R.id.cardadd_Header);
        descriptionView = findViewById(R.id.cardadd_txtDescr1);

        // Default error text. It is replaced further down when pref_messaggio02cardadd is
        // non-empty.
        errorMessage = getResources().getString(R.string.lbl_codicecardnonvalido);

        codeField.setText("");
        titleView.setText(getResources().getString(R.string.title_aggiungicard));

        // Assegnazione dei valori di default
        setLinearLayoutAndTextColors(headerLayout, titleView, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLinearLayoutColor(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        setLinearLayoutColor(contentLayout, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        // The back button takes the header colour pair (pref_c01), while the scan and next buttons
        // share the content background pref_c02 and the accent pref_bc02.
        setButtonColors(backButton, preferences.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
        setButtonColors(scanButton, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)), preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        setButtonColors(nextButton, preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02)), preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        setTextViewColor(descriptionView, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextViewLinkColor(descriptionView, preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

        try {
            // Each icon is set untinted first and then replaced by a copy tinted with pref_bc02.
            // If decoding or tinting throws, the empty catch keeps whatever icon was already set,
            // or none, and onCreate carries on.
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera);
            scanButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);

            BitmapDrawable coloredDrawable = new BitmapDrawable(getResources(), iconBitmap);
            Drawable newIcon = tintDrawable(coloredDrawable, preferences.getString("pref_bc02", getString(R.string.lbl_bc02)));
            scanButton.setCompoundDrawablesWithIntrinsicBounds(newIcon, null, null, null);
        } catch (Exception Ex) { }

        try {
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.list_item_arrow);
            nextButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);

            BitmapDrawable coloredDrawable = new BitmapDrawable(getResources(), iconBitmap);
            Drawable newIcon = tintDrawable(coloredDrawable, preferences.getString("pref_bc02", getString(R.string.lbl_bc02)));
            nextButton.setCompoundDrawablesWithIntrinsicBounds(newIcon, null, null, null);
        } catch (Exception Ex) { }

        // A non-empty pref_tb07 makes the back button show that text with no icon. Otherwise an
        // icon is loaded, custom if possible.
        if (!preferences.getString("pref_tb07", "").equals("")) {
            backButton.setText(preferences.getString("pref_tb07", ""));
        } else {
            try {
                // The icon file name comes from pref_backicon (default ic_back) and is read from
                // the app's private file storage with openFileInput. A missing file or an image
                // that cannot be decoded throws, and the catch below falls back to the bundled
                // ic_back.
                Bitmap backIconNew = BitmapFactory.decodeStream(openFileInput(preferences.getString("pref_backicon", "ic_back")));
                iconBitmap = backIconNew;
                backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);

                // Eseguo lo scaling dell'icona in modo che abbia le stesse dimensioni di quella standard
                Bitmap standardIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
                // Scaling to the bundled ic_back's pixel width and height gives a custom icon of
                // any size the same size as the standard one; a large file is shrunk to match, for
                // example.
                Bitmap scaledIcon = Bitmap.createScaledBitmap(backIconNew, standardIcon.getWidth(), standardIcon.getHeight(), true);
                BitmapDrawable coloredDrawable = new BitmapDrawable(getResources(), scaledIcon);
                // Back icons, custom or bundled, are tinted with pref_cb07 rather than the
                // pref_bc02 used for the other buttons.
                Drawable newIcon = tintDrawable(coloredDrawable, preferences.getString("pref_cb07", getString(R.string.lbl_cb07)));
                backButton.setCompoundDrawablesWithIntrinsicBounds(newIcon, null, null, null);
            } catch (Exception Ex) {
                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
                backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), iconBitmap), null, null, null);

                BitmapDrawable coloredDrawable = new BitmapDrawable(getResources(), iconBitmap);
                Drawable newIcon = tintDrawable(coloredDrawable, preferences.getString("pref_cb07", getString(R.string.lbl_cb07)));
                backButton.setCompoundDrawablesWithIntrinsicBounds(newIcon, null, null, null);
            }
        }

        // Impostazione del nuovo testo per i due banner di notifica
        if (!preferences.getString("pref_messaggiohelpcardadd", "").equals("")) descriptionView.setText(preferences.getString("pref_messaggiohelpcardadd", ""));
        // An empty preference keeps the bundled hint for the code field.
        if (!preferences.getString("pref_messaggio01cardadd", "").equals("")) {
            codeField.setHint(preferences.getString("pref_messaggio01cardadd", ""));
        } else {
            codeField.setHint(getString(R.string.lbl_inserirecodicecard));
        }
        // A custom invalid-code text from preferences replaces the default here. The Next handler
        // and onActivityResult recompute it the same way on each attempt.
        if (!preferences.getString("pref_messaggio02cardadd", "").equals("")) errorMessage = preferences.getString("pref_messaggio02cardadd", "");

        todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

        // Gestisco le tipologie di operazioni consentite
        if (!preferences.getString("pref_tipoopecardadd", "").equals("")) {
            try {
                // Bit value 1 enables typing and bit value 2 enables scanning: "3" enables both,
                // "1" only typing, "2" only scanning, "0" neither. A non-numeric value, or an
                // empty key, enables both.
                Integer tipoOpeCardAdd = Integer.parseInt(preferences.getString("pref_tipoopecardadd", ""));
                // Se settato digitazione manuale
                canTypeCode = ((tipoOpeCardAdd.intValue() & 1) == 1);
                // Se settato scansione
                canScan = ((tipoOpeCardAdd.intValue() & 2) == 2);
            } catch (Exception Ex) {
                canTypeCode = true;
                canScan = true;
            }
        } else {
            canTypeCode = true;
            canScan = true;
        }

        // Scanning needs both a camera with autofocus and canScan. Otherwise the button is made
        // INVISIBLE, which still keeps its space in the layout.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) && canScan) {
            // Assegno il gestore per la rilevazione del barcode
            scanButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The field is emptied on every scan press, before the permission check, so
                    // this happens even when the scan only starts later from
                    // onRequestPermissionsResult.
                    codeField.setText("");

                    // Controllo se l'applicazione non abbia ancora i permessi di accesso alla fotocamera
                    String[] permissions = {android.Manifest.permission.CAMERA};
                    // Request code 1 must match the case in onRequestPermissionsResult, which
                    // starts the scan once the permission is granted.
                    if (!EasyPermissions.hasPermissions(getBaseContext(), permissions)) {
                        // When the permission is missing, no scan starts here. The grant arrives
                        // in onRequestPermissionsResult, which builds the same scan intent.
                        EasyPermissions.requestPermissions(new PermissionRequest.Builder(CardAddActivity.this, 1, permissions)
                                .setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_camera))
                                .setNegativeButtonText(getString(R.string.btn_annulla))
                                .setPositiveButtonText(getString(R.string.btn_ok)).build());
                    } else {
                        Intent intent = new Intent(CardAddActivity.this, BarcodeScanActivity.class);
                        // The preference lists formats separated by '*', and they are passed on
                        // comma-separated; for example A*B*C becomes A,B,C. With an empty key the
                        // extra is left out.
                        if (!preferences.getString("pref_supportocardadd", "").equals("")) {
                            // Se sono stati limitati i supporti ammessi
                            intent.putExtra("SCAN_FORMATS", preferences.getString("pref_supportocardadd", "").replace("*", ","));
                        }

                        try {
                            // The scan area is the full screen width and a quarter of the screen
                            // height; for example 1080 by 1920 pixels gives 1080 by 480. If
                            // reading the metrics throws, both extras are left out.
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            intent.putExtra("SCAN_WIDTH", displaymetrics.widthPixels);
                            intent.putExtra("SCAN_HEIGHT", (displaymetrics.heightPixels / 4));
                        } catch (Exception ex) { }

                        // Hands the scanner the same accent colour used for this screen's buttons.
                        intent.putExtra("BC02", preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

                        // CLEAR_TOP removes any activities above an existing BarcodeScanActivity
                        // in the task, and setPackage keeps the intent inside this app.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        intent.setPackage(getPackageName());
                        // Request code 0 is the value onActivityResult checks before reading
                        // SCAN_RESULT.
                        startActivityForResult(intent, 0);
                    }
                }
            });
        } else {
            // NON ESISTE LA FOTOCAMERA O NON CONSENTITO DI ACCEDERVI
            scanButton.setVisibility(View.INVISIBLE);
        }

        // Assegno il gestore del button Indietro
        backButton.setOnClickListener(new View.OnClickListener() {
            // Returns to CardDetailActivity with the TITOLO and PARAM04 extras this screen
            // received, then finishes so this screen does not stay in the back stack.
            public void onClick(View v) {
                hideKeyboard();
                Intent intent = new Intent(CardAddActivity.this, CardDetailActivity.class);

                intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                intent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));

                startActivity(intent);
                finish();
            }
        });

        // Assegno il gestore del button Avanti
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                // Only a non-blank code with typing enabled is processed. A blank field, or
                // canTypeCode false, makes the click do nothing and shows no error.
                if (!codeField.getText().toString().trim().equals("") && canTypeCode) {
                    // Se il codice card inserito è corretto
                    codeValid = true;
                    // errorMessage is reset on every press so that an earlier acceptance does not
                    // carry over to a new code.
                    errorMessage = preferences.getString("pref_messaggio02cardadd", "").equals("") ? getResources().getString(R.string.lbl_codicecardnonvalido) : preferences.getString("pref_messaggio02cardadd", "");
                    // Rules apply only when all three lists are set. If any of them is empty,
                    // codeValid stays true and the code is accepted with no checks.
                    if (!preferences.getString("pref_tipoformatocardadd", "").equals("") && !preferences.getString("pref_minlencardadd", "").equals("") && !preferences.getString("pref_maxlencardadd", "").equals("")) {
                        try {
                            // The three lists are '*'-separated and read in parallel by index. The
                            // -1 limit keeps empty trailing entries, and an empty slot in the min
                            // or max list skips that bound for that entry.
                            String[] TipoFormatoCardAdd = preferences.getString("pref_tipoformatocardadd", "").split("\\*", -1);
                            String[] MinLenCardAdd = preferences.getString("pref_minlencardadd", "").split("\\*", -1);
                            String[] MaxLenCardAdd = preferences.getString("pref_maxlencardadd", "").split("\\*", -1);

                            // Each index is one alternative rule set, and the first one that
                            // passes accepts the code. Example: formats PERS*NONE, mins 10*4,
                            // maxes 12*6 and code ABCDE (5 characters): entry 0 fails because 5 >=
                            // 10 is false; entry 1 passes 5 >= 4 and 5 <= 6, so errorMessage is
                            // emptied and the code accepted.
                            for (int contI = 0; contI < TipoFormatoCardAdd.length; ++contI) {
                                // Control quale tipo di codice mi è stato passato
                                codeValid = true;
                                // Controllo solo finché nessun formato è stato ancora accettato
                                if (!errorMessage.equals("")) {
                                    if (codeValid) {
                                        // CARD_NBF1, COUPON_NBF1 and GIOCATA_NBF1 call the
                                        // inherited key checks on the trimmed code. PERS, NONE and
                                        // any unlisted name leave codeValid true, so only the
                                        // length bounds apply.
                                        if (TipoFormatoCardAdd[contI].equals("CARD_NBF1")) {
                                            codeValid = isValidKey(codeField.getText().toString().trim());
                                        } else if (TipoFormatoCardAdd[contI].equals("COUPON_NBF1")) {
                                            codeValid = isType2Key(codeField.getText().toString().trim());
                                        } else if (TipoFormatoCardAdd[contI].equals("GIOCATA_NBF1")) {
                                            codeValid = isType3Key(codeField.getText().toString().trim());
                                        } else if (TipoFormatoCardAdd[contI].equals("PERS")) {
                                            // Personalizzato (quindi non lo controllo)
                                        } else if (TipoFormatoCardAdd[contI].equals("NONE")) {
                                            // Non passato (quindi non lo controllo)
                                        }
                                    }

                                    if (codeValid && !MinLenCardAdd[contI].equals("")) {
                                        // Controllo se la lunghezza è almeno quella indicata
                                        try {
                                            // A min entry that is not a number rejects the code
                                            // for this entry.
                                            codeValid = (codeField.getText().toString().trim().length() >= Integer.parseInt(MinLenCardAdd[contI]));
                                        } catch (Exception Ex) {
                                            codeValid = false;
                                        }
                                    }

                                    if (codeValid && !MaxLenCardAdd[contI].equals("")) {
                                        // Controllo se la lunghezza è al massimo quella indicata
                                        try {
                                            codeValid = (codeField.getText().toString().trim().length() <= Integer.parseInt(MaxLenCardAdd[contI]));
                                        } catch (Exception Ex) { }
                                    }

                                    // Once an entry accepts the code, errorMessage is empty and
                                    // every later entry is skipped by the check above.
                                    if (codeValid) errorMessage = "";
                                }
                            }
                        } catch (Exception Ex) {
                            // Any exception rejects the code. Indexing a min or max list shorter
                            // than the format list throws only when no earlier entry has accepted
                            // the code, because accepted entries stop all further indexing.
                            codeValid = false;
                        }
                    }

                    // At this point codeValid holds the last loop pass, or stays true when no
                    // rules ran, which agrees with an empty errorMessage in every accepted case.
                    if (codeValid) errorMessage = "";

                    if (errorMessage.equals("")) {
                        // The PIN dialog is used only when pref_clientecardphysaddpinparam is S
                        // and the incoming TIPOCARDADD extra is 02. Otherwise the code goes
                        // straight to the summary.
                        if (preferences.getString("pref_clientecardphysaddpinparam", "").equals("S") && getIntent().getStringExtra("TIPOCARDADD").equals("02")) {
                            // Se è stato richiesto di inserire il PIN della card
                            AlertDialog.Builder pinDialogBuilder = new AlertDialog.Builder(CardAddActivity.this);
                            TextView titleText = new TextView(CardAddActivity.this);
                            titleText.setText(getString(R.string.lbl_inseriscipincardaddtitolo));

                            // Dimensiono la finestra di dialog che riceve il PIN della Card
                            titleText.setGravity(Gravity.CENTER);
                            titleText.setTextSize(15);
                            titleText.setTextColor(Color.WHITE);
                            titleText.setPadding(0, 10, 0, 10);
                            // A custom centred white title view replaces the dialog's standard
                            // title.
                            pinDialogBuilder.setCustomTitle(titleText);

                            // Imposto in modalità VERTICAL al LinerLayout
                            LinearLayout linearLayout = new LinearLayout(CardAddActivity.this);
                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            linearLayout.setOrientation(LinearLayout.VERTICAL);

                            // Creo l'edittext con l'inserimento del pin
                            final EditText pinField = new EditText(CardAddActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                            params.setMargins(10, 0, 10, 0);
                            pinField.setLayoutParams(params);
                            pinField.setHint(getString(R.string.lbl_inseriscipincardadd));

                            pinField.setTextSize(13);
                            pinField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            pinField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            // The digits-only key listener, numeric raw input type and password
                            // masking together limit the PIN to 0-9 and show it as dots.
                            pinField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                            pinField.setRawInputType(InputType.TYPE_CLASS_NUMBER);

                            linearLayout.addView(pinField);

                            pinDialogBuilder.setView(linearLayout);

                            // The builder's handlers for both buttons are empty. The real handlers
                            // are attached after show() below.
                            pinDialogBuilder.setPositiveButton(getString(R.string.btn_conferma),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                            pinDialogBuilder.setNegativeButton(getString(R.string.btn_annulla),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) { }
                                    });

                            AlertDialog dialog = pinDialogBuilder.create();
                            // The buttons are fetched after show() so that their listeners can be
                            // replaced.
                            dialog.show();

                            // A) Clicco con il tasto "Conferma"
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Nascondo la tastiera
                                    try {
                                        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                        if (view != null) inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                    } catch (Exception Ex) { }

                                    // The PIN is accepted only when it is not blank after trimming
                                    // and its untrimmed length is at least 5. For example 1234
                                    // keeps the dialog open with no message, while 12345 proceeds.
                                    if (pinField.getText().toString().trim().equals("") || pinField.getText().toString().trim() == null || pinField.getText().toString().length() < 5) {
                                        // Se non è stata inserito il PIN (oppure ha una lunghezza inferiore a 5 caratteri)
                                    } else {
                                        dialog.dismiss();

                                        Intent intent = new Intent(CardAddActivity.this, RiepilogoCardAddActivity.class);

                                        intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                                        intent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));

                                        // Sends the field text as typed, not the trimmed text the
                                        // rules checked. CARDBARCODE is N on this path.
                                        intent.putExtra("CODICECARD", codeField.getText().toString());
                                        intent.putExtra("CARDBARCODE", "N");
                                        intent.putExtra("PINCARD", pinField.getText().toString());
                                        intent.putExtra("TIPOCARDADD", getIntent().getStringExtra("TIPOCARDADD"));

                                        // Calling finish() before startActivity removes this
                                        // screen, so going back from the summary does not return
                                        // here.
                                        finish();
                                        startActivity(intent);
                                    }
                                }
                            });

                            // B) Clicco con il tasto "Annulla"
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Nascondo la tastiera
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            // Prosegue normalmente se non è stato richiesto di inserire in PIN della card
                            Intent intent = new Intent(CardAddActivity.this, RiepilogoCardAddActivity.class);

                            intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                            intent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));

                            intent.putExtra("CODICECARD", codeField.getText().toString());
                            intent.putExtra("CARDBARCODE", "N");
                            intent.putExtra("PINCARD", "");
                            intent.putExtra("TIPOCARDADD", getIntent().getStringExtra("TIPOCARDADD"));

                            finish();
                            startActivity(intent);
                        }
                    } else {
                        // The rejection message is the configured or default invalid-code text
                        // computed above.
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(errorMessage);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 0) {
            // A scan whose result is not OK, such as a cancelled one, leaves the screen unchanged.
            if (resultCode == RESULT_OK) { // RESULT_OK = -1
                String contents = intent.getStringExtra("SCAN_RESULT");

                // An empty scan result skips validation and shows the invalid-code error further
                // down.
                if (!contents.equals("")) {
                    // Testo con i nuovi filtri
                    codeValid = true;
                    // The rule loop is the same as in the Next handler, except that it runs on the
                    // untrimmed scanned text rather than the trimmed field text.
                    errorMessage = preferences.getString("pref_messaggio02cardadd", "").equals("") ? getResources().getString(R.string.lbl_codicecardnonvalido) : preferences.getString("pref_messaggio02cardadd", "");
                    if (!preferences.getString("pref_tipoformatocardadd", "").equals("") && !preferences.getString("pref_minlencardadd", "").equals("") && !preferences.getString("pref_maxlencardadd", "").equals("")) {
                        try {
                            String[] TipoFormatoCardAdd = preferences.getString("pref_tipoformatocardadd", "").split("\\*", -1);
                            String[] MinLenCardAdd = preferences.getString("pref_minlencardadd", "").split("\\*", -1);
                            String[] MaxLenCardAdd = preferences.getString("pref_maxlencardadd", "").split("\\*", -1);

                            for (int contI = 0; contI < TipoFormatoCardAdd.length; ++contI) {
                                // Control quale tipo di codice mi è stato passato
                                codeValid = true;
                                // Controllo solo finché nessun formato è stato ancora accettato
                                if (!errorMessage.equals("")) {
                                    if (codeValid) {
                                        if (TipoFormatoCardAdd[contI].equals("CARD_NBF1")) {
                                            codeValid = isValidKey(contents);
                                        } else if (TipoFormatoCardAdd[contI].equals("COUPON_NBF1")) {
                                            codeValid = isType2Key(contents);
                                        } else if (TipoFormatoCardAdd[contI].equals("GIOCATA_NBF1")) {
                                            codeValid = isType3Key(contents);
                                        } else if (TipoFormatoCardAdd[contI].equals("PERS")) {
                                            // Personalizzato (quindi non lo controllo)
                                        } else if (TipoFormatoCardAdd[contI].equals("NONE")) {
                                            // Non passato (quindi non lo controllo)
                                        }
                                    }

                                    if (codeValid && !MinLenCardAdd[contI].equals("")) {
                                        // Controllo se la lunghezza è almeno quella indicata
                                        try {
                                            codeValid = (contents.length() >= Integer.parseInt(MinLenCardAdd[contI]));
                                        } catch (Exception Ex) {
                                            codeValid = false;
                                        }
                                    }

                                    if (codeValid && !MaxLenCardAdd[contI].equals("")) {
                                        // Controllo se la lunghezza è al massimo quella indicata
                                        try {
                                            codeValid = (contents.length() <= Integer.parseInt(MaxLenCardAdd[contI]));
                                        } catch (Exception Ex) { }
                                    }
                                    if (codeValid) errorMessage = "";
                                }
                            }
                        } catch (Exception Ex) {
                            codeValid = false;
                        }
                    }

                    if (codeValid) errorMessage = "";
                    if (errorMessage.equals("")) {
                        try {
                            // A 20-character scan keeps only characters 10 to 16, seven in all;
                            // for example ABCDEFGHIJKLMNOPQRST becomes KLMNOPQ. Scans of any other
                            // length pass through unchanged. This runs after validation, so the
                            // rules see the full scan.
                            if (contents.length() == 20) contents = contents.substring(10, 17);
                        } catch (Exception Ex) { }

                        Intent intentResult = new Intent(CardAddActivity.this, RiepilogoCardAddActivity.class);

                        intentResult.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                        intentResult.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));

                        intentResult.putExtra("CODICECARD", contents);
                        // CARDBARCODE is N and PINCARD is empty on the scan path too, so the PIN
                        // dialog is never shown for scanned codes.
                        intentResult.putExtra("CARDBARCODE", "N");
                        intentResult.putExtra("PINCARD", "");
                        intentResult.putExtra("TIPOCARDADD", getIntent().getStringExtra("TIPOCARDADD"));

                        finish();
                        startActivity(intentResult);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(errorMessage);
                    }
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    // Shows the configured invalid-code text, or the bundled default when the
                    // preference is empty.
                    if (preferences.getString("pref_messaggio02cardadd", "").equals("") || preferences.getString("pref_messaggio02cardadd", "") == null) {
                        errorView.setText(getResources().getString(R.string.lbl_codicecardnonvalido));
                    } else {
                        errorView.setText(preferences.getString("pref_messaggio02cardadd", ""));
                    }
                }
            }
        } else {
            // Any request code other than 0 is treated as a failed scan.
            errorView.setVisibility(View.VISIBLE);
            if (preferences.getString("pref_messaggio02cardadd", "").equals("") || preferences.getString("pref_messaggio02cardadd", "") == null) {
                errorView.setText(getResources().getString(R.string.lbl_codicecardnonvalido));
            } else {
                errorView.setText(preferences.getString("pref_messaggio02cardadd", ""));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // Richiesta del permesso fotocamera: se concesso avvio la scansione del barcode
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;
                Intent intent = new Intent(CardAddActivity.this, BarcodeScanActivity.class);
                if (!preferences.getString("pref_supportocardadd", "").equals("")) {
                    // Se sono stati limitati i supporti ammessi
                    intent.putExtra("SCAN_FORMATS", preferences.getString("pref_supportocardadd", "").replace("*", ","));
                }

                try {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    intent.putExtra("SCAN_WIDTH", displaymetrics.widthPixels);
                    intent.putExtra("SCAN_HEIGHT", (displaymetrics.heightPixels / 4));
                } catch (Exception ex) { }

                intent.putExtra("BC02", preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setPackage(getPackageName());
                startActivityForResult(intent, 0);

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // Every result, whatever its request code, is also passed to EasyPermissions so the
        // library can run its own handling for the request.
        EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this);
    }

    @Override
    public void onBackPressed() {
        // Delegates to the inherited handleBackPress instead of the default back behaviour.
        handleBackPress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent eventaction){
        hideKeyboard();
        return true;
    }
}
