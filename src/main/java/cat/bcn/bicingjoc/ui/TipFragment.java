/*
 * Shows one tip: onCreate reads a title key, description key and image resource id from the
 * fragment arguments, and onViewCreated fills the layout's title, description and image views with
 * them, resolving the two keys to text through the language manager.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.utils.LanguageManager;

/**
 * Fragment that shows the info of a single tip
 */
public class TipFragment extends Fragment {
    // Title of the fragment
    private String title;
    // Description of the fragment
    private String description;
    // Image id of the fragment
    private int imageRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields stay null and 0, which onViewCreated then passes on as is.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            description = getArguments().getString("description");
            // getInt gives 0 when the image key is absent.
            imageRes = getArguments().getInt("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        return inflater.inflate(R.layout.tip_common_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assign values
        final Context context = getContext();

        // Before attachment there is no context to resolve strings, so the views are left
        // unfilled.
        if (context == null) {
            return;
        }

        final TextView titleTextView = view.findViewById(R.id.titleTextView);
        final TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        final ImageView imageView = view.findViewById(R.id.imageView);
        final LanguageManager languageManager = LanguageManager.getInstance();

        // title and description are lookup keys, resolved here at view creation.
        titleTextView.setText(languageManager.getString(context, title));
        descriptionTextView.setText(languageManager.getString(context, description));
        imageView.setImageResource(imageRes);
    }
}
