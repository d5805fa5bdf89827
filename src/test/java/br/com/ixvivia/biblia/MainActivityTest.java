/*
 * Robolectric tests that start MainActivity and check what a launch leaves behind: the home screen
 * texts, preference flags for the help bar and the rating prompt, and the state of the bundled
 * SQLite database. Every test goes through launch, which runs background tasks inline and drains
 * the main looper so their results are in place before any assertion. Database checks reopen the
 * file directly with openDatabase and read single numbers through count.
 */
package br.com.ixvivia.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import database.BibliaDatabaseHelper;
import database.RateAppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    /** Launches MainActivity as Android does and lets its database loader finish. */
    private MainActivity launch()
    {
        // Running AsyncTask work on the calling thread makes the database loader finish during
        // setup instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs work posted back to the main thread, so launch returns only
        // when that work is done.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private long count(SQLiteDatabase db, String sql)
    {
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    private SQLiteDatabase openDatabase()
    {
        // OPEN_READWRITE without the create flag fails when the file is absent, so a successful
        // open also shows that launch produced the file.
        return SQLiteDatabase.openDatabase(context.getDatabasePath("biblia-darby.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Test
    public void homeScreenShowsVersionTexts()
    {
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.versao_livros) + "\n" + activity.getString(R.string.versao_texto),
                ((TextView)activity.findViewById(R.id.txt_versao_livros)).getText().toString());
        assertEquals("v2.5.0", ((TextView)activity.findViewById(R.id.txt_version_code)).getText().toString());
    }

    @Test
    public void helpBarTurnsOnFiveDaysAfterInstall()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One day after install the help bar flag must stay false; the second launch, five days
        // after install, must turn it on.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("br.com.example.bibliadarby")
                .firstInstallTime = System.currentTimeMillis() - DAY;
        launch();
        assertFalse(preferences.getBoolean("CONFIG_EXIBIR_BARRA_AJUDA", false));
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("br.com.example.bibliadarby")
                .firstInstallTime = System.currentTimeMillis() - 5 * DAY;
        launch();
        assertTrue(preferences.getBoolean("CONFIG_EXIBIR_BARRA_AJUDA", false));
    }

    @Test
    public void launchesAreCountedUnlessOptedOut()
    {
        SharedPreferences rta = context.getSharedPreferences("fz_rta", Context.MODE_PRIVATE);
        launch();
        // The date stored at the first launch must survive the second launch unchanged, while the
        // launch count goes from 1 to 2.
        long firstDate = rta.getLong("fz_rta_last_date", 0L);
        launch();
        assertEquals(2, rta.getInt("fz_rta_launch_times", 0));
        assertEquals(firstDate, rta.getLong("fz_rta_last_date", 0L));
        assertEquals(2, RateAppState.launchTimes);
        assertEquals(firstDate, RateAppState.lastDate.getTime());
        assertEquals(7, RateAppState.config.INITIAL_LAUNCH_TIMES);
        assertEquals(R.string.rta_rate_button, RateAppState.config.RATE_BUTTON_TEXT);

        // commit writes synchronously, so the opt-out flag is stored before the next launch reads
        // it; the count must then stay at 2.
        rta.edit().putBoolean("rta_opt_out", true).commit();
        launch();
        assertEquals(2, rta.getInt("fz_rta_launch_times", 0));
    }

    @Test
    public void firstLaunchInstallsBundledDatabase()
    {
        launch();
        SQLiteDatabase db = openDatabase();
        // A fresh install must hold the copied asset's three verses and no favourites, at the
        // helper's version 115.
        assertEquals(3, count(db, "SELECT count(*) FROM versiculo"));
        assertEquals(0, count(db, "SELECT count(*) FROM favorito"));
        assertEquals(115, db.getVersion());
        db.close();
    }

    @Test
    public void olderDatabaseIsUpgraded()
    {
        File file = context.getDatabasePath("biblia-darby.sqlite");
        file.getParentFile().mkdirs();
        // Builds a version 50 file holding only an empty versiculo table; launch must upgrade it
        // to 115, adding titulo and the verse row checked below.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE versiculo (_id integer PRIMARY KEY NOT NULL, id_livro integer, capitulo integer, numero integer, pagina integer, texto varchar)");
        old.setVersion(50);
        old.close();

        launch();
        SQLiteDatabase db = openDatabase();
        assertEquals(0, count(db, "SELECT count(*) FROM titulo"));
        assertEquals(1, count(db, "SELECT count(*) FROM versiculo WHERE _id = 2034 AND capitulo = 19 AND numero = 7"));
        assertEquals(115, db.getVersion());
        db.close();
    }

    @Test
    public void executeSqlReopensClosedDatabaseAndReportsErrors()
    {
        launch();
        BibliaDatabaseHelper helper = new BibliaDatabaseHelper(context);
        helper.executeSql("INSERT INTO favorito (id_livro, capitulo, versiculos) VALUES (1, 1, '1')");
        // After close, executeSql must reopen the database itself; it returns true on success and
        // false when the SQL fails.
        helper.close();
        assertTrue(helper.executeSql("INSERT INTO favorito (id_livro, capitulo, versiculos) VALUES (1, 1, '2-3')"));
        assertFalse(helper.executeSql("INSERT INTO tabela_inexistente VALUES (1)"));
        // Two rows show that both valid inserts landed and that the failed statement added
        // nothing.
        assertEquals(2, count(helper.database, "SELECT count(*) FROM favorito"));
        helper.close();
    }
}
