/*
 * Room database holding one Notifications table, built lazily and kept as a single process-wide
 * instance.
 */
package databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import callalia.NotificationDao
import model.Notifications

@Database(entities = [Notifications::class], version = 1, exportSchema = false)
abstract class MdvrDataBase : RoomDatabase() {

    abstract fun notificationDao(): NotificationDao

    companion object {

        private var INSTANCE: MdvrDataBase? = null

        /**
         * Only the first call builds the database, and later calls return the stored instance
         * whatever context they pass.
         */
        fun getDataBase(context: Context): MdvrDataBase {
            if (INSTANCE == null) {
                // Lets DAO calls run on the UI thread without Room throwing.
                INSTANCE = Room.databaseBuilder(context, MdvrDataBase::class.java, "mdvr-db")
                    .allowMainThreadQueries()
                    .build()
            }
            return INSTANCE!!
        }

    }
}
