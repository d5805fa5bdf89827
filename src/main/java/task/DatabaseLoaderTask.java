package task;

import android.content.Context;
import android.os.AsyncTask;

import database.BibliaDatabaseHelper;

/**
 * Prepares the bundled database off the main thread: copies the asset on first launch, then opens it
 * writable so that onCreate or onUpgrade bring it to the helper's version.
 */
public class DatabaseLoaderTask extends AsyncTask<Void, Void, Void>
{
    public Context context;

    @Override
    protected final Void doInBackground(final Void... params)
    {
        final BibliaDatabaseHelper helper = new BibliaDatabaseHelper(context);
        // The helper's own onCreate can't copy: opening creates the file before onCreate runs.
        if (!helper.databaseFile.exists())
        {
            helper.copyDatabaseFromAssets();
        }
        helper.getWritableDatabase();
        helper.close();
        return null;
    }
}
