package com.ralvavan.dp.kioskkit;

/**
 * A SQLite trigger of the kiosk database: the statements that create and drop it.
 */
abstract class Trigger
{
    /**
     * The statement is run by SQL text. Create and drop must name the same trigger.
     */
    public abstract String getTriggerCreate();

    public abstract String getTriggerDrop();
}
