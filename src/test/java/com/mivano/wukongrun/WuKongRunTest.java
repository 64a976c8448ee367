/*
 * Robolectric tests of the game activity: start-up wiring, the exit dialog, the score-sharing
 * calls and the signing-certificate digest. Native game calls are logged under "game" and read
 * back after idling the main looper. System.out is captured for each test because the sharing code
 * reports by printing.
 */
package com.mivano.wukongrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WuKongRunTest {

	/**
	 * Kept so the teardown can put the real stream back. The capture stream flushes on each
	 * println.
	 */
	private final PrintStream systemOut = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private WuKongRun activity;

	@Before
	public void startApp() {
		activity = Robolectric.buildActivity(WuKongRun.class).setup().get();
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restoreOut() {
		System.setOut(systemOut);
	}

	private static List<String> gameCalls() {
		// Idling first lets posted dialogs and queued callbacks run before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void appStartShowsTheGameViewAndSetsUpPaymentAndSns() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameAppliaction);
		assertEquals("com.mivano.onlyu", activity.getPackageName());
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
				instanceof Cocos2dxGLSurfaceView);
		assertSame(activity, WuKongRun.getContext());
		assertSame(Thread.currentThread(), WuKongRun.UI_THREAD);
		assertEquals("12_zhiyifu1", Purchase.getChannel());
		assertEquals("applicationOnCreat " + RuntimeEnvironment.getApplication(),
				ShadowLog.getLogsForTag("PayApplication").get(0).msg);
		assertNotNull(MopoSns.instance);
	}

	@Test
	public void exitDialogConfirmEndsInRunExitAndBackOnlyDismisses() {
		WuKongRun.c2j_exitDialog();
		// Called only to idle the looper so the exit dialog is showing.
		gameCalls();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button only dismisses the dialog and calls nothing in the game.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(gameCalls().isEmpty());
		assertFalse(dialog.isShowing());

		WuKongRun.c2j_exitDialog();
		gameCalls();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(List.of("runExit"), gameCalls());

		// runExitCallback reaches runExit directly as well. The log keeps the earlier call, hence
		// the two entries.
		WuKongRun.runExitCallback();
		assertEquals(List.of("runExit", "runExit"), gameCalls());
	}

	@Test
	public void snsCallsReachTheLatestMopoSnsOnlyWhenLoggedIn() {
		// While logged out, only the login request prints anything; the score and rank calls print
		// nothing.
		MopoSns._s_updatescore(120);
		MopoSns._s_getrank();
		MopoSns._s_showLogin();
		gameCalls();
		assertEquals("sns deal login", printed.toString().trim());

		// Marking the latest instance as logged in shows that the static calls act on
		// MopoSns.instance.
		MopoSns.instance.isLogin = true;
		printed.reset();
		MopoSns._s_updatescore(120);
		MopoSns._s_getrank();
		MopoSns._s_showLogin();
		gameCalls();
		// \R splits on any line break, so the check does not depend on the platform separator.
		assertEquals(List.of("sns update score", "sns get rank", "deal msg update score", "deal msg rank"),
				List.of(printed.toString().trim().split("\\R")));
	}

	@Test
	public void printSignatureGivesTheMd5OfTheSigningCertificate() {
		// Replaces the package's signatures with a single known one, so the printed digest is
		// fixed.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.signatures = new Signature[] { new Signature("0a1b2c3d") };
		MopoSns.instance.printSignature();
		assertEquals("8001db27984af4a16025ece15f8a6745", printed.toString().trim());
	}
}
