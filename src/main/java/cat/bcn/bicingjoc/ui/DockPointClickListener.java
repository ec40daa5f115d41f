/*
 * Handles a tap on one metric by opening a dialog: a localized format string joins the metric's
 * label and value into the title, and the metric's description is the body. The OK button has no
 * listener, so it only closes the dialog.
 */
package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import cat.bcn.bicingjoc.model.Metric;
import cat.bcn.bicingjoc.utils.LanguageManager;

public final class DockPointClickListener implements View.OnClickListener {

    public final DockFragment.PointsAdapter owner;
    public final Context context;
    public final Metric metric;

    @Override
    public final void onClick(View v) {
        String message = String.format(LanguageManager.getInstance().getString(context, "dock_pointdetails_info_title_format"),
                metric.getLabel(),
                metric.getValue()
        );

        // The dialog is built on the owning fragment's activity, so the fragment must still be
        // attached when the tap arrives.
        new AlertDialog.Builder(owner.dockFragment.getActivity())
                .setTitle(message)
                .setMessage(metric.getDescription())
                .setPositiveButton(
                        LanguageManager.getInstance().getString(context, "dialog_ok"), null
                )
                .create().show();
    }

    public DockPointClickListener(DockFragment.PointsAdapter owner, Context context, Metric metric) {
        this.owner = owner;
        this.context = context;
        this.metric = metric;
    }
}
