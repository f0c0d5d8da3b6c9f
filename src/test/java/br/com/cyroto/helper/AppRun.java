/*
 * Starts the activity that the manifest marks as the launcher, the way a launcher would, and
 * prints its class name and the visible text of its view tree, walking it depth first. It is run
 * by hand and makes only the same network calls the app makes on startup.
 */
package br.com.cyroto.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does, under Robolectric, against the server that
 * R.string.endpoint names, and prints what the first screen shows. Not part of the test suite:
 * mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void launch() throws ClassNotFoundException {
        // The launch intent is read from the package manager, so the printout follows whichever
        // activity the manifest marks as launcher; with no such activity, launch is null and
        // getComponent throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the layout is inflated and shown before
        // printing.
        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Tela: " + first.getClass().getSimpleName());
        print(first.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a subclass. Fields print their hint,
        // while TextViews print only when their text is non-empty.
        if (view instanceof EditText) {
            System.out.println("[campo] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
