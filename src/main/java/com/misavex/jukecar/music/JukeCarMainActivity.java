/*
 * Decides at launch whether to show a five-page swipeable quick tour or to go straight to
 * MusicBrowserActivity. The tour appears while the "IsFirstRun" preference is still true or when
 * the launching intent carries the IsHelp extra. The page-change listener tracks the current and
 * previous page and two flags: scroll-state callbacks set the flags and scroll callbacks act on
 * them. Leaving past the last page marks the tour as seen and asks the browser to show its
 * overlay. A backward swipe from the first page opens the browser without either of those.
 */
package com.misavex.jukecar.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.misavex.jukecar.R;
import com.misavex.jukecar.player.LogUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class JukeCarMainActivity extends Activity {
    private String TAG = this.getClass().getSimpleName();

    private ViewPager                   vPager         = null;
    /**
     * Set when a drag starts on page 0 and cleared once the drag moves toward page 1; a settle on
     * page 0 while it is still set opens the browser.
     */
    private boolean                     mIsSwipeLeftEnabled = false;

    ViewPagerAdapter adapter = null;

    /**
     * Only the length is read, as the page count and last-page index (5 and 4); instantiateItem
     * picks layouts through its own switch, so the two must change together.
     */
    private int[] imageArray = { R.layout.sc0, R.layout.sc1, R.layout.sc2, R.layout.sc3, R.layout.sc4 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Defaults to true, so the tour shows until the last-page exit writes false; a missing
            // IsHelp extra counts as false.
            Boolean isFirstRun = MusicUtils.getBooleanPref(JukeCarMainActivity.this, "IsFirstRun", true);
            Intent i = getIntent();
            Boolean isHelp = false;
            if (i != null)
                    isHelp = i.getBooleanExtra("IsHelp", false);

            if (isFirstRun || isHelp) {
                    // show quick tour
                    setContentView(R.layout.quick_tour);
                    adapter = new ViewPagerAdapter();

                    vPager = (ViewPager) findViewById(R.id.view_pager);
                    vPager.setAdapter(adapter);
                    vPager.setCurrentItem(0, true);

                    PageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                    mIndicator.setViewPager(vPager);
                    // The indicator receives the pager's page events and passes them on to
                    // mListener, which holds all the exit logic.
                    mIndicator.setOnPageChangeListener(mListener);

            }
            else {
                    Intent intent = new Intent(this, MusicBrowserActivity.class);
                    // NEW_TASK with CLEAR_TOP plus finish() leaves the browser with no tour screen
                    // behind it, and overridePendingTransition(0, 0) after finish drops the switch
                    // animation.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
            }
    }

    private android.support.v4.view.ViewPager.OnPageChangeListener mListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {

            // Both indices start at 0, matching the first page, before any onPageSelected call.
            int currentSelectedIndex;
            int PreviousSelectedIndex;

            // Makes the last-page exit run once even if more scroll reports arrive before the
            // activity is gone.
            boolean callHappened = false;
            // Armed by a scroll-state change on the last page and consumed or cleared by the very
            // next onPageScrolled, so the exit depends on that order of callbacks.
            boolean mPageEnd = false;

            @Override
            public void onPageSelected(int position) {
                    PreviousSelectedIndex = currentSelectedIndex;
                    currentSelectedIndex = position;

                    LogUtil.i(TAG,
                            "####### JukeCarMainActivity in onPageSelected selectedIndex = " +
				    currentSelectedIndex + "Previous selected index = " + PreviousSelectedIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    LogUtil.i(TAG,
                            "!!!!!!!!!!!!!!!!!!!!!! JukeCarMainActivity in onPageScrolled position = " +
				    position + " positionOffset = " + positionOffset + " positionOffsetPixels = " + positionOffsetPixels);
                    // A drag towards the next page is no swipe back.
                    if (positionOffsetPixels > 0) mIsSwipeLeftEnabled = false;
                    // Example: on page 4 a drag raises SCROLL_STATE_DRAGGING, arming mPageEnd; the
                    // following onPageScrolled(4, ...) meets every test, writes IsFirstRun false
                    // and opens the browser with showOverly set.
                    if (mPageEnd && position == (imageArray.length - 1) && position == currentSelectedIndex && !callHappened) {
                            mPageEnd = false;
                            callHappened = true;
                            final Activity activity = JukeCarMainActivity.this;
				MusicUtils.setBooleanPref(activity, "IsFirstRun", false);
                            Intent intent = new Intent(JukeCarMainActivity.this, MusicBrowserActivity.class);
				intent.putExtra("showOverly", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                    } else
                            mPageEnd = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                    LogUtil.i(TAG,
                            "############ JukeCarMainActivity in onPageScrollStateChanged selectedIndex = " +
				    currentSelectedIndex +
				    "  previous selected index = " + PreviousSelectedIndex +
				    "  state = " + state + " mIsSwipeLeft = " + mIsSwipeLeftEnabled);
                    // A drag that starts on the first page may be a swipe back, until it moves on.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING && currentSelectedIndex == 0) mIsSwipeLeftEnabled = true;
                    // Any state change while on the last page arms mPageEnd, whatever the state.
                    if (currentSelectedIndex == imageArray.length - 1) {
                            mPageEnd = true;
                    }
                    else if ((currentSelectedIndex == 0) && (PreviousSelectedIndex == 1) && (state == ViewPager.SCROLL_STATE_IDLE)) {
                            if (mIsSwipeLeftEnabled) {
                                    mIsSwipeLeftEnabled = false;

                                    LogUtil.i(TAG,
                                            "################ @@first page swiped left.. now can start the main activity");

                                    // start the browser.
                                    final Activity activity = JukeCarMainActivity.this;
                                    Intent intent = new Intent(JukeCarMainActivity.this, MusicBrowserActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
                                    activity.finish();
                                    activity.overridePendingTransition(0, 0);
                            }
                    }

                    else if ((currentSelectedIndex == 1) && (PreviousSelectedIndex == 0) && (state == ViewPager.SCROLL_STATE_IDLE)) {
                            mIsSwipeLeftEnabled = false;
                    }

                    else if ((currentSelectedIndex == 0) && (state == ViewPager.SCROLL_STATE_IDLE) && mIsSwipeLeftEnabled) {
                            LogUtil.i(TAG,
                                    "################ first page swiped left.. now can start the main activity");

                            // start the browser.
                            final Activity activity = JukeCarMainActivity.this;
                            Intent intent = new Intent(JukeCarMainActivity.this, MusicBrowserActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                    }

            }

    };

    private int getItem(int i) {
            return vPager.getCurrentItem() + i;
    }

    public class ViewPagerAdapter extends PagerAdapter {

            @Override
            public int getCount() {
                    // The count follows imageArray, which keeps positions within the switch cases
                    // 0 to 4.
                    return imageArray.length;
            }

            @Override
            public Object instantiateItem(View collection, int position) {
                    LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    int resId = 0;
                    switch (position) {
                            case 0:
                                    resId = R.layout.sc0;
                                    break;
                            case 1:
                                    resId = R.layout.sc1;
                                    break;
                            case 2:
                                    resId = R.layout.sc2;
                                    break;
                            case 3:
                                    resId = R.layout.sc3;
                                    break;
                            case 4:
                                    resId = R.layout.sc4;
                                    break;

                    }
                    // The inflated view is added to the pager and returned as the page key, which
                    // destroyItem removes and isViewFromObject matches by identity.
                    View view = inflater.inflate(resId, null);
                    ((ViewPager) collection).addView(view, 0);

                    return view;
            }

            @Override
            public void destroyItem(View collection, int position, Object view) {
                    ((ViewPager) collection).removeView((View) view);

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                    return view == object;
            }

    }

    @Override
    protected void onResume() {
            super.onResume();
    }

    @Override
    protected void onPause() {
            super.onPause();
    }

    @Override
    protected void onDestroy() {
            super.onDestroy();
    }

}
