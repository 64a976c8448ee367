/*
 * Stand-in for the game's native library `game` (not the game): Robolectric shadows of the
 * native callbacks in Purchase, each logging its call under the tag "game".
 */
package nativegame;

import android.util.Log;

import com.mivano.wukongrun.Purchase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Purchase.class)
public class ShadowPurchase {

	@Implementation
	protected static void purchaseSuccess() {
		Log.i("game", "purchaseSuccess");
	}

	@Implementation
	protected static void purchaseFailed() {
		Log.i("game", "purchaseFailed");
	}
}
