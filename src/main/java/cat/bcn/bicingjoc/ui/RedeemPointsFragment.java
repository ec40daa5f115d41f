/*
 * Shows an animated summary after points are redeemed. A circle with the earned points springs in,
 * then slides aside while a second circle fills with the updated total, and then a message and the
 * done and share buttons fade in. newInstance stores the earned count in the arguments, and the
 * previous total is the session total minus that count. onViewCreated binds the views and sets
 * each animated view to its starting scale, alpha or offset. onAnimationEnd then chains the stages
 * through end listeners and end actions, so each stage starts when the one before it finishes.
 */
package cat.bcn.bicingjoc.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.LoginManager;
import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.utils.BicingButtonRelativeLayout;
import cat.bcn.bicingjoc.utils.LanguageManager;
import cat.bcn.bicingjoc.utils.ScreenTracker;
import cat.bcn.bicingjoc.utils.Utils;

import java.util.Locale;

public class RedeemPointsFragment extends CardAnimationFragment {
	/**
	 * Bundle key written by newInstance and read back in onCreate.
	 */
	private static final String kEarnedPointsParam = "earnedPoints";

	/**
	 * Points gained by this redemption; stays 0 when the fragment has no arguments.
	 */
	private int earnedPoints;
	private ViewGroup pointsOutsideCircleGroup;
	private View pointsInsideCircleGroup;
	private ImageView pointsOutsideImage;
	private ImageView pointsDashCircleImage;
	private ImageView totalPointsDashCircleImage;
	private TextView earnedPointsTitle;
	private TextView earnedPointsText;
	private ViewGroup pointsDashCircleGroup;
	private ViewGroup totalPointsDashCircleGroup;
	private ViewGroup totalPointsOutsideCircleGroup;
	private View totalPointsInsideCircleGroup;
	private TextView totalPointsTitle;
	private TextView totalPointsText;
	private ViewGroup messageGroup;
	private TextView messageText;
	private TextView messageExtraText;
	private BicingButtonRelativeLayout doneButton;
	private BicingButtonRelativeLayout shareButton;
	/**
	 * Receives the done tap; set in onAttach and cleared in onDetach.
	 */
	private InteractionListener listener;

	/**
	 * Total before this redemption: the session's current points minus earnedPoints. A session
	 * showing 150 with 20 earned gives 130. Without a context or a session the base is 0, so the
	 * result is minus the earned count.
	 */
	private int getPreviousPoints() {
		Context context = getContext();
		UserSession session = ((context != null) ? LoginManager.getInstance().getSession(context) : null);
		return ((session != null) ? session.getPoints() : 0) - earnedPoints;
	}

