/*
 * Builds LoginActivity with Robolectric's setup(), which runs it through create, start and resume.
 * It then prints SERVER.root() from the AppTest base and walks the window's view tree from the
 * decor view, printing the visible text.
 */
package com.fenvario.www.bxhelper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvario.www.bxhelper.ui.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start command's example: does the host's part, starting the launcher screen, and prints what it shows. */
public class StartExample extends AppTest {

    @Test
    public void start() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("App server: " + SERVER.root());
        print(login.getWindow().getDecorView());
    }

    /**
     * Visibility is checked before recursing, so a hidden group hides its whole subtree. EditText
     * is tested before TextView, its superclass, so input fields print their hint in brackets
     * rather than their contents, and other TextViews print only when their text is not empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "]");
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
