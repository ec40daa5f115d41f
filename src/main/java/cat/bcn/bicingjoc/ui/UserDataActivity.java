/*
 * Lets the user set an alias and, when opened for registration, accept the conditions before the
 * data is sent to the server. The list adapter draws an alias row, plus a conditions checkbox row
 * in register mode. Typing writes straight into the activity's alias field, and the checkbox row
 * reports changes through UserDataCheckListener. onClickSave validates the input, swaps the button
 * text for a progress bar, then calls createPlayer or updatePlayer depending on showRegister. Each
 * callback puts the button back and shows a localized result dialog.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;
import cat.bcn.bicingjoc.utils.VersionChecker;

import common.logging.core.util.ErrorLogger;

public class UserDataActivity extends AppCompatActivity {

    static final String TAG = UserDataActivity.class.getSimpleName();

    private Button saveButton;
    private View saveProgressBar;
    /**
     * Read from the launching intent. True means signup with a conditions row; false means editing
     * the alias.
     */
    boolean showRegister;
    /**
     * Current alias text. Its TextWatcher keeps it in step with the edit field, and the server's
     * alias replaces it after a successful save.
     */
    private String alias;
    /**
     * Must be true before saving in register mode. onCreate resets it to false when a session
     * exists.
     */
    boolean conditionsAccepted;

    private UserDataAdapter adapter;

    public void onClickConditions(View view) {
        Intent intent = new Intent(this, ConditionsActivity.class);
        startActivity(intent);
    }

    /**
     * Validates first, shows one notice if anything fails, and sends a request only when every
     * check passes.
     */
    public void onClickSave(View view) {
        Utils.hideKeyboard(this);

        LanguageManager lm = LanguageManager.getInstance();

        boolean valid = true;
        String message = null;

        // The alias must have at least 4 characters; null counts as too short.
        if ((this.alias == null) || (this.alias.length() < 4)) {
            valid = false;
            message = lm.getString(this, "userdata_error_aliastooshort");
        }

        // Checked second, so when both checks fail the dialog shows only the conditions message.
        if (this.showRegister && !this.conditionsAccepted) {
            valid = false;
            message = lm.getString(this, "userdata_error_conditionsnotaccepted");
        }

        if (message != null) {
            AlertDialog dialog = (new AlertDialog.Builder(this))
                    .setTitle(lm.getString(this, "dialog_notice"))
                    .setMessage(message)
                    .setPositiveButton(lm.getString(this, "dialog_ok"), UserDataOkListener.INSTANCE)
                    .create();

            dialog.show();
        }

        if (valid) {
            // The button text is cleared while the progress bar shows in its place; the callbacks
            // restore the userdata_save text.
            this.saveButton.setText("");
            this.saveProgressBar.setVisibility(View.VISIBLE);

            if (this.showRegister) {

                BicingApi.getInstance(this).createPlayer(this, this.alias,
                        session -> {

                            LanguageManager lm1 = LanguageManager.getInstance();
                            saveButton.setText(lm1.getString(UserDataActivity.this, "userdata_save"));
                            saveProgressBar.setVisibility(View.GONE);


                            // Adopts the alias returned by the server and redraws the list, so the
                            // edit field shows that alias.
                            UserDataActivity.this.alias = session.getAlias();
                            UserDataActivity.this.adapter.notifyDataSetChanged();

                            // Any exception from building or showing the dialog is ignored, so a
                            // response that arrives late cannot crash the screen.
                            try {
                                AlertDialog dialog = (new AlertDialog.Builder(UserDataActivity.this)
                                        .setMessage(lm1.getString(UserDataActivity.this, "userdata_signup_success"))
                                        .setPositiveButton(
                                                lm1.getString(UserDataActivity.this, "dialog_ok"),
                                                new UserDataExitListener(UserDataActivity.this)
                                        ))
                                        .create();

                                dialog.show();
                            } catch (Exception ignored) {
                            }
                        },
                        (isAuthError, errorMessage, error) -> {
                            LanguageManager lm2 = LanguageManager.getInstance();
                            saveButton.setText(lm2.getString(UserDataActivity.this, "userdata_save"));
                            saveProgressBar.setVisibility(View.GONE);

                            try {
                                // The error dialog is skipped once the activity is finishing, but
                                // the button has already been reset either way.
                                if (!UserDataActivity.this.isFinishing()) {
                                    AlertDialog dialog = (new AlertDialog.Builder(UserDataActivity.this)
                                            .setTitle(lm2.getString(UserDataActivity.this, "dialog_error"))
                                            .setMessage(lm2.getString(UserDataActivity.this, "userdata_signup_error"))
                                            .setPositiveButton(lm2
                                                    .getString(UserDataActivity.this, "dialog_ok"), UserDataCancelListener.INSTANCE)
                                    ).create();

                                    dialog.show();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                );

            } else {
                BicingApi.getInstance(this).updatePlayer(this,
                        UserDataActivity.this.alias,
                        session -> {

                            LanguageManager lm12 = LanguageManager.getInstance();
                            saveButton.setText(lm12.getString(UserDataActivity.this, "userdata_save"));
                            saveProgressBar.setVisibility(View.GONE);

                            // Unlike signup, a dialog failure here is logged rather than ignored,
                            // and OK is handled by UserDataFinishListener instead of
                            // UserDataExitListener.
                            UserDataActivity.this.alias = session.getAlias();
                            try {
                                UserDataActivity.this.adapter.notifyDataSetChanged();

                                AlertDialog dialog = (new AlertDialog.Builder(UserDataActivity.this)
                                        .setMessage(lm12.getString(UserDataActivity.this, "userdata_edit_success"))
                                        .setPositiveButton(
                                                lm12.getString(UserDataActivity.this, "dialog_ok"),
                                                new UserDataFinishListener(UserDataActivity.this)
                                        ))
                                        .create();

                                dialog.show();
                            } catch (Exception ex) {
                                ErrorLogger.logError("Error creating dialog:", ex);
                            }
                        },
                        (isAuthError, errorMessage, error) -> {
                            // Here the button reset also sits inside the finishing check, so a
                            // finishing activity keeps its progress state.
                            if (!UserDataActivity.this.isFinishing()) {
                                LanguageManager lm1 = LanguageManager.getInstance();

                                saveButton.setText(lm1.getString(UserDataActivity.this, "userdata_save"));
                                saveProgressBar.setVisibility(View.GONE);

                                AlertDialog dialog = (new AlertDialog.Builder(UserDataActivity.this)
                                        .setTitle(lm1.getString(UserDataActivity.this, "dialog_error"))
                                        .setMessage(lm1.getString(UserDataActivity.this, "userdata_edit_error"))
                                        .setPositiveButton(lm1.getString(UserDataActivity.this, "dialog_ok"),
                                                UserDataDismissListener.INSTANCE)
                                ).create();

                                dialog.show();
                            }
                        }
                );
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdata_activity);

        // Defaults to edit mode when the extra is absent.
        this.showRegister = getIntent().getBooleanExtra("showRegister", false);

        LoginManager sessionManager = LoginManager.getInstance();
        UserSession session = sessionManager.getSession(this);
        // Prefills the alias from the stored session. Without a session, alias stays null and
        // saving fails the length check until the user types.
        if (session != null) {
            this.alias = session.getAlias();
            this.conditionsAccepted = false;
        }

        ListView listView = (ListView) this.findViewById(R.id.userDataListView);
        this.adapter = new UserDataAdapter(this, this.showRegister);
        listView.setAdapter(this.adapter);

        this.saveButton = (Button)this.findViewById(R.id.saveButton);

        LanguageManager lm = LanguageManager.getInstance();

        TextView headerTextView = (TextView)this.findViewById(R.id.headerTextView);
        this.saveProgressBar = this.findViewById(R.id.saveWaitProgressBar);

        headerTextView.setText(lm.getString(this, "userdata_edit_title"));
        this.saveButton.setText(lm.getString(this, "userdata_save"));
        this.saveProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VersionChecker.getInstance().checkVersion(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        VersionChecker.getInstance().checkVersion(this);
        ScreenTracker.getInstance().trackScreen(this, "/userdata");
    }

    /**
     * Builds its rows from the activity's fields rather than from item objects. Every redraw
     * inflates each row again instead of reusing the recycled view.
     */
    class UserDataAdapter extends BaseAdapter {

        final UserDataActivity activity = UserDataActivity.this;

        private final Context context;
        private final boolean showRegister;

        UserDataAdapter(Context context, boolean showRegister) {
            this.context = context;
            this.showRegister = showRegister;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            // Two rows in register mode (alias and conditions), one otherwise.
            return this.showRegister? 2 : 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public View getView(int index, View reusableView, ViewGroup viewGroup) {
            View view = reusableView;
            if (index == 0) {
                // Inflating afresh gives each call a new field, so TextWatchers never pile up on a
                // recycled view.
                view = getLayoutInflater().inflate(R.layout.userdata_edit_cell, viewGroup, false);
                TextView aliasTextView = view.findViewById(R.id.valueEditText);
                // The text is set before the watcher is added, so prefilling does not write back
                // into alias.
                aliasTextView.setText(UserDataActivity.this.alias);
                aliasTextView.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Every edit updates the activity's alias, which onClickSave reads.
                        UserDataActivity.this.alias = editable.toString();
                    }
                });
                aliasTextView.setOnEditorActionListener(new UserDataEditorActionListener(UserDataAdapter.this));
            }
            else if (index == 1) {
                view = getLayoutInflater().inflate(R.layout.userdata_enable_cell, viewGroup, false);
            }

            view.setTag(index);

            LanguageManager lm = LanguageManager.getInstance();

            if (index == 0) {
                TextView titleTextView = view.findViewById(R.id.titleTextView);
                titleTextView.setText(lm.getString(this.context, "userdata_form_name"));
                view.setOnClickListener(null);
            } else if (index == 1) {
                TextView titleTextView = view.findViewById(R.id.titleTextView);
                titleTextView.setText(lm.getString(this.context, "userdata_form_conditions_title"));
                CheckBox enableSwitch = view.findViewById(R.id.enableSwitch);
                // The checkbox shows the stored flag on each redraw, and is set before its
                // listener is attached so that setting it does not fire the listener.
                enableSwitch.setChecked(UserDataActivity.this.conditionsAccepted);
                enableSwitch.setOnCheckedChangeListener(new UserDataCheckListener(UserDataAdapter.this));
            }
            return view;
        }
    }
}
