/*
 * Callback taking a tapped list row's adapter position and its view.
 */
package callalia;

import android.view.View;

public interface RecyclerViewOnItemClickListener {
    void onItemClick(int position, View view);
}
