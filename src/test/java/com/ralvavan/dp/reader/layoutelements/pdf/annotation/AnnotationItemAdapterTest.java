package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnotationItemAdapterTest
{
    private static AnnotationItem item(String title, String note, String text)
    {
        IAnnotation annotation = new Annotation(AnnotationTypeEnum.NOTE);
        annotation.setTitle(title);
        annotation.setNote(note);
        annotation.setText(text);
        return new AnnotationItem(null, "1", null, annotation);
    }

    private static void filter(AnnotationItemAdapter adapter, String constraint) throws InterruptedException
    {
        adapter.getFilter().filter(constraint);
        for (int i = 0; i < 50; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void filterMatchesTextTitleOrNoteIgnoringCaseAndWidensAgain() throws Exception
    {
        List<AnnotationItem> items = new ArrayList<AnnotationItem>(Arrays.asList(
                item("Ideas", null, null), item(null, "a good idea", null), item(null, null, "quoted IDEAL text"),
                item("Other", "nothing", "here"), item("Identity", null, null)));
        AnnotationItemAdapter adapter = new AnnotationItemAdapter(RuntimeEnvironment.getApplication(), items,
                AnnotationItemView.class);

        filter(adapter, "idea");
        assertEquals(3, adapter.getCount());
        filter(adapter, "id");
        assertEquals(4, adapter.getCount());
        filter(adapter, "");
        assertEquals(5, adapter.getCount());
    }
}
