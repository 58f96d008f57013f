/*
 * Keeps the app's local SQLite store. This SQLiteOpenHelper creates the perfilCiego and
 * last_update tables, lazily opens a shared read handle (bda) and write handle (bdaWritter), and
 * runs lookups and writes through them. Each query method calls getDB on first use, so callers
 * need no explicit open step. setBlindProfile and setIdPush first look for an existing row through
 * existRowId on the read handle, then insert or update through the write handle. Errors are mostly
 * logged and turned into null, 0, -1 or false results rather than thrown.
 */
package com.pelletra.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelletra.util.InfoApp;
import com.pelletra.util.R;
import com.pelletra.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class DBManager extends SQLiteOpenHelper {
	/**
	 * Static, so the most recently constructed instance sets the folder and name used by
	 * checkDataBase, openDataBase and copyDataBase. The path is formed by plain concatenation, so
	 * DB_PATH needs its own trailing separator.
	 */
	private static String DB_PATH;
	private static String DB_NAME;

	private static final String TAG = "DataBaseUtil";
	/**
	 * Read handle opened lazily by getDB and kept for every later query method call.
	 */
	private SQLiteDatabase bda;
	private SQLiteDatabase bdaWritter;
	/**
	 * Set only by openDataBase on the resource path, apart from the helper-managed handles;
	 * close() closes it before the helper's own.
	 */
	private SQLiteDatabase myDataBase;

	private final Context myContext;

    /**
     * The name and version passed to SQLiteOpenHelper choose the file that onCreate and onUpgrade
     * run against. The resource-based name and path are used only by the direct-open and copy
     * methods.
     */
    public DBManager(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
        myContext 	= contexto;
        DB_NAME		= myContext.getResources().getString(R.string.db_name);
        DB_PATH		= myContext.getResources().getString(R.string.db_path);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            // _id has no AUTOINCREMENT, so profile rows take the id the server sends (see
            // setBlindProfile).
            db.execSQL(" CREATE TABLE IF NOT EXISTS 'perfilCiego' ('_id' INTEGER PRIMARY KEY  NOT NULL ," +
                    "'idDispositivo' TEXT NOT NULL ,'idPush' TEXT \n"+
                    ",'sistemaOperativo' VARCHAR NOT NULL \n" +
                    ",'sync' DATETIME);");


            // getLastUpdateDB reads the sync column of the first row this table returns.
            db.execSQL("CREATE TABLE 'last_update' ('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL ," +
                    " 'sync' DATETIME, " +
                    "'ws_name' VARCHAR" +
                    ");");
        } catch(Exception e){
            // Failures are logged, not rethrown. The message text comes from the app-wide
            // InfoApp.myContext rather than the constructor's context.
            Log.e(TAG, InfoApp.myContext.getResources().getString(R.string.error_table_create)+": "+e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade whose target is version 1 drops and recreates both tables, and stored
        // rows are lost. Any other target version leaves the schema as it is.
        if (newVersion == 1){
            db.execSQL("DROP TABLE IF EXISTS 'perfilCiego';");
            db.execSQL("DROP TABLE  IF NOT EXISTS 'last_update';");
            onCreate(db);
        }
    }

    public void createDataBase(){
        // Forces the helper to open its file, which runs onCreate or onUpgrade as the stored
        // version requires.
        this.getWritableDatabase();
    }
	
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
    	try{
    		// Opening read-write throws SQLiteException when the file is missing or cannot be
    		// opened. The catch leaves checkDB null, so the result is false; a successful probe is
    		// closed and gives true.
    		checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    	}catch(SQLiteException e){
    		//La base de datos no existe todavía.
    	}

    	if(checkDB != null){
    		checkDB.close();
    	}
    	return checkDB != null ? true : false;
    }

    public void openDataBase() throws SQLException{
    	//Abre la base de Datos
        try{
            String myPath = DB_PATH + DB_NAME;
        	// On failure the exception is swallowed and myDataBase keeps its previous value, which
        	// may be null.
        	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }catch(SQLiteException e){
        	
        }
    }

    @Override
	public synchronized void close() {
    	// myDataBase is set only by openDataBase, so it may still be null here.
    	if(myDataBase != null){
    		myDataBase.close();
    	}
    	super.close();
	}

    private void copyDataBase() throws IOException{
        // Copies the asset named DB_NAME byte for byte into DB_PATH + DB_NAME. mkdir creates only
        // the last folder level, not missing parents.
        File dir = new File(DB_PATH);

        //si no existe el directorio
        if(!dir.exists()) {
            //crearlo (por primera vez)
            dir.mkdir();
        }

        //Abre el archivo db de destino como salida
        OutputStream myOutput = new FileOutputStream(DB_PATH + DB_NAME);

        //rellena el archivo vacio con los datos del db de assets
        byte[] buffer = new byte[1024];
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        int length;
        // read returns -1 at end of stream, and the loop also stops on a 0-byte read. Each pass
        // writes only the count actually read, so a final partial block of, say, 300 bytes is
        // copied without the buffer's stale tail.
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }

        myInput.close();
        myOutput.flush();
        myOutput.close();
    }
    
	public void getDB() throws SQLException{
		this.bda = this.getReadableDatabase();
	}
	
	public void getDBWritter() throws SQLException{
		bdaWritter = this.getWritableDatabase();
	}
		
	/**
	 * Returns a cursor already moved to its first row, or null when the query yields no rows or
	 * throws. The caller must close a non-null cursor.
	 */
	public Cursor getDataFromQuery(String sql){
		Cursor datosCursor = null;

		if(this.bda == null){
			try{
				getDB();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}

		try{
			datosCursor = bda.rawQuery(sql,null);
			// Empty results are closed here, so callers only need to test for null.
			if(datosCursor!=null && datosCursor.getCount()>0){
				datosCursor.moveToFirst();
			}else{
				if (datosCursor != null) {
					datosCursor.close();
				}
				datosCursor = null;
			}
		}catch(Exception e){
			Log.e(TAG,e.getMessage());
			e.printStackTrace();
			datosCursor = null;
		}
		return datosCursor;
	}

	public String getLastUpdateDB(String webService) {
		// Stays empty when last_update has no rows; WSManager.getPlayers sends that value as is.
		String last_update = "";
		if(this.bda == null){
			try{
				getDB();
			}catch (SQLException e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
		}

		// Consulta
		Cursor c = bda.rawQuery("SELECT * FROM last_update", null);
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			last_update = c.getString(c.getColumnIndex("sync"));
		}

		if (c != null) {
			c.close();
		}

		return last_update;
	}

	/**
	 * Gives a three-way result: 1 when a row with that _id exists, 0 when none does, and -1 when
	 * the query throws android.database.SQLException, which also shows a toast. Callers test > 0
	 * or <= 0, so -1 counts as absent.
	 */
	public int existRowId(String tabla, int idBuscado){
		//Obtiene si existe el registro
		int existe=0;
		if(this.bda == null){
			try{
				getDB();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		try{
			// Table name and id are concatenated into the SQL. For example, "perfilCiego" and 5
			// give SELECT * FROM perfilCiego WHERE _id = 5.
			Cursor c = bda.rawQuery("SELECT * FROM " + tabla+" WHERE _id = " + Integer.toString(idBuscado), null);

			if(c!=null && c.getCount()>0){
				existe = 1;				
				c.close();
			}else{
				if (c != null) {
					c.close();
				}
				existe = 0;
			}
		}catch (android.database.SQLException e) {
			Util.messageToast(InfoApp.myContext, e.getMessage(), true);
			e.printStackTrace();
			existe = -1;
		}
		return existe;
	}
	
	/**
	 * Gives the same 1/0/-1 result as existRowId. campo is matched with LIKE against the bound
	 * valor, so % and _ inside valor act as wildcards.
	 */
	public int existRowField(String tabla, String campo, String valor){
		int existe;
		String sql;
		if(this.bda == null){
			try{
				getDB();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		try{
			sql = "SELECT * FROM "+ tabla 
			        +" WHERE "+ campo +" LIKE ?";
			
			Cursor c = bda.rawQuery(sql, new String[]{valor});
			if(c!=null && c.getCount()>0){
				existe = 1;				
				c.close();
			}else{
				if (c != null) {
					c.close();
				}
				existe = 0;
			}
			
		}catch (android.database.SQLException e) {
			Util.messageToast(InfoApp.myContext, e.getMessage(), true);
			e.printStackTrace();
			existe = -1;
		}
		return existe;
	}

	/**
	 * Inserts the profile, or updates it if its _id already exists. Returns false when a key is
	 * missing, the insert fails or the update touches no row.
	 */
	public boolean setBlindProfile(JSONObject infoProfile, String sync_date){
		boolean inserted = true;
		if(bdaWritter == null){
			try{
				getDBWritter();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}
		try{
			// getInt and getString throw JSONException on a missing key, and the catch below turns
			// that into false. All values are read before any write, so a missing key leaves the
			// table untouched.
			int idBlind = infoProfile.getInt("id");
			ContentValues values = new ContentValues();
			values.put("_id", infoProfile.getInt("id"));
			values.put("idDispositivo", infoProfile.getString("idDispositivo"));
			values.put("idPush", infoProfile.getString("idPush"));
			values.put("sistemaOperativo", infoProfile.getString("sistemaOperativo"));
            values.put("sync", sync_date);

			// A -1 error result from existRowId falls into the insert branch, just as 0 does.
			int idLocal = existRowId("perfilCiego", idBlind);
			if(idLocal <= 0){
				if (bdaWritter.insert("perfilCiego",null,values) == -1){
					inserted = false;
				}
			} else {
				// update returns the number of rows changed; 0 makes the method return false.
				int resp = bdaWritter.update("perfilCiego",values, "_id = " + idBlind, null);
				if (resp == 0){
					inserted = false;
				}
			}
		}catch(JSONException e){
			Log.e(TAG, "Error al guardar datos del perfil: "+e.getMessage());
			inserted = false;
		}
		return inserted;
	}

	/**
	 * Changes only idPush on the row of InfoApp.myProfile and never inserts. Returns true only
	 * when that row exists and at least one row is updated.
	 */
	public boolean setIdPush(String idPush){
		boolean inserted = false;
		if(bdaWritter == null){
			try{
				getDBWritter();
			}catch (SQLException e) {
				e.printStackTrace();
			}
		}

		try {
			ContentValues values = new ContentValues();
			values.put("idPush", idPush);
			if(existRowId("perfilCiego", InfoApp.myProfile.getIdProfile())>0){
				int resp     = bdaWritter.update("perfilCiego",values,"_id = "+InfoApp.myProfile.getIdProfile(), null);
				if (resp != 0){
					inserted = true;
				}
			}
		}catch(Exception e){
			Log.e(TAG, "Error al insertar el push: "+e.getMessage());
		}
		return inserted;
	}
}
