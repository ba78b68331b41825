package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.Serializable;

/**
 * Fields and factory method to be used in order to start a ReaderActivity.
 *
 */
public abstract class IReaderFactory {

    /**
     * The code value is stored but has no accessor here.
     */
    public enum Reader {
        COMICS_SCREEN(1), COMICS_ANIME(2), MAGAZINES(3);

        private int code;

        private Reader(int code) {
            this.code = code;
        }
    }



    /**
     * Reader activity class name.
     * It must be passed to the Intent to start an activity thanks to its class
     * name.
     */
    public static final String READER_CLASS_NAME = "com.ralvavan.dp.reader.ReaderActivity";

    /**
     * Extra, String, path of the document (zip file or unzipped folder) to
     * load.
     */
    public static final String READER_EXTRA_DOC_PATH = "ExtraDocumentPath";

    /**
     * Extra, String, Issue ID.
     */
    public static final String READER_EXTRA_ISSUE_ID = "ExtraIssueID";

    /**
     * Extra, DocumentHistoryVO, document history entry.
     */
    public static final String READER_EXTRA_HISTORY_ENTRY = "ExtraHistoryEntry";

    /**
     * Extra, String, path for the android hash file.
     */
    public static final String READER_EXTRA_ANDROID_HASH = "ExtraAndroidHash";

    /**
     * Extra, ReaderLocation, the location to go to.
     */
    public static final String READER_EXTRA_GO_TO_LOCATION = "readerLocation";

    /**
     * Extra, AnnotationConnectionModel, annotation connection model.
     */
    public static final String READER_EXTRA_OPTION_ANNOTATION_CONNECTION_MODEL = "ExtraAnnotationConnectionModel";

    /**
     * Extra, QuizzZoneConnectionModel, quizz connection model.
     */
    public static final String READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL = "ExtraQuizzConnectionModel";

    /**
     * Extra, QuizzZoneRequestController, quizz request controller.
     */
    public static final String READER_EXTRA_OPTION_QUIZZ_REQUEST_CONTROLLER = "ExtraQuizzRequestController";

    /**
     * Extra, String, path of the debug file.
     * To load automatically for debug.
     */
    public static final String READER_EXTRA_OPTION_DEBUG = "ExtraDebug";

    /**
     * Extra, long, usual user data (constants, userName, credentials hash, etc.).
     */
    public static final String READER_EXTRA_OPTION_USER_DATA = "ExtraUserData";

    /**
     * Extra, long, issue data (currency, prices, average rating, purchase date, UID, etc.).
     */
    public static final String READER_EXTRA_OPTION_ISSUE_DATA = "ExtraIssueData";

    /**
     * Extra, boolean, enable the log in file.
     */
    public static final String READER_EXTRA_OPTION_LOG_ENABLE = "ExtraOptionLogEnable";

    /**
     * Extra, String, file name for log enable.
     */
    public static final String READER_EXTRA_OPTION_LOG_FILE_NAME = "ExtraOptionLogFile";

    /**
     * Extra, boolean, enable the Clipping Gesture.
     */
    public static final String READER_EXTRA_OPTION_CLIPPING_GESTURE_ENABLE = "ExtraOptionClippingGestureEnable";
	
	/**
     * Extra, String, class name of the activity to start on clipping tool.
     */
    public static final String READER_EXTRA_OPTION_CLIPPING_ACTIVITY = "ExtraOptionClippingActivity";

    /**
     * Extra, boolean, user scalable option.
     */
    public static final String READER_EXTRA_OPTION_USER_SCALABLE = "ExtraOptionUserScalable";

    /**
     * Extra, boolean, if the gui.xml given with the document should be ignored or not.
     */
    public static final String READER_EXTRA_OPTION_IGNORE_GUIXML = "ExtraIgnoreGUIXML";

    /**
     * Extra, boolean, loading option.
     */
    public static final String READER_EXTRA_OPTION_LOADING = "ExtraOptionLoading";

    /**
     * Extra, String, UniqueZaveId.
     * The UniqueZaveId can be used to distinguish unique issues.
     */
    public static final String READER_EXTRA_UNIQUE_ZAVE_ID = "ExtraUniqueZaveID";

    /**
     * Extra, boolean, showing or not the default glasspane elements (bars and close button).
     */
    public static final String READER_EXTRA_OPTION_GLASSPANE_BARS = "ExtraGlasspaneBars";

    /**
     * Interface used to return the reader to start thanks to the document path
     * loaded.
     */
    public interface EventsListener<T> {
        /**
         * Return the reader to start according to the document loaded.
         *
         * @param reader Reader to start.
         */
        void onDocTypeDetermined(T reader);

        /**
         * Called if an Exception occurred when determine which reader to use.
         * eg: the document cannot be read or loaded.
         *
         * @param e Exception that occurred.
         */
        void onDocTypeDeterminationException(Exception e);
    }

    /**
     * Determine which reader/activity must be used to read the document loaded.
     *
     * @param context      Application Context.
     * @param documentPath Document path, pointing to the unzipped folder or zip file
     *                     of the document.
     * @param listener     Listener that will receive callbacks (result of the document
     *                     type determination).
     */
    public abstract void getReaderForDocumentPath(Context context,
                                                  String documentPath, EventsListener<Reader> listener);

    /**
     * According to the document path (type of), get the reader to use.
     * Synchronous version.
     *
     * @param context      Application Context.
     * @param documentPath Document path.
     * @return The reader to use.
     * @throws Exception Exception thrown when the type of the document cannot be
     *                   determined.
     */
    public abstract Reader getReaderForDocumentPathSynchronous(
            Context context, String documentPath) throws Exception;

    /**
     * Start the activity to read the document (Asynchronous way).
     *
     * @param eventsListner Listener providing call backs to manage the origin activity.
     */
    public abstract void start(final EventsListener<Intent> eventsListner);

    /**
     * Adds the target location under READER_EXTRA_GO_TO_LOCATION for the activity to start.
     */
    public abstract void putExtraLocation(ReaderLocation location);

    public abstract void putExtraHistoryEntry(DocumentHistoryEntry entry);

    @SuppressWarnings("UnusedDeclaration")
    public abstract void putExtra(String key, String value);

    public abstract void putExtra(String key, boolean value);

    public abstract void putExtra(String key, long value);

    @SuppressWarnings("UnusedDeclaration")
    public abstract void putExtra(String key, int value);

    @SuppressWarnings("UnusedDeclaration")
    public abstract void putExtra(String key, double value);

    @SuppressWarnings("UnusedDeclaration")
    public abstract void putExtra(String key, Parcelable value);

    @SuppressWarnings("UnusedDeclaration")
    public abstract void putExtra(String key, Serializable value);

    /**
     * Both values are strings, matching READER_EXTRA_ANDROID_HASH and related extras.
     */
    public abstract void putExtraIntegrityInfo(String mAndroidHashes, String mAndroidRoguechecks);

    public abstract void putExtraDebug(String logFilePath);

}
