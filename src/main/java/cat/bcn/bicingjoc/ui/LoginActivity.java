/*
 * Login screen. It fills its texts from LanguageManager and pre-fills the saved user name. When
 * the button is pressed, it sends the name and password to LoginManager.register. While the
 * request runs, the button is disabled and the progress view is shown. The callback either
 * restores them after an error or, on success, replaces the whole task with the main tabs or the
 * welcome screen, depending on the session. onResume and onPause keep the static visible flag and
 * the version check in step with the time the screen is in the foreground.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;
import cat.bcn.bicingjoc.utils.VersionChecker;

/**
 * Activity where the user logs in with the Bicing user name and password
 */
public class LoginActivity extends AppCompatActivity {

    // Whether the login screen is the one shown, so a log-out doesn't open it again
    public static boolean visible;

    private EditText userNameEditText;
    private EditText passwordEditText;
    private Button loginButton;
    private View loginProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        LanguageManager lm = LanguageManager.getInstance();

        ((TextView) findViewById(R.id.headerTextView)).setText(lm.getString(this, "login_title"));
        userNameEditText = findViewById(R.id.userNameEditText);
        userNameEditText.setHint(lm.getString(this, "login_username"));
        // The name is read from the private "Keychain" preferences. With no "userlogin" entry the
        // default is null, so the field stays empty.
        userNameEditText.setText(getSharedPreferences("Keychain", MODE_PRIVATE).getString("userlogin", null));
        passwordEditText = findViewById(R.id.passwordEditText);
        passwordEditText.setHint(lm.getString(this, "login_password"));
        loginProgressBar = findViewById(R.id.loginProgressBar);
        // Stays hidden until logIn starts a request.
        loginProgressBar.setVisibility(View.GONE);

        loginButton = findViewById(R.id.loginButton);
        loginButton.setText(lm.getString(this, "login_button"));
        loginButton.setOnClickListener(v -> logIn());

        findViewById(R.id.moreOptionsButton).setOnClickListener(new OpenMoreOptionsClickListener(this));
    }

    private void logIn() {
        Utils.hideKeyboard(this);
        // Disabling the button before the request keeps a second tap from sending another one.
        // Only onError enables it again, because success finishes the activity.
        loginButton.setEnabled(false);
        loginProgressBar.setVisibility(View.VISIBLE);

        LoginManager.getInstance().register(this, userNameEditText.getText().toString(),
                passwordEditText.getText().toString(), new LoginManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        UserSession session = LoginManager.getInstance().getSession(LoginActivity.this);
                        // A missing session counts as not playing, so the user gets the welcome
                        // screen instead of the main tabs.
                        boolean playing = session != null && session.isPlaying();
                        Intent intent = new Intent(LoginActivity.this, playing ? MainTabActivity.class : LoginWelcomeActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity already in the
                        // task, so Back from the next screen can't return to login.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        // The error text is not shown here. The form is only made usable again so
                        // the user can retry.
                        loginButton.setEnabled(true);
                        loginProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // visible is true exactly from onResume to onPause.
        visible = true;
        VersionChecker.getInstance().checkVersion(this);
        ScreenTracker.getInstance().trackScreen(this, "/login");
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        VersionChecker.getInstance().checkVersion(null);
    }
}
