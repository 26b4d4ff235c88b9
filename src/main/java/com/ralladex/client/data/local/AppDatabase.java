package com.ralladex.client.data.local;

import com.ralladex.client.data.local.dao.OrderHistoryDao;
import com.ralladex.client.data.local.dao.SmmProviderDao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Abstract database that exposes one DAO per group of tables. The abstract accessors are
 * implemented outside this class, by Room's generated AppDatabase_Impl; the hand-written Java DAOs
 * are handed out here, over this database.
 */
@Database(
        entities = {AccountEntity.class, AccountLogEntity.class, PendingEarningEntity.class, WalletEntity.class,
                WalletTransactionEntity.class, WithdrawalEntity.class, TaskEntity.class},
        version = 1,
        exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public AccountDao accountDao() {
        return new AccountDao_Impl(this);
    }

    public AccountLogDao accountLogDao() {
        return new AccountLogDao_Impl(this);
    }

    public abstract OrderHistoryDao orderHistoryDao();

    public PendingEarningDao pendingEarningDao() {
        return new PendingEarningDao_Impl(this);
    }

    public abstract SmmProviderDao smmProviderDao();

    /** Wallet + transactions. */
    public WalletDao walletDao() {
        return new WalletDao_Impl(this);
    }

    /** Saved withdrawals. */
    public WithdrawalDao withdrawalDao() {
        return new WithdrawalDao_Impl(this);
    }

    /** Engagement tasks. */
    public abstract TaskDao taskDao();
}
