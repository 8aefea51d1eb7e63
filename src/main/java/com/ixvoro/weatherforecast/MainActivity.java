package com.ixvoro.weatherforecast;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoro.weatherforecast.helpers.AdmobHelper;
import com.ixvoro.weatherforecast.ui.home.MainFragment;

/**
 * Hosts MainFragment and the banner. "My location" and "Share" put a new MainFragment in place
 * whose arguments hold the command.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showMainFragment(null);
        AdmobHelper.showAdmob(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_my_location) {
            showMainFragment("gps");
            return true;
        }
        if (item.getItemId() == R.id.action_share) {
            showMainFragment("share");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMainFragment(String command) {
        MainFragment fragment = new MainFragment();
        if (command != null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(command, true);
            fragment.setArguments(arguments);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
