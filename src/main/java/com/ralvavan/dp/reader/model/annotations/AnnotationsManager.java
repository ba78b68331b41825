/*
 * Holds the bookmarks and notes of one issue and user in an in-memory indexed collection. It loads
 * them from the local annotation repository on a background task and copies each change back to
 * that repository and to a synchronization service. The constructor starts load(). Until
 * onPostExecute assigns _annotations, the query methods that check for null return empty lists or
 * null, while getAnnotations(Query), getAnnotation and delete expect loading to have finished (see
 * isInitialized). save and delete change the collection on the calling thread, notify the
 * listeners, and pass the annotation to internalSave, which writes it and then calls synchronize.
 * When synchronize sees remote changes, it posts load() so the collection is rebuilt and listeners
 * get onLoaded.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.googlecode.cqengine.IndexedCollection;
import com.googlecode.cqengine.collection.impl.ConcurrentIndexedCollection;
import com.googlecode.cqengine.collection.impl.DefaultConcurrentSetFactory;
import com.googlecode.cqengine.engine.impl.QueryEngineImpl;
import com.googlecode.cqengine.index.compound.CompoundIndex;
import com.googlecode.cqengine.index.hash.HashIndex;
import com.googlecode.cqengine.query.Query;
import com.googlecode.cqengine.query.QueryFactory;
import com.googlecode.cqengine.query.logical.And;
import com.googlecode.cqengine.query.logical.Not;
import com.googlecode.cqengine.query.option.QueryOption;
import com.googlecode.cqengine.query.simple.Equal;
import com.googlecode.cqengine.query.simple.Has;
import com.googlecode.cqengine.resultset.ResultSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manager class to handle annotations.
 * <p/>
 * Use the annotations manager in order to save, update, delete and retrieve annotations and their bookmarks. This class will load annotations asynchronously, and save them on a background thread.
 * <p/>
 * You can add a AnnotationsModificationListener if you want to be notified when an annotation was created, updated or deleted.
 */
public class AnnotationsManager
{

    /**
     * Interface definition for a callback to be invoked when an annotation has been modified.
     */
    public interface AnnotationsModificationListener
    {

        /**
         * Called when an annotation was modified.
         *
         * @param annotation       the annotation which was modified (new, updated or deleted)
         * @param modificationType the kind of modification (new, updated or deleted)
         */
        void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType);

