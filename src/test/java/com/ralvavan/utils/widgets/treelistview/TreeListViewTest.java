/*
 * Checks TreeListView driven by a BaseTreeAdapter over a small tree: clicking a group row expands
 * or collapses it, an expanded sub-group keeps its state while an ancestor is collapsed and
 * reopened, a leaf click changes nothing, and every click still reaches the item click listener.
 * The list's adapter is a TreeGlueAdapter that flattens the visible rows, and rows() reads their
 * names through it. ItemAdapter hands each group's children to a new ItemAdapter one level deeper.
 */
package com.ralvavan.utils.widgets.treelistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeListViewTest
{
    /** A node of the test tree. */
    static final class Item
    {
        final String name;
        final List<Item> children;

        Item(String name, Item... children)
        {
            this.name = name;
            // Copies the varargs into an ArrayList of its own rather than keeping the fixed-size
            // list from Arrays.asList.
            this.children = new ArrayList<Item>(Arrays.asList(children));
        }
    }

    static final class ItemAdapter extends BaseTreeAdapter<Item>
    {
        ItemAdapter(Context context, List<Item> items, int level)
        {
            super(context, items, level);
        }

        @Override
        public BaseTreeAdapter<Item> abstractGetChildAdapter(int groupPos, int level)
        {
            // The child adapter covers the children of the group at groupPos, at the level it is
            // given.
            return new ItemAdapter(_context, _boundItems.get(groupPos).children, level);
        }

        @Override
        public View abstractGetView(int groupPos, int childPos, View oldView, ViewGroup group)
        {
            TextView view = oldView == null ? new TextView(_context) : (TextView) oldView;
            view.setText(_boundItems.get(childPos).name);
            return view;
        }
    }

    private static List<String> rows(TreeListView list)
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // The glue adapter's items are the Item objects themselves, so the cast gives each
            // visible row's node.
            names.add(((Item) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    @Test
    public void clicksExpandAndCollapseGroupsAndKeepNestedStateWhileLeavesOnlyReachTheListener()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The tree is a with children a1 (which has child a1x) and a2, plus the leaf b.
        List<Item> roots = Arrays.asList(new Item("a", new Item("a1", new Item("a1x")), new Item("a2")), new Item("b"));
        TreeListView list = new TreeListView(context);
        list.setTreeAdapter(new ItemAdapter(context, roots, 0));
        final List<Integer> clicked = new ArrayList<Integer>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                clicked.add(position);
            }
        });
        TreeGlueAdapter glue = (TreeGlueAdapter) list.getAdapter();
        assertEquals(Arrays.asList("a", "b"), rows(list));

        // Clicking row 0 (a) expands it, inserting a1 and a2 below it.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("a", "a1", "a2", "b"), rows(list));
        assertTrue(glue.isExpanded(0));
        // Row 1 is now a1, so its child a1x appears between a1 and a2.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("a", "a1", "a1x", "a2", "b"), rows(list));

        // a leaf neither expands nor collapses anything
        list.performItemClick(null, 4, 4);
        assertEquals(5, glue.getCount());
        assertFalse(glue.isExpanded(4));

        // collapsing the root hides the grandchild; expanding it shows the nested state again
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("a", "b"), rows(list));
        // Reopening a shows a1x again, because a1 stayed expanded while hidden.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("a", "a1", "a1x", "a2", "b"), rows(list));
        // Every one of the five clicks reached the listener, in order: rows 0, 1, 4, 0 and 0.
        assertEquals(Arrays.asList(0, 1, 4, 0, 0), clicked);
    }
}
