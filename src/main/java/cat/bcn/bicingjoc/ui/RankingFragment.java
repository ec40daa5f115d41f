/*
 * Screen that lists one ranking passed in the fragment arguments, one row per position with medal,
 * rank, alias and amount. onCreate reads the parcelable Ranking and an optional amount unit.
 * onViewCreated builds a vertical RecyclerView with dividers, localized headers and an empty-state
 * text, and picks the amount header from the ranking name. The nested adapter reads the positions
 * from the Ranking on each call and formats each row.
 */
package cat.bcn.bicingjoc.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.Ranking;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class RankingFragment extends Fragment {

  /**
   * Set only when arguments exist. onResume and onViewCreated call ranking.getName() without a
   * check, so the fragment needs a "ranking" argument.
   */
  private Ranking ranking;
  /**
   * Unit appended to each amount; when it is null or empty, amounts show without it.
   */
  private String amountUnit;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      ranking = getArguments().getParcelable("ranking");
      amountUnit = getArguments().getString("amountUnit");
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_ranking, container, false);
  }

  /**
   * Tracks the screen as "/ranking_" plus the ranking name; "CO2" gives "/ranking_CO2", and an
   * empty name leaves just the prefix.
   */
  @Override
  public void onResume() {
    super.onResume();
    final String rankingName = ranking.getName();
    ScreenTracker.getInstance().trackScreen(getActivity(), "/ranking_"
            + (rankingName.isEmpty() ? ""
            : rankingName));
  }

  @Override
  public void onViewCreated(@NonNull View view,
      @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final Context context = getContext();
    if (context != null) {
      final TextView emptyTextView = view.findViewById(R.id.emptyTextView);

      final RankingAdapter adapter =
          new RankingAdapter(ranking, amountUnit);
      final RecyclerView recyclerView =
          view.findViewById(R.id.recyclerView);
      recyclerView.setLayoutManager(
          new LinearLayoutManager(context, RecyclerView.VERTICAL,
              false));
      final DividerItemDecoration divider =
          new DividerItemDecoration(context,
              DividerItemDecoration.VERTICAL);
      divider.setDrawable(ContextCompat.getDrawable(context,
          R.drawable.simpledivideritemdecoration));
      recyclerView.addItemDecoration(divider);
      recyclerView.setAdapter(adapter);

      // Empty-state visibility is decided once, from the adapter's count at view creation.
      emptyTextView.setVisibility(
          adapter.getItemCount() == 0 ? View.VISIBLE
              : View.GONE);

      final LanguageManager lang =
          LanguageManager.getInstance();
      emptyTextView.setText(
          lang.getString(context, "ranking_empty"));

      final TextView positionTextView =
          view.findViewById(R.id.positionTextView);
      positionTextView.setText(lang
          .getString(getContext(),
              "ranking_position"));

      final TextView aliasTextView =
          view.findViewById(R.id.aliasTextView);
      aliasTextView.setText(lang.getString(
          getContext(), "ranking_alias"));

      final TextView amountTextView =
          view.findViewById(R.id.amountTextView);
      // Names match exactly and case-sensitively, so "co2" falls through to "ranking_unknown".
      final String amountKey;
      switch (ranking.getName()) {
        case "CO2":
          amountKey = "ranking_co2";
          break;
        case "ALTITUDE_DIFF":
          amountKey = "ranking_altitude";
          break;
        case "LAST_DOCK":
          amountKey = "ranking_docks";
          break;
        default:
          amountKey = "ranking_unknown";
          break;
      }
      amountTextView.setText(
          lang.getString(getContext(), amountKey));
    }
  }

  /**
   * Keeps no copy of the positions. The count and the rows come from ranking.getPositions() at
   * call time, and null positions count as zero rows.
   */
  private static class RankingAdapter
      extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Ranking ranking;
    private final String amountUnit;

    RankingAdapter(Ranking ranking,
        String amountUnit) {
      this.ranking = ranking;
      this.amountUnit = amountUnit;
    }

    @Override
    public int getItemCount() {
      final List<Ranking.Position> positions =
          ranking.getPositions();
      return positions == null ? 0
          : positions.size();
    }

    /**
     * Binds one row. The first three positions get medal drawables, and the rest hide the medal as
     * INVISIBLE, which keeps its space in the layout. The shown rank is position + 1, so index 0
     * shows "1".
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
        final int position) {
      final RankingAdapter.RankingViewHolder
          viewHolder =
          (RankingAdapter.RankingViewHolder)
              holder;
      final List<Ranking.Position> positions =
          ranking.getPositions();
      if (positions == null) {
        return;
      }
      final Ranking.Position rankingPosition =
          positions.get(position);

      final int medalResId;
      switch (position) {
        case 0:
          medalResId =
              R.drawable.ranking_medal_1st_small;
          break;
        case 1:
          medalResId =
              R.drawable.ranking_medal_2nd_small;
          break;
        case 2:
          medalResId =
              R.drawable.ranking_medal_3rd_small;
          break;
        default:
          medalResId = 0;
          break;
      }

      viewHolder.medalImageView
          .setVisibility(medalResId == 0 ?
              View.INVISIBLE : View.VISIBLE);
      if (medalResId != 0) {
        viewHolder.medalImageView
            .setImageResource(medalResId);
      }

      viewHolder.positionTextView.setText(
          String.format(Locale.ENGLISH, "%d",
              position + 1));

      viewHolder.aliasTextView.setText(
          rankingPosition.getName());

      // Formats with up to three decimals and no trailing zeros, using the default locale's
      // separator. For example, 12.5 gives "12.5", 12 gives "12" and 3.14159 gives "3.142".
      final String points =
          new DecimalFormat("#.###").format(
              rankingPosition.getPoints());

      // With a unit such as "kg", the result is "12.5 kg". Without a unit, the "%s" format ignores
      // the extra argument.
      final String amountFormatText =
          amountUnit == null ||
              amountUnit.isEmpty() ? "%s"
              : "%s %s";
      viewHolder.amountTextView.setText(
          String.format(amountFormatText, points,
              amountUnit));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
        @NonNull ViewGroup parent, int viewType) {
      // The row is inflated without attaching it to the parent; RecyclerView adds it itself.
      final View itemView =
          LayoutInflater.from(
              parent.getContext()).inflate(
              R.layout.ranking_position_cell,
              parent, false);
      return new RankingAdapter.RankingViewHolder(
          itemView);
    }

    /**
     * Holds the row's four subviews, looked up once when the holder is created, so binding does
     * not search the row again.
     */
    private static class RankingViewHolder
        extends RecyclerView.ViewHolder {

      ImageView medalImageView;
      TextView positionTextView;
      TextView aliasTextView;
      TextView amountTextView;

      RankingViewHolder(View itemView) {
        super(itemView);
        medalImageView =
            itemView.findViewById(R.id.medalImageView);
        positionTextView =
            itemView.findViewById(R.id.positionTextView);
        aliasTextView =
            itemView.findViewById(R.id.aliasTextView);
        amountTextView =
            itemView.findViewById(R.id.amountTextView);
      }
    }
  }
}
