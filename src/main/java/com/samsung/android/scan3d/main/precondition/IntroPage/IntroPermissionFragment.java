/*
 * Serves as the first intro page: it lists four permission rows and hands control back through a
 * PreconditionListener. The host must call init with that listener before a back press or a
 * bottom-button click reaches this fragment. The rows are created in fillScrollContent and only
 * then filled with text and icons.
 */
package com.samsung.android.scan3d.main.precondition.IntroPage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.precondition.IntroPage.permission.PermissionView;
import com.samsung.android.scan3d.main.precondition.IntroPage.util.PreconditionListener;
import com.samsung.android.scan3d.main.precondition.IntroPage.util.PreconditionState;

public class IntroPermissionFragment extends IntroBaseFragment {

    private PermissionView mCamera, mLocation, mPhone, mStorage;

    private PreconditionListener mPreconditionListener;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstantState) {

        super.onViewCreated(view, savedInstantState);
        setTitleText(getString(R.string.welcome_first_text), false);
        setBottomButtonText(getString(R.string.welcome_start));
        // Must come after super.onViewCreated, which runs fillScrollContent; the four
        // PermissionView fields are null until then.
        setListener();
    }

    @Override
    public void fillScrollContent() {

        runVoice(getString(R.string.app_name));

        // Rows appear in the order they are added here (storage, camera, location, phone),
        // independent of the order setListener initializes them.
        mStorage = new PermissionView(getContext());
        addView(mStorage);

        mCamera = new PermissionView(getContext());
        addView(mCamera);

        mLocation = new PermissionView(getContext());
        addView(mLocation);

        mPhone = new PermissionView(getContext());
        addView(mPhone);

    }

    @Override
    public void init(Context context, PreconditionListener callback) {

        // The context argument is ignored; only the listener is kept for the back and
        // bottom-button handlers.
        mPreconditionListener = callback;
    }

    @Override
    public void onBackPressed() {

        mPreconditionListener.callSuperBackPressed();
    }

    @Override
    public void onBottomButtonClicked() {

        // The page itself requests nothing; it only tells the listener which result to act on
        // next.
        mPreconditionListener.onFinish(PreconditionState.RESULT.SHOW_GOOGLE_PERMISSION_POPUP);
    }

    public void setListener() {

        mCamera.init(getString(R.string.intro_permission_camera), getString(R.string.intro_permission_summary_camera), getContext().getDrawable(R.drawable.welcomepage_permission_ic_camera));
        mLocation.init(getString(R.string.intro_permission_location), getString(R.string.intro_permission_summary_location), getContext().getDrawable(R.drawable.welcomepage_permission_ic_location));
        mPhone.init(getString(R.string.intro_permission_phone), getString(R.string.intro_permission_summary_phone), getContext().getDrawable(R.drawable.welcomepage_permission_ic_phone));
        mStorage.init(getString(R.string.intro_permission_storage), getString(R.string.intro_permission_summary_storage), getContext().getDrawable(R.drawable.welcomepage_permission_ic_storage));
    }
}
