package com.ralvavan.dp.reader.model.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The multi trigger's state survives the persistence string.
 */
public class LEMultiTriggerDescriptionTest {

	private static LEMultiTriggerDescription create(boolean... initialValues) {
		LEMultiTriggerDescription description = new LEMultiTriggerDescription();
		for (int i = 0; i < initialValues.length; i++) {
			LEMultiTriggerDescription.Trigger trigger = new LEMultiTriggerDescription.Trigger();
			trigger.setName("t" + i);
			trigger.setInitialValue(initialValues[i]);
			description.getTriggers().add(trigger);
		}
		return description;
	}

	@Test
	public void persistenceRoundTripRestoresTheState() {
		LEMultiTriggerDescription saved = create(false, false, false);
		saved.setTriggerValue(0, true);
		saved.setTriggerValue("t2", true);
		String data = saved.getTriggersDataForPersistance();

		LEMultiTriggerDescription restored = create(false, false, false);
		restored.initTriggersFromPersistance(data);
		assertEquals(data, restored.getTriggersDataForPersistance());
		assertTrue(restored.setTriggerValue(1, true));

		// nothing saved (or saved for other triggers): back to the initial values
		restored.initTriggersFromPersistance("");
		assertEquals("000", restored.getTriggersDataForPersistance());
		restored.initTriggersFromPersistance("1");
		assertEquals("000", restored.getTriggersDataForPersistance());
	}
}
