/*
 * Room database type whose only DAO is MineDao, obtained through dao().
 */
package in.zenladex.maplocation.Database;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract MineDao dao();
}
