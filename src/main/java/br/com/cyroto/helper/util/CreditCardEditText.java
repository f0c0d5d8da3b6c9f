/*
 * A text field for card numbers that opens a numeric keyboard and filters out every character
 * other than 0 through 9, so pasted text can't add other characters. Each of the three
 * constructors calls init, so the field behaves the same whether it is inflated from a layout or
 * built in code.
 */
package br.com.cyroto.helper.util;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

/**
 * The card-number field of the payment screen: it takes digits only.
 */
public class CreditCardEditText extends AppCompatEditText {

    public CreditCardEditText(Context context) {
        super(context);
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces the whole filter array, so after construction this digit filter is
        // the only one on the view.
        setFilters(new InputFilter[] {DigitsKeyListener.getInstance("0123456789")});
    }
}
