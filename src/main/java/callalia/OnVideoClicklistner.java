/*
 * Callback taking the position and view of a tapped video item.
 */
package callalia;

import android.view.View;

public interface OnVideoClicklistner {
    void onVideoClick(int position, View view);
}
