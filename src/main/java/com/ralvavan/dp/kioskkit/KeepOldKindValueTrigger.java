package com.ralvavan.dp.kioskkit;

/**
 * After an update of an Issue row that leaves the "kind" (the issue type) empty, this Trigger restores the
 * previous value.
 */
class KeepOldKindValueTrigger extends Trigger
{
    /**
     * The same name is used for create and drop, so the drop removes this trigger.
     */
    private String triggerName = "keepIssueKindValueTrigger";

    @Override
    public String getTriggerCreate()
    {
        // The WHEN clause does not match the trigger's own UPDATE, because that UPDATE writes a
        // non-empty kind, so the trigger cannot fire again on it.
        return "CREATE TRIGGER " + triggerName + " AFTER UPDATE ON Issue FOR EACH ROW"
                + " WHEN (NEW.kind IS NULL OR NEW.kind = '') AND (OLD.kind IS NOT NULL AND OLD.kind != '')"
                + " BEGIN UPDATE Issue SET kind = OLD.kind WHERE id = OLD.id; END;";
    }

    @Override
    public String getTriggerDrop()
    {
        return "DROP TRIGGER IF EXISTS " + triggerName + ";";
    }
}
