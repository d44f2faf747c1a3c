/*
 * Room access to the Notifications table: getAll streams every row as a Flowable list, and
 * insertAll adds all the rows given in one call.
 */
package callalia

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Flowable
import model.Notifications

@Dao
interface NotificationDao {

    @Query("SELECT * FROM Notifications")
    fun getAll(): Flowable<List<Notifications>>

    @Insert
    fun insertAll(vararg notifications: Notifications)
}
