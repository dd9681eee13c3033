/*
 * Exercises the pull-to-refresh views. One test covers the PullToRefreshGridView header label
 * after a refresh without network. The other covers PullToRefreshListView wrapping its adapter so
 * data rows sit after a header row, and SqliteBufferUtil.dealHideFooter deciding from the total
 * count whether the load-more footer hides.
 */
package com.torreren.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;
import com.torreren.adapter.TvDemandListNewAdapter;
import com.torreren.netutils.SqliteBufferUtil;
import com.torreren.pojos.ProgramType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/**
	 * A fresh started activity for each test instance serves as the views' context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aRefreshWithoutNetworkShowsItsLabelThenReturnsToRest() {
		PullToRefreshGridView grid = new PullToRefreshGridView(activity, Robolectric.buildAttributeSet().build());
		TextView header = (TextView) grid.findViewById(R.id.pulldown_header_text);
		String rest = activity.getString(R.string.pull_to_refresh_pull_label);
		String noNet = activity.getString(R.string.pull_refresh_list_no_net);

		grid.onRefreshNoNet();
		// Completing the load right after the no-network call must not restore the rest label at
		// once.
		grid.onRefreshComplete();
		assertEquals("a finished load leaves the no-network label to its timer", noNet, header.getText().toString());
		// A timer later puts the rest label back.
		assertTrue(AppRun.waitFor(() -> rest.equals(header.getText().toString())));
	}

	@Test
	public void rowIOfTheAdapterIsPositionIPlusOneAndTheFooterFollowsTheTotal() {
		PullToRefreshListView listView = new PullToRefreshListView(activity);
		TvDemandListNewAdapter adapter = new TvDemandListNewAdapter(activity);
		listView.getListView().setAdapter(adapter);
		List<ProgramType> rows = new ArrayList<ProgramType>();
		for (String name : new String[] { "新闻联播", "综艺大观" }) {
			ProgramType type = new ProgramType();
			type.setItemsName(name);
			type.setProgramName(name + "栏目");
			rows.add(type);
		}
		adapter.setResultList(rows);

		// The list wraps the adapter, so position 0 is the header and adapter row i is list
		// position i + 1.
		WrapperListAdapter wrapper = (WrapperListAdapter) listView.getListView().getAdapter();
		assertSame(adapter, wrapper.getWrappedAdapter());
		assertSame(rows.get(0), listView.getListView().getItemAtPosition(1));
		// Position 2 of the wrapper is adapter row 1, the second ProgramType.
		TextView top = (TextView) wrapper.getView(2, null, listView.getListView()).findViewById(R.id.tvDemand_center_top);
		assertEquals("综艺大观", top.getText().toString());

		SqliteBufferUtil<ProgramType> util = new SqliteBufferUtil<ProgramType>(activity);
		// With 2 rows shown of 50 on the server the footer stays; a total of 2, equal to the rows
		// shown, hides it.
		assertFalse("more rows on the server: the footer stays", util.dealHideFooter(listView, 50));
		assertTrue("all rows shown: the footer hides", util.dealHideFooter(listView, 2));
	}
}
