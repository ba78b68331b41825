package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Something sold for a {@link Title}: a subscription, or the issues of one type.
 */
@DatabaseTable(tableName = Product.DB_TABLE_NAME)
public class Product implements Serializable
{
    public static final String DB_TABLE_NAME = "Product";

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the table, so each product needs its own id, set before the product is
     * stored.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "type_of_issue")
    private String typeOfIssue;

    /**
     * Only the title's id is stored in this column. The index serves lookups of a title's
     * products.
     */
    @DatabaseField(columnName = "title", foreign = true, index = true)
    private Title title;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * @return the issue type this product sells, or null for a product that sells no issues
     */
    public String getTypeOfIssue()
    {
        return typeOfIssue;
    }

    public void setTypeOfIssue(String typeOfIssue)
    {
        this.typeOfIssue = typeOfIssue;
    }

    public void setTitle(Title title)
    {
        this.title = title;
    }
}
