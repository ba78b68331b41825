package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.IRepository;

/**
 * The repositories of one annotations store, local or distant.
 */
public interface IAnnotationsEntities
{
    /**
     * Local and distant stores give the same three repositories through this interface.
     */
    IRepository<IAnnotation> getAnnotationRepository();

    IRepository<IReferenceCaches> getReferenceCachesRepository();

    IRepository<IApplicationCaches> getApplicationCachesRepository();
}
