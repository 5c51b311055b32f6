/*
 * Resolves three generated resource constants, from the library module and from RecyclerView, back
 * to their entry names. An id that points at the wrong resource fails the test here.
 */
package cn.zalvatec.koudai

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The numeric ids of the first commit's two R.java files name the same resources in the resource APK. */
@RunWith(RobolectricTestRunner::class)
// App is not in the build yet (README, "Left out of the build"): a plain Application hosts this check.
@Config(application = Application::class)
class ResourceIdsTest {

    @Test
    fun theGivenIdsNameTheirResources() {
        val resources = RuntimeEnvironment.getApplication().resources
        // getResourceEntryName throws Resources.NotFoundException for an unknown id, so a missing
        // resource fails as an error rather than as a mismatch.
        assertEquals("layout_pagination_footer",
            resources.getResourceEntryName(cn.zalvatec.koudai.lib_base.R.layout.layout_pagination_footer))
        assertEquals("shape_radius", resources.getResourceEntryName(cn.zalvatec.koudai.lib_base.R.attr.shape_radius))
        assertEquals("fastScrollEnabled", resources.getResourceEntryName(androidx.recyclerview.R.attr.fastScrollEnabled))
    }
}
