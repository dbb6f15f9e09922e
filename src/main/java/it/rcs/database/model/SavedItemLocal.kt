package it.rcs.database.model

import androidx.room.Entity
import androidx.room.Index

/**
 * An issue (page 0) or a page saved on the device.
 */
@Entity(
    tableName = "personal_archive_local_table",
    primaryKeys = ["newspaper", "edition", "issue", "page"],
    indices = [Index(value = ["newspaper", "edition", "issue", "page"], unique = true)]
)
data class SavedItemLocal(
    var newspaper: String = "",
    var edition: String = "",
    var issue: String = "",
    var page: Int = 0
)
