package cat.bcn.bicingjoc.ui;

import android.content.Intent;
import android.view.View;

public final class UserDataClickListener implements View.OnClickListener {

    public final ProfileFragment self;

    @Override
    public final void onClick(View view) {
        this.self.startActivityForResult(
                new Intent(this.self.getActivity(), UserDataActivity.class), 2
        );
    }

    public UserDataClickListener(ProfileFragment self) {
        this.self = self;
    }
}
