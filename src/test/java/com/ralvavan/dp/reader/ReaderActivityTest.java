package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.QuitRequestListener;
import com.ralvavan.dp.reader.engine.VisibilityListener;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDetector;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A copy of the example document (the reader writes its cache and values into the folder).
     */
    static String example(TemporaryFolder folder)
    {
        try
        {
            File copy = folder.newFolder();
            FileUtils.copyDirectory(new File("example"), copy);
            return copy.getPath();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Activity> T open(Class<T> activityClass, String path, String issueId)
    {
        return start(activityClass, path, issueId).get();
    }

    /**
     * The reader started (created, started and resumed) and settled, with its controller to go on through its life.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> activityClass, String path, String issueId)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        if (path != null)
            intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, path);
        if (issueId != null)
            intent.putExtra(IReaderFactory.READER_EXTRA_ISSUE_ID, issueId);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        settle();
        return controller;
    }

    static void settle()
    {
        // the clock moves 100 ms a round (animations, delayed posts); background loaders get real time
        for (int i = 0; i < 10; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try
            {
                Thread.sleep(30);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertFatalError(Activity activity, int messageId)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(messageId), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheExampleDocumentAndTurnsPages()
    {
        ReaderPrivateActivity activity = open(ReaderPrivateActivity.class, example(folder), null);
        assertNotNull(activity.getReaderView());
        assertEquals(3, activity.getNumberOfArticles());
        assertEquals(0, activity.getReaderView().getCurrentArticleIndex());

        activity.onMenuAction(null, MenuBarItemDescription.SPECIAL_TYPE_GOTO_NEXT_PAGE, null);
        settle();
        assertEquals(1, activity.getReaderView().getCurrentArticleIndex());
    }

    @Test
    public void showsAFatalErrorForAMissingPathOrDocument()
    {
        assertFatalError(open(ReaderPrivateActivity.class, null, null), AppResources.Strings.afdpreader_fatal_error_missing_path);
        assertFatalError(open(ReaderPrivateActivity.class, folder.getRoot().getPath(), null), AppResources.Strings.afdpreader_fatal_error_cant_parse_document);
    }

    @Test
    public void thePublicReaderKeepsItsIntegrityCheck()
    {
        String path = example(folder);
        ReaderActivity withoutIssue = open(ReaderActivity.class, path, null);
        assertFatalError(withoutIssue, AppResources.Strings.afdpreader_fatal_error_missing_issue_id);
        ReaderActivity withIssue = open(ReaderActivity.class, path, "example");
        assertNull(withIssue.getReaderView());
        assertFatalError(withIssue, AppResources.Strings.afdpreader_fatal_error_invalid_hash);
    }

    @Test
    public void aQuitRequestClosesTheReader()
    {
        ReaderPrivateActivity activity = open(ReaderPrivateActivity.class, example(folder), null);
        DispatchListenersManager.getInstance().perform(new DispatchEvent<QuitRequestListener>(QuitRequestListener.class)
        {
            @Override
            public void dispatch(QuitRequestListener listener)
            {
                listener.onQuitCurrentReaderRequest();
            }
        });
        assertTrue(activity.isFinishing());
    }

    /**
     * Tells the reader an element was shown, as a physics element does when it starts following the
     * accelerometer: the reader pins the screen to its current orientation.
     */
    private static void elementShown()
    {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<VisibilityListener>(VisibilityListener.class)
        {
            @Override
            public void dispatch(VisibilityListener listener)
            {
                listener.onShow();
            }
        });
    }

    @Test
    public void aClosedReaderNoLongerGetsTheEventsOfTheReaderOpenedAfterIt()
    {
        String path = example(folder);
        ActivityController<ReaderPrivateActivity> first = start(ReaderPrivateActivity.class, path, null);
        ReaderPrivateActivity closed = first.get();
        closed.finish();
        first.pause().stop().destroy();
        settle();

        ActivityController<ReaderPrivateActivity> second = start(ReaderPrivateActivity.class, path, null);
        ReaderPrivateActivity reopened = second.get();
        closed.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        reopened.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        elementShown();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reopened.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, closed.getRequestedOrientation());

        // A screen over the reader (an element in fullscreen) only pauses it: it still gets the events.
        reopened.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        second.pause();
        elementShown();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reopened.getRequestedOrientation());
        second.resume();
        settle();
    }

    static <T extends View> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aLongPressOnAPdfPageSelectsTheWordAndItsBarWritesANoteOnIt() throws Exception
    {
        ReaderPrivateActivity activity = open(ReaderPrivateActivity.class, example(folder), null);
        AnnotationOverlay overlay = ReaderAppDataTest.overlay(activity);
        float[] word = ReaderAppDataTest.welcome(overlay);
        ReaderTouches.longPress(activity, word[0], word[1]);

        SelectionDetector detector = overlay.getSelectionDetector();
        assertEquals(SelectionDetector.SelectingState.SELECTED, detector.getState());
        assertEquals("Welcome", detector.getCurrentSelection().getExcerpt().trim());

        // The selection's contextual bar: a note on the selected words opens the note editor.
        ActionMenuView bar = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        bar.getMenu().performIdentifierAction(AppResources.Ids.pdf_selection_action_bar_add_note, 0);
        assertEquals(NotesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theQuickActionPanelBookmarksThePageAndOpensTheNotes()
    {
        ReaderPrivateActivity activity = open(ReaderPrivateActivity.class, example(folder), null);
        AnnotationsManager annotations = activity.getReaderView().getAVEDocument().getAnnotationsManager();
        String page = activity.getReaderView().getCurrentPageReference();
        ToggleButton bookmark = (ToggleButton) activity.findViewById(AppResources.Ids.button_bookmark);
        bookmark.performClick();
        settle();
        assertNotNull(annotations.getBookmark(page));
        assertTrue(bookmark.isChecked());
        bookmark.performClick();
        settle();
        assertNull(annotations.getBookmark(page));
        assertFalse(bookmark.isChecked());

        // With no notes on the page, the note button opens the editor on a new note.
        activity.findViewById(AppResources.Ids.button_create_note).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), started.getComponent().getClassName());
    }
}
