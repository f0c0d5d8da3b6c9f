/*
 * Callback that receives a clicked View together with its integer position.
 */
package br.com.cyroto.helper.extras;

import android.view.View;

public interface RecyclerViewOnClickListenerHack {

    public void onClickListener(View view, int position);
}
