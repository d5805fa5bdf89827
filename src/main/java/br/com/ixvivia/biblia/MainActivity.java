/*
 * Sets up the home screen, then records launch data and the rating settings before starting a
 * background database load. Stored preferences decide the help-bar flag, the launch counters are
 * copied into RateAppState's static fields, and DatabaseLoaderTask is started last, after all of
 * that has been written.
 */
package br.com.ixvivia.biblia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import database.RateAppConfig;
import database.RateAppState;

import task.DatabaseLoaderTask;

import java.util.Date;

public class MainActivity extends Activity
{
    // CONSTANTS
    public final static int ZERO = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);

        final TextView txt_versao_livros = findViewById(R.id.txt_versao_livros);
        final TextView txt_version_code  = findViewById(R.id.txt_version_code);

        txt_versao_livros.setText(getString(2131689589) + "\n" + getString(2131689511));
        txt_version_code.setText("v2.5.0");

        // Enable the help bar once the app has been installed for at least 5 days
        try
        {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("CONFIG_EXIBIR_BARRA_AJUDA", false))
            {
                long firstInstallTime;
                try
                {
                    // If the lookup fails, the time falls back to 0, so the elapsed span counts
                    // from the epoch and passes the five-day check.
                    firstInstallTime = getPackageManager().getPackageInfo("br.com.example.bibliadarby", 0).firstInstallTime;
                } catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                    firstInstallTime = 0L;
                }
                // Milliseconds are divided down to days as a float; for example 432,000,000 ms
                // gives exactly 5.0 days, which meets the threshold.
                if ((System.currentTimeMillis() - firstInstallTime) / 1000.0F / 60.0F / 60.0F / 24.0F >= 5.0F)
                {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putBoolean("CONFIG_EXIBIR_BARRA_AJUDA", true).apply();
                }
            }
        } catch (Exception e)
        {
        }

        RateAppConfig rateCfg = new RateAppConfig();

        rateCfg.INITIAL_LAUNCH_TIMES   = 7;
        rateCfg.INITIAL_LAUNCH_DAYS    = 10;
        rateCfg.RATE_BUTTON_TEXT       = R.string.rta_rate_button;
        rateCfg.LATER_BUTTON_TEXT      = R.string.rta_later_button;

        // Kept in a static field of RateAppState, so this is set on every launch, even when the
        // user has opted out below.
        RateAppState.config = rateCfg;

        // Track first launch date and launch count for the rating prompt
        SharedPreferences rtaPreferences = getSharedPreferences("fz_rta", MODE_PRIVATE);
        SharedPreferences.Editor rtaEditor = rtaPreferences.edit();
        if (!rtaPreferences.getBoolean("rta_opt_out", false))
        {
            // A stored 0 means no date was saved yet, so the first launch date is written once and
            // kept afterwards.
            if (rtaPreferences.getLong("fz_rta_last_date", 0L) == 0L)
            {
                rtaEditor.putLong("fz_rta_last_date", new Date().getTime());
            }
            rtaEditor.putInt("fz_rta_launch_times", rtaPreferences.getInt("fz_rta_launch_times", 0) + 1);
            rtaEditor.apply();
            // apply() updates the in-memory preferences at once, so these reads already see the
            // new date and count; a stored count of 6 reads back as 7.
            RateAppState.lastDate    = new Date(rtaPreferences.getLong("fz_rta_last_date", 0L));
            RateAppState.launchTimes = rtaPreferences.getInt("fz_rta_launch_times", 0);
            RateAppState.optOut      = rtaPreferences.getBoolean("rta_opt_out", false);
        }

        DatabaseLoaderTask loader = new DatabaseLoaderTask();
        loader.context = this;
        // Started with no arguments once the rating state is set; the loader receives this
        // activity through its context field.
        loader.execute();
    }
}
