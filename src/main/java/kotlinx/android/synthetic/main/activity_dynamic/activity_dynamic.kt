// Hand-written replacement for what the removed kotlin-android-extensions plugin generated from
// res/layout/activity_dynamic.xml: one extension property per view id, read with findViewById on each access.
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")

package kotlinx.android.synthetic.main.activity_dynamic

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.R

/**
 * If a view of a different class sits under one of these ids, the read fails with a
 * ClassCastException, because each getter's declared type is checked at the property access.
 */
val Activity.drawer_layout_dynamic: DrawerLayout get() = findViewById(R.id.drawer_layout_dynamic)
val Activity.nav_view_dynamic: NavigationView get() = findViewById(R.id.nav_view_dynamic)
val Activity.toolbar_app: Toolbar get() = findViewById(R.id.toolbar_app)
val Activity.toolbar_text: TextView get() = findViewById(R.id.toolbar_text)
/**
 * image_refresh is also declared, with the same id and type, in the activity_locate_vehicle
 * package.
 */
val Activity.image_refresh: ImageView get() = findViewById(R.id.image_refresh)
val Activity.version_dynamic: TextView get() = findViewById(R.id.version_dynamic)
val Activity.edt_search_dynamic: EditText get() = findViewById(R.id.edt_search_dynamic)
/**
 * After a fresh setContentView, the next read returns the new view, since nothing here is cached.
 */
val Activity.swipe_to_refresh_dynamic: SwipeRefreshLayout get() = findViewById(R.id.swipe_to_refresh_dynamic)
val Activity.dynamic_list_recyclerview: RecyclerView get() = findViewById(R.id.dynamic_list_recyclerview)
/**
 * LoadDataText has the same name and id in the activity_alerts and activity_track packages.
 */
val Activity.LoadDataText: TextView get() = findViewById(R.id.LoadDataText)
