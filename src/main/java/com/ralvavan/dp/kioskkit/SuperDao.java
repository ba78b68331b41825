package com.ralvavan.dp.kioskkit;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Holds the DAO of one table, built without a checked exception, and runs raw SQL on it.
 */
class SuperDao<T, ID>
{
    private final Dao<T, ID> dao;

    /**
     * The SQLException is rethrown unchecked, so a missing or bad table fails here, at
     * construction.
     */
    SuperDao(ConnectionSource connectionSource, Class<T> clazz)
    {
        try
        {
            this.dao = DaoManager.createDao(connectionSource, clazz);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same DAO instance is returned on every call.
     */
    Dao<T, ID> getDao()
    {
        return this.dao;
    }

    /**
     * Runs a statement that returns no rows; a failure is dropped.
     */
    void execRaw(String statement)
    {
        try
        {
            this.dao.executeRaw(statement);
        }
        catch (SQLException e)
        {
            // the statement did not run
        }
    }
}
