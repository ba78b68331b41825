package com.ralvavan.dp.reader.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.DataBaseManager;
import com.ralvavan.utils.ActivityExtraReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest
{
    @After
    public void releaseDatabase()
    {
        DataBaseManager.release();
    }

    private static ActivityController<NotesActivity> open(AnnotationsManager manager, int mode)
    {
        ActivityExtraReference.getInstance().putExtras(NotesActivity.class, manager, "0/0/1", mode, null, "{}");
        return Robolectric.buildActivity(NotesActivity.class).setup();
    }

    @Test
    public void noteWrittenInTheFormIsCreatedThenEditedFromTheList() throws Exception
    {
        AnnotationsManager manager = new AnnotationsManager(RuntimeEnvironment.getApplication(), null, "issue1",
                "user1", DataBaseManager.getInstance(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < 300 && !manager.isInitialized(); i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        ActivityController<NotesActivity> form = open(manager, NotesActivity.CREATE_NOTE);
        ((TextView) form.get().findViewById(R.id.note_title)).setText("Idea");
        ((TextView) form.get().findViewById(R.id.note_text)).setText("first text");
        form.pause().stop().destroy();
        List<IAnnotation> notes = manager.getNotes("0/0/1");
        assertEquals(1, notes.size());
        assertEquals("first text", notes.get(0).getNote());

        ActivityController<NotesActivity> list = open(manager, NotesActivity.LISTING_NOTES);
        ListView listView = (ListView) list.get().findViewById(android.R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        assertTrue(((TextView) listView.getAdapter().getView(0, null, listView)).getText().toString().contains("Idea"));
        listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) list.get().findViewById(R.id.note_text)).setText("second text");
        list.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second text", manager.getNotes("0/0/1").get(0).getNote());
    }
}
