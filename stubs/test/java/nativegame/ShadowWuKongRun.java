/*
 * Stand-in for the game's native library `game` (not the game): a Robolectric shadow of the
 * native WuKongRun.runExit (an activity, so the shadow is one too), logging its call under the tag "game".
 */
package nativegame;

import android.util.Log;

import com.mivano.wukongrun.WuKongRun;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(WuKongRun.class)
public class ShadowWuKongRun extends ShadowActivity {

	@Implementation
	protected static void runExit() {
		Log.i("game", "runExit");
	}
}
