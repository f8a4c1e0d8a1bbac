/*
 * Stand-in for the Firebase sign-in screen: asks for an email and signs it in on the stand-in
 * FirebaseAuth (RESULT_OK); back leaves it with RESULT_CANCELED. It checks nothing: MainActivity
 * looks the user up. Its views are built in code.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView note = new TextView(this);
        note.setText("Stand-in sign-in: enter the email of a user");
        final EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = email.getText().toString().trim();
                if (!typed.isEmpty()) {
                    FirebaseAuth.getInstance().signIn(typed);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        layout.addView(note);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}
