/*
 * Runs the net layer against the local MbpServer. CommonService.sendPost posts a request and maps
 * the reply rows onto pojos. DoHttpRequest posts on the ThreadPoolUtils pool and hands the raw
 * reply to a callback. SqliteBufferUtil stores a page of rows in SQLite through
 * SqliteAbstractService and judges from the stored update time whether that page has expired. The
 * asynchronous paths are awaited with AppRun.waitFor.
 */
package com.torreren.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelredex.dyst.AppRun;
import com.torreren.pojos.ProgramType;
import com.torreren.pojos.ResultSetsUtils;
import com.torreren.pojos.Video;
import com.torreren.sqlite.service.SqliteAbstractService;
import com.torreren.utils.DoHttpRequest;
import com.torreren.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mbp.MbpServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {

	/**
	 * Every test here talks to the server, so it is started before each one.
	 */
	@Before
	public void server() {
		MbpServer.ensureStarted();
	}

	@Test
	public void sendPostReturnsTheRowsOfAListCallAsPojosWithTheTotal() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		// cls picks the server call, and beginNum 0 with step 2 asks for the first two rows.
		// totalCount counts all rows, hence a page of 2 but a total above 2.
		params.put("cls", "Video_list");
		params.put("beginNum", "0");
		params.put("step", "2");
		// Only videoId and videoName are filled; videoId is an Integer field, so it is compared
		// with Integer.valueOf below.
		ResultSetsUtils<Video> result = new CommonService<Video>().sendPost(params, Video.class,
				new String[] { "videoId", "videoName" });
		assertEquals(100, result.getResult());
		assertEquals(2, result.getResultSet().size());
		assertTrue(result.getTotalCount() > 2);
		assertEquals("新闻联播 今日", result.getResultSet().get(0).getVideoName());
		assertEquals(Integer.valueOf(1001), result.getResultSet().get(0).getVideoId());
	}

	@Test
	public void doHttpRequestPostsOverHttpsToThePlayUrlHost() {
		// A one-element array lets the anonymous callback, run on a pool thread, hand its reply to
		// the test thread, which polls until it is set.
		final String[] reply = new String[1];
		List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
		data.add(new BasicNameValuePair("cls", "CustomerVisit_add02"));
		data.add(new BasicNameValuePair("visitType", "video"));
		data.add(new BasicNameValuePair("visitValue", "1001"));
		ThreadPoolUtils.execute(new DoHttpRequest(DoHttpRequest.POST, "https://media.example/mbp/ajax/MbpRequest.do",
				data, new DoHttpRequest.CallbackListener() {
					@Override
					public void callBack(String result) {
						reply[0] = result;
					}
				}));
		assertTrue(AppRun.waitFor(() -> reply[0] != null));
		// The reply is passed as the assertion message, so a failure shows what came back.
		assertTrue(reply[0], reply[0].contains("<code>100</code>"));
		assertTrue(reply[0], reply[0].contains("hls/v1001/playlist.m3u8"));
	}

	@Test
	public void theCacheStoresAPageReadsItBackAndExpiresAfterItsSpan() {
		SqliteAbstractService<ProgramType> dao = new SqliteAbstractService<ProgramType>(RuntimeEnvironment.getApplication());
		SqliteBufferUtil<ProgramType> util = new SqliteBufferUtil<ProgramType>(RuntimeEnvironment.getApplication());
		String[] columns = { "programTypeId", "itemsName", "itemsType" };
		String[] cond = { "itemsType" };
		String[] values = { "gbzbfl" };
		// No update time exists yet for this table and condition, which isExpire treats as
		// expired.
		assertTrue("nothing stored yet counts as expired", util.isExpire(dao, "itemType", cond, values));

		ResultSetsUtils<ProgramType> result = new ResultSetsUtils<ProgramType>(100);
		for (String name : Arrays.asList("新闻", "音乐")) {
			ProgramType type = new ProgramType();
			type.setItemsName(name);
			type.setItemsType("gbzbfl");
			result.getResultSet().add(type);
		}
		result.setTotalCount(5);
		// Two rows are saved with a total count of 5, which is kept apart from the row count.
		util.updateSqlite(result, ProgramType.class, dao, "itemType", columns, cond, values, false);
		// the rows, then the update time, are written on the helper's queue thread
		assertTrue(AppRun.waitFor(() -> dao.searchUpdateTimeByTableName("itemType", cond, values).length() > 0));
		assertEquals(2, dao.searchCount("itemType", cond, values));

		List<ProgramType> stored = dao.searchList("itemType", columns, cond, values, 0, 10, ProgramType.class);
		assertEquals("新闻", stored.get(0).getItemsName());
		// Index 1 of the returned array holds the stored total, 5, not the 2 rows.
		assertEquals(5, ((Integer) dao.searchUpdateTimeAndTotalCountByTableName("itemType", cond, values)[1]).intValue());
		assertFalse(util.isExpire(dao, "itemType", cond, values));
		// A negative span makes even the update just written count as expired.
		util.setmExpireSpan(-1000);
		assertTrue(util.isExpire(dao, "itemType", cond, values));
		// Update times are kept per condition value, so a different itemsType has none and counts
		// as expired.
		assertTrue("another condition has no update time", util.isExpire(dao, "itemType", cond, new String[] { "dszbfl" }));
	}
}
