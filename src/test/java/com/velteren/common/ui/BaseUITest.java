/*
 * Exercises BaseUI and BaseFragment under Robolectric through two minimal subclasses that record
 * the actions of local broadcasts they receive. One test walks an activity through adding,
 * replacing and removing fragments and child fragments, registering broadcasts on the activity and
 * on a fragment, and finishing. The other tears the activity down through its lifecycle without
 * finish. Both check that AppData.activityList tracks the activity and that its receiver stops
 * getting broadcasts once it ends.
 */
package com.velteren.common.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydatix.yingqiudashi.R;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.AppData;
import com.velteren.common.util.LocalLocalReceiverTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** BaseUI / BaseFragment: fragments, child fragments, local broadcasts and finish. */
@RunWith(RobolectricTestRunner.class)
public class BaseUITest {

	/**
	 * Activity whose content is a FrameLayout with id 1, the container passed to the fragment
	 * calls in the test.
	 */
	public static class Ui extends BaseUI {
		final List<String> got = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			FrameLayout v = new FrameLayout(this);
			v.setId(1);
			setContentView(v);
		}

		@Override
		public void onReceiveLocalBroadcast(Intent i) {
			got.add(i.getAction());
		}
	}

	/**
	 * Fragment whose view is a FrameLayout with id 2, the container for its child fragments.
	 */
	public static class Frag extends BaseFragment {
		final List<String> got = new ArrayList<String>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
			FrameLayout v = new FrameLayout(getActivity());
			v.setId(2);
			return v;
		}

		@Override
		public void onFragmentReceiveLocalBroadcast(Intent i) {
			got.add(i.getAction());
		}
	}

	@Test
	public void fragmentsBroadcastsAndFinish() {
		AcpConfig.S_applicationContext = RuntimeEnvironment.getApplication();
		Ui ui = Robolectric.buildActivity(Ui.class).setup().get();
		// Creation adds the activity to the shared AppData.activityList; finish and destroy are
		// expected to remove it.
		assertTrue(AppData.activityList.contains(ui));
		FragmentManager fm = ui.getSupportFragmentManager();
		Frag a = new Frag(), b = new Frag(), c = new Frag(), d = new Frag();
		ui.addFragment(1, a, "a", false);
		// Fragment transactions run later; executing pending ones makes their effect visible to
		// the assertions that follow.
		fm.executePendingTransactions();
		// Once attached, the fragment's baseUI field points to the hosting activity.
		assertSame(ui, a.baseUI);
		// true puts this replace on the back stack, giving one entry; the earlier add with false
		// added none.
		ui.replaceFragment(1, b, "b", true);
		fm.executePendingTransactions();
		assertFalse(a.isAdded());
		assertSame(b, fm.findFragmentByTag("b"));
		assertEquals(1, fm.getBackStackEntryCount());

		// Child fragments go through b.fragmentManager, whose pending transactions must be
		// executed separately from the activity's manager.
		b.addChildFragment(2, c, "c", false);
		b.fragmentManager.executePendingTransactions();
		assertSame(c, b.fragmentManager.findFragmentByTag("c"));
		// Replacing with a null tag leaves d as the only child fragment.
		b.replaceChildFragment(2, d, null, false);
		b.fragmentManager.executePendingTransactions();
		assertEquals(Arrays.asList(d), b.fragmentManager.getFragments());
		b.removeChildFragment(d, null);
		b.fragmentManager.executePendingTransactions();
		assertTrue(b.fragmentManager.getFragments().isEmpty());

		// Each side registers one action; each notification below must reach only the side that
		// registered it.
		ui.registerBroadcast("x");
		b.registerFragmentBroadcast("y");
		LocalLocalReceiverTool.notifyRegisMsg(ui, "x");
		LocalLocalReceiverTool.notifyRegisMsg(ui, "y");
		// Local broadcasts are delivered through the main looper, so it is drained before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("x"), ui.got);
		assertEquals(Arrays.asList("y"), b.got);

		ui.removeFragment(b, "b");
		fm.executePendingTransactions();
		assertFalse(b.isAdded());

		// finish is expected to set the fade-in and fade-out transition animations, drop the
		// activity from the list, clear netConnect and unregister its receiver.
		ui.finish();
		assertEquals(R.anim.find_activity_in_alpha_anim, shadowOf(ui).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.find_activity_out_alpha_anim, shadowOf(ui).getPendingTransitionExitAnimationResourceId());
		assertFalse(AppData.activityList.contains(ui));
		assertNull(ui.netConnect);
		// Sent after finish: got stays at its single earlier entry.
		LocalLocalReceiverTool.notifyRegisMsg(ui, "x");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ui.got.size());
	}

	@Test
	public void destroyWithoutFinishReleases() {
		ActivityController<Ui> ctl = Robolectric.buildActivity(Ui.class).setup();
		Ui ui = ctl.get();
		ui.registerBroadcast("x");
		// Destroying without finish must still drop the activity from the list and unregister its
		// receiver; the broadcast below is sent from the application context because the activity
		// is gone.
		ctl.pause().stop().destroy();
		assertFalse(AppData.activityList.contains(ui));
		LocalLocalReceiverTool.notifyRegisMsg(RuntimeEnvironment.getApplication(), "x");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ui.got.isEmpty());
	}
}
