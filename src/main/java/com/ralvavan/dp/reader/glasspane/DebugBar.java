/*
 * Builds a debug menu as a static tree of labeled actions and shows it as a sliding, red-tinted
 * tree list inside the glasspane. The first initView call runs DebugView.initAdapter, which
 * rebuilds the item tree from initDefaultItems and from the factories that method registers. It
 * then wraps the tree in one shared adapter. Clicking a row runs that item's Runnable, if it has
 * one. Feature requests from the glasspane open or close the sliding view.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.SideToolbarController;
import com.ralvavan.dp.reader.engine.debug.AnimatedImageViewTest;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.widgets.SlidingView;
import com.ralvavan.utils.widgets.treelistview.AnimatedTreeListView;
import com.ralvavan.utils.widgets.treelistview.BaseTreeAdapter;
import com.ralvavan.utils.widgets.treelistview.ITreeAdapter;
import com.github.jiboo.dwiinaar.bitmapmanager.BitmapPool;

import java.util.ArrayList;
import java.util.List;

public class DebugBar extends Glasspane.GlasspaneBar
{
	public DebugBar(final Glasspane glasspane)
	{
		super(glasspane, Glasspane.FEATURE_DEBUG, Glasspane.GROUP_DEFAULT);
	}

	protected DebugView _view;
	
	/**
	 * The view is built only once and returned on later calls. initAdapter must run before the
	 * DebugView constructor, because the constructor reads DebugView.sAdapter.
	 */
	@Override
	public View initView(Context context, String folderPrefix, AVEDocument avedoc, final ReaderView readerView)
	{
		if (_view == null)
		{
			DebugView.initAdapter(context, folderPrefix, avedoc, readerView);
	
			_view = new DebugView(context);
			_view.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
		}
		
		return _view;
	}
	
	@Override
	public View getView()
	{
		return _view;
	}
	
	/**
	 * Fading the glasspane out always closes the debug panel, whatever state it had.
	 */
	@Override
	public void onFadeOut(boolean withLayer)
	{
		_view.setState(false);
	}
	
	/**
	 * The base call keeps the shared feature handling, then the sliding view opens or closes to
	 * match state.
	 */
	@Override
	public void setFeatureState(boolean state, boolean animated, Object data)
	{
		super.setFeatureState(state, animated, data);
		
		_view.setState(state, animated);
	}
	
	@Override
	public void toggleBarState()
	{
		_view.toggle();
	}
	
	/**
	 * Glasspane.getFeatureBarState relies on this value to decide which way toggleDebug flips the
	 * panel.
	 */
	@Override
	public boolean getBarState()
	{
		return _view.isShown();
	}

	/**
	 * One node of the debug tree. A node with a null _action only groups children, and clicking it
	 * runs nothing.
	 */
	public static class DebugItem
	{
		protected Runnable _action;
		protected String _text;
		protected List<DebugItem> _children = new ArrayList<DebugItem>();
	}

	private static DebugItem addChild(List<DebugItem> siblings, String text, Runnable runnable)
	{
		DebugItem child = new DebugItem();
		child._text = text;
		child._action = runnable;
		siblings.add(child);
		
		return child;
	}
	
	protected static List<DebugItem> sItems = new ArrayList<DebugItem>();
	/**
	 * A null fromWhere adds a top-level entry to sItems. Otherwise the entry goes under fromWhere.
	 * The returned item can be passed back in to nest further entries.
	 */
	public static DebugItem addDebugItem(DebugItem fromWhere, String text, Runnable runnable)
	{
		return addChild(fromWhere == null ? sItems : fromWhere._children, text, runnable);
	}

	/**
	 * Factories receive the document and reader view, so their actions can capture them.
	 * initDefaultItems has no such arguments, so plain items cannot.
	 */
	public static interface DebugMenuFactory
	{
		public void buildDebugItem(Context context, String folderPrefix, AVEDocument avedoc, final ReaderView readerView);
	}
	
	/**
	 * Factories run only inside initAdapter, after the lists are cleared and initDefaultItems has
	 * registered its own.
	 */
	protected static List<DebugMenuFactory> sFactories = new ArrayList<DebugMenuFactory>();
	public static void registerFactory(DebugMenuFactory factory)
	{
		sFactories.add(factory);
	}
	
	public static class DebugTreeAdapter extends BaseTreeAdapter<DebugItem>
	{
		public DebugTreeAdapter(Context context, List<DebugBar.DebugItem> boundItems, int level)
		{
			super(context, boundItems, level);
		}

		/**
		 * Each tree level gets its own adapter over the children of the chosen group, with the
		 * level passed through unchanged.
		 */
		@Override
		public BaseTreeAdapter<DebugItem> abstractGetChildAdapter(int groupPos, int level)
		{
			return new DebugTreeAdapter(_context, _boundItems.get(groupPos)._children, level);
		}

		@Override
		public View abstractGetView(int groupPos, int childPos, View oldView, ViewGroup group)
		{
			TextView view;
			
			// A recycled row is reused as a TextView. Only new rows get the 25 text size set here.
			if (oldView == null)
			{
				view = new TextView(_context);
				view.setTextSize(25);
			}
			else
				view = (TextView)oldView;
			
			view.setText(_boundItems.get(childPos)._text);
			
			return view;
		}
	}

	/**
	 * The tree adapter is static, so every DebugView instance shows the same item tree.
	 */
	public static class DebugView extends SlidingView
	{
		public DebugView(Context context)
		{
			super(context);
			
			setContentView(_listView = new AnimatedTreeListView(getContext())
			{
				{
					setBackgroundColor(0x99FF0000);
					setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// The adapter's item at the clicked position is cast straight to
							// DebugItem. A null item or a null action makes the click do nothing.
							DebugItem item = (DebugItem)_listView.getAdapter().getItem(position);

							Runnable r = null;
							if (item != null)
								r = item._action;

							if (r != null)
								r.run();
						}
					});
					
					setTreeAdapter(sAdapter);
				}
			});
		}
		
		protected AnimatedTreeListView _listView;
		
		/**
		 * Stays null until the first initAdapter call, and nothing shown here resets it. Later
		 * calls therefore keep the tree built the first time.
		 */
		protected static ITreeAdapter sAdapter = null;
		public static void initAdapter(Context context, String folderPrefix, AVEDocument avedoc, final ReaderView readerView)
		{
			if (sAdapter == null)
			{
				// Both lists are emptied first, so the tree holds only what initDefaultItems adds
				// directly plus what the factories it registers add.
				sItems.clear();
				sFactories.clear();

				initDefaultItems();
				
				// Factories run in registration order, so their entries follow the items added
				// directly. For example, "OldBitmapCache" and "AnimatedImage" come after "Memory"
				// at the top level.
				for (DebugMenuFactory factory : sFactories)
					factory.buildDebugItem(context, folderPrefix, avedoc, readerView);
				
				sAdapter = new DebugTreeAdapter(context, sItems, 0);
			}
		}
	}

	/**
	 * Adds the plain items at once and registers factories for items that need a Context or
	 * ReaderView. The factories are invoked later by initAdapter.
	 */
	public static void initDefaultItems()
	{
		// The action throws a RuntimeException from the click handler, simulating a crash.
		addDebugItem(null, "Crash", new Runnable()
		{
			public void run()
			{
				throw new RuntimeException("Simulated crash, ignore it, thanks. UTF8 logs testing: (╯°□°）╯︵ ┻━┻");
			}
		});

		DebugItem dbg;
		
		dbg = addDebugItem(null, "BitmapManager", null);
		addDebugItem(dbg, "Clear bin", new Runnable()
		{
			public void run()
			{
				BitmapPool.getInstance().clear();
			}
		});
		addDebugItem(dbg, "Evict all cache", new Runnable()
		{
			public void run()
			{
				BitmapPool.getInstance().clear();
			}
		});
		addDebugItem(dbg, "Log stats", new Runnable()
		{
			public void run()
			{
			}
		});
		
		dbg = addDebugItem(null, "FooBar", null);
		// These actions send events to every registered SideToolbarController listener, and
		// Glasspane registers itself as one.
		addDebugItem(dbg, "Show google.com FooBar", new Runnable()
		{
			@Override
			public void run()
			{
				DispatchListenersManager.getInstance().perform(new DispatchEvent<SideToolbarController>(SideToolbarController.class) {
					@Override
					public void dispatch(SideToolbarController listener) {
						listener.setSideToolbarVisibility(true, true);
				}});
			}
		});
		addDebugItem(dbg, "Toggle FooBar", new Runnable()
		{
			@Override
			public void run()
			{
				DispatchListenersManager.getInstance().perform(new DispatchEvent<SideToolbarController>(SideToolbarController.class) {
					@Override
					public void dispatch(SideToolbarController listener) {
						listener.toggleSideToolbar();
				}});
			}
		});

		registerFactory(new DebugMenuFactory() {
			@Override
			public void buildDebugItem(final Context context, String folderPrefix, AVEDocument avedoc, final ReaderView readerView)
			{
				DebugItem dbg;
				
				dbg = addDebugItem(null, "OldBitmapCache", null);
				addDebugItem(dbg, "Clear cache", new Runnable()
				{
					public void run()
					{
						BitmapCache.getInstance(context).clear();
					}
				});
				
			}
		});

		registerFactory(new DebugMenuFactory() {
			@Override
			public void buildDebugItem(final Context context, String folderPrefix, AVEDocument avedoc, final ReaderView readerView)
			{
				DebugItem dbg;
				
				dbg = addDebugItem(null, "AnimatedImage", null);
				addDebugItem(dbg, "Test Activity", new Runnable()
				{
					public void run()
					{
						LEAnimatedImageDescription desc = null;
						// The loop keeps overwriting desc, so the last animated-image element in
						// the current layout container is the one passed to the activity.
						for (LayoutElement e : readerView.getCurrentLayoutContainer().getLayoutElements())
							if (e.getLayoutElementDescription() instanceof LEAnimatedImageDescription)
								desc = (LEAnimatedImageDescription)e.getLayoutElementDescription();

						if (desc != null)
						{
							Intent intent = new Intent(context, AnimatedImageViewTest.class);
							intent.putExtra(AnimatedImageViewTest.EXTRA_DESC, desc);
							context.startActivity(intent);
						}
						else
							Toast.makeText(context, "No AnimatedImage, you dumb fool.", Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		});

		DebugItem mem = addDebugItem(null, "Memory", null);
		addDebugItem(mem, "Log usage", new Runnable()
		{
			public void run()
			{
			}
		});
		
		// This factory captures the "Memory" node created above. It runs after initDefaultItems
		// returns, so "LE Usage (lol)" ends up after "Log usage" under that node.
		registerFactory(new DebugMenuFactory() {
			@Override
			public void buildDebugItem(Context context, String folderPrefix, AVEDocument avedoc, final ReaderView readerView)
			{
				addDebugItem(mem, "LE Usage (lol)", new Runnable()
				{
					public void run()
					{
						// Walks every layout element of the current container and reads its
						// reported memory size. A size of 0 is handled as its own case.
						for (LayoutElement e : readerView.getCurrentLayoutContainer().getLayoutElements())
						{
							long memSize = e.getLayoutElementDescription().getStatus().getMemorySize();
							if (memSize == 0)
								new StringBuilder().append(e).append("\t\t\treported as 0 size, you liar.");
							else
								new StringBuilder().append(e).append("\t\t\t").append(memSize);
						}
					}
				});
			}
		});
	}
}
