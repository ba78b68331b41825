/*
 * Sets up annotation synchronization from settings and forwards synchronize and change checks to a
 * SynchronizationManager. The constructor loads a factory class by name through reflection and
 * asks it for distant and local entity stores. It builds the manager only when both stores exist;
 * otherwise both public methods do nothing, and hasDistantChanges returns false.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;

public class AnnotationSynchronizationService {

    protected SynchronizationServiceFactory _factory;

    protected SynchronizationManager _annotationSynchronizer;

    public AnnotationSynchronizationService(Context context, AnnotationsSettings annotationsSettings){
        // Any failure here leaves _factory null with no error raised: a missing class, a class
        // that isn't a SynchronizationServiceFactory, or a lack of an accessible no-argument
        // constructor.
        try {
            // instantiate the service factory class named in the settings, if any
            if (annotationsSettings.getSynchServiceClassName() != null){
                Class<?> synchronisationServiceFactory = Class.forName(annotationsSettings.getSynchServiceClassName());
                _factory = (SynchronizationServiceFactory) synchronisationServiceFactory.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
        }


        // Without a factory, or with either store missing, _annotationSynchronizer stays null.
        if (_factory != null){
            IAnnotationsEntities distantAnnotationsEntities = _factory.createDistantAnnotationsEntities(context, annotationsSettings.getDistantSettings());
            IAnnotationsEntities localAnnotationsEntities = _factory.createLocalAnnotationsEntities(context, annotationsSettings.getLocalSettings());
            if (distantAnnotationsEntities != null && localAnnotationsEntities != null){
                _annotationSynchronizer = new SynchronizationManager(distantAnnotationsEntities, localAnnotationsEntities);
            }
        }
    }

    public void synchronize(String issueId, String userId){
        if (_annotationSynchronizer != null){
            _annotationSynchronizer.synchronize(issueId, userId);
        }
    }

    public boolean hasDistantChanges(String issueId, String userId){
        if (_annotationSynchronizer != null){
            return _annotationSynchronizer.hasDistantChanges(issueId, userId);
        }
        return false;
    }
}
