/*
 * Stores one notification's title and message as a Room row; an id of 0 is generated on insert.
 */
package model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Notifications(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val title: String,
    val message: String
)
