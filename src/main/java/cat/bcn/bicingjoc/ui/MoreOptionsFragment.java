/*
 * Builds the settings menu. Each row is labelled with a string fetched by key from LanguageManager
 * and given a click listener. The logout, points-log and rating rows, with their separators, show
 * only when the show_user_content argument is true. Choosing a language in the dialog calls
 * onLanguageSelected, which stores the choice, logs it, clears the API cache, re-syncs topic
 * subscriptions, applies the locale and relabels the screen. updateTexts also runs on each resume,
 * so the labels follow the current language.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.network.BicingApi;
import cat.bcn.bicingjoc.model.TopicSubscriber;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MoreOptionsFragment extends Fragment {

    private static final String TAG = MoreOptionsFragment.class.getSimpleName();

    /**
     * From the "show_user_content" argument, false by default; it controls the visibility and
     * listeners of the user-only rows.
     */
    private boolean userContentVisible;

    public MoreOptionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userContentVisible = getArguments().getBoolean("show_user_content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_moreoptions, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relabels on every resume, so a language changed while away is shown.
        updateTexts();

        ScreenTracker.getInstance().trackScreen(getActivity(), "/more_options");
    }

    private String getLanguageLabel(Context context, boolean isSpanish) {
        // true selects the Spanish label and false the Catalan one. The dialog lists them in that
        // order.
        return LanguageManager.getInstance().getString(context, isSpanish ? "sidesettings_language_spanish" : "sidesettings_language_catalan");
    }

    private void updateTexts() {
        View rootView = getView();
        Context context = getContext();
        // Called from onResume and after a language change; it does nothing while the fragment has
        // no view or context.
        if (rootView == null || context == null) {
            return;
        }

        LanguageManager languageManager = LanguageManager.getInstance();

        TextView titleTextView = rootView.findViewById(R.id.headerTextView);
        titleTextView.setText(languageManager.getString(context, "moreoptions_title"));

        TextView rateSectionTextView = rootView.findViewById(R.id.rateSectionTextView);
        rateSectionTextView.setText(languageManager.getString(context, "moreoptions_settings"));

        TextView languageTextView = rootView.findViewById(R.id.languageTextView);
        languageTextView.setText(languageManager.getString(context, "moreoptions_language"));

        TextView languageValueTextView = rootView.findViewById(R.id.languageValueTextView);
        languageValueTextView.setText(getLanguageLabel(context, languageManager.isSpanish()));

        TextView logoutTextView = rootView.findViewById(R.id.logoutTextView);
        logoutTextView.setText(languageManager.getString(context, "moreoptions_logout"));

        TextView informationSectionTextView = rootView.findViewById(R.id.informationSectionTextView);
        informationSectionTextView.setText(languageManager.getString(context, "moreoptions_info"));

        TextView aboutTextView = rootView.findViewById(R.id.aboutTextView);
        aboutTextView.setText(languageManager.getString(context, "moreoptions_about"));

        TextView helpTextView = rootView.findViewById(R.id.helpTextView);
        helpTextView.setText(languageManager.getString(context, "moreoptions_help"));

        TextView privacyTextView = rootView.findViewById(R.id.privacyTextView);
        privacyTextView.setText(languageManager.getString(context, "moreoptions_privacy"));

        TextView moreSectionTextView = rootView.findViewById(R.id.moreSectionTextView);
        moreSectionTextView.setText(languageManager.getString(context, "moreoptions_more"));

        TextView pointsLogTextView = rootView.findViewById(R.id.pointsLogTextView);
        pointsLogTextView.setText(languageManager.getString(context, "moreoptions_pointslog"));

        TextView smouTextView = rootView.findViewById(R.id.smouTextView);
        smouTextView.setText(languageManager.getString(context, "moreoptions_smouapp"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();
        if (context == null) {
            return;
        }
        final LanguageManager languageManager = LanguageManager.getInstance();

        // Language selection
        final ViewGroup languageViewGroup = view.findViewById(R.id.languageViewGroup);
        languageViewGroup.setOnClickListener(view1 -> {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(languageManager.getString(context, "sidesettings_language_select"));
            // Item order must match onLanguageSelected: index 0 means Spanish ("es"), index 1
            // means Catalan ("ca").
            String[] items = new String[]{ getLanguageLabel(context, true), getLanguageLabel(context, false) };

            alertDialogBuilder.setItems(items, (dialog, which) -> onLanguageSelected(activity, dialog, which));
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        });

        final ViewGroup logoutViewGroup = view.findViewById(R.id.logoutViewGroup);
        logoutViewGroup.setVisibility(userContentVisible ? View.VISIBLE : View.GONE);
        // User-only rows get a listener only when shown, and their separators follow the same
        // flag.
        if (userContentVisible) {
            logoutViewGroup.setOnClickListener(new LogoutClickListener(this, languageManager));
        }

        final View logoutSeparatorView = view.findViewById(R.id.logoutSeparatorView);
        logoutSeparatorView.setVisibility(userContentVisible ? View.VISIBLE : View.GONE);

        final ViewGroup aboutViewGroup = view.findViewById(R.id.aboutViewGroup);
        aboutViewGroup.setOnClickListener(new OpenAboutListener(this));

        final ViewGroup helpViewGroup = view.findViewById(R.id.helpViewGroup);
        helpViewGroup.setOnClickListener(new OpenInfoViuListener(this));

        final ViewGroup privacyViewGroup = view.findViewById(R.id.privacyViewGroup);
        privacyViewGroup.setOnClickListener(new OpenConditionsListener(this));

        final ViewGroup pointsLogViewGroup = view.findViewById(R.id.pointsLogViewGroup);
        pointsLogViewGroup.setVisibility(userContentVisible ? View.VISIBLE : View.GONE);
        if (userContentVisible) {
            pointsLogViewGroup.setOnClickListener(new PurchasedClickListener(this));
        }

        final View pointsLogSeparatorView = view.findViewById(R.id.pointsLogSeparatorView);
        pointsLogSeparatorView.setVisibility(userContentVisible ? View.VISIBLE : View.GONE);

        final ViewGroup ratingViewGroup = view.findViewById(R.id.ratingViewGroup);
        ratingViewGroup.setVisibility(userContentVisible ? View.VISIBLE : View.GONE);
        if (userContentVisible) {
            ratingViewGroup.setOnClickListener(new ShowPurchaseListener(this));
        }

        final View ratingSeparatorView = view.findViewById(R.id.ratingSeparatorView);
        ratingSeparatorView.setVisibility(userContentVisible ? View.VISIBLE : View.GONE);

        ViewGroup smouViewGroup = view.findViewById(R.id.smouViewGroup);
        smouViewGroup.setOnClickListener(new SmouAppButtonListener(this, languageManager));

        final ViewGroup debugViewGroup = view.findViewById(R.id.debugViewGroup);
        // The debug row is hidden whatever the arguments are.
        debugViewGroup.setVisibility(View.GONE);
    }

    public void onLanguageSelected(FragmentActivity activity, DialogInterface dialog, int which) {
        // Index 0 maps to "es" and any other index to "ca".
        String selectedLanguage = which == 0 ? "es" : "ca";
        // The new language is stored first, so the cache clear, topic sync and relabel that follow
        // see it.
        LanguageManager.getInstance().setLanguage(activity, selectedLanguage);

        // Example: choosing Spanish logs "app_change_language_es".
        String event = "app_change_language_" + selectedLanguage.toLowerCase();
        FragmentActivity currentActivity = getActivity();
        // The analytics event is skipped if the fragment has already left its activity.
        if (currentActivity != null) {
            Bundle params = new Bundle();
            FirebaseAnalytics.getInstance(currentActivity).logEvent(event, params);
        }
        // Drops cached API data once the language changes.
        BicingApi.getInstance(activity).clearCache();

        TopicSubscriber.syncTopics(activity);

        Utils.applyLanguage(activity);

        updateTexts();
    }
}
