// Hand-written replacement for what the removed kotlin-android-extensions plugin generated from
// res/layout/activity_live_video_list.xml: one extension property per view id, read with findViewById on each access.
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")

package kotlinx.android.synthetic.main.activity_live_video_list

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.R

/**
 * These are extensions on Activity only, so a Fragment or a View cannot use them, and the layout
 * with these ids must already be set.
 */
val Activity.drawer_layout_video: DrawerLayout get() = findViewById(R.id.drawer_layout_video)
val Activity.nav_view_video: NavigationView get() = findViewById(R.id.nav_view_video)
/**
 * This resolves to the same R.id.toolbar_app, with the same Toolbar type, as in the alerts and
 * dynamic packages, so whichever import is chosen finds the same view.
 */
val Activity.toolbar_app: Toolbar get() = findViewById(R.id.toolbar_app)
val Activity.version_video: TextView get() = findViewById(R.id.version_video)
val Activity.swipe_to_refresh_live_video_list: SwipeRefreshLayout get() = findViewById(R.id.swipe_to_refresh_live_video_list)
val Activity.video_list: RecyclerView get() = findViewById(R.id.video_list)
val Activity.txt_novideo: TextView get() = findViewById(R.id.txt_novideo)
