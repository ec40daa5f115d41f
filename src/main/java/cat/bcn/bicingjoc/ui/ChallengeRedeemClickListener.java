/*
 * Forwards a click on a challenge row's redeem control to ChallengesActivity.redeemChallenge,
 * passing the owning list adapter's activity and the challenge captured when this listener was
 * built.
 */
package cat.bcn.bicingjoc.ui;

import android.view.View;

import cat.bcn.bicingjoc.model.Challenge;

public final class ChallengeRedeemClickListener implements View.OnClickListener {
    public final ChallengesActivity.ChallengeListAdapter owner;
    public final Challenge challenge;

    public ChallengeRedeemClickListener(ChallengesActivity.ChallengeListAdapter owner, Challenge challenge) {
        this.owner = owner;
        this.challenge = challenge;
    }

    @Override
    public final void onClick(View view) {
        ChallengesActivity.redeemChallenge(owner.activity, challenge);
    }
}
