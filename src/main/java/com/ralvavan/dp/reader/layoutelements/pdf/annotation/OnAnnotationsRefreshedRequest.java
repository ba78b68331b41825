package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * Asked to refresh the drawn annotations after one was deleted.
 */
public interface OnAnnotationsRefreshedRequest {
    /**
     * Given the deleted annotation so the drawn set can drop it.
     */
    void OnAnnotationsDeleted(IAnnotation annotation);
}
