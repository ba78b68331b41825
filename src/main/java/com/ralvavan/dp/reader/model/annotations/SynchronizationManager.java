/*
 * Performs a two-way merge of annotation data for one user and application between a local and a
 * distant IAnnotationsEntities store, which are the only state it holds. Each side's application
 * record, keyed appId#userId, gives its last synchronization date. Reference records changed since
 * the local date are collected from both sides and merged by refId. For each refId,
 * synchronizeIssue reconciles the annotations first, then the newer reference record is copied
 * across. Finally, the application record is rewritten on one or both sides depending on which
 * direction received data.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchronizationManager {

    private IAnnotationsEntities _localEntities;
    private IAnnotationsEntities _distantEntities;

    /**
     * The distant store comes first in the argument list, then the local one, which is the reverse
     * of the field order above.
     */
    public SynchronizationManager(IAnnotationsEntities distantEntitie, IAnnotationsEntities localEntities){
        super();
        this._distantEntities = distantEntitie;
        this._localEntities = localEntities;
    }

    /**
     * Test if distant app caches got updated since the last local sync
     */
    public boolean hasDistantChanges(String userId, String appId){
        // A missing application record on either side counts as date 0. The result is true only
        // when distant has a nonzero date strictly newer than local. For example, local 100 and
        // distant 200 gives true, while a missing distant record gives false whatever the local
        // date is.
        boolean result = false;
        IApplicationCaches distantAppCaches = getDistantApplicationCaches(appId, userId);
        IApplicationCaches localSyncDate = getLocalSynchronizationDate(appId, userId);
        long distantSyncDate = (distantAppCaches == null)? 0 : distantAppCaches.getSynchronizationDate().longValue();
        long localSyncDateLong = (localSyncDate == null)? 0 : localSyncDate.getSynchronizationDate().longValue();
        if (distantSyncDate != 0 && localSyncDateLong < distantSyncDate){
            result = true;
        }
        return result;
    }

    /**
     * Synchronize local and distant annotation for given user and application
     */
    public void synchronize(String userId, String appId){
        // The time is taken before any reading or writing, and it becomes the new synchronization
        // date if anything is sent to distant.
        long currentTimeMillis = System.currentTimeMillis();

        // With a blank user or app id, neither store is read or written.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appId))
            return;

        IApplicationCaches distantAppCaches = getDistantApplicationCaches(appId, userId);

        IApplicationCaches localSyncDate = getLocalSynchronizationDate(appId, userId);

        // A missing record on either side is treated as date 0, as in hasDistantChanges.
        long distantSyncDate = (distantAppCaches == null)? 0 : distantAppCaches.getSynchronizationDate().longValue();

        long localSyncDateLong = (localSyncDate == null)? 0 : localSyncDate.getSynchronizationDate().longValue();
        localSyncDateLong = (distantSyncDate == 0)? 0 : localSyncDateLong;//you never sync if the global distant sync is at 0
        //Get distant reference caches matching modification date with local sync date
        List<IReferenceCaches> distantReferences=null;
        // Distant references are fetched only when distant is strictly newer. For example, local
        // 100 and distant 100 skips the fetch, leaving distantReferences null, so only local
        // changes take part.
        if (localSyncDateLong < distantSyncDate) {
            distantReferences = getDistantReferenceCaches(appId, userId, localSyncDateLong);
        }

        //Get the same data in local DB
        List<IReferenceCaches> localReferences = getLocalReferenceCaches(userId, localSyncDateLong);


        //merge them
        Map<String, IssueCaches> map = new HashMap<String, IssueCaches>();
        // The map is keyed by refId. Distant entries are added first, and a later distant record
        // with the same refId replaces an earlier one.
        if (distantReferences != null)
            for (IReferenceCaches distant : distantReferences) {
                IssueCaches issue = new IssueCaches(distant.getRefId(), null, distant);
                map.put(distant.getRefId(), issue);
            }

        // Local records either join the distant entry with the same refId or become local-only
        // entries.
        for (IReferenceCaches localreference : localReferences) {
            IssueCaches issue = map.get(localreference.getRefId());
            if (issue == null) {// put it
                issue = new IssueCaches(localreference.getRefId(), localreference, null);
                map.put(localreference.getRefId(), issue);
            }else
                issue.localReferenceCaches = localreference;
        }


        // These flags record which store received data, and they decide after the loop how the
        // application record is written.
        boolean hasSentToDistant = false;
        boolean hasSentToLocal = false;
        //sync each reference caches
        for (SynchronizationManager.IssueCaches issue : map.values()) {
            // Annotations are reconciled for every refId, even when neither reference record is
            // copied below, and both synchronization dates are passed through.
            synchronizeIssue(userId, appId, issue.refId, localSyncDateLong, distantSyncDate);
            if (issue.localReferenceCaches == null) {//only distant
                _localEntities.getReferenceCachesRepository().save(issue.distantReferenceCaches);//save the local
                hasSentToLocal = true;
            }else if(issue.distantReferenceCaches == null) {//only local
                _distantEntities.getReferenceCachesRepository().save(issue.localReferenceCaches);//save the distant
                hasSentToDistant = true;
            }else {//distant and local with modiff
                // When both modification dates are equal, neither reference record is saved.
                long distantModificationDate = issue.distantReferenceCaches.getModificationDate();
                long localModificationDate = issue.localReferenceCaches.getModificationDate();
                if (distantModificationDate > localModificationDate) {//use distant to override local
                    _localEntities.getReferenceCachesRepository().save(issue.distantReferenceCaches);//save local
                    hasSentToLocal = true;
                }else if (distantModificationDate < localModificationDate){
                    _distantEntities.getReferenceCachesRepository().save(issue.localReferenceCaches);//save distant
                    hasSentToDistant = true;
                }
            }
        }
        // Any send to distant, whether or not local also received data, creates one new
        // application record stamped with the start time. That same object is saved to both
        // stores, so their dates match afterwards.
        if ((hasSentToDistant && hasSentToLocal) || hasSentToDistant) {
            IApplicationCaches newDistantApp = _distantEntities.getApplicationCachesRepository().create();
            newDistantApp.setUserId(userId);
            newDistantApp.setAppId(appId);
            newDistantApp.setSynchronizationDate(currentTimeMillis);
            _distantEntities.getApplicationCachesRepository().save(newDistantApp);
            _localEntities.getApplicationCachesRepository().save(newDistantApp);
        }else if (hasSentToLocal) {
            // When only local received data, it copies distant's application record, so both dates
            // become equal and hasDistantChanges stays false until distant moves again.
            _localEntities.getApplicationCachesRepository().save(distantAppCaches);
        }


    }

    /**
     * Application records use appId#userId as their id in both stores.
     */
    public IApplicationCaches getDistantApplicationCaches(String appId, String userId){
        return _distantEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);
    }

    /**
     * Returns the whole local application record under the same appId#userId key, not just its
     * date.
     */
    public IApplicationCaches getLocalSynchronizationDate(String appId, String userId){
        return _localEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);
    }

    /**
     * Selects distant reference records whose id equals appId#userId and whose modification_date
     * is strictly after the given date.
     */
    public List<IReferenceCaches> getDistantReferenceCaches(final String appId, final String userId, final long synchronizeDate){
         return _distantEntities.getReferenceCachesRepository().find(new ObjectCriteria(){{
            this.add(new QueryCondition("id", "EQ", appId + "#" + userId));
            this.add(new QueryCondition("modification_date", "GT", synchronizeDate));
        }});
    }

    /**
     * Selects local reference records for the user with modification_date strictly after the given
     * date. The user id is bound through getParams, while the date is written into the selection
     * text as a number.
     */
    public List<IReferenceCaches> getLocalReferenceCaches(final String userId, final long synchronizeDate){
        return _localEntities.getReferenceCachesRepository().find(new ObjectCriteria(){
            @Override
            public String getStringConditions(){
                return "user_id=? AND modification_date>" + synchronizeDate;
            }
            @Override
            public String[] getParams() {
                String [] params = new String[1];
                params[0] = userId;
                return params;
            }
        });
    }

    /**
     * Returns null only when both ids are empty. Otherwise it returns distant annotations whose
     * parent is userId#issueId and that were modified after unixDate. For example, userId "" with
     * issueId "x" still queries parent "#x".
     */
    public List<IAnnotation> getAnnotationsAfterDate(final String userId, final String issueId, final long unixDate){
        List<IAnnotation> distantAnnotations = null;
        if (!TextUtils.isEmpty(issueId) || !TextUtils.isEmpty(userId)) {
            ObjectCriteria criteria = new ObjectCriteria() {
                {
                    add(new QueryCondition("parent", "EQ", userId + "#" + issueId));

                    add(new QueryCondition("modification_date", "GT", unixDate));
                }
            };
            distantAnnotations = _distantEntities.getAnnotationRepository().find(criteria);
        }
        return distantAnnotations;
    }

    public void synchronizeIssue(String userId, String appId, final String refId, final long localSynchronisationDate, long distantSynchronizationDate){
        List<IAnnotation> distantAnnotations = new ArrayList<IAnnotation>();
        // Distant annotations are fetched only when distant is newer or nothing was synced
        // locally. Otherwise the list stays empty, so every local change is treated as local-only.
        if(localSynchronisationDate < distantSynchronizationDate || localSynchronisationDate == 0)
            distantAnnotations = getAnnotationsAfterDate(userId,refId,localSynchronisationDate);
        // The anonymous criteria below needs a final copy of the user id.
        final String finalUserId = userId;
        // Selects local annotations for this user and refId changed after the local
        // synchronization date.
        List<IAnnotation> localAnnotations = _localEntities.getAnnotationRepository().find(new ObjectCriteria(){
            @Override
            public String getStringConditions(){
                return "user_id=? AND ref_id=? AND modification_date>" + localSynchronisationDate;
            }
            @Override
            public String[] getParams() {
                String [] params = new String[2];
                params[0] = finalUserId;
                params[1] = refId;
                return params;
            }
        });


        //get the annotation unique to the local catches => add them to the the distant
        Collection<IAnnotation> localDiffDistant =  CollectionsUtils.exclude(localAnnotations, distantAnnotations);
        //get the annotation unique to the distant catches => add them to the the local
        Collection<IAnnotation> distantDiffLocal =  CollectionsUtils.exclude(distantAnnotations, localAnnotations);

        //same annotation
        for (IAnnotation distantAnnotation : distantAnnotations) {
            // Pairs are matched by id. The distant copy overwrites local only when it is strictly
            // newer, otherwise local is saved to distant. For example, distant 200 against local
            // 150 updates local, while equal dates push the local copy to distant.
            for (IAnnotation localAnnotation : localAnnotations) {
                if (distantAnnotation.getId().equals(localAnnotation.getId())) {
                    if (distantAnnotation != null && localAnnotation != null && distantAnnotation.getModificationDate() > localAnnotation.getModificationDate())
                        //save distant into local
                        _localEntities.getAnnotationRepository().save(distantAnnotation);
                    else //save local into distant
                        _distantEntities.getAnnotationRepository().save(localAnnotation);
                }
            }
        }
        //local different distant
        for (IAnnotation localAnnotaiton : localDiffDistant) {
            // Local-only annotations that are not deleted are pushed to distant.
            if (!localAnnotaiton.isDeleted())//save distant
                _distantEntities.getAnnotationRepository().save(localAnnotaiton);
            else{//delete is true
                // A deleted annotation created at or before the local sync date is taken to exist
                // on distant, so its deleted flag is saved there before the local row is removed.
                // For example, with sync date 100, created 80 takes both steps, while created 120
                // only deletes locally.
                if (localAnnotaiton.getCreationDate() <= localSynchronisationDate) {//distant knows about it
                    _distantEntities.getAnnotationRepository().save(localAnnotaiton);
                    _localEntities.getAnnotationRepository().delete(localAnnotaiton);
                }else {//distant never knew about it
                    _localEntities.getAnnotationRepository().delete(localAnnotaiton);
                }
            }
        }
        //distant different local
        for (IAnnotation distantAnnotaiton : distantDiffLocal) {
            // Distant-only annotations are copied into local, or removed from local by id when
            // marked deleted.
            if (!distantAnnotaiton.isDeleted()) //Create it
                _localEntities.getAnnotationRepository().save(distantAnnotaiton);
            else //delete it
                _localEntities.getAnnotationRepository().delete(distantAnnotaiton);
        }
    }

    /**
     * Holds, for one refId, the local and distant reference records. Either side is null when that
     * side had no change since the local sync date.
     */
    private static class IssueCaches{
        public IssueCaches(String refId, IReferenceCaches localReferenceCaches, IReferenceCaches distantReferenceCaches) {
            this.refId = refId;
            this.localReferenceCaches = localReferenceCaches;
            this.distantReferenceCaches = distantReferenceCaches;
        }
        public String refId;
        public IReferenceCaches localReferenceCaches;
        public IReferenceCaches distantReferenceCaches;
    }
}
