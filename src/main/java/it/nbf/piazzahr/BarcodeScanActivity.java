/*
 * Runs a live camera preview, passes its frames to a Firebase ML Vision barcode detector, and
 * returns the first decoded value to the caller as the "SCAN_RESULT" extra with RESULT_OK.
 * onCreate first reads the comma-separated "SCAN_FORMATS" extra into scanFormats, which the inner
 * BarcodeProcessor constructor turns into detector options, and then builds a CameraSource, sized
 * from SCAN_WIDTH and SCAN_HEIGHT when both are given. onResume sets up three buttons from intent
 * extras: an optional service shortcut that returns "IDSERVIZIOREG", an optional manual-entry
 * dialog that returns "INPUTVALUE", and a cancel button; it then starts the preview. onPause stops
 * the preview and onDestroy releases the camera source, so scanFormats must be assigned before any
 * processor is built.
 */
package it.nbf.piazzahr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import it.nbf.piazzahr.camera.CameraSource;
import it.nbf.piazzahr.camera.CameraSourcePreview;
import it.nbf.piazzahr.camera.FrameMetadata;
import it.nbf.piazzahr.camera.FrameProcessor;
import it.nbf.piazzahr.camera.GraphicOverlay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@KeepName
public final class BarcodeScanActivity extends android.support.v7.app.AppCompatActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener  {
    /**
     * Used by the activity's own log lines; the inner processor logs under "BarcodeScanProc"
     * instead.
     */
    private static final String TAG = "LivePreviewActivity";
    /**
     * Request code handed to requestPermissions when permissions are missing.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    /**
     * Created lazily by the two create methods and set back to null when the preview fails to
     * start, so later starts are skipped until a new source is built.
     */
    private CameraSource cameraSource = null;
    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;
    /**
     * Key checked by the create methods; only "Barcode Detection" installs a processor, and
     * onItemSelected can replace it with an adapter item's text.
     */
    private String selectedModel = "Barcode Detection";
    /**
     * Format names split from SCAN_FORMATS; each BarcodeProcessor constructor reads them, so they
     * must be set before a camera source is created.
     */
    private String [] scanFormats;
    private TextView mHeaderView;
    private TextView mStatusView;
    /**
     * These four dialog texts are filled in onResume when DIGITA is "S" and read later by the
     * manual-entry button's click handler.
     */
    private String inputTitle="";
    private String inputText="";
    private String inputPos="";
    private String inputNeg="";
    private Button button01;
    private Button button02;
    private Button button03;

    /**
     * Wraps a Firebase barcode detector configured from scanFormats; its success callback ends the
     * activity with the first barcode found.
     */
    class BarcodeProcessor extends FrameProcessor<List<FirebaseVisionBarcode>> {
        private final FirebaseVisionBarcodeDetector detector;

        public BarcodeProcessor() {

            // Holds boxed format constants; names that match no case below are skipped without a
            // log.
            List barcodeFormats = new ArrayList<>();

                if (scanFormats.length > 0) {
                    for (int i = 0; i < scanFormats.length; i++) {
                        // Matching is exact and case-sensitive, and split does not trim, so
                        // "QR_CODE, EAN_13" yields " EAN_13" as its second name, which adds
                        // nothing.
                        switch (scanFormats[i]) {
                            case "QR_CODE":
                                barcodeFormats.add(FirebaseVisionBarcode.FORMAT_QR_CODE);
                                break;
                            case "CODE_128":
                                barcodeFormats.add(FirebaseVisionBarcode.FORMAT_CODE_128);
                                break;
                            case "CODE_39":
                                barcodeFormats.add(FirebaseVisionBarcode.FORMAT_CODE_39);
                                break;
                            case "EAN_13":
                                barcodeFormats.add(FirebaseVisionBarcode.FORMAT_EAN_13);
                                break;
                            case "ALL_FORMATS":
                                barcodeFormats.add(FirebaseVisionBarcode.FORMAT_ALL_FORMATS);
                                break;
                        }
                    }
                }
            // Guarantees at least one element because index 0 is read below; for example
            // SCAN_FORMATS "PDF417" matches no case and scans all formats.
            if (barcodeFormats.isEmpty()) barcodeFormats.add(FirebaseVisionBarcode.FORMAT_ALL_FORMATS);

            // The builder takes int values, so the boxed list is copied into a primitive array in
            // iteration order.
            int[] barcodeFormatsArray = new int[barcodeFormats.size()];
            Iterator iterator = barcodeFormats.iterator();
            for (int i = 0; i < barcodeFormatsArray.length; i++) {
                barcodeFormatsArray[i] = (Integer) iterator.next();
            }

            // The builder wants the first format apart from the rest: [QR_CODE, CODE_128] becomes
            // (QR_CODE, [CODE_128]), and a single format gives copyOfRange(arr, 1, 1), an empty
            // array. Duplicate names are passed on as given.
            FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions.Builder()
                            .setBarcodeFormats(barcodeFormatsArray[0],
                                    Arrays.copyOfRange(barcodeFormatsArray, 1, barcodeFormatsArray.length))
                            .build();
            // The detector belongs to this processor and is closed in stop().
            detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);
        }

