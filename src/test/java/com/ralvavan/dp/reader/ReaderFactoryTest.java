package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.reader.engine.IReaderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReaderFactoryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startsTheReaderActivityOnADocumentFolder() throws Exception
    {
        final String path = new File("example").getAbsolutePath();
        final Intent[] result = new Intent[1];
        final CountDownLatch done = new CountDownLatch(1);
        new ReaderFactory(RuntimeEnvironment.getApplication(), path).start(new IReaderFactory.EventsListener<Intent>()
        {
            @Override
            public void onDocTypeDetermined(Intent intent)
            {
                result[0] = intent;
                done.countDown();
            }

            @Override
            public void onDocTypeDeterminationException(Exception e)
            {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(IReaderFactory.READER_CLASS_NAME, result[0].getComponent().getClassName());
        assertEquals(path, result[0].getStringExtra(IReaderFactory.READER_EXTRA_DOC_PATH));
    }

    @Test
    public void rejectsAMissingFolderAndAFolderWithoutInfoFile() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        ReaderFactory factory = new ReaderFactory(context, "unused");
        try
        {
            factory.getReaderForDocumentPathSynchronous(context, new File(folder.getRoot(), "missing").getPath());
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals(context.getString(AppResources.Strings.afdpreaderengine_fatal_error_cant_find_document), e.getMessage());
        }
        try
        {
            factory.getReaderForDocumentPathSynchronous(context, folder.getRoot().getPath());
            fail();
        }
        catch (FileNotFoundException e)
        {
            assertEquals(context.getString(AppResources.Strings.afdpreaderengine_fatal_error_cant_parse_document), e.getMessage());
        }
    }
}