	/**
	 * Puts the count in the arguments bundle, which the system keeps when it recreates the
	 * fragment; onCreate reads it back.
	 */
	public static RedeemPointsFragment newInstance(int earnedPoints) {
		RedeemPointsFragment fragment = new RedeemPointsFragment();
		Bundle args = new Bundle();
		args.putInt(kEarnedPointsParam, earnedPoints);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Runs the reveal in order: dash circle spring, outer circle spring, earned labels fading in,
	 * circles splitting apart, counters running, then the buttons and message appearing.
	 */
	@Override
	protected void onAnimationEnd() {
		final Context context = getContext();
		if (context == null)
			return;

		// May be null; each vibrate call checks it, giving a 100 ms pulse at the main stages.
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// Springs the dash circle from the scale 0 set in onViewCreated up to 1; the X and Y
		// springs have the same stiffness, so they settle together.
		final SpringAnimation pointsDashCircleAnimation = new SpringAnimation(pointsDashCircleGroup, DynamicAnimation.SCALE_X, 1);
		pointsDashCircleAnimation.getSpring().setStiffness(200.0f);

		final SpringAnimation pointsDashCircleScaleYAnimation = new SpringAnimation(pointsDashCircleGroup, DynamicAnimation.SCALE_Y, 1);
		pointsDashCircleScaleYAnimation.getSpring().setStiffness(200.0f);

		// Only the Y spring has an end listener, so the next stage waits for it; if the spring is
		// canceled the rest of the chain never runs.
		pointsDashCircleScaleYAnimation.addEndListener((animation, canceled, value, velocity) -> {
			if (canceled)
				return;

			if (vibrator != null) vibrator.vibrate(100);

			final SpringAnimation pointsOutsideCircleAnimation = new SpringAnimation(pointsOutsideCircleGroup, DynamicAnimation.SCALE_X, 1);
			pointsOutsideCircleAnimation.getSpring().setStiffness(200.0f);

			final SpringAnimation pointsOutsideCircleScaleYAnimation = new SpringAnimation(pointsOutsideCircleGroup, DynamicAnimation.SCALE_Y, 1);
			pointsOutsideCircleScaleYAnimation.getSpring().setStiffness(200.0f);

			pointsOutsideCircleScaleYAnimation.addEndListener((animation2, canceled2, value2, velocity2) -> {
				if (canceled2)
					return;

				if (vibrator != null) vibrator.vibrate(100);

				// Title and number fade in and rise from the offsets set in onViewCreated, 400 ms
				// apart.
				earnedPointsTitle.animate().setDuration(300).setStartDelay(1000).alpha(1).translationY(0).start();
				earnedPointsText.animate().setDuration(300).setStartDelay(1400).alpha(1).translationY(0).withEndAction(() -> {
					if (vibrator != null) vibrator.vibrate(100);

					// Shows the total circle and pushes its inner fill down by its own height, so
					// the fill can later rise back into place.
					totalPointsOutsideCircleGroup.setAlpha(1);
					totalPointsDashCircleGroup.setAlpha(1);
					totalPointsInsideCircleGroup.setTranslationY(totalPointsInsideCircleGroup.getHeight());

					// Shift for the split. A circle 220 px wide gives 100 px, so after a 3 s pause
					// the earned circle moves 100 px left and the total circle 100 px right.
					float translation = pointsOutsideCircleGroup.getWidth() / 2.2f;
					pointsOutsideCircleGroup.animate().setDuration(1000).setStartDelay(3000).setInterpolator(new DecelerateInterpolator()).translationX(-translation).start();
					pointsDashCircleGroup.animate().setDuration(1000).setStartDelay(3000).setInterpolator(new DecelerateInterpolator()).translationX(-translation).start();
					totalPointsOutsideCircleGroup.animate().setDuration(1000).setStartDelay(3000).setInterpolator(new DecelerateInterpolator()).translationX(translation).start();
					totalPointsDashCircleGroup.animate().setDuration(1000).setStartDelay(3000).setInterpolator(new DecelerateInterpolator()).translationX(translation).withEndAction(() -> {
						// One rotation instance is shared by both dash images so they turn
						// together, one full turn every 12 s, repeating without end.
						RotateAnimation rotateAnimation =
							new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(12000);
						rotateAnimation.setInterpolator(new LinearInterpolator());
						rotateAnimation.setRepeatCount(Animation.INFINITE);
						pointsDashCircleImage.startAnimation(rotateAnimation);
						totalPointsDashCircleImage.startAnimation(rotateAnimation);

						// Counts the earned figure down to 0 while the total counts up from the
						// previous points to previous plus earned, both over 3 s. For example, +20
						// falls to +0 while 130 rises to 150.
						ValueAnimator earnedAnimator = ValueAnimator.ofInt(earnedPoints, 0);
						earnedAnimator.setDuration(3000);
						earnedAnimator.addUpdateListener((updatedAnimator) -> {
							earnedPointsText.setText(String.format(Locale.ENGLISH, "+%s", updatedAnimator.getAnimatedValue().toString()));
						});
						earnedAnimator.start();

						ValueAnimator totalAnimator = ValueAnimator.ofInt(getPreviousPoints(), getPreviousPoints() + earnedPoints);
						totalAnimator.setDuration(3000);
						totalAnimator.addUpdateListener((updatedAnimator) -> {
							totalPointsText.setText(updatedAnimator.getAnimatedValue().toString());
						});
						totalAnimator.start();
						// The total's fill rises to rest while the earned circle's fill, now
						// visible, sinks by its own height, so the points seem to move from one
						// circle to the other.
						totalPointsInsideCircleGroup.animate().setDuration(3000).setInterpolator(new AccelerateInterpolator()).translationY(0).start();

						pointsInsideCircleGroup.setVisibility(View.VISIBLE);

						// getResources needs an attached context, so the image swap is skipped
						// after the fragment detaches.
						if (getContext() != null)
							pointsOutsideImage.setImageDrawable(getResources().getDrawable(R.drawable.redeempoints_empty_circle));

						pointsInsideCircleGroup.animate().setDuration(3000).setInterpolator(new AccelerateInterpolator()).translationY(pointsInsideCircleGroup.getHeight()).withEndAction(() -> {
							// Once the earned fill has drained, the earned circle fades out and
							// the total circle slides back to the centre, while the buttons fade
							// in.
							pointsOutsideCircleGroup.animate().setDuration(300).setStartDelay(0).setInterpolator(new AccelerateInterpolator()).alpha(0).start();
							pointsDashCircleGroup.animate().setDuration(300).setStartDelay(0).setInterpolator(new AccelerateInterpolator()).alpha(0).withEndAction(() -> {
								totalPointsOutsideCircleGroup.animate().setDuration(500).setStartDelay(0).setInterpolator(new AccelerateInterpolator()).translationX(0).start();
								totalPointsDashCircleGroup.animate().setDuration(500).setStartDelay(0).setInterpolator(new AccelerateInterpolator()).translationX(0).start();
							}).start();
							doneButton.animate().setDuration(300).alpha(1).start();
							shareButton.animate().setDuration(300).alpha(1).start();
						}).start();

						// Starts the message lower by half its height, capped at 200 dp, then
						// fades it in and slides it up after 1.5 s.
						messageGroup.setTranslationY(Math.min(Utils.dpToPx(context, 200), messageGroup.getHeight() / 2));
						messageGroup.animate().setDuration(300).setStartDelay(1500).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(1).translationY(0).start();
					}).start();
				}).start();
			});

			// The outer circle springs on both axes from 0 to 1, the same way the dash circle did.
			pointsOutsideCircleAnimation.start();
			pointsOutsideCircleScaleYAnimation.start();
		});

		pointsDashCircleAnimation.start();
		pointsDashCircleScaleYAnimation.start();
	}

	/**
	 * Looks for the listener in the host activity first, then in the target fragment; if neither
	 * implements it, attaching throws.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof InteractionListener)
			listener = (InteractionListener)context;
		else if (getTargetFragment() instanceof InteractionListener)
			listener = (InteractionListener)getTargetFragment();
		else
			throw new RuntimeException(context.toString() + " must implement InteractionListener");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			earnedPoints = getArguments().getInt(kEarnedPointsParam);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_redeempoints, container, false);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host reference so the fragment does not hold it after detaching.
		listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Records a screen view under this path each time the fragment resumes.
		ScreenTracker tracker = ScreenTracker.getInstance();
		tracker.trackScreen(getActivity(), "/redeem_points");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Context context = getContext();
		// Without a context no views are bound and no starting state is set.
		if (context == null)
			return;

		pointsOutsideCircleGroup = view.findViewById(R.id.pointsOutsideCircleViewGroup);
		pointsInsideCircleGroup = view.findViewById(R.id.pointsInsideCircleViewGroup);
		earnedPointsTitle = view.findViewById(R.id.earnedPointsTitleTextView);
		earnedPointsText = view.findViewById(R.id.earnedPointsTextView);
		pointsDashCircleImage = view.findViewById(R.id.pointsDashCircleImageView);
		totalPointsDashCircleImage = view.findViewById(R.id.totalPointsDashCircleImageView);
		pointsDashCircleGroup = view.findViewById(R.id.pointsDashCircleViewGroup);
		totalPointsDashCircleGroup = view.findViewById(R.id.totalPointsDashCircleViewGroup);
		totalPointsOutsideCircleGroup = view.findViewById(R.id.totalPointsOutsideCircleViewGroup);
		pointsOutsideImage = view.findViewById(R.id.pointsOutsideImageView);
		totalPointsInsideCircleGroup = view.findViewById(R.id.totalPointsInsideCircleViewGroup);
		totalPointsTitle = view.findViewById(R.id.totalPointsTitleTextView);
		totalPointsText = view.findViewById(R.id.totalPointsTextView);
		messageGroup = view.findViewById(R.id.messageViewGroup);
		messageText = view.findViewById(R.id.messageTextView);
		messageExtraText = view.findViewById(R.id.messageExtraTextView);

		// All visible text comes from LanguageManager lookups by key; the message is filled with
		// the earned points and the new total.
		LanguageManager languageManager = LanguageManager.getInstance();
		// Message text with the total points part highlighted
		SpannableStringBuilder messageBuilder =
			Utils.boldText(
				String.format(languageManager.getString(context, "redeempoints_message_format"), earnedPoints, getPreviousPoints() + earnedPoints),
				String.format(languageManager.getString(context, "redeempoints_message_bold_format"), getPreviousPoints() + earnedPoints));
		messageText.setText(messageBuilder);

		doneButton = view.findViewById(R.id.doneButton);
		// Done hands control to the listener found in onAttach.
		doneButton.setOnClickListener(view1 -> listener.onDoneClicked());

		shareButton = view.findViewById(R.id.shareButton);
		// Share opens the system chooser with a plain-text message that includes the earned
		// points.
		shareButton.setOnClickListener(view1 -> {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.ENGLISH, languageManager.getString(context, "redeempoints_share_message_format"), earnedPoints));
			startActivity(Intent.createChooser(sendIntent, languageManager.getString(context, "redeempoints_share_title")));
		});

		titleView.setText(languageManager.getString(context, "redeempoints_title"));
		messageExtraText.setText(languageManager.getString(context, "redeempoints_message_extra"));
		doneButton.setButtonText(languageManager.getString(context, "redeempoints_done"));
		shareButton.setButtonText(languageManager.getString(context, "redeempoints_share_title"));
		earnedPointsTitle.setText(languageManager.getString(context, "redeempoints_earned_title"));
		totalPointsTitle.setText(languageManager.getString(context, "redeempoints_points_title"));
		earnedPointsText.setText(" ");
		totalPointsText.setText(" ");
		// Starting state for onAnimationEnd: the earned circles are scaled to 0, the total circle,
		// buttons and message are transparent, and the earned fill is hidden.
		pointsOutsideCircleGroup.setScaleX(0);
		pointsOutsideCircleGroup.setScaleY(0);
		totalPointsOutsideCircleGroup.setAlpha(0);
		pointsInsideCircleGroup.setVisibility(View.INVISIBLE);
		doneButton.setAlpha(0);
		shareButton.setAlpha(0);
		messageGroup.setAlpha(0);
		pointsDashCircleGroup.setScaleX(0);
		pointsDashCircleGroup.setScaleY(0);
		totalPointsDashCircleGroup.setAlpha(0);

		earnedPointsTitle.setAlpha(0);
		// The number stays opaque while the title is transparent; both are moved down by their own
		// height so the reveal can slide them up.
		earnedPointsText.setAlpha(1);
		earnedPointsText.setText(String.format(Locale.ENGLISH, "+%d", earnedPoints));
		// Heights are known only after layout, so the offsets are applied in a posted runnable.
		earnedPointsTitle.post(() -> {
			earnedPointsTitle.setTranslationY(earnedPointsTitle.getHeight());
			earnedPointsText.setTranslationY(earnedPointsText.getHeight());
		});
	}

	/**
	 * Implemented by the host activity or the target fragment so it is told when done is tapped.
	 */
	public interface InteractionListener {
		void onDoneClicked();
	}
}
