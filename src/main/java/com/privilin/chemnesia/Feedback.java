/*
 * Reads a feedback form and checks it: the name, an optional email, the message, the feedback type
 * and whether a reply is wanted. It then hands the result to a mail app through a chooser,
 * addressed to the feedback address in resources. Any failed check, or any exception while
 * launching, is shown through alertMessage as a modal dialog. A successful launch closes the
 * activity and shows a thank-you toast. The email pattern is checked only when an email was typed.
 */
package com.privilin.chemnesia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * This Activity facilitates to send user feedback
 */
public class Feedback extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById can locate the toolbar.
        setContentView(R.layout.feedback_form);
        //Get the Toolbar as the Action Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
    }

    /**
     * sendFeedback sends user feedback as email
     * @param view from the XML layout
     */
    public void sendFeedback(View view) {
        //getting values from UI
        EditText nameField = (EditText) findViewById(R.id.feedback_person);
        String name = nameField.getText().toString();
        EditText emailField = (EditText) findViewById(R.id.feedback_person_email);
        String email = emailField.getText().toString();
        EditText contentField = (EditText) findViewById(R.id.feedback_content);
        String content = contentField.getText().toString();
        Spinner feedbackTypeField = (Spinner) findViewById(R.id.feedback_type);
        // The selected spinner label is appended to the subject, so a label Bug gives the subject
        // Chemnesia Bug.
        String feedbackType = feedbackTypeField.getSelectedItem().toString();
        CheckBox responseCheckBox = (CheckBox) findViewById (R.id.feedback_torespond);
        boolean canRespond = responseCheckBox.isChecked();

        String subject = "Chemnesia " + feedbackType;
        String message = "Name : " + name + "\n";

        // Name and content are both required. The email is optional unless a reply is requested.
        if(!content.equals("") && !name.equals("")) {
            // An empty email skips the format check. A non-empty one must match the entire
            // pattern, because matches is used rather than find, so a trailing space fails.
            if(!email.equals("") && !EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
                alertMessage(view.getContext(),"Error","Please fill valid email");
            } else if(canRespond && email.equals("")) {
                alertMessage(view.getContext(),"Error","Please give your mail so that we can respond");
            } else {
                if (canRespond) {
                    message = message + content + "\n" + "Can Respond Back at " + email;
                } else {
                    message = message + content + "\n" + "Do not Respond Back";
                }
                // Any exception from building or launching the intent lands in the catch and shows
                // the error dialog instead of the toast.
                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/email");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { getResources().getString(R.string.feedback_email)});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(emailIntent, "Sending feedback"));
                    // finish only schedules closing, so the toast below still runs. It uses the
                    // application context because this activity is ending.
                    finish(); // end this activity
                    String feedbackString = "Thanks for taking time to give feedback";
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(getApplicationContext(),feedbackString, duration);
                    toast.show();
                } catch (Exception e) {
                    alertMessage(view.getContext(), "Error", "Something happened. Please check your internet connection");
                }
            }
        } else {
            alertMessage(view.getContext(), "Error", "Please fill in all the fields");
        }
    }

    /**
     * Shows an alert dialog Box
     *
     * @param c context
     * @param title of the dialogue
     * @param error message to be displayed on dialogue
     */
    public void alertMessage(Context c, String title, String error) {
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(error);
        // The listener does no work, so pressing OK only dismisses the dialog.
        alertDialog.setButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int p) {
                        return;
                    }
                });
        alertDialog.show();
    }

    public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
}
