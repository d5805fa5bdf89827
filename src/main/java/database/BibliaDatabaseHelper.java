/*
 * Manages the bundled SQLite Bible database: on first creation it copies the database file from
 * the app assets and adds the favorites table, and on version changes it applies schema and data
 * steps chosen by the stored version. executeSql runs any statement on a lazily opened writable
 * connection and reports success as a boolean.
 */
package database;

import cache.BoundedCache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BibliaDatabaseHelper extends SQLiteOpenHelper
{
    public final Context context;
    /**
     * Cached writable connection, null until executeSql first opens it.
     */
    public SQLiteDatabase database;
    public final File databaseFile;
    public final BoundedCache pool;

    public BibliaDatabaseHelper(final Context context)
    {
        // Version 115 is passed to SQLiteOpenHelper, so a device holding any lower version gets
        // onUpgrade with that number as oldVersion.
        super(context, "biblia-darby.sqlite", null, 115);
        this.context = context;
        databaseFile = context.getDatabasePath("biblia-darby.sqlite");
        pool = new BoundedCache(20);
    }

    public final void copyDatabaseFromAssets()
    {
        try
        {
            InputStream inputStream = context.getAssets().open("biblia-darby.sqlite");
            // Opening the database here yields its file path; close() then releases the helper's
            // connection so the file can be overwritten.
            String databasePath = this.getReadableDatabase().getPath();
            close();
            OutputStream outputStream = new FileOutputStream(databasePath, false);
            byte[] buffer = new byte[1024];
            while (true)
            {
                int bytesRead = inputStream.read(buffer);
                // read returns -1 at the end of the asset stream, which stops the copy.
                if (bytesRead <= 0)
                {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public final boolean executeSql(final String sql)
    {
        try
        {
            // The database is reopened lazily. Returns false when the statement fails.
            if (database == null || !database.isOpen())
            {
                database = getWritableDatabase();
            }
            database.execSQL(sql);
            return true;
        } catch (Exception unused)
        {
            // Any failure, whether opening or executing, is reported as false and the exception is
            // dropped.
            return false;
        }
    }

    @Override
    public final void onCreate(final SQLiteDatabase sQLiteDatabase)
    {
        // The asset is copied only when no file exists at the database path.
        if (!databaseFile.exists())
        {
            copyDatabaseFromAssets();
        }
        sQLiteDatabase.beginTransaction();
        // IF NOT EXISTS keeps this step harmless when the table is already present.
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'favorito' (  '_id' integer PRIMARY KEY NOT NULL,  'id_livro' integer,  'capitulo' integer,  'versiculos' varchar,  'titulo' varchar,  'cor' integer DEFAULT(null),  'data' numeric);");
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase sQLiteDatabase, final int oldVersion, final int newVersion)
    {
        sQLiteDatabase.beginTransaction();
        // Repeated from onCreate so that databases created without the favorites table gain it
        // during an upgrade.
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS 'favorito' (  '_id' integer PRIMARY KEY NOT NULL,  'id_livro' integer,  'capitulo' integer,  'versiculos' varchar,  'titulo' varchar,  'cor' integer DEFAULT(null),  'data' numeric);");
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
        sQLiteDatabase.beginTransaction();
        // Steps are keyed to oldVersion. From 50, both later steps run. From 100, only the
        // verse step runs. From 114, neither runs.
        if (oldVersion <= 55)
        {
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS titulo (  _id integer PRIMARY KEY NOT NULL,  id_livro integer NOT NULL,  capitulo integer NOT NULL,  versiculo integer NOT NULL,  titulo varchar(250),  subtitulo varchar(250));");
        }
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
        sQLiteDatabase.beginTransaction();
        if (oldVersion < 114)
        {
            // If a row with a conflicting key such as _id 2034 already exists, INSERT OR REPLACE
            // replaces it rather than failing.
            sQLiteDatabase.execSQL("INSERT OR REPLACE INTO versiculo (_id,id_livro,capitulo,numero,pagina,texto) values (2034, 2, 19, 7, 69, 'And Moses came and called the elders of the people, and laid before them all these words which Jehovah had commanded him.');");
        }
        sQLiteDatabase.setTransactionSuccessful();
        sQLiteDatabase.endTransaction();
    }
}
