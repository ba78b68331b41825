package com.ralvavan.dp.reader.model.annotations.data;

import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;

/**
 * An annotations store kept in the local database.
 */
public interface IDataBaseManager extends IAnnotationsEntities
{
    AnnotationDataBridge getDatabase();

    /**
     * Removes the local database as a whole, not single repositories.
     */
    void deleteDatabase();
}
