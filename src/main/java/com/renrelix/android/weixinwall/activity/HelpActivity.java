/*
 * Presents a four-page swipeable help guide, built in code as a ViewPager. Its last page carries a
 * button that either opens the main screen or closes the guide. The first-run flag decides both
 * that button's label and what it does, and a first-run press clears the flag after switching, so
 * later visits take the closing path.
 */
package com.renrelix.android.weixinwall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renrelix.android.fw2.utils.ActivityHelper;
import com.renrelix.android.weixinwall.R;

/**
 * 帮助页面Activity
 */
public class HelpActivity extends Activity {

	/**
	 * On first run the button opens MainActivity and then clears the flag. Once the flag is
	 * cleared, a visit opened from the help icon is simply finished and returns to the screen
	 * below.
	 */
	private View.OnClickListener backBtnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (ActivityHelper.isFirstRun()) {
				ActivityHelper.switchTo(HelpActivity.this, MainActivity.class, true);
				ActivityHelper.setIsFirstRun(false);
			} else {
				finish();
			}
		}
	};
	
	private class HelpViewPagerAdapter extends PagerAdapter {

		/**
		 * All four pages are inflated once in the constructor and kept. instantiateItem and
		 * destroyItem only attach and detach these same views, and positions 0 to 3 index this
		 * array directly.
		 */
		private View[] views = new View[4];
		
		public HelpViewPagerAdapter(LayoutInflater inflater) {
			View help01 = inflater.inflate(R.layout.item_viewpager_help_01, null);
			View help02 = inflater.inflate(R.layout.item_viewpager_help_02, null);
			View help03 = inflater.inflate(R.layout.item_viewpager_help_03, null);
			View help04 = inflater.inflate(R.layout.item_viewpager_help_04, null);
			Button btnBack = help04.findViewById(R.id.btn_help_back);
			btnBack.setOnClickListener(backBtnClickListener);
			// Only later visits relabel the button with the back title; on first run the layout's
			// own text stays.
			if(!ActivityHelper.isFirstRun()) {
				btnBack.setText(R.string.title_back);
			}
			this.views[0] = help01;
			this.views[1] = help02;
			this.views[2] = help03;
			this.views[3] = help04;
		}
		
		@Override
		public int getCount() {
			return this.views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns each page view as its own key, so an identity comparison is
			// enough to match a key to its view.
			return view == obj;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(this.views[position], 0);
			return views[position];
		}
        
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views[position]);    
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewPager helpView = new ViewPager(this);
		// The pager is created in code, so it gets an id here for the framework's view state
		// saving to work.
		helpView.setId(R.id.vip_help);
		helpView.setAdapter(new HelpViewPagerAdapter(getLayoutInflater()));
		setContentView(helpView);
	}
}
