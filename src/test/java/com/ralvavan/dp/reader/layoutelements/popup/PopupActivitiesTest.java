package com.ralvavan.dp.reader.layoutelements.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.engine.ReaderEngine;
import com.ralvavan.dp.reader.engine.ReaderUtils;
import com.ralvavan.dp.reader.layoutelements.ElementsFixture;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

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
        LayoutElement<?> frame = fixture.create("pf");
        ReaderUtils.bindActions(frame, new ReaderEngine(fixture.activity, fixture.document));
        frame.getEventWellListener().beginGesture(GestureType.SingleTapUpConfirmed, null, ElementsFixture.at(frame, 0.5, 0.5));
        ElementsFixture.settle(() -> shadowOf(fixture.activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(fixture.activity).getNextStartedActivity();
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
