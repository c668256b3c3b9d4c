/*
 * Handles the options menu for the activity it is given: creteMenu adds no items and returns true,
 * an item with id 1 opens notification settings through ServiceManager, and every selection is
 * reported as handled.
 */
package com.fenvirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvirex.notificationpush.ServiceManager;

public class OptionsMenu {
    private Activity activity;
    private Intent mIntent;

    public OptionsMenu(Activity activity) {
        this.activity = activity;
    }

    public boolean creteMenu(Menu menu) {
        return true;
    }

    public boolean optionsItemSelected(MenuItem item) {
        if (mIntent == null) {
            mIntent = new Intent();
        }
        switch (item.getItemId()) {
            case 1:
                ServiceManager.viewNotificationSettings(activity);
                break;
        }
        return true;
    }

}
