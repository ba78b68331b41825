package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generic actions carry their parameters as actionData elements (setText, changeTriggerValue,
 * changeGameSettings): the element gets one map per actionData, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionExecutorTest {

    @Test
    public void elementGetsOneMapPerActionData() throws Exception {
        AveGenAction action = new AveGenAction("changeTriggerValue");
        action.setActionXml("<action name=\"changeTriggerValue\">"
                + "<actionData typeId=\"local.identifyTriggerWithIndex\" index=\"2\" value=\"true\"/>"
                + "<actionData typeId=\"local.identifyTriggerAll\" value=\"false\"/></action>");
        final List<AveGenAction> actions = new ArrayList<AveGenAction>();
        final List<List<Map<String, String>>> results = new ArrayList<List<Map<String, String>>>();

        ActionExecutor executor = new ActionExecutor(action);
        executor.listener = new ActionResultListener<Map<String, String>>() {
            @Override
            public void onActionResult(AveGenAction resultAction, List<Map<String, String>> params) {
                actions.add(resultAction);
                results.add(params);
            }
        };
        executor.execute();
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertSame(action, actions.get(0));
        List<Map<String, String>> params = results.get(0);
        assertEquals(2, params.size());
        assertEquals("local.identifyTriggerWithIndex", params.get(0).get("typeId"));
        assertEquals("2", params.get(0).get("index"));
        assertEquals("false", params.get(1).get("value"));
    }
}
