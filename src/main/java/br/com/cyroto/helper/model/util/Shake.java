/*
 * Plays the R.anim.shake animation on an EditText. verifyField plays it only when the field is
 * empty and returns whether the field was filled; onErrorShake always plays it. Both load the
 * animation on each call with the Context given at construction.
 */
package br.com.cyroto.helper.model.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import br.com.cyroto.helper.R;

public class Shake {


    Context context;

    public Shake(Context context) {

        this.context = context;
    }

    public boolean verifyField(EditText editText){

        boolean resp = true;

        // Only the length is checked, so a field holding just spaces counts as filled and returns
        // true.
        if(editText.getText().length()==0){

            Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
            editText.startAnimation(shake);

            resp = false;

        }

        return resp;

    }

    //passando o editText
    public void onErrorShake (EditText e){
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        e.startAnimation(shake);
    }
}
