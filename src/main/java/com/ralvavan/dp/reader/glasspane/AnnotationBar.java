package com.ralvavan.dp.reader.glasspane;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Annotation panel logic: the document's bookmarks, notes and marked texts, and the navigation to
 * a chosen one.
 */
public class AnnotationBar
{
	/**
	 * AnnotationView calls these methods: one to fill its list and one on a tap.
	 */
	public static interface AnnotationBarImplementation
	{
		List<IAnnotation> getAnnotations();

		void processAnnotation(IAnnotation annotation);
	}

	/**
	 * Lists the annotations of the document's annotations manager; subclasses supply the
	 * navigation.
	 */
	public static abstract class AnnotationBarImpl implements AnnotationBarImplementation
	{
		protected AnnotationView _annotationView;
		protected AVEDocument _doc;

		public AnnotationBarImpl(AnnotationView annotationView, AVEDocument document)
		{
			_annotationView = annotationView;
			_doc = document;
		}

		/**
		 * Bookmarks first, then notes and marked texts; empty until the manager is initialized.
		 */
		@Override
		public List<IAnnotation> getAnnotations()
		{
			List<IAnnotation> annotations = new ArrayList<IAnnotation>();
			// A missing or uninitialized manager gives an empty list rather than null, so the
			// adapter can always take it.
			if (_doc.getAnnotationsManager() != null && _doc.getAnnotationsManager().isInitialized())
			{
				annotations.addAll(_doc.getAnnotationsManager().getBookmarks());
				annotations.addAll(_doc.getAnnotationsManager().getAnnotationsAndNotes());
			}
			return annotations;
		}

		@Override
		public void processAnnotation(IAnnotation annotation)
		{
			// An annotation without a location is ignored, and nothing is navigated.
			if (annotation != null && annotation.getLocation() != null)
			{
				onGoToLocation(annotation.getLocation());
			}
		}

		/**
		 * Subclasses move the reader to the location.
		 */
		abstract public void onGoToLocation(ReaderLocation location);
	}
}
