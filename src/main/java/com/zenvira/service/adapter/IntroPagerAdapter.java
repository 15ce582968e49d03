/*
 * Inflates the three intro layouts once in the constructor and keeps them in a fixed array, so
 * each position always maps to the same View. getView and getItem hand back that stored view and
 * ignore convertView, which means the button that getStartButton finds is the one actually on
 * screen. The page count is the array length, three.
 */
package com.zenvira.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zenvira.service.R;

/**
 * The introduction's pages, made once, so that the last page's start button stays the one the
 * activity listens to.
 */
public class IntroPagerAdapter extends BaseAdapter {
	private final View[] pages;

	public IntroPagerAdapter(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		int[] layouts = { R.layout.intro_page1, R.layout.intro_page2, R.layout.intro_page3 };
		pages = new View[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			// A null parent means each page is inflated without a parent, so its root's layout
			// attributes are not applied at this point.
			pages[i] = inflater.inflate(layouts[i], null);
		}
	}

	public Button getStartButton() {
		// With three pages, this looks up btn_start in pages[2], the last page.
		return (Button) pages[pages.length - 1].findViewById(R.id.btn_start);
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object getItem(int position) {
		return pages[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, from 0 to 2.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return pages[position];
	}
}
