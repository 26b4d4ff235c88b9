/*
 * Room row for the wallet table: coin counts held as Long, with updatedAt kept as a plain string.
 */
package com.ralladex.client.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "wallet")
data class WalletEntity(
    @PrimaryKey val id: String,
    val totalCoins: Long,
    val lifetimeCoins: Long,
    val pendingCoins: Long,
    val withdrawnCoins: Long,
    val updatedAt: String,
    val lastServerCoins: Long
)
