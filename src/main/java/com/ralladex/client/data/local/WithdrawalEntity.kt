/*
 * Room row for withdrawals: coins beside a Double amount, the payment method, a status and string
 * timestamps, with processedAt nullable.
 */
package com.ralladex.client.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "withdrawals")
data class WithdrawalEntity(
    @PrimaryKey val id: String,
    val coins: Long,
    val amount: Double,
    val paymentMethod: String,
    val status: String,
    val createdAt: String,
    val processedAt: String?
)
