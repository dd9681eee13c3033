/*
 * Lays keywords out as a cloud of TextViews. feedSCKeyword queues up to scMax words. go2Show
 * renders them at once, or, while the view has no size yet, stores the animation type so that
 * onLayout posts the render later. show consumes the queue and shuffles it, then packs the words
 * into rows that fit the inner width. It splits the inner height evenly between the rows and
 * places each word with random offsets, optionally flying it in from the centre.
 */
package com.torreren.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torreren.pojos.CustomerSearch;

/**
 * 热门搜索词云：先 feedSCKeyword 放入关键词，再 go2Show 打乱排成几行显示；
 * 热度等级 "15" 字最大，"10" 次之，其余最小。点击某个词回调 setOnItemClickListener 设置的监听（参数是该 TextView）。
 */
public class KeywordsFlow extends FrameLayout {

	/** go2Show 的动画类型：从中心飞出 */
	public static final int ANIMATION_IN = 0;

	/**
	 * Each word gets one of these colours at random.
	 */
	private static final int[] COLORS = { 0xFFE8603C, 0xFF3C8DE8, 0xFF2EAA5C, 0xFFB455C8, 0xFFE89A1C, 0xFF555555 };

	/**
	 * Length in milliseconds of each word's fly-in animation.
	 */
	private long duration = 800;
	private int scMax = 20;
	private List<CustomerSearch> keywords = new ArrayList<CustomerSearch>();
	private OnClickListener itemClickListener;
	private Random random = new Random();
	/** 还没布局好时，记下要显示的动画类型，布局后再显示；-1 表示没有 */
	private int pendingAnimType = -1;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/** 一次最多显示的关键词个数 */
	public void setSCMAX(int scMax) {
		this.scMax = scMax;
	}

	public boolean feedSCKeyword(CustomerSearch keyword) {
		// Words past the limit are refused with false. Only show clears the queue, so a go2Show is
		// what makes room again.
		if (keywords.size() < scMax) {
			keywords.add(keyword);
			return true;
		}
		return false;
	}

	/**
	 * 显示已放入的关键词（显示后清空，下次重新放入）；视图还没有大小时等布局完成再显示。
	 */
	public void go2Show(int animType) {
		// Before the first layout the width is zero, so the request is deferred. A further call
		// before layout replaces the pending type.
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnimType = animType;
			return;
		}
		pendingAnimType = -1;
		show(animType);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (pendingAnimType >= 0 && getWidth() > 0 && getHeight() > 0) {
			final int animType = pendingAnimType;
			pendingAnimType = -1;
			// Posted rather than run at once, because show adds child views, which would request a
			// new layout in the middle of this pass.
			post(new Runnable() {
				@Override
				public void run() {
					show(animType);
				}
			});
		}
	}

	private void show(int animType) {
		removeAllViews();
		// The queue is copied and then cleared, so words fed after this point wait for the next
		// go2Show.
		List<CustomerSearch> words = new ArrayList<CustomerSearch>(keywords);
		keywords.clear();
		Collections.shuffle(words, random);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();

		// 建好每个词的 TextView 并量出大小，按宽度依次排成几行
		List<List<TextView>> rows = new ArrayList<List<TextView>>();
		List<TextView> row = new ArrayList<TextView>();
		int rowWidth = 0;
		for (CustomerSearch word : words) {
			TextView text = new TextView(getContext());
			text.setText(word.getContent());
			text.setTextSize(textSizeOf(word.getHotGrade()));
			text.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			text.setSingleLine(true);
			text.setPadding(8, 4, 8, 4);
			text.setClickable(true);
			text.setOnClickListener(itemClickListener);
			// Unconstrained measuring gives each word its natural single-line size. That size is
			// used both to fill rows and to place the word.
			text.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = text.getMeasuredWidth();
			// A row always takes at least one word, so a word wider than the inner width sits
			// alone on its own row.
			if (!row.isEmpty() && rowWidth + w > width) {
				rows.add(row);
				row = new ArrayList<TextView>();
				rowWidth = 0;
			}
			row.add(text);
			rowWidth += w;
		}
		if (!row.isEmpty()) {
			rows.add(row);
		}

		// 每行占相同高度，行内剩余宽度分成空隙，位置再随机错开一点
		int slotHeight = rows.isEmpty() ? 0 : height / rows.size();
		// Each row gets height / rows.size() pixels. For example, an inner height of 300 with 4
		// rows gives 75, and any remainder is left unused.
		for (int r = 0; r < rows.size(); r++) {
			List<TextView> line = rows.get(r);
			int used = 0;
			for (TextView text : line) {
				used += text.getMeasuredWidth();
			}
			// Leftover width is split into one more gap than there are words. For example, width
			// 600 with words of 150 and 210 leaves 240, so the gap is 80.
			int gap = Math.max(0, width - used) / (line.size() + 1);
			int x = getPaddingLeft();
			for (TextView text : line) {
				// For a gap of 80 this is nextInt(41) - 20, which ranges from -20 to 20. Gaps of 2
				// or less get no jitter.
				int jitter = gap > 2 ? random.nextInt(gap / 2 + 1) - gap / 4 : 0;
				x += gap;
				int h = text.getMeasuredHeight();
				// When the word fits its row slot it gets a random height inside it. Otherwise it
				// sits at the slot top and may overlap the next row.
				int y = getPaddingTop() + r * slotHeight + (slotHeight > h ? random.nextInt(slotHeight - h + 1) : 0);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
				// Clamped so that negative jitter never produces a negative margin.
				params.leftMargin = Math.max(0, x + jitter);
				params.topMargin = y;
				addView(text, params);
				if (animType == ANIMATION_IN) {
					// The start offset is the distance from the word's centre to the view's
					// centre, so every word starts in the middle of the view.
					text.startAnimation(flyIn(getWidth() / 2 - params.leftMargin - text.getMeasuredWidth() / 2,
							getHeight() / 2 - y - h / 2));
				}
				// The running x advances by width and gap only. Jitter moves the drawn word but
				// not the next word's position.
				x += text.getMeasuredWidth();
			}
		}
	}

	private float textSizeOf(String hotGrade) {
		// Grades are compared as strings, so anything other than exactly "15" or "10", including
		// null, gets the smallest size. Sizes are in sp.
		if ("15".equals(hotGrade)) {
			return 22;
		} else if ("10".equals(hotGrade)) {
			return 18;
		}
		return 14;
	}

	/** 从中心 (dx, dy) 处放大、淡入移到自己的位置 */
	private AnimationSet flyIn(float dx, float dy) {
		// Passing true makes all three animations share the set's decelerate interpolator.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		// Scales up from nothing about the word's own centre.
		set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		set.setDuration(duration);
		set.setInterpolator(new DecelerateInterpolator());
		return set;
	}
}
