/*
 * A greenDAO open helper. Its onUpgrade runs when the stored schema version is older than the
 * current one and passes the database to MigrationHelper. With it go callbacks that create and
 * drop every generated table through DaoMaster, and the list of DAO classes from
 * DbApplicationDAOs.
 */
package com.selrolix.itouchbase.managers.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrolix.itouchbase.database.DaoMaster;
import com.selrolix.itouchbase.database.DbApplicationDAOs;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.OpenHelper {
    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("ITouchBase", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by upgrading tables");

        // MigrationHelper decides when to call these two listener methods. Each one only forwards
        // the ifExists or ifNotExists flag to DaoMaster.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
                    @Override
                    public void onCreateAllTables(Database db, boolean ifNotExists) {
                        DaoMaster.createAllTables(db, ifNotExists);
                    }

                    @Override
                    public void onDropAllTables(Database db, boolean ifExists) {
                        DaoMaster.dropAllTables(db, ifExists);
                    }
                },
                DbApplicationDAOs.AllDAOClasses);
    }
}
