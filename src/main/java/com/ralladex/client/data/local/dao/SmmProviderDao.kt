/*
 * Room DAO interface with no query methods; the database still returns an instance of it.
 */
package com.ralladex.client.data.local.dao

import androidx.room.Dao

@Dao
interface SmmProviderDao
