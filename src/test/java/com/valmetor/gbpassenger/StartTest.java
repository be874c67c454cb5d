/*
 * Checks the app's first launch: which services start and in what order, that a new install shows
 * the explanation pages, that tapping past them opens MainActivity1, and that a second launch goes
 * straight to the main screen.
 */
package com.valmetor.gbpassenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalrelin.paxapp.activity.ExplainActivity;
import com.dalrelin.paxapp.home.MainActivity1;
import com.dalrelin.paxapp.service.LongConnService;
import com.valmetor.gbpassenger.service.LoadPicService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    /** A new version shows the explanation pages first; their last page opens the main screen. */
    @Test
    public void launcherShowsExplanationOnceThenMainScreen() throws Exception {
        List<String> services = new ArrayList<>();
        // This service is already queued before any screen is launched, so it was started along
        // with the application; the second one appears only after the launch.
        services.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Activity front = AppHost.launch();
        services.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(LongConnService.class.getName(), services.get(0));
        assertEquals(LoadPicService.class.getName(), services.get(1));
        assertTrue(front instanceof ExplainActivity);

        ViewPager pager = (ViewPager) front.findViewById(R.id.vp_explain_show);
        // Moving to the last page makes the pager lay it out as a child, so the loop below can
        // reach its click listener.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.hasOnClickListeners()) {
                page.performClick();
            }
        }
        assertEquals(MainActivity1.class.getName(),
                shadowOf(front).getNextStartedActivity().getComponent().getClassName());

        // The explanation pages have been passed through once, so launching again lands on the
        // main screen.
        assertTrue(AppHost.launch() instanceof MainActivity1);
    }
}
