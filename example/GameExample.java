import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brasatro.IapPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity game's part under Robolectric: the game's activity starts the plug-in and hands
 * it the receipt given as -Dreceipt; the UnityPlayer stand-in prints what reaches the game object.
 * The server is the one that -Diap.host names (default: the stand-in on localhost:8089).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void play() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Welnedex.custom.Message.Start(activity);
		IapPlugin.instance().init(activity, "IapReceiver");
		IapPlugin.instance().dmoVerifyReceipt(System.getProperty("receipt", ""));
		// Volley answers on the main looper: keep it running while the answer comes.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
