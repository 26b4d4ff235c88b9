/*
 * Row of the accounts table keyed by id. Only id and status must be given; other fields default to
 * null, false or 0.
 */
package com.ralladex.client.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "accounts")
data class AccountEntity(
    @PrimaryKey val id: String,
    val status: String,
    val gender: String? = null,
    val sessionCookies: String? = null,
    val isLoggedIn: Boolean = false,
    val coinsEarned: Long = 0,
    val upgradedAt: String? = null,
    val profileTaskCompletedAt: Long? = null,
    val bioTaskCompletedAt: Long? = null
)
