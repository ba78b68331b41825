package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * Told what the user did with a selected annotation.
 */
public interface SelectionCustomisationListener {
    void copied();

    void customized();

    /**
     * success is a boxed Boolean and may be null, so unbox with care.
     */
    void saved(Annotation annotation, Boolean success);

    void deleted(Annotation annotation);

    void closed(Annotation annotation);
}
