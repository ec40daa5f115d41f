package cat.bcn.bicingjoc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import cat.bcn.bicingjoc.model.Metric;
import cat.bcn.bicingjoc.utils.LanguageManager;

public final class DockPointClickListener implements View.OnClickListener {

    public final DockFragment.PointsAdapter owner;
    public final Context context;
    public final Metric dock;

    @Override
    public final void onClick(View v) {
        DockFragment.PointsAdapter owner = this.owner;
        Context context = this.context;
        Metric point = this.dock;
        String message = String.format(LanguageManager.getInstance().getString(context, "dock_pointdetails_info_title_format"),
                point.getLabel(),
                point.getValue()
        );

        new AlertDialog.Builder(owner.dockFragment.getActivity())
                .setTitle(message)
                .setMessage(point.getDescription())
                .setPositiveButton(
                        LanguageManager.getInstance().getString(context, "dialog_ok"), null
                )
                .create().show();
    }

    public DockPointClickListener(DockFragment.PointsAdapter owner, Context context, Metric dock) {
        this.owner = owner;
        this.context = context;
        this.dock = dock;
    }
}
