/*
 * Walks from the search box to six subjects and on to each subject's first item, checking its
 * list, description, title and the detail page it opens. Each row of the table gives the term
 * searched, the subject's description, the first item's name, the detail page's fragment class,
 * the argument key that names the item, and that item's id. The fragment lookup, back and argument
 * helpers come from HomeJobsTest.
 */
package com.torreren.fragment;

import static com.torreren.fragment.HomeJobsTest.arg;
import static com.torreren.fragment.HomeJobsTest.back;
import static com.torreren.fragment.HomeJobsTest.current;
import static com.torreren.fragment.HomeJobsTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredex.dyst.AppRun;
import com.pelredex.dyst.R;
import com.torreren.base.activity.BaseActivity;
import com.torreren.views.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Subjects, opened from the search results: each type's content list and its items' detail pages. */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobsTest {

	private static ListView list(BaseActivity activity, int id) {
		// The pull-to-refresh view wraps a ListView; adapters and item clicks go through that
		// inner list.
		return ((PullToRefreshListView) activity.findViewById(id)).getListView();
	}

	/** Rows of data in a pull list (its header and footer left out). */
	private static int count(ListView list) {
		// The adapter counts the header and the footer, so 2 is taken off; an adapter count of 4
		// gives 2 rows, and a list with no adapter gives 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
	}

	@Test
	public void subjectsFromTheSearchShowTheirListsAndOpenTheirItems() {
		BaseActivity activity = home();
		activity.findViewById(R.id.search_button).performClick();
		assertTrue(AppRun.waitFor(() -> current(activity) instanceof SearchFragment && current(activity).getView() != null));
		// subject name, description, the first item's name, its detail page and the argument naming it
		Object[][] subjects = {
				{"新闻精选", "近期新闻节目精选。", "新闻联播 今日", TvDemandDetailsFragment.class, "tvDemand_videoId", "1001"},
				{"听新闻", "广播新闻合集。", "午间新闻 今日", AudioDetailFragment.class, "programId", "2001"},
				{"好书推荐", "本月推荐阅读。", "平凡的日子", BookContentFragment.class, "bookId", "3001"},
				{"身边事", "本地资讯合集。", "市区新开三条公交线路", MicroblogDetailsFragment.class, "microblogId", "5001"},
				{"轻松一刻", "轻松有趣的短视频。", "办公室趣事", NetVideoDetailFragment.class, "videoId", "1011"},
				{"怀旧金曲", "经典歌曲合集。", "茉莉花", MusicDetailFragment.class, "audioId", "2013"}};
		for (Object[] subject : subjects) {
			AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.search);
			box.setText((String) subject[0]);
			// IME_ACTION_SEARCH stands for the keyboard's search key, which starts the search.
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			ListView results = list(activity, R.id.search_pull_list);
			assertTrue(AppRun.waitFor(() -> AppRun.texts(results).contains(subject[0])));
			// Position 1 is the first result, after the header at 0.
			results.performItemClick(null, 1, results.getItemIdAtPosition(1));

			// The subject page is ready only once its content list holds exactly two rows.
			assertTrue(AppRun.waitFor(() -> current(activity) instanceof SubjectDetailsFragment
					&& activity.findViewById(R.id.subjectDetails_content) != null
					&& count(list(activity, R.id.subjectDetails_content)) == 2));
			List<String> texts = AppRun.texts(current(activity).getView());
			// The description is shown indented by two ideographic spaces (U+3000).
			assertTrue(texts.toString(), texts.contains("\u3000\u3000" + subject[1]) && texts.contains(subject[2]));
			assertEquals(subject[0], ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
			ListView items = list(activity, R.id.subjectDetails_content);
			items.performItemClick(null, 1, items.getItemIdAtPosition(1));
			assertTrue(AppRun.waitFor(() -> ((Class<?>) subject[3]).isInstance(current(activity))));
			// The item's id reaches the detail page under the key for its type, and "from" names
			// the subject page as its origin.
			assertEquals(subject[5], arg(activity, (String) subject[4]));
			assertEquals("Subject", arg(activity, "from"));
			// The first back leaves the item page and the second leaves the subject page, which
			// returns to the search.
			back(activity);
			back(activity);
			assertTrue(AppRun.waitFor(() -> current(activity) instanceof SearchFragment));
		}
	}
}
