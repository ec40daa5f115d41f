/*
 * Shows the intent's "message" extra in a dialog whose OK button, with localized text, is handled
 * by a FinishDialogListener on this activity. The activity sets no layout, so the dialog is its
 * only content.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.utils.LanguageManager;

/**
 * Activity which shows the message of its intent (a notification) in a dialog
 */
public class NotificationDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With setCancelable(false), Back and taps outside don't dismiss the dialog, so the OK
        // button is the only way out.
        new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("message"))
                .setPositiveButton(LanguageManager.getInstance().getString(this, "dialog_ok"), new FinishDialogListener(this))
                .setCancelable(false)
                .create()
                .show();
    }
}
