/*
 * Keeps one SQLite table of service categories and reads it back in the order it was written.
 * saveService clears the table and inserts the whole list inside one transaction, so the table
 * never holds half of an old list and half of a new one. getServices turns each row back into a
 * ServiceList, keeping a missing area id as null. When the database version changes, the table is
 * dropped and created again, which discards every stored row.
 */
package br.com.cyroto.helper.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.cyroto.helper.model.ServiceList;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite table of the service categories that the server sends at login.
 */
public class HelperDao extends SQLiteOpenHelper {

    private static final String TABLE = "service";

    public HelperDao(Context context) {
        super(context, "helper.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key, so a list that repeats an id is stored as separate rows
        // with the same id.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER, area_atuacao_id INTEGER, nome_categoria_servico TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Replaces the stored categories with the given list.
     */
    public void saveService(List<ServiceList> services) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Every row is deleted first, so the table ends up holding exactly the given list; an
            // empty list leaves it empty.
            db.delete(TABLE, null, null);
            for (ServiceList service : services) {
                ContentValues values = new ContentValues();
                values.put("id", service.getId());
                values.put("area_atuacao_id", service.getAreaAtuacaoId());
                values.put("nome_categoria_servico", service.getNomeCategoriaServico());
                db.insert(TABLE, null, values);
            }
            // Unless the transaction is marked successful, endTransaction rolls back both the
            // delete and the inserts, so an exception partway through leaves the previous list in
            // place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<ServiceList> getServices() {
        ArrayList<ServiceList> services = new ArrayList<>();
        // With a null projection the columns come back in CREATE TABLE order, which the
        // index-based reads below depend on; ordering by rowid returns rows in the order
        // saveService inserted them.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                ServiceList service = new ServiceList();
                service.setId(cursor.getInt(0));
                // getInt would read a NULL column as 0, so isNull is checked first to keep an
                // absent area id as null.
                service.setAreaAtuacaoId(cursor.isNull(1) ? null : cursor.getInt(1));
                service.setNomeCategoriaServico(cursor.getString(2));
                services.add(service);
            }
        } finally {
            cursor.close();
        }
        return services;
    }
}
