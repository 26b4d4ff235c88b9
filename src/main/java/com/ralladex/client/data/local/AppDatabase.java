package com.ralladex.client.data.local;

import com.ralladex.client.data.local.dao.OrderHistoryDao;
import com.ralladex.client.data.local.dao.SmmProviderDao;

import unnamed.SqliteDatabase;

/**
 * Abstract database that exposes one DAO per group of tables. Each accessor is implemented outside
 * this class.
 */
public abstract class AppDatabase extends SqliteDatabase {
    public abstract AccountDao accountDao();

    public abstract AccountLogDao accountLogDao();

    public abstract OrderHistoryDao orderHistoryDao();

    public abstract PendingEarningDao pendingEarningDao();

    public abstract SmmProviderDao smmProviderDao();

    /** Wallet + transactions. */
    public abstract WalletDao walletDao();

    /** Saved withdrawals. */
    public abstract WithdrawalDao withdrawalDao();

    /** Engagement tasks. */
    public abstract TaskDao taskDao();
}
