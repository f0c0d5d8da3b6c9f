/*
 * Package-private holder keeping one TextView reference for reuse across rows.
 */
package br.com.cyroto.helper.adapter;

import android.widget.TextView;

class ViewHolder {
    TextView txtCountry;
}
