/*
 * Connects PDF text annotations to local storage and to an AnnotationsManager. The constructor
 * takes an annotation repository and two cache repositories from the shared DatabaseManager and
 * starts a single-thread executor. save writes a reference-cache record and then the annotation,
 * and then forwards the annotation to the manager. delete only forwards to the manager. find runs
 * a repository query on the executor and hands the list to a callback, while getAnnotationForPDF
 * queries synchronously on the calling thread.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FoxitAnnotationProvider {

    AnnotationsManager _annotationsManager;
    private String _appId;
    Repository<PDFTextAnnotation> repository;

    Repository.ReferenceCachesRepository _referenceCachesRepository;
    Repository.ApplicationCachesRepository _applicationCachesRepository;

    /**
     * A single worker thread, so queries started by find run one at a time in the order they were
     * submitted.
     */
    ExecutorService executor;


    public FoxitAnnotationProvider(Context context, AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
        repository = DatabaseManager.getInstance(context.getApplicationContext()).getAnnotationRepository();
        _referenceCachesRepository = DatabaseManager.getInstance(context.getApplicationContext()).getReferenceCachesRepository();
        _applicationCachesRepository = DatabaseManager.getInstance(context.getApplicationContext()).getApplicationCachesRepository();
        executor = Executors.newSingleThreadExecutor();
        // The package name becomes the app id on each reference-cache record written by save.
        _appId = context.getApplicationContext().getPackageName();
    }

    /**
     * Delete an annotation
     */
    public boolean delete(PDFTextAnnotation textAnnotation) {
        // Only the manager is told; this class's repository is not touched, and the result is
        // always true.
        _annotationsManager.delete(textAnnotation);

        return true;
    }

    public boolean save(PDFTextAnnotation textAnnotation) {


        // The cache record pairs this app's id with the annotation's user and issue id (stored as
        // ref id) and its modification date.
        ReferenceCaches referenceCaches = new ReferenceCaches();
        referenceCaches.setAppId(_appId);
        referenceCaches.setUserId(textAnnotation.getUserId());
        referenceCaches.setRefId(textAnnotation.getIssueId());
        referenceCaches.setModificationDate(textAnnotation.getModificationDate());

        // the annotation itself is only stored when the reference caches were saved
        boolean isOk = _referenceCachesRepository.save(referenceCaches) && repository.save(textAnnotation);

        // The manager gets the annotation even when storage failed; the returned flag reflects
        // only the two repository saves.
        _annotationsManager.save(textAnnotation);

        return isOk;
    }

    public void find(final ObjectCriteria criteria, final AnnotationDataBridge.QueryCallback<List<PDFTextAnnotation>> queryCallback) {
        new AsyncTask<ObjectCriteria, Void, List<PDFTextAnnotation>>() {
            @Override
            protected List<PDFTextAnnotation> doInBackground(ObjectCriteria... criterias) {
                List<PDFTextAnnotation> result = null;
                // Anything other than exactly one criterion yields null; find always passes
                // exactly one.
                if (criterias != null && criterias.length == 1)
                    result = repository.find(criterias[0]);
                return result;
            }

            @Override
            protected void onPostExecute(List<PDFTextAnnotation> result) {
                // Runs after the background query finishes, with a list that may be null.
                queryCallback.onResult(result);
            }
        }.executeOnExecutor(executor, criteria);
    }

    /**
     * Wraps item in each decorator for which getAnnotationId() == item.getId() holds, in list
     * order, handing each match the result built so far, so the last match ends up outermost. For
     * example, with decorators [a, b, c] where a and c match, the result is c wrapping a wrapping
     * item. With no match the item itself comes back.
     */
    private <A extends Annotation, D extends AnnotationDecorator<A>> A decorateAnnotation(A item, List<D> decorators) {

        A result = item;
        for (D annotationDecorator : decorators) {
            if (annotationDecorator.getAnnotationId() == item.getId()) {
                annotationDecorator.setAnnotation(result);
                result = (A) annotationDecorator;
            }
        }

        return result;
    }

    /**
     * Get the annotations of a PDF
     *
     * @param pdfName PDF path
     * @return annotations
     */
    public List<PDFTextAnnotation> getAnnotationForPDF(final String pdfName) {
        // Runs on the caller's thread, unlike find, and filters only on the pdf_path column that
        // the mapper fills from the annotation context's PDF path.
        List<PDFTextAnnotation> annotations = repository.find(new ObjectCriteria() {
            @Override
            public String[] getParams() {
                return null;
            }

            // With no params, the condition string is the whole filter. A name of a'b.pdf gives
            // pdf_path = 'a''b.pdf', and a null name becomes the text null through String.valueOf.
            @Override
            public String getStringConditions() {
                // single quotes are doubled so the name cannot break out of the SQL literal
                return "pdf_path = '" + String.valueOf(pdfName).replace("'", "''") + "'";
            }
        });
        return annotations;

    }

    /**
     * The same repository instance that save and find use.
     */
    public Repository getRepository() {
        return repository;
    }


    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

}