        @Override
        protected Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
            return detector.detectInImage(image);
        }

        @Override
        protected void onSuccess(
                List<FirebaseVisionBarcode> barcodes,
                FrameMetadata frameMetadata,
                GraphicOverlay graphicOverlay) {
            // Only the first barcode of a frame is used; others in the same frame are ignored.
            // finish() then leads to onPause, which stops the preview.
            if (barcodes.size() > 0) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("SCAN_RESULT", barcodes.get(0).getRawValue());
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }

        @Override
        protected void onFailure(Exception e) {
            // Failures are only logged; nothing is returned to the caller.
            Log.e("BarcodeScanProc", "Barcode detection failed " + e);
        }

        @Override
        public void stop() {
            // close() declares IOException, which is logged and not rethrown.
            try {
                detector.close();
            } catch (IOException e) {
                Log.e("BarcodeScanProc","Exception thrown while trying to close Barcode Detector: " + e);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.barcodescan_layout);

        // getStringExtra returns null when the extra is absent, so split throws and the catch
        // installs the default list of QR_CODE and CODE_128.
        try {
            scanFormats = getIntent().getStringExtra("SCAN_FORMATS").split(",");
        } catch (Exception pe) {
            try {
                scanFormats = "QR_CODE,CODE_128".split(",");
            }catch(Exception pbe){scanFormats[0]="ALL_FORMATS";}
        }

        // Missing views are only logged here.
        preview = findViewById(R.id.firePreview);
        if (preview == null) {
            Log.d(TAG, "Preview is null");
        }
        graphicOverlay = findViewById(R.id.fireFaceOverlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }

        // The toggle selects the camera facing through onCheckedChanged.
        ToggleButton facingSwitch = findViewById(R.id.facingSwitch);
        facingSwitch.setOnCheckedChangeListener(this);

        try {
            // A sized source needs both extras nonzero; missing extras read as 0, so width 1280
            // with no height still gives the default source. Any exception also falls back to it.
            if (getIntent().getIntExtra("SCAN_WIDTH", 0) == 0 || getIntent().getIntExtra("SCAN_HEIGHT", 0) == 0) {
                createCameraSource(selectedModel);
            } else {
                createSizedCameraSource(selectedModel, getIntent().getIntExtra("SCAN_WIDTH", 0), getIntent().getIntExtra("SCAN_HEIGHT", 0));
            }
        } catch (Exception pe) {
            createCameraSource(selectedModel);
        }
    }

    @Override
    public synchronized void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // The model name is the adapter item's text; the preview is stopped before the source is
        // rebuilt or permissions are requested.
        selectedModel = parent.getItemAtPosition(pos).toString();
        Log.d(TAG, "Selected model: " + selectedModel);
        preview.stop();
        if (allPermissionsGranted()) {
            createCameraSource(selectedModel);
            startCameraPreview();
        } else {
            requestMissingPermissions();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d(TAG, "Set facing");
        // Facing 1 when checked and 0 otherwise; without a camera source only the stop and restart
        // run, and the restart then does nothing.
        if (cameraSource != null) {
            if (isChecked) {
                cameraSource.setFacing(1);
            } else {
                cameraSource.setFacing(0);
            }
        }
        preview.stop();
        startCameraPreview();
    }

    private void createCameraSource(String model) {
        // An existing source is reused, so repeated calls only swap in a new BarcodeProcessor.
        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
        }

        try {
            switch (model) {
                case "Barcode Detection":
                    Log.i(TAG, "Using Barcode Detector Processor");
                    cameraSource.setFrameProcessor(new BarcodeProcessor());
                    break;
                // An unknown model leaves the previous processor in place and still starts the
                // preview.
                default:
                    Log.e(TAG, "Unknown model: " + model);
            }
            // The preview starts right away; on first launch onResume calls startCameraPreview
            // again afterwards.
            startCameraPreview();
        } catch(Exception pe) {
            // Exceptions from the processor constructor or preview start are only logged;
            // cameraSource stays assigned.
            Log.e(TAG, "can not create camera source: " + model);
        }
    }

    /**
     * Width and height apply only when the source is created here; if one already exists they are
     * ignored.
     */
    private void createSizedCameraSource(String model, int scanWidth, int scanHeight) {
        if (cameraSource == null) {
            try {
                // Falls back to the default-sized source if the sized constructor throws.
                cameraSource = new CameraSource(this, graphicOverlay, scanWidth, scanHeight);
            } catch (Exception pe) {
                cameraSource = new CameraSource(this, graphicOverlay);
            }
        }

        try {
            switch (model) {
                case "Barcode Detection":
                    Log.i(TAG, "Using Barcode Detector Processor");
                    cameraSource.setFrameProcessor(new BarcodeProcessor());
                    break;
                default:
                    Log.e(TAG, "Unknown model: " + model);
            }
            startCameraPreview();
        } catch(Exception pe) {
            Log.e(TAG, "can not create camera source: " + model);
        }
    }

    /**
     * Wraps checkSelfPermission and logs the outcome for each permission checked.
     */
    private static boolean hasPermission(Context context, String permission) {
        int permissionState = android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
        boolean hasPermission = permissionState == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            Log.i(TAG, "Permission granted: " + permission);
            return true;
        } else {
            Log.i(TAG, "Permission NOT granted: " + permission);
            return false;
        }
    }

    private void startCameraPreview() {
        if (cameraSource != null) {
            try {
                if (preview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                if (graphicOverlay == null) {
                    Log.d(TAG, "resume: graphOverlay is null");
                }
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private String[] getRequiredPermissions() {
        try {
            return new String[]{Integer.toString(CAMERA_PERMISSION_REQUEST)};
        } catch (Exception pe) {
            return new String[0];
        }
    }

    /**
     * Returns false at the first permission not held; an empty list gives true.
     */
    private boolean allPermissionsGranted() {
        for (String permission : getRequiredPermissions()) {
            if (!hasPermission(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects only the permissions not yet held and issues a request only when at least one is
     * missing.
     */
    private void requestMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (!hasPermission(this, permission)) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[0]),
                    CAMERA_PERMISSION_REQUEST);
        }
    }

    /**
     * Rechecks permissions itself rather than reading grantResults, and rebuilds the camera source
     * only when all are held.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "Permission granted!");
        if (allPermissionsGranted()) {
            createCameraSource(selectedModel);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the status bar on every resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        getSupportActionBar().hide();
        // Views are looked up and listeners attached again on every resume, so each resume
        // reapplies the intent's settings.
        button01=findViewById(R.id.btnAction1);
        button02=findViewById(R.id.btnAction2);
        button03=findViewById(R.id.btnAction3);
        mHeaderView = findViewById(R.id.header_view);
        mStatusView = findViewById(R.id.status_view);

        // Any exception in this block drops to the fallback below, which shows only the cancel
        // button with default texts.
        try {
            button01.setVisibility(View.GONE);
            button02.setVisibility(View.GONE);
            button03.setVisibility(View.VISIBLE);


            // The header shows INFOTESTATA when present and nonempty, otherwise the default label;
            // the three button labels below follow the same rule.
            mHeaderView.setText(getIntent().hasExtra("INFOTESTATA") ? (getIntent().getStringExtra("INFOTESTATA").equals("") ? getString(R.string.lbl_letturacodice) : getIntent().getStringExtra("INFOTESTATA")) : getString(R.string.lbl_letturacodice));

            if (getIntent().hasExtra("INFOAGG") && !getIntent().getStringExtra("INFOAGG").equals("")) {
                mStatusView.setText(getIntent().getStringExtra("INFOAGG"));
            } else {
                mStatusView.setText(R.string.msg_default_status);
            }

            button01.setText(getIntent().hasExtra("BTN1TEXT") ? (getIntent().getStringExtra("BTN1TEXT").equals("") ? getString(R.string.lbl_salta) : getIntent().getStringExtra("BTN1TEXT")) : getString(R.string.lbl_salta));
            button02.setText(getIntent().hasExtra("BTN2TEXT") ? (getIntent().getStringExtra("BTN2TEXT").equals("") ? getString(R.string.lbl_digita) : getIntent().getStringExtra("BTN2TEXT")) : getString(R.string.lbl_digita));
            button03.setText(getIntent().hasExtra("BTN3TEXT") ? (getIntent().getStringExtra("BTN3TEXT").equals("") ? getString(R.string.lbl_annulla) : getIntent().getStringExtra("BTN3TEXT")) : getString(R.string.lbl_annulla));

            // The service shortcut is shown, left-aligned, only when IDSERVIZIO is present and
            // nonempty.
            if(getIntent().hasExtra("IDSERVIZIO") && !getIntent().getStringExtra("IDSERVIZIO").equals("")) {
                button01.setVisibility(View.VISIBLE);
                button01.setGravity(Gravity.LEFT);
                button01.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        try {
                            // The result reuses the caller's intent action and carries the service
                            // id; no SCAN_RESULT is set on this path.
                            Intent resultIntent = new Intent(getIntent().getAction());
                            resultIntent.putExtra("IDSERVIZIOREG", getIntent().getStringExtra("IDSERVIZIO"));
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish(); }
                        catch(Exception e){}
                    } });
            } else {
                button01.setVisibility(View.GONE);
            }

            // Only the exact value "S" shows manual entry; any other value hides the button, and
            // an absent extra leaves it hidden from above and just resets its label.
            if(getIntent().hasExtra("DIGITA")) {

                if (getIntent().getStringExtra("DIGITA").equals("S")) {
                    button02.setVisibility(View.VISIBLE);

                    // Centred when the shortcut button is also visible, left-aligned otherwise.
                    if (button01.getVisibility() == View.VISIBLE) {
                        button02.setGravity(Gravity.CENTER);
                    } else {
                        button02.setGravity(Gravity.LEFT);
                    }

                    // Each of the four dialog texts takes its extra when nonempty, otherwise a
                    // string resource.
                    inputTitle = (getIntent().hasExtra("TITOLODIALOG") && !getIntent().getStringExtra("TITOLODIALOG").equals("")) ? getIntent().getStringExtra("TITOLODIALOG") : getString(R.string.lbl_titolodialogdigita);
                    inputText = (getIntent().hasExtra("PLACEHOLDERDIALOG") && !getIntent().getStringExtra("PLACEHOLDERDIALOG").equals("")) ? getIntent().getStringExtra("PLACEHOLDERDIALOG") : getString(R.string.lbl_placeholderdialogdigita);
                    inputPos = (getIntent().hasExtra("BTN1DIALOG") && !getIntent().getStringExtra("BTN1DIALOG").equals("")) ? getIntent().getStringExtra("BTN1DIALOG") : getString(R.string.lbl_btn1dialogdigita);
                    inputNeg = (getIntent().hasExtra("BTN2DIALOG") && !getIntent().getStringExtra("BTN2DIALOG").equals("")) ? getIntent().getStringExtra("BTN2DIALOG") : getString(R.string.lbl_btn2dialogdigita);

                    button02.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // A new dialog is built on every tap, so no state carries over between
                            // openings.
                            AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeScanActivity.this);
                            TextView title = new TextView(BarcodeScanActivity.this);
                            title.setText(inputTitle);
                            title.setGravity(Gravity.CENTER);
                            title.setTextSize(15);
                            title.setTextColor(Color.WHITE);
                            title.setPadding(0, 10, 0, 10);
                            builder.setCustomTitle(title);


                            // Set up the input
                            LinearLayout lay = new LinearLayout(BarcodeScanActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            lay.setLayoutParams(params);
                            lay.setOrientation(LinearLayout.VERTICAL);

                            final EditText input = new EditText(BarcodeScanActivity.this);
                            LinearLayout.LayoutParams paramsTxt = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            paramsTxt.setMargins(10, 0, 10, 0);
                            input.setLayoutParams(paramsTxt);
                            input.setHint(inputText);
                            input.setTextSize(13);
                            // Requests a numeric keyboard without suggestions.
                            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            lay.addView(input);
                            builder.setView(lay);

                            // Empty listeners are placeholders; the real handlers are attached
                            // through getButton after show(), since getButton returns null before
                            // then, and this lets the positive button keep the dialog open on
                            // blank input.
                            builder.setPositiveButton(inputPos, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { } });
                            builder.setNegativeButton(inputNeg, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) { } });

                            final AlertDialog dialog = builder.create();

                            dialog.show();

                            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Hides the keyboard before leaving; any error here is
                                        // ignored so the result path still runs.
                                        input.setInputType(0);
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                    } catch (Exception e) {
                                    }

                                    // Blank or whitespace-only input leaves the dialog open; input
                                    // "  42 " is returned as "42".
                                    if (input.getText().toString().trim().equals("") || input.getText().toString().trim() == null) { /* do nothing */
                                    } else {

                                        dialog.dismiss();

                                        try {
                                            // The manual value goes back with the caller's action
                                            // under INPUTVALUE.
                                            Intent resultIntent = new Intent(getIntent().getAction());
                                            resultIntent.putExtra("INPUTVALUE", input.getText().toString().trim());
                                            setResult(Activity.RESULT_OK, resultIntent);
                                            finish();

                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            });

                            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancelling only closes the dialog and keeps the keyboard
                                    // hidden; the scanner stays open.
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                } else {
                    // DIGITA set to a value other than "S" hides manual entry.
                    button02.setText(getString(R.string.lbl_digita));
                    button02.setVisibility(View.GONE);
                }
            } else {
                button02.setText(getString(R.string.lbl_digita));
            }

            try {
                // BC02 is appended to the lbl_prefcolor string and parsed; an empty or absent
                // value, or a string parseColor rejects, leaves all three labels black.
                if (getIntent().hasExtra("BC02")) {
                    if (!getIntent().getStringExtra("BC02").equals("")) {
                        button01.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("BC02")));
                        button02.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("BC02")));
                        button03.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getIntent().getStringExtra("BC02")));
                    } else {
                        button01.setTextColor(Color.BLACK);
                        button02.setTextColor(Color.BLACK);
                        button03.setTextColor(Color.BLACK);
                    }
                } else {
                    button01.setTextColor(Color.BLACK);
                    button02.setTextColor(Color.BLACK);
                    button03.setTextColor(Color.BLACK);
                }
            } catch (Exception pe) {
                button01.setTextColor(Color.BLACK);
                button02.setTextColor(Color.BLACK);
                button03.setTextColor(Color.BLACK);
            }
        } catch(Exception pe) {
            // Fallback used when the setup above throws: only cancel is visible, with the default
            // label and header.
            button01.setVisibility(View.GONE);
            button02.setVisibility(View.GONE);
            button03.setVisibility(View.VISIBLE);

            button03.setText(getString(R.string.lbl_annulla));
            // Builds the colour from the lbl_prefcolor string followed by "000000".
            button03.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor)+"000000"));

            mHeaderView.setText(getString(R.string.lbl_letturacodice));
        }
        // Cancel finishes without setting a result here, so the caller gets whatever result was
        // set last, RESULT_CANCELED if none.
        button03.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) { finish(); } });

        // Clearing the transformation method shows labels exactly as given instead of the theme's
        // capitalisation.
        button01.setTransformationMethod(null);
        button02.setTransformationMethod(null);
        button03.setTransformationMethod(null);

        Log.d(TAG, "onResume");
        // Starts the preview on each resume, matched by the stop in onPause.
        startCameraPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops the preview; the camera source is kept for the next resume and released in
        // onDestroy.
        preview.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cameraSource is null when it was never created or after a failed preview start released
        // it.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

}
