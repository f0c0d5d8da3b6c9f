/*
 * Long-press counterpart of the click callback: it receives the pressed View and its integer
 * position.
 */
package br.com.cyroto.helper.extras;

import android.view.View;

public interface RecyclerViewOnLongClickListenerHack {

    public void onLongPressClickListener(View view, int position);
}
