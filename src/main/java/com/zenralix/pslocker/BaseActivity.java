package com.zenralix.pslocker;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The app's AppCompat screens. The toolbar's home (up) item goes back the same way as the Back
 * key, so a screen that asks before leaving asks for both.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item handled, so the up arrow never also reaches the
            // superclass's handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
