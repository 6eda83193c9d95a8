/*
 * Robolectric tests that launch AppActivity and drive the privacy dialog it shows, checking its
 * texts, link span, link colour, back press, both buttons, the saved preference, the
 * sdkInitialized flag and the locale-dependent wording. setUp clears the static flag and forces an
 * English default locale so every test starts from the same state, and tearDown restores the
 * locale captured when the test instance was built. The helper methods always act on the most
 * recently shown alert dialog, so each call sees whatever the latest launch produced.
 */
package org.cocos2dx.cpp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Captured when the test instance is created, before setUp changes the default, so tearDown
     * can restore the JVM-wide locale.
     */
    private final Locale savedLocale = Locale.getDefault();

    @Before
    public void setUp() {
        // The flag is static and outlives a single test, so it must be cleared before each one.
        AppActivity.sdkInitialized = false;
        Locale.setDefault(Locale.ENGLISH);
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    private static Activity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Spanned text() {
        // Assumes the dialog's custom view is a TextView holding spanned text; the casts fail
        // otherwise.
        return (Spanned) ((TextView) shadowOf(dialog()).getView()).getText();
    }

    private static ClickableSpan link() {
        // Takes only the first clickable span, so these tests expect the message to hold exactly
        // one link.
        return text().getSpans(0, text().length(), ClickableSpan.class)[0];
    }

    private static String linkText() {
        return text().subSequence(text().getSpanStart(link()), text().getSpanEnd(link())).toString();
    }

    private static String button(int which) {
        return dialog().getButton(which).getText().toString();
    }

    private static void click(int which) {
        dialog().getButton(which).performClick();
        // Idling the main looper runs anything the click handler posted before the test asserts on
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean accepted(Activity activity) {
        // Reads the same preference file and key the dialog is expected to write, yielding false
        // when the key is absent.
        return activity.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE).getBoolean("PrivacyAccepted", false);
    }

    @Test
    public void firstLaunchShowsDialogThatBackPressLeavesOpen() {
        launch();
        assertEquals("Privacy Policy", shadowOf(dialog()).getTitle().toString());
        assertEquals("Accept", button(BUTTON_POSITIVE));
        assertEquals("Decline", button(BUTTON_NEGATIVE));
        assertEquals("View full privacy policy", linkText());
        // The link span must end exactly at the end of the message text.
        assertEquals(text().length(), text().getSpanEnd(link()));
        ForegroundColorSpan color = text().getSpans(0, text().length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.BLUE, color.getForegroundColor());

        // A back press must leave the dialog open, forcing an explicit choice.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void acceptSavesFlagInitializesSdksAndLaterLaunchesSkipDialog() {
        Activity activity = launch();
        AlertDialog dialog = dialog();
        click(BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(accepted(activity));
        assertTrue(AppActivity.sdkInitialized);

        // Cleared so the second launch must set it again on its own, without any dialog.
        AppActivity.sdkInitialized = false;
        launch();
        // The latest dialog is still the first one, proving the second launch showed no new
        // dialog.
        assertSame(dialog, dialog());
        assertTrue(AppActivity.sdkInitialized);
    }

    @Test
    public void declineFinishesSavesNothingAndNextLaunchAsksAgain() {
        Activity activity = launch();
        AlertDialog dialog = dialog();
        click(BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(accepted(activity));
        assertFalse(AppActivity.sdkInitialized);

        launch();
        // A new dialog instance shows the prompt returns, because declining saved nothing.
        assertNotSame(dialog, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void linkOpensPolicyPage() {
        Activity activity = launch();
        link().onClick(shadowOf(dialog()).getView());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/policy", intent.getDataString());
    }

    @Test
    public void chineseLocaleGetsChineseTexts() {
        // Overrides the English default from setUp; tearDown restores the original locale
        // afterwards.
        Locale.setDefault(Locale.CHINESE);
        launch();
        assertEquals("隐私政策", shadowOf(dialog()).getTitle().toString());
        assertEquals("同意", button(BUTTON_POSITIVE));
        assertEquals("拒绝", button(BUTTON_NEGATIVE));
        assertEquals("查看完整隐私政策", linkText());
    }
}
