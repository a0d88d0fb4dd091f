package it.nbf.piazzahr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The news list of HomeActivity on its own, without the slideshow: the filter labels and codes
 * it gets as PARAM02 and PARAM03 are the ones HomeActivity reads as PARAM05 and PARAM06.
 */
public class NewsActivity extends HomeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are rewritten on the intent before super.onCreate reads them. PARAM02 and
        // PARAM03 are emptied so HomeActivity does not read them for its own meanings.
        Intent intent = getIntent();
        intent.putExtra("PARAM05", intent.getStringExtra("PARAM02"));
        intent.putExtra("PARAM06", intent.getStringExtra("PARAM03"));
        intent.putExtra("PARAM02", "");
        intent.putExtra("PARAM03", "");
        super.onCreate(savedInstanceState);
        // The slideshow can only be hidden after super.onCreate has set the layout.
        findViewById(R.id.home_mainSlideMain).setVisibility(View.GONE);
    }
}
