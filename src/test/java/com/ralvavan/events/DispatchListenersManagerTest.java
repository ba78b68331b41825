package com.ralvavan.events;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are keyed by the interface they were registered under, not by the interfaces their
 * object implements.
 */
public class DispatchListenersManagerTest
{
    interface TocRequest
    {
        void toggleToc();
    }

    interface SearchRequest
    {
        void toggleSearch();

        void setSearchVisibility(boolean visible, String query);
    }

    /** A listener of both interfaces, registered for one only. */
    static final class Both implements TocRequest, SearchRequest
    {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void toggleToc()
        {
            this.calls.add("toc");
        }

        @Override
        public void toggleSearch()
        {
            this.calls.add("search");
        }

        @Override
        public void setSearchVisibility(boolean visible, String query)
        {
            this.calls.add("visible " + visible + " " + query);
        }
    }

    @Test
    public void performsOnTheListenersOfTheEventsInterfaceOnly()
    {
        // The manager is a process-wide instance, so every listener added here is removed in the
        // finally block or it would receive later tests' events.
        DispatchListenersManager manager = DispatchListenersManager.getInstance();
        final Both toc = new Both();
        final Both search = new Both();
        // Both objects implement both interfaces; each must only hear events of the interface it
        // was added under.
        manager.addListener(TocRequest.class, toc);
        manager.addListener(SearchRequest.class, search);
        // a listener that removes itself while the event is performed does not stop the others
        final Both leaving = new Both();
        // Added before leaving, so it removes itself while the dispatch is still walking the list,
        // just ahead of the next listener.
        manager.addListener(TocRequest.class, new TocRequest()
        {
            @Override
            public void toggleToc()
            {
                DispatchListenersManager.getInstance().removeListener(TocRequest.class, this);
                leaving.toggleToc();
            }
        });
        manager.addListener(TocRequest.class, leaving);
        try
        {
            // generic form
            manager.perform(new DispatchEvent<TocRequest>(TocRequest.class)
            {
                @Override
                public void dispatch(TocRequest listener)
                {
                    listener.toggleToc();
                }
            });
            // raw form, as most callers write it
            manager.perform(new DispatchEvent(TocRequest.class)
            {
                @Override
                public void dispatch(Object listener)
                {
                    ((TocRequest) listener).toggleToc();
                }
            });
            // One call per perform: the generic and raw forms reach the listener the same way.
            assertEquals("[toc, toc]", toc.calls.toString());
            assertEquals("[]", search.calls.toString());
            // the self-removing listener ran once, the one after it twice
            assertEquals("[toc, toc, toc]", leaving.calls.toString());

            // After this, toc must hear no more TocRequest events; the count below stays at two.
            manager.removeListener(TocRequest.class, toc);
            manager.perform(new DispatchEvent2<SearchRequest, Boolean, String>(SearchRequest.class)
            {
                @Override
                public void dispatch(SearchRequest listener, Boolean visible, String query)
                {
                    listener.setSearchVisibility(visible, query);
                }
            }, true, "word");
            manager.perform(new DispatchEvent<TocRequest>(TocRequest.class)
            {
                @Override
                public void dispatch(TocRequest listener)
                {
                    listener.toggleToc();
                }
            });
            assertEquals("[toc, toc]", toc.calls.toString());
            assertEquals("[visible true word]", search.calls.toString());
        }
        finally
        {
            // toc was already removed above, so this removal must also work for a listener that is
            // no longer registered.
            manager.removeListener(TocRequest.class, toc);
            manager.removeListener(TocRequest.class, leaving);
            manager.removeListener(SearchRequest.class, search);
        }
    }

    @Test
    public void performWithArgumentsCallsTheInterfaceMethodTakingThem()
    {
        DispatchListenersManager manager = DispatchListenersManager.getInstance();
        Both search = new Both();
        manager.addListener(SearchRequest.class, search);
        try
        {
            // The arguments pick the interface method: (false, "page") goes to setSearchVisibility
            // and no arguments to toggleSearch, in that order.
            manager.perform(SearchRequest.class, false, "page");
            manager.perform(SearchRequest.class);
            assertEquals("[visible false page, search]", search.calls.toString());
        }
        finally
        {
            manager.removeListener(SearchRequest.class, search);
        }
    }
}
