package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status.LoadState;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A physics light world on a page: its ball falls onto the floor, and the landing runs the collision's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsLightElementTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void ballFallsOntoTheFloorAndRunsTheCollisionActions() throws Exception {
        final ElementsFixture fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEFrame id=\"ball\" x=\"0.45\" y=\"0\" width=\"0.1\" height=\"0.1\" color=\"#FF0000\"/>"
                        + "<LEFrame id=\"floor\" x=\"0\" y=\"0.9\" width=\"1\" height=\"0.1\" color=\"#00FF00\"/>"
                        + "<LEPhysicsLight id=\"world\" x=\"0\" y=\"0\" width=\"1\" height=\"1\">"
                        + "<bodyList idImg=\"ball\" bodyName=\"ball\"><shapeList type=\"circle\" density=\"1\"/></bodyList>"
                        + "<bodyList idImg=\"floor\" bodyName=\"floor\" static=\"true\"><shapeList/></bodyList>"
                        + "<collisionList bodyA=\"ball\" bodyB=\"floor\" collisionType=\"contact\">"
                        + "<actions><action name=\"goToWeb\" url=\"http://example.org\" externMode=\"true\"/></actions></collisionList>"
                        + "</LEPhysicsLight>");
        Constants.Rect ball = fixture.shown("ball").getBounds();
        Constants.Rect floor = fixture.shown("floor").getBounds();

        ElementsFixture.settle(() -> shadowOf(fixture.reader).peekNextStartedActivity() != null);

        assertEquals("http://example.org", shadowOf(fixture.reader).getNextStartedActivity().getDataString());
        assertEquals(floor.origin.y, ball.origin.y + ball.size.height, 3);
        fixture.shown("world").pause();
    }

    /** A finger that goes down on a draggable ball carries it onto the basket; the drop runs the TouchUpInside actions. */
    @Test
    public void ballDraggedOntoTheBasketRunsTheDropActions() throws Exception {
        final ElementsFixture fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEFrame id=\"ball\" x=\"0.1\" y=\"0.45\" width=\"0.1\" height=\"0.1\" color=\"#FF0000\"/>"
                        + "<LEFrame id=\"basket\" x=\"0.75\" y=\"0.35\" width=\"0.15\" height=\"0.3\" color=\"#00FF00\"/>"
                        + "<LEPhysicsLight id=\"world\" x=\"0\" y=\"0\" width=\"1\" height=\"1\">"
                        + "<bodyList idImg=\"ball\" bodyName=\"ball\" draggable=\"true\" gravityScale=\"0\"><shapeList type=\"circle\" density=\"1\"/></bodyList>"
                        + "<bodyList idImg=\"basket\" bodyName=\"basket\" static=\"true\"><shapeList/></bodyList>"
                        + "<collisionList bodyA=\"ball\" bodyB=\"basket\" collisionType=\"TouchUpInside\">"
                        + "<actions><action name=\"goToWeb\" url=\"http://example.org/basket\" externMode=\"true\"/></actions></collisionList>"
                        + "</LEPhysicsLight>");
        LayoutElement<?> world = fixture.shown("world");
        LayoutElement<?> ball = fixture.shown("ball");
        ElementsFixture.settle(() -> world.getLayoutElementDescription().getStatus().getState() == LoadState.Loaded);
        double start = ball.getBounds().origin.x;
        assertNull(shadowOf(fixture.reader).peekNextStartedActivity());

        float[] from = ReaderTouches.at(ball, 0.5, 0.5);
        float[] to = ReaderTouches.at(world, 0.85, 0.5);
        ReaderTouches.drag(fixture.reader, from[0], from[1], to[0], to[1], 1000);
        ElementsFixture.settle(() -> shadowOf(fixture.reader).peekNextStartedActivity() != null);

        assertEquals("http://example.org/basket", shadowOf(fixture.reader).getNextStartedActivity().getDataString());
        assertTrue(ball.getBounds().origin.x > start + 100);
        world.pause();
    }
}
