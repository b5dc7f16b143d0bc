/*
 * Tests the quick tour by real drags on its ViewPager. A first run or the "IsHelp" extra shows the
 * five pages. Dragging past the last page exits with the overlay shown and clears "IsFirstRun".
 * Dragging back from the first page exits without the overlay and keeps "IsFirstRun". Later runs
 * go straight to the browser.
 */
package com.misavex.jukecar.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.misavex.jukecar.AppHost;
import com.misavex.jukecar.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quick tour on a first run or on help, skipped on later runs. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

	@Before
	public void setUp() {
		AppHost.install();
	}

	private static Activity launch(Intent intent) {
		return Robolectric.buildActivity(JukeCarMainActivity.class, intent).setup().get();
	}

	/** A finger drag across the view by dx pixels in ms milliseconds, then time to settle. */
	private static void drag(View v, float dx, int ms) {
		// Ten moves evenly spaced in time and distance, from the centre of the view. For dx = -0.6
		// times the width over 200 ms, each step is 0.06 of the width every 20 ms.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * ms / 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Two seconds of looper time let the pager's fling settle before the page is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		v.computeScroll(); // the animation frames that end the settling
		v.computeScroll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void firstRunShowsTourAndDraggingPastLastPageOpensBrowserWithOverlay() {
		Activity tour = launch(null);
		ViewPager pager = tour.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(tour.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		// Four drags to the left walk through pages 1 to 4 without ending the tour.
		for (int page = 1; page <= 4; page++) {
			drag(pager, -pager.getWidth() * 0.6f, 200);
			assertEquals(page, pager.getCurrentItem());
			assertFalse(tour.isFinishing());
		}
		// A fifth drag, past the last page, opens the browser with the overlay and records that
		// the first run is done.
		drag(pager, -pager.getWidth() * 0.6f, 200);
		Intent next = shadowOf(tour).getNextStartedActivity();
		assertEquals(MusicBrowserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("showOverly", false));
		assertTrue(tour.isFinishing());
		assertFalse(MusicUtils.getBooleanPref(tour, "IsFirstRun", true));
	}

	@Test
	public void swipingBackFromFirstPageOpensBrowserAndKeepsFirstRun() {
		Activity tour = launch(null);
		ViewPager pager = tour.findViewById(R.id.view_pager);
		// A drag towards the second page that snaps back is no exit.
		drag(pager, -pager.getWidth() * 0.3f, 2000);
		assertEquals(0, pager.getCurrentItem());
		assertNull(shadowOf(tour).getNextStartedActivity());
		// Dragging right from page 0 leaves the tour without the overlay extra and keeps the
		// first-run flag set.
		drag(pager, pager.getWidth() * 0.6f, 200);
		Intent next = shadowOf(tour).getNextStartedActivity();
		assertEquals(MusicBrowserActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.hasExtra("showOverly"));
		assertTrue(MusicUtils.getBooleanPref(tour, "IsFirstRun", true));
	}

	@Test
	public void laterRunsForwardToBrowserWithoutTour() {
		// With the first run recorded, the main activity inflates no tour, forwards to the browser
		// and finishes.
		MusicUtils.setBooleanPref(RuntimeEnvironment.getApplication(), "IsFirstRun", false);
		Activity main = launch(null);
		assertNull(main.findViewById(R.id.view_pager));
		assertEquals(MusicBrowserActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void helpShowsTourAfterFirstRun() {
		MusicUtils.setBooleanPref(RuntimeEnvironment.getApplication(), "IsFirstRun", false);
		// The "IsHelp" extra brings back the five-page tour even after the first run.
		Activity tour = launch(new Intent(RuntimeEnvironment.getApplication(), JukeCarMainActivity.class)
				.putExtra("IsHelp", true));
		assertEquals(5, ((ViewPager) tour.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertFalse(tour.isFinishing());
	}
}
