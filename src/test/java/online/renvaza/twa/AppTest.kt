/*
 * Checks the launcher and the delegation service under Robolectric. launch runs the activity
 * through setup, so onCreate has already run, and requires the activity to be finishing at once.
 * It then returns the intent the activity started. That return type is non-null, so launch throws
 * if nothing was started, before any test checks an action or data.
 */
package online.renvaza.twa

import android.content.Intent
import android.net.Uri
import com.google.common.base.`Internal$$ExternalSyntheticApiModelOutline0` as Forward
import java.util.stream.Stream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private fun launch(intent: Intent): Intent {
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test fun launcherOpensTheLaunchUrlWithTheVersionCode() {
        // A bare launcher intent carries no data, so the URL must come from the launcher itself;
        // the test expects it with an app query value added.
        val opened = launch(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://widget-host.example/?app=12", opened.dataString)
    }

    @Test fun launcherKeepsAnAppValueTheUrlHas() {
        // The link already has app=7 and the expected URL is the same, so the launcher must keep
        // an existing app value and not overwrite it.
        val opened = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://widget-host.example/prices?app=7")))
        assertEquals("https://widget-host.example/prices?app=7", opened.dataString)
    }

    @Test fun delegationServiceStarts() {
        // Only creation is checked; nothing binds to the service.
        assertTrue(Robolectric.buildService(DelegationService::class.java).create().get() is DelegationService)
    }

    @Test fun forwardersCallThrough() {
        assertEquals(-3, Forward.m(-3).asInt)
        assertEquals(5L, Forward.m(5L).asLong)
        var closed = false
        Forward.m(Stream.of(1).onClose { closed = true })
        assertTrue(closed)
    }
}