        /**
         * Called when annotations manager has loaded data asynchronously.
         */
        void onLoaded();
    }

    /**
     * The kind of change passed to listeners: save reports New when no annotation with the same id
     * is held, otherwise Updated, and delete reports Deleted.
     */
    public enum ModificationType
    {
        New, Updated, Deleted
    }

    /**
     * Set only while a load is running: load() will not start a second task while this is set, and
     * onPostExecute clears it.
     */
    protected AsyncTask<Object, Object, IndexedCollection<IAnnotation>> _loadingTask;

    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * disturbing the loop that is notifying it.
     */
    protected CopyOnWriteArrayList<AnnotationsModificationListener> _annotationsModificationListeners;

    protected String _currentPage;

    /**
     * mapped annotations by reference
     */
    private IndexedCollection<IAnnotation> _annotations;

    /**
     * Empty string when no issue id was given; load() then skips the repository query and the
     * collection stays empty.
     */
    protected String _issueId = "";

    /**
     * Empty string when no user id was given; it is used both as a repository query parameter and
     * as the user passed to the synchronization client.
     */
    protected String _userId = "";

    /**
     * Defaults to the application's package name and is passed to the synchronization client and
     * stored in each ReferenceCaches record.
     */
    protected String _appId;

    /**
     * Null when the constructor gets no settings, in which case synchronize does nothing.
     */
    protected AnnotationSynchronizationService _synchClient;

    /**
     * synchronize posts load() through this handler instead of calling it directly, because
     * synchronize can run on the background thread of internalSave.
     */
    protected Handler _handler;

    /**
     * Reused by getPageReference on every call and not synchronized, so page references should be
     * built from one thread at a time.
     */
    StringBuilder _stringBuilder;

    protected AnnotationsSettings _annotationsSettings;

    /**
     * Source of the annotation repository and the reference-caches repository used by load and
     * internalSave.
     */
    protected IAnnotationsEntities _annotationsEntities;

    /**
     * Create an {@link com.ralvavan.dp.reader.model.annotations.AnnotationsManager}.
     *
     * @param issueId             the id of the issue (used for calls on annotation services)
     * @param annotationsEntities local repositories
     */
    public AnnotationsManager(Context context, AnnotationsSettings annotationsSettings, String issueId, String userId, IAnnotationsEntities annotationsEntities)
    {
        _stringBuilder = new StringBuilder();
        _handler = SafeHandler.getInstance().createHandler();
        _annotationsModificationListeners = new CopyOnWriteArrayList<AnnotationsModificationListener>();
        _annotationsEntities = annotationsEntities;

        _annotationsSettings = annotationsSettings;

        // Null and empty ids both become "", so later id concatenation and query parameters never
        // receive null.
        if (TextUtils.isEmpty(issueId))
        {
            _issueId = "";
        } else
        {
            _issueId = issueId;
        }

        if (TextUtils.isEmpty(userId))
        {
            _userId = "";
        } else
        {
            _userId = userId;
        }

        _appId = context.getApplicationContext().getPackageName();

        // Without settings no synchronization client is created, and annotations are then kept
        // only locally.
        if (_annotationsSettings != null)
        {
            _synchClient = new AnnotationSynchronizationService(context, _annotationsSettings);
        }

        // Loading starts at once, and _annotations stays null until the task delivers its result.
        load();
    }

    /**
     * Becomes true once the first load has finished; later reloads replace the collection with
     * another non-null one, so it never turns false again.
     */
    public boolean isInitialized()
    {
        return _annotations != null;
    }

    /**
     * Load annotations asynchronously.
     */
    protected void load()
    {
        // A load already in progress is not restarted, and a request made meanwhile is dropped
        // rather than queued.
        if (_loadingTask == null)
        {
            _loadingTask = new AsyncTask<Object, Object, IndexedCollection<IAnnotation>>()
            {
                @Override
                protected IndexedCollection<IAnnotation> doInBackground(Object... params)
                {
                    // A new collection is built on every load, so onPostExecute replaces the whole
                    // set instead of merging it with the old one.
                    IndexedCollection<IAnnotation> result =
                            new ConcurrentIndexedCollection<IAnnotation>(new DefaultConcurrentSetFactory<IAnnotation>(),
                                    new QueryEngineImpl<IAnnotation>());

                    {
                        // A compound index on type plus reference, with a hash index on id, which
                        // is the attribute used by getAnnotation and getBookmark.
                        result.addIndex(CompoundIndex.onAttributes(IAnnotationAttributes.ANNOTATION_TYPE,
                                IAnnotationAttributes.ANNOTATION_REFERENCE));
                    }

                    {
                        result.addIndex(HashIndex.onAttribute(IAnnotationAttributes.ANNOTATION_ID));
                    }

                    // With no issue id nothing is read, and an empty collection is returned.
                    if (!TextUtils.isEmpty(_issueId))
                    {
                        // Only rows for this issue (stored as ref_id) and this user that are not
                        // flagged deleted are read, so annotations removed by delete stay out
                        // after a reload.
                        List<IAnnotation> annotationsList = _annotationsEntities.getAnnotationRepository().find(new ObjectCriteria()
                        {
                            @Override
                            public String getStringConditions()
                            {
                                return "ref_id=? and user_id=? and deleted=0";
                            }

                            @Override
                            public String[] getParams()
                            {
                                return new String[]{_issueId, _userId};
                            }
                        });
                        result.addAll(annotationsList);
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(IndexedCollection<IAnnotation> result)
                {
                    // Publishes the collection, clears the task so a later load() can run, and
                    // only then notifies onLoaded.
                    _annotations = result;
                    _loadingTask = null;
                    performLoaded();
                }
            };
            _loadingTask.execute();
        }
    }

    /**
     * Get annotations matching the specified criteria.
     *
     * @see AnnotationsManager#getAnnotations
     */
    public List<IAnnotation> getAnnotations(Query<IAnnotation> annotationCriteria)
    {

        // Null criteria give an empty list; matches are copied into a new list, so the caller does
        // not hold the live result set.
        List<IAnnotation> result = new ArrayList<IAnnotation>();

        if (annotationCriteria != null)
        {
            ResultSet<IAnnotation> criteriaResult =
                    _annotations.retrieve(annotationCriteria);
            for (IAnnotation annotation : criteriaResult)
            {
                result.add(annotation);
            }
        }
        return result;
    }

    /**
     * Get annotations matching the specified criteria, sorted by specified comparator.
     */
    public List<IAnnotation> getAnnotations(Query<IAnnotation> pageCriteria, QueryOption<IAnnotation> comparator)
    {
        // Same as the single-argument form, but the comparator is wrapped as a query option so
        // that the copied list keeps its order.
        List<IAnnotation> result = new ArrayList<IAnnotation>();

        if (pageCriteria != null)
        {
            ResultSet<IAnnotation> criteriaResult =
                    _annotations.retrieve(pageCriteria, QueryFactory.queryOptions(comparator));
            for (IAnnotation annotation : criteriaResult)
            {
                result.add(annotation);
            }
        }
        return result;
    }

    /**
     * Duplicate registrations are kept, so the same listener added twice is notified twice, and
     * remove drops only one of them.
     */
    public void addModificationListener(AnnotationsModificationListener l)
    {
        if (_annotationsModificationListeners != null)
        {
            _annotationsModificationListeners.add(l);
        }
    }

    public void removeModificationListener(AnnotationsModificationListener l)
    {
        if (_annotationsModificationListeners != null)
        {
            _annotationsModificationListeners.remove(l);
        }
    }

    /**
     * Listeners run synchronously on the caller's thread, in the order they were registered.
     */
    private void performAnnotationUpdated(IAnnotation annotation,
                                          AnnotationsManager.ModificationType modificationType)
    {

        for (AnnotationsModificationListener modificationListener : _annotationsModificationListeners)
        {
            modificationListener.onAnnotationUpdated(annotation, modificationType);
        }
    }

    /**
     * Called from onPostExecute after every load, including the reloads that synchronize triggers.
     */
    private void performLoaded()
    {
        // notify
        for (AnnotationsModificationListener modificationListener : _annotationsModificationListeners)
        {
            modificationListener.onLoaded();
        }
    }

    /**
     * Joins the three indices with slashes, for example chapter 2, section 0, page 5 gives
     * "2/0/5"; setLength(0) clears the previous result first.
     */
    private String getPageReference(int chapterIndex, int sectionIndex, int pageIndex)
    {
        _stringBuilder.setLength(0);
        _stringBuilder.append(chapterIndex).append("/").append(sectionIndex).append("/").append(pageIndex);
        return _stringBuilder.toString();
    }

    public IAnnotation getBookmark(int chapterIndex, int sectionIndex, int pageIndex)
    {
        String reference =
                getPageReference(chapterIndex, sectionIndex, pageIndex);
        return getBookmark(reference);
    }

    /**
     * Get the bookmark for the specified page reference.
     */
    public IAnnotation getBookmark(String reference)
    {

        IAnnotation bookmark = null;

        if ((_annotations != null) && !TextUtils.isEmpty(reference))
        {

            // Bookmark ids are built as in createBookmark, so reference "2/0/5" is looked up as
            // type BOOKMARK with id "BOOKMARK#2/0/5".
            final And<IAnnotation> annotationCriteria =
                    QueryFactory.and(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE,
                                    AnnotationTypeEnum.BOOKMARK.getValue()),
                            QueryFactory.equal(IAnnotationAttributes.ANNOTATION_ID, "BOOKMARK" + "#" + reference));

            ResultSet<IAnnotation> annotations =
                    _annotations.retrieve(annotationCriteria);

            // uniqueResult expects exactly one match, so it is only called after the result is
            // known to be non-empty; with no match, an empty reference or no loaded collection,
            // null is returned.
            if (annotations.size() > 0)
            {
                bookmark = annotations.uniqueResult();
            }
        }

        return bookmark;
    }

    /**
     * All bookmarks in ascending location order, or an empty list before loading has finished.
     */
    public List<IAnnotation> getBookmarks()
    {

        List<IAnnotation> result = new ArrayList<IAnnotation>();

        if (_annotations != null)
        {
            final Equal<IAnnotation, ?> bookmarkCriteria =
                    QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE,
                            AnnotationTypeEnum.BOOKMARK.getValue());

            final Map<Class<? extends QueryOption>, QueryOption<IAnnotation>> sortCriteria =
                    QueryFactory.queryOptions(QueryFactory.orderBy(QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_LOCATION)));
            final ResultSet<IAnnotation> queryResult =
                    _annotations.retrieve(bookmarkCriteria, sortCriteria);
            for (IAnnotation annotation : queryResult)
            {
                result.add(annotation);
            }
        }

        return result;
    }

    /**
     * Only annotations of type NOTE, in ascending location order; the list is empty before
     * loading.
     */
    public List<IAnnotation> getNotes()
    {
        List<IAnnotation> result = new ArrayList<IAnnotation>();

        if (_annotations != null)
        {
            final Equal<IAnnotation, ?> typeCriteria =
                    QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE,
                            AnnotationTypeEnum.NOTE.getValue());
            final Map<Class<? extends QueryOption>, QueryOption<IAnnotation>> sortCriteria =
                    QueryFactory.queryOptions(QueryFactory.orderBy(QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_LOCATION)));
            final ResultSet<IAnnotation> queryResult =
                    _annotations.retrieve(typeCriteria, sortCriteria);
            for (IAnnotation annotation : queryResult)
            {
                result.add(annotation);
            }
        }

        return result;
    }

    /**
     * Runs synchronously on the calling thread. Remote changes are checked before synchronizing,
     * and that answer decides whether the collection is rebuilt afterwards.
     */
    public void synchronize()
    {
        if (_synchClient != null)
        {
            boolean hasDistantChanges = _synchClient.hasDistantChanges(_userId, _appId);
            _synchClient.synchronize(_userId, _appId);

            // calls load
            if (hasDistantChanges)
            {
                // The reload goes through the handler, and it is skipped if a load is already
                // running.
                _handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        load();
                    }
                });
            }
        }
    }

    /**
     * Builds a bookmark without storing it; save must be called. The id comes from the page, so
     * save replaces any held bookmark with the same id instead of adding a second one for that
     * page.
     */
    public IAnnotation createBookmark(String page, String title, String metadata)
    {

        IAnnotation annotation = new Annotation(AnnotationTypeEnum.BOOKMARK);
        annotation.setPath(page);
        annotation.setId("BOOKMARK" + "#" + page);
        annotation.setModificationDate(System.currentTimeMillis());
        annotation.setCreationDate(System.currentTimeMillis());
        annotation.setIssueId(_issueId);
        annotation.setUserId(_userId);
        annotation.setTitle(title);
        annotation.setMetadata(metadata);

        return annotation;
    }

    /**
     * Builds a note without storing it; the random UUID id means that save always treats it as
     * New.
     */
    public IAnnotation createNote(String reference, String title, String note, String metadata)
    {
        IAnnotation annotation = new Annotation(AnnotationTypeEnum.NOTE);
        annotation.setPath(reference);
        annotation.setId(UUID.randomUUID().toString());
        annotation.setIssueId(_issueId);
        annotation.setUserId(_userId);
        annotation.setTitle(title);
        annotation.setModificationDate(System.currentTimeMillis());
        annotation.setCreationDate(System.currentTimeMillis());
        annotation.setNote(note);
        annotation.setMetadata(metadata);

        return annotation;
    }

    public List<IAnnotation> getNotes(int chapterIndex, int sectionIndex, int pageIndex)
    {
        String reference =
                getPageReference(chapterIndex, sectionIndex, pageIndex);
        return getNotes(reference);
    }

    /**
     * Unlike the other list methods, returns null rather than an empty list when nothing is loaded
     * or the reference is empty. It matches every non-bookmark type at that path whose title has a
     * value, in ascending location order.
     */
    public List<IAnnotation> getNotes(String reference)
    {
        List<IAnnotation> result = null;

        if ((_annotations != null) && !TextUtils.isEmpty(reference))
        {
            result = new ArrayList<IAnnotation>();

            And typeCriteria =
                    QueryFactory.and(QueryFactory.not(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE,
                            AnnotationTypeEnum.BOOKMARK.getValue())),
                            QueryFactory.equal(IAnnotationAttributes.ANNOTATION_REFERENCE, reference));

            final And<IAnnotation> annotationCriteria =
                    QueryFactory.and(typeCriteria, new Has<IAnnotation, String>(IAnnotationAttributes.ANNOTATION_TITLE));

            final Map<Class<? extends QueryOption>, QueryOption<IAnnotation>> sortCriteria =
                    QueryFactory.queryOptions(QueryFactory.orderBy(QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_LOCATION)));
            final ResultSet<IAnnotation> queryResult =
                    _annotations.retrieve(annotationCriteria, sortCriteria);
            for (IAnnotation annotation : queryResult)
            {
                result.add(annotation);
            }
        }

        return result;
    }

    /**
     * Every annotation except bookmarks, in ascending location order; the list is empty before
     * loading.
     */
    public List<IAnnotation> getAnnotationsAndNotes()
    {
        List<IAnnotation> result = new ArrayList<IAnnotation>();

        if (_annotations != null)
        {
            final Not<IAnnotation> typeCriteria =
                    QueryFactory.not(QueryFactory.equal(IAnnotationAttributes.ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue()));

            final Map<Class<? extends QueryOption>, QueryOption<IAnnotation>> sortCriteria =
                    QueryFactory.queryOptions(QueryFactory.orderBy(QueryFactory.ascending(IAnnotationAttributes.ANNOTATION_LOCATION)));
            final ResultSet<IAnnotation> queryResult =
                    _annotations.retrieve(typeCriteria, sortCriteria);
            for (IAnnotation annotation : queryResult)
            {
                result.add(annotation);
            }
        }

        return result;
    }

    /**
     * Returns the live collection, which is null before the first load; changes made to it
     * directly reach neither the listeners nor the repository.
     */
    public IndexedCollection<IAnnotation> getAnnotations()
    {
        return _annotations;
    }

    /**
     * Internal method to save annotation.
     */
    private void internalSave(final IAnnotation annotation)
    {

        // The write runs on a background AsyncTask. The modification date is refreshed there, the
        // annotation is saved, and a ReferenceCaches record of app, user, issue and that date is
        // saved after it. Any exception ends the task silently, and the in-memory change already
        // made by save or delete stays.
        new AsyncTask<IAnnotation, Object, Object>()
        {

            @Override
            protected Object doInBackground(IAnnotation... params)
            {

                try
                {
                    IAnnotation annotation = params[0];

                    if (annotation != null)
                    {

                        // update modification date
                        annotation.setModificationDate(System.currentTimeMillis());

                        _annotationsEntities.getAnnotationRepository().save(annotation);

                        ReferenceCaches reference = new ReferenceCaches();
                        reference.setAppId(_appId);
                        reference.setUserId(_userId);
                        reference.setRefId(_issueId);
                        reference.setModificationDate(annotation.getModificationDate());

                        _annotationsEntities.getReferenceCachesRepository().save(reference);
                    }

                    // Called even when no annotation was passed, and it runs on this background
                    // thread.
                    synchronize();
                } catch (Exception e)
                {

                }
                return null;
            }
        }.execute(annotation);
    }

    /**
     * Looks up by exact id and returns null when there is no match; the collection must already be
     * loaded.
     */
    public IAnnotation getAnnotation(String id)
    {

        final Equal<IAnnotation, ?> idCriteria = QueryFactory.equal(IAnnotationAttributes.ANNOTATION_ID, id);

        final ResultSet<IAnnotation> queryResult =
                _annotations.retrieve(idCriteria);
        int size = queryResult.size();
        if (size > 0)
        {
            IAnnotation annotation = queryResult.uniqueResult();
            return annotation;
        }
        return null;
    }

    /**
     * Does nothing until loading has finished, not even notifying listeners.
     */
    public void save(IAnnotation annotation)
    {
        if (_annotations != null)
        {
            AnnotationsManager.ModificationType modificationType = ModificationType.Updated;

            // The comparison is by identity: a different object with the same id replaces the held
            // one, while saving the held instance again leaves the collection as is but is still
            // persisted and reported as Updated.
            IAnnotation savedAnnotation = getAnnotation(annotation.getId());
            if (savedAnnotation == null)
            {
                modificationType = ModificationType.New;
                _annotations.add(annotation);
            } else if (savedAnnotation != annotation)
            {
                modificationType = ModificationType.Updated;
                _annotations.remove(savedAnnotation);
                _annotations.add(annotation);
            }

            // Clears the flag, so an annotation object that was deleted earlier can be saved back
            // in.
            annotation.isDeleted(false);

            // The write is only queued here, so listeners are notified before it has reached the
            // repository.
            internalSave(annotation);

            performAnnotationUpdated(annotation, modificationType);
        }
    }

    /**
     * Soft delete: the held instance with the same id, which is not necessarily the argument, is
     * flagged and removed from memory, then saved; load reads only rows with deleted=0. Unknown
     * ids and null are ignored.
     */
    public void delete(IAnnotation annotation)
    {

        if (annotation != null)
        {

            IAnnotation annotationToDelete = getAnnotation(annotation.getId());

            if (annotationToDelete != null)
            {
                annotationToDelete.isDeleted(true);
                _annotations.remove(annotationToDelete);

                performAnnotationUpdated(annotationToDelete,
                        AnnotationsManager.ModificationType.Deleted);

                internalSave(annotationToDelete);
            }
        }
    }

    /**
     * For example page "2/0/5" with no bookmark creates and saves "BOOKMARK#2/0/5", and a second
     * call deletes it. Before loading, getBookmark returns null and save does nothing, so the
     * toggle has no effect.
     */
    public void toggleBookmark(String page, String title, String metadata)
    {
        IAnnotation annotation = getBookmark(page);

        if (annotation == null)
        {
            IAnnotation bookmark = createBookmark(page, title,
                    metadata);
            save(bookmark);
        } else
        {
            delete(annotation);
        }
    }

    public String getIssueId()
    {
        return _issueId;
    }

    /**
     * Stored as given, with no conversion of null to "" and no reload; it affects later created
     * annotations, the records written by internalSave and the next load.
     */
    public void setIssueId(String issueId)
    {
        _issueId = issueId;
    }

    public String getUserId()
    {
        return _userId;
    }

    public void setUserId(String userId)
    {
        _userId = userId;
    }

    public String getAppId()
    {
        return _appId;
    }

    /**
     * Changes the app id sent to synchronization and written into later ReferenceCaches records.
     */
    public void setAppId(String appId)
    {
        _appId = appId;
    }
}
