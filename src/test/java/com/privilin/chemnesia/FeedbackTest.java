/*
 * Drives the Feedback form end to end. send fills every field, picks the second feedback type and
 * presses the last view beside the content box, and each test then reads what the form did. A
 * valid form must start a mail chooser, toast its thanks and finish; each invalid form must show
 * its alert, start nothing and stay open.
 */
package com.privilin.chemnesia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private static Feedback send(String name, String email, String content, boolean respond) {
        Feedback form = Robolectric.buildActivity(Feedback.class).setup().get();
        ((EditText) form.findViewById(R.id.feedback_person)).setText(name);
        ((EditText) form.findViewById(R.id.feedback_person_email)).setText(email);
        ((EditText) form.findViewById(R.id.feedback_content)).setText(content);
        ((Spinner) form.findViewById(R.id.feedback_type)).setSelection(1);
        ((CheckBox) form.findViewById(R.id.feedback_torespond)).setChecked(respond);
        // The submit control is taken as the last child of the content field's parent, so these
        // tests depend on that layout order.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.feedback_content).getParent();
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        return form;
    }

    @Test
    public void validFormOpensMailChooserThanksAndCloses() {
        Feedback form = send("Ann", "ann@example.org", "Nice cards", true);
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail goes to one fixed address. The body joins the name line, the content and, with
        // respond checked, the reply line, each on its own line.
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Chemnesia Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Name : Ann\nNice cards\nCan Respond Back at ann@example.org",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Thanks for taking time to give feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachMistakeShowsItsAlertAndKeepsTheForm() {
        // Columns are name, email, content, a non-empty string to check respond, and the expected
        // alert. An empty email alone passes the field check unless respond is checked, and an
        // email that fails validation gets its own message once the required fields are filled.
        String[][] cases = {
                {"", "", "Nice cards", "", "Please fill in all the fields"},
                {"Ann", "", "", "", "Please fill in all the fields"},
                {"Ann", "ann@", "Nice cards", "", "Please fill valid email"},
                {"Ann", "", "Nice cards", "respond", "Please give your mail so that we can respond"}};
        for (String[] c : cases) {
            Feedback form = send(c[0], c[1], c[2], !c[3].isEmpty());
            assertEquals(c[4], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // No chooser was started, and the form stays open for correction.
            assertNull(shadowOf(form).getNextStartedActivity());
            assertFalse(form.isFinishing());
        }
    }
}
