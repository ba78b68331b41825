package com.ralvavan.utils.dao;

/**
 * One condition of an {@link ObjectCriteria}: a column, an operator (EQ, NE, GT, GE, LT, LE, LIKE) and a value,
 * which is bound as a parameter.
 */
public class QueryCondition
{
    private final String field;

    private final String operator;

    private final Object value;

    public QueryCondition(String field, String operator, Object value)
    {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    /**
     * @return the SQL text of the condition, with a placeholder for the value
     */
    public String toSql()
    {
        // Only the value is bound; the field goes into the text as it stands. For example, ("age",
        // "GE", 18) gives "age >= ?".
        return this.field + " " + sqlOperator(this.operator) + " ?";
    }

    public String getParam()
    {
        // Values are bound as text; for example, 18 gives "18".
        return String.valueOf(this.value);
    }

    private static String sqlOperator(String operator)
    {
        // An unknown operator only fails here, when the SQL is built, not in the constructor; a
        // null operator throws NullPointerException.
        switch (operator)
        {
            case "EQ":
                return "=";
            case "NE":
                return "<>";
            case "GT":
                return ">";
            case "GE":
                return ">=";
            case "LT":
                return "<";
            case "LE":
                return "<=";
            case "LIKE":
                return "LIKE";
            default:
                throw new IllegalArgumentException("Unknown operator " + operator);
        }
    }
}
