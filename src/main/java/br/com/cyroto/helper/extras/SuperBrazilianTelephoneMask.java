/*
 * Rewrites an EditText's content after every change: it keeps only the digits, cuts them to
 * eleven, formats them and puts the cursor at the end. The formatting flag stops the setText call
 * from re-entering the watcher.
 */
package br.com.cyroto.helper.extras;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats the digits typed into a field as a Brazilian phone number while they are typed:
 * (11) 2345-6789 for ten digits, (11) 92345-6789 for eleven.
 */
public class SuperBrazilianTelephoneMask implements TextWatcher {

    private final EditText editText;
    private boolean formatting;

    public SuperBrazilianTelephoneMask(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        // Digits past the eleventh are dropped, so further typing has no effect.
        if (digits.length() > 11) {
            digits = digits.substring(0, 11);
        }
        String masked = format(digits);
        // Setting text only on a difference ends the cycle once the text already matches its mask.
        if (!masked.equals(s.toString())) {
            formatting = true;
            editText.setText(masked);
            editText.setSelection(masked.length());
            formatting = false;
        }
    }

    private static String format(String digits) {
        if (digits.isEmpty()) {
            return "";
        }
        if (digits.length() <= 2) {
            // One or two digits give just the open parenthesis, e.g. "11" becomes "(11".
            return "(" + digits;
        }
        String number = digits.substring(2);
        // Eleven digits have a five-digit prefix; fewer keep four before the dash.
        int prefix = digits.length() == 11 ? 5 : 4;
        if (number.length() > prefix) {
            // E.g. "11923456789": number "923456789", prefix 5, giving "(11) 92345-6789"; "112345"
            // gives "(11) 2345" with no dash yet.
            number = number.substring(0, prefix) + "-" + number.substring(prefix);
        }
        return "(" + digits.substring(0, 2) + ") " + number;
    }
}
