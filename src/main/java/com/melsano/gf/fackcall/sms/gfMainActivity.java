/*
 * Hosts every screen as a fragment in the single R.id.container. onCreate puts up the call screen,
 * and each menu item swaps in a fresh fragment through showFragment. Fragments change the toolbar
 * text through setActionBarTitle.
 */
package com.melsano.gf.fackcall.sms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.melsano.gf.fackcall.sms.fragments.gfCallFragment;
import com.melsano.gf.fackcall.sms.fragments.gfSettingFragment;
import com.melsano.gf.fackcall.sms.fragments.gfSmsFragment;

/**
 * The launcher: opens on the fake call screen, and its menu switches between the call, sms and
 * settings screens. The menu's action_delete is left to the fragment shown.
 */
public class gfMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after a re-creation the fragment manager restores the shown
        // fragment, and calling showFragment here would replace that restored fragment with a new
        // one.
        if (savedInstanceState == null) {
            showFragment(new gfCallFragment());
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_call:
                showFragment(new gfCallFragment());
                return true;
            case R.id.action_sms:
                showFragment(new gfSmsFragment());
                return true;
            case R.id.action_settings:
                showFragment(new gfSettingFragment());
                return true;
        }
        // Items not matched above, such as action_delete, return the superclass result, which is
        // false for them, so the menu call goes on to the shown fragment.
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds, so one screen shows at a time.
        // commit applies the change later on the main loop, not during this call.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
