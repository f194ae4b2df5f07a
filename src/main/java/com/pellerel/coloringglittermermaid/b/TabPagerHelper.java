/*
 * Keeps a TabLayout in step with a ViewPager: one tab per adapter page titled by getPageTitle, tab
 * taps moving the pager, page swipes moving the indicator, and adapter or data changes rebuilding
 * the tabs. The constructor wires every listener through attach, and detach removes them.
 * Rebuilds, deferred scrolls and reselection run as Runnables posted to the TabLayout. Each is
 * held in a pending field that is null when nothing is queued. With centering on, layoutTabs
 * measures the tabs to pick either fixed fill mode or centred scrollable mode.
 */
package com.pellerel.coloringglittermermaid.b;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TabPagerHelper
{
	/**
	 * Off by default; once setCenterTabs turns it on, every rebuild goes through scrollTo and
	 * layoutTabs.
	 */
	protected boolean centerTabs = false;
	protected TabLayout tabLayout;
	protected ViewPager viewPager;
	/**
	 * True only inside populateTabs, so selections made while rebuilding do not move the pager.
	 */
	protected boolean populating;
	protected DataSetObserver dataObserver;
	protected TabLayout.OnTabSelectedListener tabSelectedListener;
	protected TabPageChangeListener tabPageListener;
	protected ViewPager.OnAdapterChangeListener adapterListener;
	protected Runnable pendingPopulate;
	protected Runnable pendingSelect;
	protected Runnable pendingScroll;

	public TabPagerHelper(TabLayout tab, ViewPager pager)
	{
		// The pager must already have its adapter, because attach registers the data observer on
		// it.
		if (pager.getAdapter() == null)
			throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");

		tabLayout = tab;
		viewPager = pager;

		dataObserver = new DataSetChangeObserver();
		tabSelectedListener = new TabSelectedListener();
		tabPageListener = new TabPageChangeListener(this.tabLayout);
		adapterListener = new AdapterChangeListener();

		attach(tabLayout, viewPager);
	}

	/**
	 * Moves the strip and indicator to the selected tab with offset 0 without selecting any tab
	 * anew.
	 */
	private void reselectCurrentTab()
	{
		tabLayout.setScrollPosition(tabLayout.getSelectedTabPosition(), 0, false);
	}

	/**
	 * Returns MODE_SCROLLABLE when the tabs at natural width fill or overflow the padded width, or
	 * when the widest tab needs at least an equal share. With 300 px and tabs of 80, 90 and 100
	 * px, the total 270 fits, but 100 >= 300 / 3, so the result is scrollable; three 80 px tabs
	 * give fixed. With no tabs it returns MODE_FIXED.
	 */
	public int computeTabMode(TabLayout tabLayout)
	{
		// The TabLayout's first child is taken to be the LinearLayout that holds the tab views.
		LinearLayout tabStrip = (LinearLayout)tabLayout.getChildAt(0);

		int childCount = tabStrip.getChildCount();
		int totalWidth = 0;
		int singleChildWidth = 0;
		int mode = TabLayout.MODE_FIXED;

		int contentWidth = tabLayout.getMeasuredWidth() -
			tabLayout.getPaddingLeft() - tabLayout.getPaddingRight();
		int contentHeight = tabLayout.getMeasuredHeight() -
			tabLayout.getPaddingTop() - tabLayout.getPaddingBottom();

		if (childCount == 0)
			return mode;

		int heightSpec = View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.AT_MOST);

		for (int i = 0; i < childCount; i++)
		{
			View child = tabStrip.getChildAt(i);

			// Each tab is measured with no width limit and at most the content height, giving its
			// natural width.
			child.measure(View.MeasureSpec.UNSPECIFIED, heightSpec);
			totalWidth += child.getMeasuredWidth();
			singleChildWidth = Math.max(singleChildWidth, child.getMeasuredWidth());
		}

		// Tabs that do not fit the available width need scrollable mode
		fscrollable:
		{
			if (totalWidth >= contentWidth)
			{
				mode = TabLayout.MODE_SCROLLABLE;
				break fscrollable;
			}

			if (singleChildWidth >= (contentWidth / childCount))
			{
				mode = TabLayout.MODE_SCROLLABLE;
				break fscrollable;
			}
		}

		return mode;
	}
	
	public void updateAllTabViews()
	{
		for (int i = 0, tabCount = tabLayout.getTabCount(); i < tabCount; i++)
			updateTabView(tabLayout.getTabAt(i));
	}

	/**
	 * A negative position keeps the current scroll. If ViewCompat.isLaidOut(tabLayout) is false the layout is
	 * posted, and calls made while one is pending are dropped.
	 */
	public void scrollTo(final int position)
	{
		if (pendingScroll == null)
		{
			int newScroll = position < 0 ? tabLayout.getScrollX() : position;
			if (ViewCompat.isLaidOut(tabLayout))
			{
				layoutTabs(tabLayout, newScroll);
			}
			else
			{
				final int scroll = newScroll;
				pendingScroll = new Runnable()
				{
					public void run()
					{
						// Cleared first, so a scrollTo made after this run is no longer dropped.
						pendingScroll = null;
						layoutTabs(tabLayout, scroll);
					}
				};
				tabLayout.post(pendingScroll);
			}
		}
	}

	/**
	 * Moves the data observer from the old adapter to the new one and rebuilds the tabs; a null
	 * new adapter leaves no tabs.
	 */
	public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter)
	{
		if (viewPager == pager)
		{
			if (oldAdapter != null)
				oldAdapter.unregisterDataSetObserver(dataObserver);
			if (newAdapter != null)
				newAdapter.registerDataSetObserver(dataObserver);
			populateTabs(tabLayout, newAdapter, viewPager.getCurrentItem());
		}
	}

	public void resetTabView(TabLayout.Tab tabLayoutTab)
	{
		if (tabLayoutTab.getCustomView() == null)
			tabLayoutTab.setCustomView((View)null);
	}

	/**
	 * Measures the tabs as scrollable and centred, then keeps that setup or switches to fixed
	 * tabs that fill the width.
	 */
	public void layoutTabs(TabLayout tabLayout, int scrollPosition)
	{
		// Saved before the mode is forced to scrollable; below it decides between restoring the
		// scroll and reselecting.
		int lastMode = tabLayout.getTabMode();
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
		int mode = computeTabMode(tabLayout);
		// Drops a reselect queued by an earlier layout; the scrollable branch may queue a new one.
		cancelSelect();
		if (mode == TabLayout.MODE_FIXED)
		{
			tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}
		else
		{
			LinearLayout strip = (LinearLayout)tabLayout.getChildAt(0);
			strip.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// When the previous mode was scrollable the old scroll is restored at once. Otherwise the
			// current tab is reselected on the next frame.
			if (lastMode == TabLayout.MODE_SCROLLABLE)
				tabLayout.scrollTo(scrollPosition, 0);
			else
			{
				pendingSelect = new SelectTabRunnable();
				this.tabLayout.post(pendingSelect);
			}
		}
	}

	/**
	 * Tabs are built before the tab listener is added, so the selection made while building never
	 * reaches onTabSelected.
	 */
	public void attach(TabLayout tab, ViewPager pager)
	{
		PagerAdapter adapter = pager.getAdapter();
		if (adapter == null)
			throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");

		populateTabs(tab, adapter, pager.getCurrentItem());

		pager.getAdapter().registerDataSetObserver(dataObserver);

		pager.addOnPageChangeListener(tabPageListener);

		pager.addOnAdapterChangeListener(adapterListener);

		tab.addOnTabSelectedListener(tabSelectedListener);
	}

	/**
	 * Undoes attach, so a helper that is replaced leaves no listener behind.
	 */
	public void detach()
	{
		viewPager.getAdapter().unregisterDataSetObserver(dataObserver);
		viewPager.removeOnPageChangeListener(tabPageListener);
		viewPager.removeOnAdapterChangeListener(adapterListener);
		tabLayout.removeOnTabSelectedListener(tabSelectedListener);
	}

	protected void populateTabs(TabLayout tab, PagerAdapter adapter, int pagerPosition)
	{
		try
		{
			populating = true;
			// Saved before the tabs are removed and restored at the end, so a rebuild keeps the
			// strip's scroll.
			int position = tab.getScrollX();
			tab.removeAllTabs();
			if (adapter != null)
			{
				int numPages = adapter.getCount();
				for (int i = 0; i < numPages; ++i)
				{
					TabLayout.Tab tabItem = createTabItem(tab, adapter, i);
					// Added unselected, so only one tab is selected, after the loop.
					tab.addTab(tabItem, false);
					updateTabView(tabItem);
				}
				// Clamps the pager position to the last tab: position 5 with 3 pages selects tab
				// 2, while 0 pages give -1 and nothing is selected.
				final int selIndex = Math.min(pagerPosition, numPages - 1);
				if (selIndex >= 0)
				{
					final TabLayout.Tab tabToSelect = tab.getTabAt(selIndex);
					tabToSelect.select();
				}
			}
			// With centering the saved scroll goes through scrollTo and layoutTabs; otherwise it
			// is restored only in scrollable mode.
			if (centerTabs)
				scrollTo(position);
			else
			{
				if (tab.getTabMode() == TabLayout.MODE_SCROLLABLE)
					tab.scrollTo(position, 0);
			}
		}
		finally
		{
			// Reset in finally, so an exception from the adapter cannot leave later tab taps
			// ignored.
			populating = false;
		}
	}

	public void setCenterTabs(boolean center)
	{
		// Only a change acts: turning on lays out at the current scroll (-1), and turning off
		// drops a queued scroll.
		if (centerTabs != center)
		{
			centerTabs = center;
			if (centerTabs)
				scrollTo(-1);
			else
				cancelScroll();
		}
	}

	public TabLayout.Tab createTab(TabLayout tab, PagerAdapter adapter, int position)
	{
		TabLayout.Tab tabLayoutTab = tab.newTab();
		tabLayoutTab.setText(adapter.getPageTitle(position));
		return tabLayoutTab;
	}

	/**
	 * Several data changes before the post runs collapse into one rebuild, since each call removes
	 * the queued one and posts a new one; a queued reselect is dropped too.
	 */
	public void scheduleUpdate()
	{
		cancelSelect();
		cancelPopulate();
		if (pendingPopulate == null)
			pendingPopulate = new PopulateRunnable();
		tabLayout.post(pendingPopulate);
	}

	public void onTabSelected(TabLayout.Tab tabLayoutTab)
	{
		// Skips selections made by populateTabs; a user tap sets the pager page and drops a queued
		// reselect.
		if (!populating)
		{
			viewPager.setCurrentItem(tabLayoutTab.getPosition());

			cancelSelect();
		}
	}

	public TabLayout.Tab createTabItem(TabLayout tab, PagerAdapter adapter, int position)
	{
		return createTab(tab, adapter, position);
	}

	/**
	 * Each cancel method removes its queued Runnable and nulls the field, so null means nothing is
	 * queued.
	 */
	public void cancelScroll()
	{
		if (pendingScroll != null)
		{
			tabLayout.removeCallbacks(pendingScroll);
			pendingScroll = null;
		}
	}

	public void onTabUnselected(TabLayout.Tab tabLayoutTab)
	{
	}

	public void cancelPopulate()
	{
		if (pendingPopulate != null)
		{
			tabLayout.removeCallbacks(pendingPopulate);
			pendingPopulate = null;
		}
	}

	public void onTabReselected(TabLayout.Tab tabLayoutTab)
	{
	}

	public void cancelSelect()
	{
		if (pendingSelect != null)
		{
			tabLayout.removeCallbacks(pendingSelect);
			pendingSelect = null;
		}
	}

	public void updateTabView(TabLayout.Tab tab)
	{
		resetTabView(tab);
	}

	/**
	 * Any data change on the pager's adapter lands here and schedules one posted rebuild.
	 */
	class DataSetChangeObserver extends DataSetObserver
	{
		@Override
		public void onChanged()
		{
			scheduleUpdate();
		}
	}

	class PopulateRunnable implements Runnable
	{
		public void run()
		{
			populateTabs(tabLayout, viewPager.getAdapter(), viewPager.getCurrentItem());
		}
	}

	class SelectTabRunnable implements Runnable
	{
		public void run()
		{
			pendingSelect = null;
			reselectCurrentTab();
		}
	}

	class AdapterChangeListener implements ViewPager.OnAdapterChangeListener
	{
		@Override
		public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter)
		{
			TabPagerHelper.this.onAdapterChanged(pager, oldAdapter, newAdapter);
		}
	}
	
	class TabSelectedListener implements TabLayout.OnTabSelectedListener
	{
		public void onTabSelected(TabLayout.Tab tabLayoutTab)
		{
			TabPagerHelper.this.onTabSelected(tabLayoutTab);
		}

		public void onTabUnselected(TabLayout.Tab tabLayoutTab)
		{
			TabPagerHelper.this.onTabUnselected(tabLayoutTab);
		}

		public void onTabReselected(TabLayout.Tab tabLayoutTab)
		{
			TabPagerHelper.this.onTabReselected(tabLayoutTab);
		}
	}


	/**
	 * Mirrors pager scrolling onto the tabs. It holds the TabLayout weakly, so the pager's
	 * reference to this listener does not keep the layout reachable, and it does nothing once the
	 * layout is gone.
	 */
	protected static class TabPageChangeListener implements ViewPager.OnPageChangeListener
	{
		private final WeakReference<TabLayout> tabLayoutRef;
		private int previousState;
		private int scrollState;

		public TabPageChangeListener(TabLayout tabLayout)
		{
			tabLayoutRef = new WeakReference<>(tabLayout);
		}

		/**
		 * True while the user drags, or while settling right after a drag. Settling
		 * after a programmatic page change leaves the indicator alone.
		 */
		private boolean isIndicatorUpdating()
		{
			if ((scrollState != ViewPager.SCROLL_STATE_DRAGGING) && (scrollState != ViewPager.SCROLL_STATE_SETTLING || previousState != ViewPager.SCROLL_STATE_DRAGGING))
			{

				return false;
			}
			else
			{
				return true;
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			TabLayout tab = tabLayoutRef.get();
			// Only a tab that is not already selected is selected, through the non-public
			// selectTab.
			if (tab != null && tab.getSelectedTabPosition() != position)
			{
				// The flag is true only when the pager is idle.
				boolean selfUpdate = scrollState == ViewPager.SCROLL_STATE_IDLE;
				SelectTabInvoker.selectTab(tab, tab.getTabAt(position), selfUpdate);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			TabLayout tab = tabLayoutRef.get();
			if (tab != null)
			{
				// Scroll events from programmatic page changes leave the indicator where it is.
				if (!isIndicatorUpdating())
				{
					return;
				}

				boolean updateIndicator;

				int oldState = scrollState;

				if (oldState == ViewPager.SCROLL_STATE_DRAGGING)
				{
					updateIndicator = true;
				}
				else
				{
					updateIndicator = oldState == ViewPager.SCROLL_STATE_SETTLING && previousState == ViewPager.SCROLL_STATE_DRAGGING;
				}

				// Position 1 with offset 0.5 places the indicator halfway between tabs 1 and 2.
				tab.setScrollPosition(position, positionOffset, updateIndicator);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			previousState = scrollState;
			scrollState = state;

		}
	}

	// Calls TabLayout's non-public selectTab through reflection.
	static class SelectTabInvoker
	{

		/**
		 * Looked up once, when the class is first used; if TabLayout has no such method, class
		 * setup fails with the IllegalStateException from findMethod.
		 */
		private static final Method selectTabMethod = findMethod(TabLayout.class,
			"selectTab",
			TabLayout.Tab.class,
			Boolean.TYPE);

		private static RuntimeException unwrapException(InvocationTargetException exc)
		{
			Throwable targetException = exc.getTargetException();
			// Runtime exceptions from selectTab are rethrown unchanged, and any other cause is
			// wrapped in IllegalStateException.
			if (targetException instanceof RuntimeException)
			{
				throw (RuntimeException) targetException;
			}
			else
			{
				throw new IllegalStateException(targetException);
			}

		}

		private static Method findMethod(Class<?> cls,
										 String methodName,
										 Class ... parameterTypes)
		{
			try
			{
				final Method m = cls.getDeclaredMethod(methodName, parameterTypes);
				// Lets the non-public method be invoked from outside TabLayout.
				m.setAccessible(true);
				return m;
			}
			catch (NoSuchMethodException exc)
			{
				throw new IllegalStateException(exc);
			}
		}

		public static void selectTab(TabLayout tab, TabLayout.Tab tabLayoutTab, boolean updateCurrentPager)
		{
			try
			{
				selectTabMethod.invoke(tab, tabLayoutTab, updateCurrentPager);
			}
			catch (IllegalAccessException e)
			{
				new IllegalStateException(e);
			}
			catch (InvocationTargetException e)
			{
				unwrapException(e);
			}
		}
	}
}
