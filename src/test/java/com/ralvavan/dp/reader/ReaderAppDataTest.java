package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.ElementsFixture;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.DataBaseManager;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.example.annotations.SecondDatabaseSynchronizationFactory;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reader opened as the kiosk's IssueController opens it, with the app's user and issue (and the app's
 * annotation sync, quiz connection and quiz listener): what is made in the reader is kept under them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAppDataTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private final SecondDatabaseSynchronizationFactory.DistantStore distant = new SecondDatabaseSynchronizationFactory.DistantStore(this.context);

    private final String appId = this.context.getPackageName();

    /** The user as the kiosk kit hands it to IssueController. */
    private final String login = ((UserData) KioskKitController.getInstance(this.context).getUserData()).getCryptedLogin();

    /** The readers opened, closed at the end as the user closes them. */
    private final List<ActivityController<ReaderPrivateActivity>> readers = new ArrayList<ActivityController<ReaderPrivateActivity>>();

    @After
    public void release() throws Exception
    {
        for (ActivityController<ReaderPrivateActivity> reader : this.readers)
            if (!reader.get().isDestroyed())
                reader.pause().stop().destroy();
        ElementsFixture.drain();
        DatabaseManager.release();
        DataBaseManager.release();
    }

    /**
     * ReaderPrivateActivity on the document with the options as IssueController puts them (user and issue
     * data) and the app's annotation settings naming the example's sync factory.
     */
    private ActivityController<ReaderPrivateActivity> open(String path, String option, Serializable value)
    {
        Issue issue = new Issue();
        issue.setId("issue1");
        AnnotationsSettings annotations = new AnnotationsSettings();
        annotations.setSynchServiceClassName(SecondDatabaseSynchronizationFactory.class.getName());
        Intent intent = new Intent(this.context, ReaderPrivateActivity.class)
                .putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, path)
                .putExtra(IssueController.READER_EXTRA_USER_DATA, (Serializable) KioskKitController.getInstance(this.context).getUserData())
                .putExtra(IssueController.READER_EXTRA_ISSUE_DATA, new IssueKiosk(issue))
                .putExtra(IReaderFactory.READER_EXTRA_OPTION_ANNOTATION_CONNECTION_MODEL, annotations);
        if (option != null)
            intent.putExtra(option, value);
        ActivityController<ReaderPrivateActivity> reader = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup();
        this.readers.add(reader);
        ReaderActivityTest.settle();
        return reader;
    }

    /** A note of another device in the distant store, with the issue's and the app's dates. */
    private void distantNote(long date)
    {
        IAnnotation note = new Annotation(AnnotationTypeEnum.NOTE);
        note.setId("distant");
        note.setTitle("From the tablet");
        note.setNote("distant text");
        note.setPath("0/0/0");
        note.setIssueId("issue1");
        note.setUserId(this.login);
        note.setCreationDate(date);
        note.setModificationDate(date);
        this.distant.getAnnotationRepository().save(note);
        IReferenceCaches reference = new ReferenceCaches();
        reference.setAppId(this.appId);
        reference.setUserId(this.login);
        reference.setRefId("issue1");
        reference.setModificationDate(date);
        this.distant.getReferenceCachesRepository().save(reference);
        IApplicationCaches application = this.distant.getApplicationCachesRepository().create();
        application.setAppId(this.appId);
        application.setUserId(this.login);
        application.setSynchronizationDate(date);
        this.distant.getApplicationCachesRepository().save(application);
    }

    private static void tap(ReaderActivity reader, int id)
    {
        float[] point = ReaderTouches.at(reader.findViewById(id), 0.5, 0.5);
        ReaderTouches.tap(reader, point[0], point[1]);
    }

    @Test
    public void aNoteAndABookmarkMadeInTheReaderReachTheDistantStoreAndADistantNoteArrives() throws Exception
    {
        distantNote(System.currentTimeMillis() - 3600000L);
        ReaderPrivateActivity reader = open(ReaderActivityTest.example(this.folder), null, null).get();
        AnnotationsManager annotations = reader.getReaderView().getAVEDocument().getAnnotationsManager();
        String page = reader.getReaderView().getCurrentPageReference();

        tap(reader, AppResources.Ids.button_bookmark);
        tap(reader, AppResources.Ids.button_create_note);
        Intent editor = shadowOf(reader).getNextStartedActivity();
        ActivityController<NotesActivity> form = Robolectric.buildActivity(NotesActivity.class, editor).setup();
        ((TextView) form.get().findViewById(R.id.note_title)).setText("Idea");
        ((TextView) form.get().findViewById(R.id.note_text)).setText("local text");
        form.pause().stop().destroy();

        String noteId = null;
        for (IAnnotation note : annotations.getNotes(page))
            if ("Idea".equals(note.getTitle()))
                noteId = note.getId();
        IRepository<IAnnotation> distantNotes = this.distant.getAnnotationRepository();
        String note = noteId;
        ElementsFixture.settle(() -> distantNotes.findOneById(note) != null && distantNotes.findOneById("BOOKMARK#" + page) != null
                && annotations.getAnnotation("distant") != null);
        assertEquals("local text", distantNotes.findOneById(noteId).getNote());
        assertEquals("issue1", distantNotes.findOneById(noteId).getIssueId());
        assertNotNull(distantNotes.findOneById("BOOKMARK#" + page));
        assertEquals("distant text", annotations.getAnnotation("distant").getNote());
    }

    @Test
    public void aSyncThatOnlyPullsKeepsTheSyncDateOfTheAppAndTheUser() throws Exception
    {
        // The distant store was written after the bookmark (another device, its clock ahead): the sync only pulls.
        long later = System.currentTimeMillis() + 3600000L;
        distantNote(later);
        ReaderPrivateActivity reader = open(ReaderActivityTest.example(this.folder), null, null).get();
        AnnotationsManager annotations = reader.getReaderView().getAVEDocument().getAnnotationsManager();
        tap(reader, AppResources.Ids.button_bookmark);
        ElementsFixture.settle(() -> annotations.getAnnotation("distant") != null);

        // The next sync starts from this date, not from 0.
        IApplicationCaches local = DataBaseManager.getInstance(this.context).getApplicationCachesRepository().findOneById(this.appId + "#" + this.login);
        assertEquals(Long.valueOf(later), local.getSynchronizationDate());
    }

    /**
     * Where the page's selection context (its display context) puts the word "Welcome", at about 70, 608 on the
     * 612 x 792 PDF page, in window coordinates.
     */
    static float[] welcome(AnnotationOverlay overlay)
    {
        DisplayContext page = overlay.getDisplayContext();
        int[] location = new int[2];
        overlay.getLocationInWindow(location);
        return new float[] { location[0] + 70f * page.getWidth() / 612, location[1] + (792 - 608f) * page.getHeight() / 792 };
    }

    static AnnotationOverlay overlay(ReaderActivity reader) throws Exception
    {
        AbsLEPDF page = (AbsLEPDF) SelectionManager.getInstance().getContextHelper().getViewAt(new Point(60, 213));
        ElementsFixture.settle(() -> page.getAnnotationOverlay().isLoaded());
        return page.getAnnotationOverlay();
    }

    /** A frame of the window, as the screen draws it. */
    private static void draw(ReaderActivity reader)
    {
        View window = reader.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static List<IAnnotation> highlights(ReaderActivity reader) throws Exception
    {
        AnnotationsManager annotations = reader.getReaderView().getAVEDocument().getAnnotationsManager();
        ElementsFixture.settle(annotations::isInitialized);
        List<IAnnotation> highlights = new ArrayList<IAnnotation>();
        for (IAnnotation annotation : annotations.getAnnotationsAndNotes())
            if (annotation.getType() == AnnotationTypeEnum.HIGHLIGHT)
                highlights.add(annotation);
        return highlights;
    }

    @Test
    public void aPdfHighlightIsListedAndDrawnAfterReopeningAndItsDeletionLasts() throws Exception
    {
        String path = ReaderActivityTest.example(this.folder);
        ActivityController<ReaderPrivateActivity> first = open(path, null, null);
        AnnotationOverlay overlay = overlay(first.get());
        float[] word = welcome(overlay);
        ReaderTouches.longPress(first.get(), word[0], word[1]);
        // The screen shows the selected word.
        draw(first.get());
        RectF drawn = new RectF(overlay.getWorkingAnnotation().getEnclosingRects()[0]);
        // A tap elsewhere (low on the page, under the text) ends the selection, which keeps it as a highlight.
        float[] elsewhere = ReaderTouches.at(overlay, 0.9, 0.9);
        ReaderTouches.tap(first.get(), elsewhere[0], elsewhere[1]);
        first.pause().stop().destroy();

        ActivityController<ReaderPrivateActivity> second = open(path, null, null);
        List<IAnnotation> listed = highlights(second.get());
        assertEquals(1, listed.size());
        // The page draws the mark where it was: a tap on it there opens it for editing, and its bar deletes it.
        overlay = overlay(second.get());
        int[] page = new int[2];
        overlay.getLocationInWindow(page);
        ReaderTouches.tap(second.get(), page[0] + drawn.centerX(), page[1] + drawn.centerY());
        assertEquals(listed.get(0).getId(), overlay.getWorkingAnnotation().getOriginal().getId());
        ActionMenuView bar = ReaderActivityTest.find(second.get().getWindow().getDecorView(), ActionMenuView.class);
        bar.getMenu().performIdentifierAction(AppResources.Ids.pdf_selection_action_bar_delete, 0);
        ReaderActivityTest.settle();
        second.pause().stop().destroy();

        ActivityController<ReaderPrivateActivity> third = open(path, null, null);
        assertTrue(highlights(third.get()).isEmpty());
        assertNull(overlay(third.get()).getTextAnnotation(new Point((int) drawn.centerX(), (int) drawn.centerY()), 0, 0));
    }

    @Test
    public void aQuizPageSendsItsAnswersToTheListenerThatTheAppHandedIn() throws Exception
    {
        List<Map> statements = new ArrayList<Map>();
        ReaderView.setWebServerControllerListener(new QuizzWebServerControllerListener()
        {
            @Override
            public void onRequestReceived(Map datas)
            {
                statements.add(datas);
            }
        });
        QuizzConnectionData connection = new QuizzConnectionData();
        connection.setEndPoint("https://lrs.example/xapi");
        connection.setActorName("Reader");
        File document = ReaderTouches.document(this.folder, "<document issueId=\"quiz\"><layout id=\"portrait\" orientation=\"VERTICAL\"/>"
                + "<article id=\"a1\"><page id=\"p1\" name=\"1\" width=\"300\" height=\"300\">"
                + "<LEQuizz id=\"quiz\" x=\"0\" y=\"0\" width=\"0.1\" height=\"0.1\"><layoutElementId value=\"q1\"/><layoutElementId value=\"q2\"/></LEQuizz>"
                + "<LEElementQuizz id=\"q1\" x=\"0.1\" y=\"0.2\" width=\"0.3\" height=\"0.2\" goodAnswer=\"true\" selectedColor=\"#FF0000\"/>"
                + "<LEElementQuizz id=\"q2\" x=\"0.6\" y=\"0.2\" width=\"0.3\" height=\"0.2\" goodAnswer=\"false\" selectedColor=\"#FF0000\"/>"
                + "<LEImage id=\"send\" x=\"0.1\" y=\"0.6\" width=\"0.8\" height=\"0.2\" fileSource=\"img/photo1.png\">"
                + "<actions name=\"Click\"><action name=\"submit\" contentId=\"quiz\"/></actions></LEImage>"
                + "</page></article></document>");
        try
        {
            ReaderPrivateActivity reader = open(document.getPath(), IReaderFactory.READER_EXTRA_OPTION_QUIZZ_CONNECTION_MODEL, connection).get();
            float[] answer = ReaderTouches.at(element(reader, "q1"), 0.5, 0.5);
            ReaderTouches.tap(reader, answer[0], answer[1]);
            float[] send = ReaderTouches.at(element(reader, "send"), 0.5, 0.5);
            ReaderTouches.tap(reader, send[0], send[1]);
        }
        finally
        {
            ReaderView.setWebServerControllerListener(null);
        }

        // Launched, the one answer, completed: each with the learner's connection data.
        assertEquals(3, statements.size());
        assertEquals("launched", statements.get(0).get("EDUCATION_DATAMAP_VERB_DISPLAY"));
        assertEquals("boolean", statements.get(1).get("EDUCATION_DATAMAP_RESULT_SUCESS"));
        assertEquals("https://lrs.example/xapi", statements.get(1).get("EDUCATION_DATAMAP_ENDPOINT"));
        assertEquals("Reader", statements.get(2).get("EDUCATION_DATAMAP_ACTOR_NAME"));
    }

    private static View element(ReaderActivity reader, String id)
    {
        for (LayoutElement<?> element : reader.getReaderView().getCurrentLayoutContainer().getLayoutElements())
            if (id.equals(element.getLayoutElementDescription().getID()))
                return element;
        return null;
    }
}
