package allevik.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calrilia.allevik.dao.DaoMaster;

/** Opens allevik.db; an upgrade keeps the stored rows and only adds tables that are missing. */
public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
