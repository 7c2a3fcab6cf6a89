package com.samsung.android.scan3d.main.update.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.main.update.contract.UpdateCheckerContract;
import com.samsung.android.scan3d.main.update.presenter.UpdateCheckerPresenter;
import com.samsung.android.scan3d.main.update.repository.AppVersionRepositoryImpl;
import com.samsung.android.scan3d.util.network.NetworkUtil;

import java.util.ArrayList;

/**
 * A blocking screen that checks for an app update before returning to the caller. It reports
 * completion through setResult with an "isDone" extra.
 */
public class UpdateCheckerActivity extends Activity {
    public static final String INTENT_FROM_CALLER_ACTIVITY = "caller_activity_intent";
    private static final String TAG = "UpdateCheckerActivity";
    private UpdateCheckerView view;
    private UpdateCheckerContract.Presenter presenter;

    /**
     * 가장 처음 컴포넌트를 만드는 Callback 함수
     * 화면을 생성하고 비즈니스 로직을 수행하는 presenter 객체와 연결한다
     * (MVP Pattern)
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = new UpdateCheckerView(this);
        // The presenter receives the view and the repository. The view then gets the presenter
        // back, so both sides must be wired before setContentView and before onResume subscribes.
        presenter = new UpdateCheckerPresenter(view, AppVersionRepositoryImpl.getInstance(this));
        view.setPresenter(presenter);
        setContentView(view);
    }

    /**
     * 컴포넌트가 화면에 보여지기 직전에 호출되는 Callback 함수
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 컴포넌트가 사용자와 상호작용을 시작할 때 호출되는 Callback 함수
     * 먼저 네트워크가 연결되어 있는지 체크하고, 연결되어 있지 않다면 네트워크 연결 유도 창을 표시한다
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The check runs only when a network is connected. Otherwise, a network prompt is shown,
        // and cancelling it closes this screen without a result.
        if (NetworkUtil.enableConnectedNetwork(UpdateCheckerActivity.this)) {
            presenter.subscribe();
        } else {
            // NetworkUtil.alert is static and shared. Any earlier prompt is dismissed and cleared
            // first, so repeated resumes without a network do not stack dialogs.
            if (NetworkUtil.alert != null) {
                Log.v(TAG, "NetworkUtil.alert already exists");
                NetworkUtil.alert.dismiss();
                NetworkUtil.alert = null;
            }

            NetworkUtil.popupAlertDialog(this, 0, dialog -> {
                Log.e(TAG, "User selected cancel");
                finish();
            });
        }
    }

    /**
     * 실행중이던 액티비티가 멈추었을때 호출되는 Callback 함수
     * presenter 의 구독을 해제한다
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with subscribe in onResume, so the check restarts each time the screen comes back
        // to the foreground.
        presenter.unsubscribe();
    }

    /**
     * 컴포넌트가 화면에 보이지 않게 되었을때 호출되는 Callback 함수
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 컴포넌트가 제거되었을때 호출되는 Callback 함수
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any popup still showing, so the dialog does not outlive the activity window.
        view.onDestroy();
    }

    /**
     * 뒤로가기 버튼을 누를때 실행되는 Callback 함수
     * Update Check 가 끝나지 않은 상태에서 뒤로 가기를 누르는 행위 자체를 제한함
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * UpdateCheckerActivity의 화면을 담당하는 클래스
     * UpdateChecker가 진행되고 있을 때에 보여줄 'Checking for updates' 화면을 나타냄
     * 업데이트가 존재한다면 APP_NAME 을 업데이트 하라는 Dialog를 띄움
     */
    private static class UpdateCheckerView extends RelativeLayout implements UpdateCheckerContract.View {
        private TextView updateGuideTextView;
        private FrameLayout progressLayout;

        private AlertDialog updateRequiredPopup;

        private UpdateCheckerContract.Presenter presenter;

        /**
         * UpdateCheckerActivity 가 실행되었을 때에 단순히 보여주기 위한 화면
         * 내부에서 별도로 유저 인터랙션이 필요한 부분은 없다
         */
        public UpdateCheckerView(Context context) {
            super(context);

            RelativeLayout root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.activity_stub_check, this, false);
            addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            /// Init UI
            updateGuideTextView = root.findViewById(R.id.guide_update);
            updateGuideTextView.setText(R.string.stub_update_check_activity_check_for_updates);
        }

        @Override
        public void setPresenter(UpdateCheckerContract.Presenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void showAppUpdateRequiredPopup(ArrayList<String> linkInfoList) {
            // A popup that is already set is kept, so repeated calls from the presenter never open
            // a second dialog.
            if (updateRequiredPopup == null) {
                updateRequiredPopup = AppUpdateRequiredPopupHelper.createPopupDialog(getContext(), true, linkInfoList, (isUpdate) -> {
                    // Cleared before the presenter is told, so a later call from the presenter can
                    // show a fresh popup.
                    updateRequiredPopup = null;

                    if (isUpdate) {
                        presenter.onClickUpdateButtonAtPopup();
                    } else {
                        presenter.onClickCancelButtonAtPopup();
                    }
                });
                updateRequiredPopup.show();
            }
        }

        /**
         * 업데이트가 필요하지 않거나 필요하더라도 'Later'를 눌러서 업데이트를 하지 않기로 한 경우에는
         * update checker 가 자신의 역할을 끝냈으므로 Activity를 종료한다.
         */
        @Override
        public void finish() {
            ((Activity) getContext()).finish();
        }

        /**
         * 호출한 Activity 에 완료 결과(isDone)를 전달하고
         * UpdateCheckerActivity 가 할일을 끝냈으므로 finish 시킨다.
         */
        @Override
        public void launchCallerActivity() {
            // The host context is cast to Activity. This view is only created with an Activity, in
            // onCreate.
            Activity activity = (Activity) getContext();
            Intent intent = new Intent();
            intent.putExtra("isDone", true);
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }

        /**
         * UpdateChecker 기능이 제대로 작동하지 않았다면 오류가 있다는 토스트 메시지를 띄운다
         */
        @Override
        public void showUpdateCheckFailureToast() {
            Toast.makeText(getContext(), R.string.stub_update_check_failure, Toast.LENGTH_LONG).show();
        }

        /**
         * Only a showing popup is dismissed and cleared; a created but hidden one keeps its
         * reference.
         */
        public void onDestroy() {
            if (updateRequiredPopup != null && updateRequiredPopup.isShowing()) {
                updateRequiredPopup.dismiss();
                updateRequiredPopup = null;
            }
        }
    }
}
