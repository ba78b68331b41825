/*
 * Wraps an OrmLite Dao for one entity class; queryAll returns every row, or an empty list when
 * anything fails.
 */
package com.ralvavan.dp.reader.annotations.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * EntityDAO implementation to work with entities.
 * 
 * 
 */
public final class EntityDao<T, V>
{

    private Dao<T, V> dao;

    public EntityDao(ConnectionSource connectionSource, Class<T> entityClass)
    {
        try
        {
            // If creation throws SQLException, dao stays null.
            dao = DaoManager.createDao(connectionSource, entityClass);
        }
        catch (SQLException e)
        {
        }
    }

    public List<T> queryAll()
    {
        // This empty list is what the method returns whenever queryForAll throws, including when
        // dao is null.
        List<T> result = new ArrayList<>();
        try
        {
            result = dao.queryForAll();
        }
        catch (Exception e)
        {
        }

        return result;
    }
}
