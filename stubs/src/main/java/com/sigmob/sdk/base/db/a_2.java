// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.db.a_2 (called by name from the app's dispatchers).
package com.sigmob.sdk.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.czhj.sdk.common.Database;

public class a_2 {
    public static void c(SQLiteDatabase db, Database.SQLiteBuider.Insert insert, a_3 callback) {}

    public interface a_3 {}
}
