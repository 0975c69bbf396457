/*
 * Checks under Robolectric that Message.Start runs against the application context without showing
 * any toast.
 */
package Welnedex.custom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void startBuildsTheToastsWithoutShowingThem() {
		Message.Start(RuntimeEnvironment.getApplication());
		// ShadowToast counts only toasts that were shown, so zero means none were.
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
