package com.ralvavan.dp.reader.layoutelements.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.ElementsFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A popup action of a page element opens its content in the popup activity, which closes on back.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupActivitiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void popupActionOpensItsElementInThePopupActivity() throws Exception {
        ElementsFixture fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEActionFrame id=\"pf\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\"><actions name=\"Click\">"
                + "<action name=\"showPopup\" contentId=\"d1\" popupType=\"1\"/></actions></LEActionFrame>"
                + "<LEDefinition id=\"d1\" x=\"0.5\" y=\"0.5\" width=\"0.5\" height=\"0.5\" word=\"Owl\" definition=\"A night bird\" type=\"DEFAULT\"/>");
        float[] frame = ReaderTouches.at(fixture.shown("pf"), 0.5, 0.5);
        ReaderTouches.tap(fixture.reader, frame[0], frame[1]);
        ElementsFixture.settle(() -> shadowOf(fixture.reader).peekNextStartedActivity() != null);

        Intent intent = shadowOf(fixture.reader).getNextStartedActivity();
        assertEquals(LEPopupActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LEPopupActivity> controller = Robolectric.buildActivity(LEPopupActivity.class, intent).setup();
        LEPopupActivity popup = controller.get();
        ElementsFixture.settle(() -> ElementsFixture.find(popup.getWindow().getDecorView(), "Owl"));
        assertTrue(ElementsFixture.find(popup.getWindow().getDecorView(), "Owl"));

        popup.onBackPressed();
        ElementsFixture.settle(popup::isFinishing);
        assertTrue(popup.isFinishing());
        controller.pause().stop().destroy();
    }
}
