/*
 * Room table row for a reward owed for a task. Defaults fill in the source tag, the creation time
 * from the system clock, the retry count and the review flag.
 */
package com.ralladex.client.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_earnings")
data class PendingEarningEntity(
    @PrimaryKey val id: String,
    val taskId: String,
    val orderId: String?,
    val accountId: String,
    val rewardCoins: Long,
    val source: String = "LEGACY",
    val createdAtMs: Long = System.currentTimeMillis(),
    val zeroCoinRetryCount: Int = 0,
    val needsReview: Boolean = false,
    val lastReviewReason: String? = null
)
