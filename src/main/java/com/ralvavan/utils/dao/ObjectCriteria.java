package com.ralvavan.utils.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria of a repository query: the conditions added are joined with AND and their values bound as parameters.
 * Subclasses may give the SQL text and parameters directly instead.
 */
public class ObjectCriteria
{
    private final List<QueryCondition> conditions = new ArrayList<QueryCondition>();

    public void add(QueryCondition condition)
    {
        this.conditions.add(condition);
    }

    /**
     * @return the WHERE clause, without the keyword; null when there is no condition
     */
    public String getStringConditions()
    {
        if (this.conditions.isEmpty())
        {
            // null, not empty, so it can be passed as an Android query selection that matches
            // every row.
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (QueryCondition condition : this.conditions)
        {
            // For example, two conditions give "age >= ? AND name = ?".
            if (sql.length() > 0)
            {
                sql.append(" AND ");
            }
            sql.append(condition.toSql());
        }
        return sql.toString();
    }

    /**
     * @return the values of the conditions, in their order
     */
    public String[] getParams()
    {
        // One value per condition, in the order of the placeholders; empty when there are no
        // conditions.
        String[] params = new String[this.conditions.size()];
        for (int i = 0; i < params.length; i++)
        {
            params[i] = this.conditions.get(i).getParam();
        }
        return params;
    }
}
