/*
 * Runs a Facebook login with the public_profile and email permissions and turns the outcome into
 * navigation. On success, the profile fields from the Graph "me" request are passed to
 * MainActivity; a cancel, an error or an unreadable response returns to LoginActivity. Results
 * reach the SDK through onActivityResult, which forwards them to the CallbackManager created in
 * onCreate, so that manager must exist before the login screen returns.
 */
package it.nbf.piazzahr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import it.nbf.applibrary.BaseActivity;

public class FacebookLoginActivity extends BaseActivity {

    private CallbackManager callbackManager;
    /**
     * Read permissions asked for at login; the success path below needs the email field from the
     * profile.
     */
    private List<String> permissions = Arrays.asList("public_profile", "email");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 0 is Activity.RESULT_CANCELED. In that case the user is sent back to
        // LoginActivity with an empty ERRDESCR, and the SDK callback is never invoked. Other codes
        // are handed to callbackManager, which dispatches to the FacebookCallback registered in
        // onCreate.
        if (resultCode == 0)
        {
            Intent i = new Intent(FacebookLoginActivity.this, LoginActivity.class);
            i.putExtra("ERRDESCR", "");
            startActivity(i);

            finish();
        }
        else callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize facebook sdk
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Set layout
        setContentView(R.layout.main_layout);

        try {
            // The window background uses pref_c04 with the lbl_c04 resource as default; if parsing
            // throws, the resource value alone is parsed.
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c04", getResources().getString(R.string.lbl_c04))));
        }
        catch (Exception ex)
        {
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + getResources().getString(R.string.lbl_c04)));
        }

        // Read facebook login response
        callbackManager = CallbackManager.Factory.create();

        try {

            // The login screen is launched before the callback is registered. This works because
            // its result arrives only later, through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, permissions);
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Get graph request
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                            // Error check
                            if( graphResponse.getError() != null )
                            {
                                // A Graph error finishes this screen and reopens LoginActivity
                                // with lbl_erroreope as ERRDESCR.
                                finish();

                                Intent i = new Intent(FacebookLoginActivity.this, LoginActivity.class);
                                i.putExtra("ERRDESCR", getString(R.string.lbl_erroreope));
                                startActivity(i);
                            }
                            else
                            {
								try {
									// Retrieve personal data
									String email, idfb, firstname, lastname;

									// id and email are required: getString throws JSONException
									// when either is absent, which lands in the outer catch and
									// returns to LoginActivity with lbl_erroreope.
									email = jsonObject.getString("email");
									idfb = jsonObject.getString("id");


									// first_name and last_name are optional and stay empty when
									// missing from the response.
									firstname = "";
									lastname = "";

									// Optional fields
									try {
										firstname = jsonObject.getString("first_name");
									} catch (Exception ex) { }
									try {
										lastname = jsonObject.getString("last_name");
									} catch (Exception ex) { }


		                            // Open main activity
		                            Intent intent = new Intent(FacebookLoginActivity.this, MainActivity.class);
		                                 // TIPOLOGIN is set to "03" on this path. V01 to V05 carry
		                                 // id, email, first name, last name and gender, with
		                                 // gender empty when the response lacks it.
		                                 intent.putExtra("TIPOLOGIN", "03");
	                                     intent.putExtra("V01", idfb);
	                                     intent.putExtra("V02", email);
	                                     try {
	                                     	intent.putExtra("V03", firstname);}
	                                     catch (Exception ex) { intent.putExtra("V03", ""); }
	                                     try {
	                                     	intent.putExtra("V04", lastname);}
	                                     catch (Exception ex) { intent.putExtra("V04", ""); }
	                                     try {
	                                     	intent.putExtra("V05", jsonObject.getString("gender")); }
	                                     catch (Exception ex) { intent.putExtra("V05", ""); }

		                            finish();

		                            startActivity(intent);

								} catch (JSONException e) {
	                                finish();

	                                Intent i = new Intent(FacebookLoginActivity.this, LoginActivity.class);
	                                i.putExtra("ERRDESCR", getString(R.string.lbl_erroreope));
	                                startActivity(i);
								}


                            }
                        }
                    });

                    // Request parameters
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,first_name,last_name,email,gender, birthday");
                    request.setParameters(parameters);

                    // Execute facebook graph request
                    request.executeAsync();

                }

                @Override
                public void onCancel() {
                    // Cancelling returns to LoginActivity without any ERRDESCR, unlike the error
                    // paths.
                    finish();

                    Intent i = new Intent(FacebookLoginActivity.this, LoginActivity.class);
                    startActivity(i);
                }

                @Override
                public void onError(FacebookException e) {
                    // SDK errors return to LoginActivity with lbl_erroreope as ERRDESCR.
                    finish();

                    Intent i = new Intent(FacebookLoginActivity.this, LoginActivity.class);
                    i.putExtra("ERRDESCR", getString(R.string.lbl_erroreope));
                    startActivity(i);
                }
            });

        }
        catch (Exception ex)
        {

        }

    }

}
