/*
 * Makes the generic AbstractLocalDb instantiable for any element type, passing only the Context to
 * it.
 */
package br.com.cyroto.helper.dao;

import android.content.Context;

public class LocalDbImplement<E> extends AbstractLocalDb<E>{


    public LocalDbImplement(Context context) {
        super(context);
    }
}
