package com.ralvavan.dp.reader.annotations;

/**
 * 
 * Interface used to interact with the annotations panel.
 *
 */
public interface AnnotationsPanel
{
    /**
     * Listener used to notify annotations panel events.
     *
     */
    public interface PanelListener
    {
        public void onPanelOpened();
        
        public void onPanelClosed();

        public void onPanelRefresh();
    }

    /**
     * Registers the listener that receives panel open, close and refresh events.
     */
    public void setListener2(PanelListener listener);
    
    public void setActive(boolean active);

    public void showAnnotations();
    
    public void hideAnnotations();
    
    public void clearAnnotations();

    /**
     * Sets the note count the panel displays.
     */
    public void setNumberOfNotes(int numberOfNotes);
}
