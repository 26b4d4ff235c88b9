/*
 * Room row for wallet_transactions: a coin amount, a type, an optional reference and a string
 * creation date.
 */
package com.ralladex.client.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "wallet_transactions")
data class WalletTransactionEntity(
    @PrimaryKey val id: String,
    val coins: Long,
    val type: String,
    val reference: String?,
    val createdDate: String
)
