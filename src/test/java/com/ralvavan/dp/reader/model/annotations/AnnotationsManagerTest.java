/*
 * Robolectric tests run AnnotationsManager against the database from DataBaseManager. Each test
 * builds a manager for issue "issue1" and user "user1", waits until it reports initialized, and
 * changes bookmarks, notes or a rectangle. It then polls the repository until the change is stored
 * and builds a fresh manager to check what that manager loads. The sync test first fills a second,
 * distant store and names a synchronization factory in the settings. The database is released
 * after each test.
 */
package com.ralvavan.dp.reader.model.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.dp.reader.model.annotations.data.DataBaseManager;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.example.annotations.SecondDatabaseSynchronizationFactory;
import com.ralvavan.utils.dao.IRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AnnotationsManagerTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void releaseDatabase()
    {
        // Runs after every test, releasing the instance that getInstance hands out to the next
        // test.
        DataBaseManager.release();
    }

    /**
     * Polls at most 500 rounds. Each round idles the main looper, which runs the tasks posted to
     * it, and then sleeps 10 ms, so the wait is about 5 seconds plus task time. The final assert
     * fails the test if the condition is still false.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Most tests pass null settings; the sync test passes settings that name a factory. The
     * manager is returned only after isInitialized is true.
     */
    private AnnotationsManager loadedManager(AnnotationsSettings settings) throws InterruptedException
    {
        final AnnotationsManager manager = new AnnotationsManager(this.context, settings, "issue1", "user1",
                DataBaseManager.getInstance(this.context));
        await(manager::isInitialized);
        return manager;
    }

    /** The note of the stored annotation, null while it is not stored. */
    private static String storedNote(IRepository<IAnnotation> repository, String id)
    {
        IAnnotation annotation = repository.findOneById(id);
        return annotation == null ? null : annotation.getNote();
    }

    /**
     * A missing row gives false, so waits on this look for a row flagged deleted, not for a row
     * that is removed.
     */
    private static boolean storedDeleted(IRepository<IAnnotation> repository, String id)
    {
        IAnnotation annotation = repository.findOneById(id);
        return annotation != null && annotation.isDeleted();
    }

    @Test
    public void bookmarkTogglesOnAPageAndIsListedAfterReload() throws Exception
    {
        AnnotationsManager manager = loadedManager(null);
        // With no bookmark on this path the toggle adds one; its stored id is "BOOKMARK#" followed
        // by the path, which the await below looks for.
        manager.toggleBookmark("0/0/2", "Page 3", "{}");
        assertNotNull(manager.getBookmark("0/0/2"));
        assertEquals(1, manager.getBookmarks().size());
        final IRepository<IAnnotation> repository = DataBaseManager.getInstance(this.context).getAnnotationRepository();
        await(() -> repository.findOneById("BOOKMARK#0/0/2") != null);

        // A new manager reads from the database, so the title shows the bookmark was stored.
        AnnotationsManager reloaded = loadedManager(null);
        assertEquals("Page 3", reloaded.getBookmarks().get(0).getTitle());

        // Toggling the same path again removes the bookmark; the stored row stays, flagged
        // deleted, and a reload lists no bookmarks.
        reloaded.toggleBookmark("0/0/2", "Page 3", "{}");
        assertNull(reloaded.getBookmark("0/0/2"));
        await(() -> storedDeleted(repository, "BOOKMARK#0/0/2"));
        assertTrue(loadedManager(null).getBookmarks().isEmpty());
    }

    @Test
    public void noteIsCreatedEditedAndDeleted() throws Exception
    {
        AnnotationsManager manager = loadedManager(null);
        final IAnnotation note = manager.createNote("0/1/0", "Title", "first text", "{}");
        manager.save(note);
        assertEquals(1, manager.getNotes("0/1/0").size());
        // Notes are found by exact path, so "0/1/1" gets none of the notes on "0/1/0".
        assertTrue(manager.getNotes("0/1/1").isEmpty());

        note.setNote("edited text");
        manager.save(note);
        final IRepository<IAnnotation> repository = DataBaseManager.getInstance(this.context).getAnnotationRepository();
        // The second save edits the same stored row, matched by the note's id.
        await(() -> "edited text".equals(storedNote(repository, note.getId())));
        assertEquals("edited text", loadedManager(null).getNotes("0/1/0").get(0).getNote());

        // The manager drops the note at once, while the stored row is only flagged deleted.
        manager.delete(note);
        assertTrue(manager.getNotes("0/1/0").isEmpty());
        await(() -> storedDeleted(repository, note.getId()));
        assertTrue(loadedManager(null).getNotes("0/1/0").isEmpty());
    }

    @Test
    public void rectangleAnnotationKeepsItsTypeAfterReload() throws Exception
    {
        AnnotationsManager manager = loadedManager(null);
        // Built directly instead of through a create method, so the test sets id, path, issue and
        // user itself.
        IAnnotation rect = new Annotation(AnnotationTypeEnum.RECT);
        rect.setId("rect1");
        rect.setPath("0/2/0");
        rect.setTitle("Rectangle");
        rect.setIssueId("issue1");
        rect.setUserId("user1");
        manager.save(rect);
        final IRepository<IAnnotation> repository = DataBaseManager.getInstance(this.context).getAnnotationRepository();
        await(() -> repository.findOneById("rect1") != null);

        IAnnotation reloaded = loadedManager(null).getAnnotation("rect1");
        assertNotNull(reloaded);
        // The type read back must still be RECT after the round trip through storage.
        assertEquals(AnnotationTypeEnum.RECT, reloaded.getType());
    }

    @Test
    public void syncPushesLocalChangesAndPullsDistantOnesNewerDateWinning() throws Exception
    {
        // another device has written two notes of this issue to the distant store
        SecondDatabaseSynchronizationFactory.DistantStore distant =
                new SecondDatabaseSynchronizationFactory.DistantStore(this.context);
        String appId = this.context.getPackageName();
        // Set one hour (3,600,000 ms) ahead, so the distant "shared" note is newer than the local
        // one made during the test; the distant "older" note, at 1000 ms, is older than its local
        // copy.
        long later = System.currentTimeMillis() + 3600000L;
        distant.getAnnotationRepository().save(distantNote("shared", "distant text", later));
        distant.getAnnotationRepository().save(distantNote("older", "distant old text", 1000L));
        IReferenceCaches reference = new ReferenceCaches();
        reference.setAppId(appId);
        reference.setUserId("user1");
        reference.setRefId("issue1");
        // The reference cache for this app, user and issue carries the newest distant change date.
        reference.setModificationDate(later);
        distant.getReferenceCachesRepository().save(reference);
        IApplicationCaches application = distant.getApplicationCachesRepository().create();
        application.setAppId(appId);
        application.setUserId("user1");
        // its last sync came before the shared note's change: the local note made after that sync is pushed
        application.setSynchronizationDate(1000L);
        distant.getApplicationCachesRepository().save(application);

        AnnotationsSettings settings = new AnnotationsSettings();
        // The factory is named by class name, not passed as an instance.
        settings.setSynchServiceClassName(SecondDatabaseSynchronizationFactory.class.getName());
        AnnotationsManager manager = loadedManager(settings);

        // Local notes reuse the distant ids, so each id exists on both sides.
        IAnnotation shared = manager.createNote("0/0/0", "Shared", "local text", "{}");
        shared.setId("shared");
        manager.save(shared);
        IAnnotation older = manager.createNote("0/0/0", "Older", "local newer text", "{}");
        older.setId("older");
        manager.save(older);

        final IRepository<IAnnotation> local = DataBaseManager.getInstance(this.context).getAnnotationRepository();
        final IRepository<IAnnotation> distantNotes = distant.getAnnotationRepository();
        // The newer date wins both ways: local "older" text replaces the distant copy, and distant
        // "shared" text replaces the local one.
        await(() -> "local newer text".equals(storedNote(distantNotes, "older")));
        await(() -> "distant text".equals(storedNote(local, "shared")));
    }

    private static IAnnotation distantNote(String id, String text, long modificationDate)
    {
        // Creation and modification dates both take the given value.
        IAnnotation note = new Annotation(AnnotationTypeEnum.NOTE);
        note.setId(id);
        note.setNote(text);
        note.setTitle(id);
        note.setPath("0/0/0");
        note.setIssueId("issue1");
        note.setUserId("user1");
        note.setCreationDate(modificationDate);
        note.setModificationDate(modificationDate);
        return note;
    }
}
