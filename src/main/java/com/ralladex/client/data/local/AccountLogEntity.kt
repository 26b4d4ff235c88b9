/*
 * Row of account_logs keyed by id. Its accountId is the column that reassignment rewrites.
 */
package com.ralladex.client.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "account_logs")
data class AccountLogEntity(
    @PrimaryKey val id: String,
    val accountId: String,
    val action: String,
    val target: String,
    val success: Boolean,
    val message: String,
    val timestampMs: Long
)
