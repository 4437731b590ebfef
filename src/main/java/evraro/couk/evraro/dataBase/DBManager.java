/*
 * Creates and writes a local SQLite store with two tables, one for users and one for companies,
 * each holding a numeric id, a name, an email and an optional ID_FB text column. Android calls
 * onCreate the first time the store is opened, and that creates both tables. The insert and update
 * methods do not open a database themselves: the caller gets one from this helper, for example
 * with getWritableDatabase, and passes it in. The inserts leave ID_FB empty, and only the update
 * methods set it.
 */
package evraro.couk.evraro.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "DBEvraro";
    public static final String TABLE_NAME_USU = "LO_COM_USERS";
    public static final String TABLE_NAME_EMP = "LO_EMPRESAS";
    /**
     * No primary key or unique constraint is declared on ID_USER or ID_EMPRESA. Inserting the same
     * id twice stores two rows, and a later update by that id changes both of them.
     */
    private static final String TABLE_CREATE_USU =  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USU + " " +
            "(ID_USER integer not null, " + "NOMBRE text not null, EMAIL text not null, ID_FB text);";
    private static final String TABLE_CREATE_EMP =  "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_EMP + " " +
            "(ID_EMPRESA integer not null, " + "NOMBRE text not null, EMAIL text not null, ID_FB text);";
    private static final String TABLE_DROP_USU = "DROP TABLE IF EXISTS " + TABLE_NAME_USU;
    private static final String TABLE_DROP_EMP = "DROP TABLE IF EXISTS " + TABLE_NAME_USU;
    private SQLiteDatabase mDB;

    public DBManager(Context pCtx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The helper always opens DB_NAME at DB_VERSION with the default cursor factory, whatever
        // the caller passes.
        super(pCtx, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file is first created. IF NOT EXISTS keeps the
        // statement harmless if a table is already there.
        db.execSQL( TABLE_CREATE_USU );
        db.execSQL( TABLE_CREATE_EMP );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // Insertar Usuario
    public long insertDataUsu(SQLiteDatabase db, int idUser, String nombre, String email) {
        ContentValues initialValues = new ContentValues();
        initialValues.put( "ID_USER", idUser);
        initialValues.put( "NOMBRE", nombre);
        initialValues.put( "EMAIL", email);
        // Returns the new row id, or -1 if the insert fails. For example, a null nombre or email
        // breaks the NOT NULL constraint and gives -1.
        return db.insert(TABLE_NAME_USU, null, initialValues);
    }

    // Insertar Empresa
    public long insertDataEmp(SQLiteDatabase db, int idEmpresa, String nombre, String email) {
        ContentValues initialValues = new ContentValues();
        initialValues.put( "ID_EMPRESA", idEmpresa);
        initialValues.put( "NOMBRE", nombre);
        initialValues.put( "EMAIL", email);
        // Same contract as insertDataUsu, but for the company table. The result is a row id or -1.
        return db.insert(TABLE_NAME_EMP, null, initialValues);
    }

    // Actualizar Usuario
    public long updateDataUsu(SQLiteDatabase db, String nombre, Integer idUser, String idFb) {
        ContentValues args = new ContentValues();
        args.put("NOMBRE", nombre);
        args.put("ID_FB", idFb);
        // Returns the number of rows whose ID_USER matches, so 0 means no such user. EMAIL is left
        // unchanged, and a null idFb writes SQL NULL into ID_FB.
        return db.update(TABLE_NAME_USU, args, "ID_USER="+idUser, null);
    }

    // Actualizar Empresa
    public long updateDataEmp(SQLiteDatabase db, int idEmpresa, String nombre, String email, String idFb) {
        ContentValues args = new ContentValues();
        args.put("NOMBRE", nombre);
        args.put("EMAIL", email);
        args.put("ID_FB", idFb);
        // Overwrites NOMBRE, EMAIL and ID_FB on every row with this company id. The result is the
        // count of rows changed.
        return db.update(TABLE_NAME_EMP, args, "ID_EMPRESA="+idEmpresa, null);
    }

}
