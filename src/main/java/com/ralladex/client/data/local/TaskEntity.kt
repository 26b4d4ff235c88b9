/*
 * Room row for the tasks table, keyed by id: status starts as pending, timesReported at zero and
 * processed false, and commentText is stored in a column named comment_text.
 */
package com.ralladex.client.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey val id: String,
    val orderId: String,
    val accountId: String? = null,
    val type: String,
    val taskType: String? = null,
    val target: String,
    val status: String = "pending",
    val absoluteOrderNumber: Long,
    val timesReported: Int = 0,
    val processed: Boolean = false,
    val leaseId: String? = null,
    @ColumnInfo(name = "comment_text") val commentText: String? = null
)
