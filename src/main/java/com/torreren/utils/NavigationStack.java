/*
 * Keeps one shared history of screens as a stack of items. Each item holds a fragment, header
 * texts and saved visibility values. getInstance creates the single instance on first use, and
 * push, pop and peek act on its stack in last-in, first-out order.
 */
package com.torreren.utils;

import com.torreren.fragment.BaseFragment;

import java.util.Stack;

public class NavigationStack {
	public static class NavigationStackItem {
		public BaseFragment mFragment = null;
		public CharSequence title = null;
		public CharSequence headRightText = null;
		public int headRightTextVisibileStatus;
		public int logoVisibileStatus;
		public int backButtonVisibleStatus;
		public int indexRecentViewVisibileStatus;
		public int indexSearchVisibileStatus;
		public int sortTypeVisiblesStatus;
		public int footMenuVisibileStatus;
		public int headerVisibleStatus;
	}

	private static NavigationStack self = null;

	private Stack<NavigationStackItem> historyStack;

	public static NavigationStack getInstance() {
		if (self == null) {
			self = new NavigationStack();
		}

		return self;
	}

	private NavigationStack() {
		historyStack = new Stack<NavigationStackItem>();
	}

	public int size() {
		return historyStack.size();
	}

	public void push(NavigationStackItem item) {
		historyStack.push(item);
	}

	/**
	 * pop and peek throw EmptyStackException on an empty history, so check size first.
	 */
	public NavigationStackItem pop() {
		return historyStack.pop();
	}

	public NavigationStackItem peek() {
		return historyStack.peek();
	}
}
