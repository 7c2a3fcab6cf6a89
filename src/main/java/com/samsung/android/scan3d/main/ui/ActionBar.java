/*
 * A custom title bar view that inflates its own layout and manages a back button, an overflow
 * "more" popup menu, two custom image slots and a select-all checkbox row used in delete mode. The
 * host first calls setActionBarListener, then setMenu, and only after that can the back button and
 * menu items report to the listener, since both are called without null checks. Custom buttons
 * fill the right slot, then the left, and store their drawable id as the view tag so they can be
 * found again. One accessibility delegate is shared by the checkbox row and the selected-count
 * text, so that only one of them is announced at a time.
 */
package com.samsung.android.scan3d.main.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;

import com.samsung.android.scan3d.R;
import com.samsung.android.scan3d.gallery.db.scanModelDB;
import com.samsung.android.scan3d.main.camera.CameraSetting;
import com.samsung.android.scan3d.main.logging.SALogUtil;
import com.samsung.android.scan3d.main.setting.ContactUsController;
import com.samsung.android.scan3d.util.BadgeUtil;
import com.samsung.android.scan3d.util.Scan3DUtil;

public class ActionBar extends RelativeLayout implements View.OnClickListener {
    private String TAG = "ActionBar";
    private Activity parentActivity = null;
    /**
     * Static, so every instance shares it; each initView overwrites it with the rear camera's
     * flash support.
     */
    private static boolean supportFlash = true;

    private Context mContext = null;
    private View mView = null;
    private ImageView bt_More = null;
    private ImageView bt_TopBack = null;
    private ImageView bt_CustomRight = null;
    private ImageView bt_CustomLeft = null;
    private TextView textTitle = null;
    private TextView textBadge = null;
    private TextView textDeteteCount = null;
    private TextView textSelectItem = null;

    private CheckBox mCheckBox = null;

    /**
     * Zero means no popup menu was set; refreshMoreMenu then manages the delete custom button
     * instead.
     */
    private int moreMenuRes = 0;
    /**
     * Last value given to setDeleteCount; the spoken description of the checkbox row is built from
     * it.
     */
    private int mSeletedCount = 0;
    private boolean setTintLightText = false;
    private boolean visibleNavigateUp = false;
    /**
     * Set true when the popup is shown and reset by the popup's dismiss listener.
     */
    private boolean isShowPopup = false;

    private PopupMenu mPopupMenu = null;


    private RelativeLayout actionbarLayout = null;
    private RelativeLayout leftActionbarLayout = null;
    private RelativeLayout checkboxActionbarLayout = null;
    private LinearLayout rightActionbarLayout = null;


    private ActionBarListener actionBarListener = null;

    public ActionBar(Context context) {
        super(context);
        initView(context);

    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Delete mode is marked only by the checkbox row being visible; isDeleteMode uses the same
     * test.
     */
    private boolean isSelectAllVisible() {
        return checkboxActionbarLayout != null && checkboxActionbarLayout.getVisibility() == VISIBLE;
    }

    /**
     * When an accessibility click arrives in delete mode, the checkbox is toggled first and then
     * callOnClick runs its click listener, as a real tap would. When the view gains accessibility
     * focus, the description is rebuilt so that it reflects the current count and checked state.
     */
    private void onPopulateAccessibilityEventForInfoLayout(View host, AccessibilityEvent event) {
        int type = event.getEventType();
        switch (type) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                if (isSelectAllVisible()) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    mCheckBox.callOnClick();
                }
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                Log.d(TAG, "onPopulate TYPE_VIEW_ACCESSIBILITY_FOCUSED : " + host);
                setContentDescription();
                break;
        }
    }

    /**
     * Builds the spoken text in one of three cases: checked gives the count plus a deselect-all
     * hint, a count of zero or less gives "nothing selected", and any other count gives the count
     * plus a select-all hint. For example, three items selected but unchecked reads as the plural
     * count for 3, then the select-all hint, "checkbox", "item unselected". Nothing happens while
     * the row is hidden.
     */
    private void setContentDescription() {
        if (isSelectAllVisible()) {
            Log.d(TAG, "setContentDescription");
            StringBuilder ttsStr = new StringBuilder();
            if (mCheckBox.isChecked()) {
                // "%d selected, double tap to deselect all, checkbox, item selected";
                ttsStr.append(String.format(mContext.getResources().getQuantityString(R.plurals.history_check_count, mSeletedCount, mSeletedCount)));
                ttsStr.append(',').append(' ');
                ttsStr.append(getContext().getString(R.string.speak_double_tap_to_deselect_all)).append(' ');
                ttsStr.append(getContext().getString(R.string.speak_checkbox)).append(',').append(' ');
                ttsStr.append(getContext().getString(R.string.speak_item_selected));
            } else if (mSeletedCount <= 0) {
                // "Nothing selected, double tap to select all, checkbox, item unselected";
                ttsStr.append(getContext().getString(R.string.speak_nothing_selected)).append(' ');
                ttsStr.append(getContext().getString(R.string.speak_double_tap_to_select_all)).append(' ');
                ttsStr.append(getContext().getString(R.string.speak_checkbox)).append(',').append(' ');
                ttsStr.append(getContext().getString(R.string.speak_item_unselected));
            } else {
                // "%d selected, double tap to select all, checkbox, item unselected"
                ttsStr.append(String.format(mContext.getResources().getQuantityString(R.plurals.history_check_count, mSeletedCount, mSeletedCount)));
                ttsStr.append(',').append(' ');
                ttsStr.append(getContext().getString(R.string.speak_double_tap_to_select_all)).append(' ');
                ttsStr.append(getContext().getString(R.string.speak_checkbox)).append(',').append(' ');
                ttsStr.append(getContext().getString(R.string.speak_item_unselected));
            }
            // Set on the row rather than on the checkbox, so the whole row is read as one item.
            checkboxActionbarLayout.setContentDescription(ttsStr.toString());
        }
    }

    /**
     * Each time either host initializes its node info, both views' importance is reset. The
     * checkbox row is announced in delete mode and the count text is announced otherwise, so the
     * two are never read together.
     */
    private final View.AccessibilityDelegate mAccessibilityDelegate = new View.AccessibilityDelegate() {

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            Log.d(TAG, "onInitializeAccessibilityNodeInfo");
            final boolean selectAllVisible = isSelectAllVisible();
            if (host == checkboxActionbarLayout) {
                Log.d(TAG, "host is checkbox action bar layout : " + selectAllVisible);
                // The row is clickable only while visible, so it offers a click action only in
                // delete mode.
                checkboxActionbarLayout.setClickable(selectAllVisible);
            }
            super.onInitializeAccessibilityNodeInfo(host, info);
            checkboxActionbarLayout.setImportantForAccessibility(selectAllVisible ? IMPORTANT_FOR_ACCESSIBILITY_YES : IMPORTANT_FOR_ACCESSIBILITY_NO);
            textSelectItem.setImportantForAccessibility(selectAllVisible ? IMPORTANT_FOR_ACCESSIBILITY_NO : IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            Log.d(TAG, "onPopulateAccessibilityEvent");
            super.onPopulateAccessibilityEvent(host, event);
            // Runs after the default population, so the click and focus handling adds to the
            // standard event instead of replacing it.
            onPopulateAccessibilityEventForInfoLayout(host, event);
        }


    };


    /**
     * onClickNavigateUp is called for the back button, and startActivityByMore receives the id of
     * the popup item that was picked.
     */
    public interface ActionBarListener {
        public void onClickNavigateUp();

        public void startActivityByMore(int id);
    }


    /**
     * The activity is checked before the popup is shown; without it the more button never opens
     * the menu.
     */
    public void setActionBarListener(ActionBarListener actionBarListener, Activity activity) {
        this.actionBarListener = actionBarListener;
        this.parentActivity = activity;

    }

    /**
     * Because inflate attaches to this view, mView is this view itself, and each findViewById
     * searches the inflated children.
     */
    private void initView(Context context) {
        Log.v(TAG, "initView");
        this.mContext = context;


        supportFlash = CameraSetting.getSupportFlash(context, CameraSetting.CAMERA_MODE_REAR);
        Log.d(TAG, "initView : supportFlash : " + supportFlash);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.preview_actionbar_90, this, true);

        actionbarLayout = mView.findViewById(R.id.layout_actionbar);

        leftActionbarLayout = mView.findViewById(R.id.layout_left_button_group);
        rightActionbarLayout = mView.findViewById(R.id.layout_right_button_group);
        checkboxActionbarLayout = mView.findViewById(R.id.layout_checkbox_button_group);
        checkboxActionbarLayout.setAccessibilityDelegate(mAccessibilityDelegate);
        // In delete mode, focus that lands on the row is handed to the checkbox, so key navigation
        // ends on the control that can be toggled.
        checkboxActionbarLayout.setOnFocusChangeListener((v, hasFocus) -> {
            if (isSelectAllVisible()) {
                Log.d(TAG, "focus changed");
                mCheckBox.requestFocus();
            }
        });

        mCheckBox = mView.findViewById(R.id.checkbox);
        textDeteteCount = mView.findViewById(R.id.update_delete_Count);
        textSelectItem = mView.findViewById(R.id.updateCount);
        // Sharing the delegate lets this text's importance be switched in step with the checkbox
        // row.
        textSelectItem.setAccessibilityDelegate(mAccessibilityDelegate);

        Log.v(TAG, "initView 2");
        textTitle = mView.findViewById(R.id.textview_title);
        if (mView != null) {
            // Looks up the buttons and connects the back and more buttons to onClick.
            setButtonListener();
        }
    }

    /**
     * Each call builds a new PopupMenu anchored to the more button at END gravity and inflates
     * menuResId into it, replacing any earlier popup. refreshMoreMenu then adjusts the entries;
     * the context passed in is forwarded, but mContext is used for lookups.
     */
    public void setMenu(Context context, @MenuRes int menuResId) {
        Log.v(TAG, "initView : " + menuResId);
        moreMenuRes = menuResId;
        mPopupMenu = new PopupMenu(mContext, bt_More, Gravity.END);
        mPopupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            Log.d(TAG, "onOption : " + id);
            // Forwards the picked item id to the listener; setActionBarListener must have run
            // first.
            actionBarListener.startActivityByMore(id);
            return false;
        });

        // Keeps isShowPopup accurate however the popup closes, whether by an item pick, an outside
        // tap or dismiss().
        mPopupMenu.setOnDismissListener(menu -> isShowPopup = false);
        mPopupMenu.getMenuInflater().inflate(moreMenuRes, mPopupMenu.getMenu());

        refreshMoreMenu(context);
    }

    /**
     * Hides the contact entry when ContactUsController reports its package missing, and fills the
     * about entry's title. When no menu was set, it shows the delete custom button only if the
     * model database holds any data. Last, it hides the more button once no popup item is visible;
     * nothing here shows it again.
     */
    public void refreshMoreMenu(Context context) {
        ContactUsController contactUsController = new ContactUsController(mContext);
        if (mPopupMenu != null) {
            if (!contactUsController.isPackageInstalled()) {
                Log.d(TAG, "Members Package is not installed");
                MenuItem item = mPopupMenu.getMenu().findItem(R.id.menu_contactus);
                if (item != null) {
                    item.setVisible(false);
                }
            }

            MenuItem item = mPopupMenu.getMenu().findItem(R.id.menu_aboutpage);
            if (item != null) {
                // Uses a literal replace of "%s" with the app name instead of format, so any other
                // characters in the title are left unchanged.
                item.setTitle(mContext.getString(R.string.setting_about_vision_title2).replace(
                        "%s",
                        mContext.getString(R.string.app_name)));
            }
        }
        // With moreMenuRes at 0 and an empty database, the button whose tag equals the delete
        // drawable id is hidden; after one model is saved, the next refresh shows it.
        if (moreMenuRes == 0) {
            setVisibilityCustomButton(
                    R.drawable.ic_preview_delete,
                    !scanModelDB.createInstance(mContext).getDataAll().isEmpty());
        }

        if (mPopupMenu != null && !mPopupMenu.getMenu().hasVisibleItems()) {
            bt_More.setVisibility(View.GONE);
        }
    }

    /**
     * Each branch first sends its analytics event code and then acts: the more button opens the
     * popup, and the back button notifies the listener.
     */
    @Override
    public void onClick(View view) {
        if (view == bt_More) {
            Log.d(TAG, "Click button : more");

            SALogUtil.sendSAEventLog("1151");

            // The popup is not shown for a finishing activity, and isShowPopup stays false in that
            // case.
            if (parentActivity != null) {
                if (!parentActivity.isFinishing()) {
                    // setMenu must have run before this, because mPopupMenu is used without a null
                    // check.
                    mPopupMenu.show();
                    isShowPopup = true;
                }
            }

        } else if (view == bt_TopBack) {
            Log.d(TAG, "Click button : navigate up");
            SALogUtil.sendSAEventLog("8031");
            actionBarListener.onClickNavigateUp();
        }
    }


    /**
     * The badge container is switched along with the button, so the badge never appears without
     * its button.
     */
    public void setVisibleMoreButton(boolean visible) {
        Log.d(TAG, "setVisibleMoreButton : " + visible);
        if (mView != null) {
            RelativeLayout rlLayout = mView.findViewById(R.id.layout_badge);
            rlLayout.setVisibility((visible) ? View.VISIBLE : View.GONE);
            if (bt_More != null) {
                bt_More.setVisibility((visible) ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setVisibleNavigateup(boolean isVisible) {
        Log.d(TAG, "setVisibleNavigateup : " + isVisible);
        if (bt_TopBack != null) {
            if (isVisible) {
                bt_TopBack.setVisibility(View.VISIBLE);
            } else {
                bt_TopBack.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Lookups happen only for fields that are still null, so repeated calls reuse the same views,
     * while textBadge is looked up again on each call.
     */
    public void setButtonListener() {

        if (bt_More == null) {
            bt_More = mView.findViewById(R.id.button_setting);

        }
        bt_More.setOnClickListener(this);

        if (bt_TopBack == null) {
            bt_TopBack = mView.findViewById(R.id.button_navigate_up);

        }
        bt_TopBack.setOnClickListener(this);


        if (bt_CustomRight == null) {
            bt_CustomRight = mView.findViewById(R.id.button_custom_right);
        }

        if (bt_CustomLeft == null) {
            bt_CustomLeft = mView.findViewById(R.id.button_custom_left);
        }

        textBadge = mView.findViewById(R.id.priority_badge);

        // if RTL, Change rotate to 180'
        if (Scan3DUtil.isRTL()) {
            // Adds 180 degrees to the current rotation so the back arrow points the other way in
            // right-to-left layouts.
            bt_TopBack.setRotation(bt_TopBack.getRotation() + 180);

        }
    }

    public static void startContactUsactivity(Activity activity) {
        ContactUsController contactUsController = new ContactUsController(activity);
        contactUsController.StartSamsungMembersApp();
    }

    public void setTitle(@StringRes int titleId) {
        Log.d(TAG, "setTitle : " + titleId);
        if (textTitle != null) {
            textTitle.setText(titleId);
        }
    }

    public void setTitle(String title) {
        Log.d(TAG, "setTitle : " + title);
        if (textTitle != null) {
            textTitle.setText(title);
        }
    }

    public void clearTitle() {
        Log.d(TAG, "clearTitle : ");
        if (textTitle != null) {
            textTitle.setText(null);
        }
    }

    /**
     * Showing restores only custom buttons that hold a drawable, meaning those filled by
     * addButtonItem, so empty slots stay hidden; hiding covers all of them.
     */
    public void setVisibilityCustoms(boolean isVisible) {
        Log.d(TAG, "setVisibilityCustoms : " + isVisible);
        if (isVisible) {
            if (textTitle != null) {
                textTitle.setVisibility(View.VISIBLE);
            }
            if ((bt_CustomLeft != null) && (bt_CustomLeft.getDrawable() != null)) {
                bt_CustomLeft.setVisibility(View.VISIBLE);
            }
            if ((bt_CustomRight != null) && (bt_CustomRight.getDrawable() != null)) {
                bt_CustomRight.setVisibility(View.VISIBLE);
            }
        } else {
            if (textTitle != null) {
                textTitle.setVisibility(View.GONE);
            }
            if (bt_CustomLeft != null) {
                bt_CustomLeft.setVisibility(View.GONE);
            }
            if (bt_CustomRight != null) {
                bt_CustomRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the slot whose tag equals resourceId, checking the right slot first. An id that
     * matches neither slot changes nothing.
     */
    public void setVisibilityCustomButton(int resourceId, boolean isVisible) {
        if ((bt_CustomRight != null) && (bt_CustomLeft != null)) {
            if (resourceId == (int) bt_CustomRight.getTag()) {
                bt_CustomRight.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
            } else if (resourceId == (int) bt_CustomLeft.getTag()) {
                bt_CustomLeft.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Fills the right slot first, then the left, and makes the filled slot visible. For example,
     * adding delete and then share puts delete on the right and share on the left; a third call
     * does nothing until clearButtonItems frees the slots.
     */
    public void addButtonItem(@DrawableRes int resourceId, String contentDescription, OnClickListener listener) {
        if (bt_CustomRight.getTag() == null) {
            addButton(bt_CustomRight, resourceId, contentDescription, listener);
            setVisibilityCustomButton(resourceId, true);
        } else if (bt_CustomLeft.getTag() == null) {
            addButton(bt_CustomLeft, resourceId, contentDescription, listener);
            setVisibilityCustomButton(resourceId, true);
        }
    }

    private void addButton(ImageView button, int id, String contentDescription, OnClickListener listener) {
        button.setImageResource(id);
        // The drawable id stored here is the key that setVisibilityCustomButton matches against.
        button.setTag(Integer.valueOf(id));
        button.setContentDescription(contentDescription);
        button.setTooltipText(contentDescription);
        button.setOnClickListener(listener);
    }

    /**
     * Clearing the tags frees both slots for addButtonItem again and removes their listeners and
     * tooltips.
     */
    public void clearButtonItems() {
        if (bt_CustomRight != null) {
            bt_CustomRight.setOnClickListener(null);
            bt_CustomRight.setTag(null);
            bt_CustomRight.setImageDrawable(null);
            bt_CustomRight.setContentDescription(null);
            bt_CustomRight.setTooltipText(null);
            bt_CustomRight.setVisibility(View.GONE);
        }

        if (bt_CustomLeft != null) {
            bt_CustomLeft.setOnClickListener(null);
            bt_CustomLeft.setTag(null);
            bt_CustomLeft.setImageDrawable(null);
            bt_CustomLeft.setContentDescription(null);
            bt_CustomLeft.setTooltipText(null);
            bt_CustomLeft.setVisibility(View.GONE);
        }
    }

    /**
     * The flag selects light or dark tints only for the four buttons. The title, checkbox and
     * count texts always get the light colors, and the flag is stored for isTintColorLightText.
     */
    public void setTintColor(boolean tintColor) {
        this.setTintLightText = tintColor;

        if (tintColor) {
            bt_CustomLeft.setImageTintList(getResources().getColorStateList(R.color.button_light_text_color_selector, null));
            bt_CustomRight.setImageTintList(getResources().getColorStateList(R.color.button_light_text_color_selector, null));
            bt_TopBack.setImageTintList(getResources().getColorStateList(R.color.buttonLightTextColor, null));
            bt_More.setImageTintList(getResources().getColorStateList(R.color.buttonLightTextColor, null));
        } else {
            bt_CustomLeft.setImageTintList(getResources().getColorStateList(R.color.buttonDarkTextColor, null));
            bt_CustomRight.setImageTintList(getResources().getColorStateList(R.color.buttonDarkTextColor, null));
            bt_TopBack.setImageTintList(getResources().getColorStateList(R.color.buttonDarkTextColor, null));
            bt_More.setImageTintList(getResources().getColorStateList(R.color.buttonDarkTextColor, null));
        }
        textTitle.setTextColor(getResources().getColorStateList(R.color.buttonLightTextColor, null));
        mCheckBox.setButtonTintList(getResources().getColorStateList(R.color.action_checkbox_selector, null));
        textDeteteCount.setTextColor(getResources().getColorStateList(R.color.buttonLightTextColor, null));
        textSelectItem.setTextColor(getResources().getColorStateList(R.color.buttonLightTextColor, null));
    }

    /**
     * Every button and the checkbox share one ripple background, white when light is true and dark
     * otherwise.
     */
    public void setRippleColor(boolean light) {
        if (light) {
            bt_CustomLeft.setBackgroundResource(R.drawable.ripple_circle_white_actionbar);
            bt_CustomRight.setBackgroundResource(R.drawable.ripple_circle_white_actionbar);
            bt_TopBack.setBackgroundResource(R.drawable.ripple_circle_white_actionbar);
            bt_More.setBackgroundResource(R.drawable.ripple_circle_white_actionbar);
            mCheckBox.setBackgroundResource(R.drawable.ripple_circle_white_actionbar);
        } else {
            bt_CustomLeft.setBackgroundResource(R.drawable.ripple_circle_dark_actionbar);
            bt_CustomRight.setBackgroundResource(R.drawable.ripple_circle_dark_actionbar);
            bt_TopBack.setBackgroundResource(R.drawable.ripple_circle_dark_actionbar);
            bt_More.setBackgroundResource(R.drawable.ripple_circle_dark_actionbar);
            mCheckBox.setBackgroundResource(R.drawable.ripple_circle_dark_actionbar);
        }
    }


    public boolean isTintColorLightText() {
        return setTintLightText;
    }

    public boolean isVisibleNavigateUp() {
        return visibleNavigateUp;
    }

    public void setBaseButtonAlpha(float alpha) {
        bt_TopBack.setAlpha(alpha);
        bt_More.setAlpha(alpha);
    }

    public void setCustomButtonAlpha(float alpha) {
        bt_CustomLeft.setAlpha(alpha);
        bt_CustomRight.setAlpha(alpha);
    }

    public void setCustomButtonEnabled(boolean enabled) {
        bt_CustomLeft.setEnabled(enabled);
        bt_CustomRight.setEnabled(enabled);
    }

    public void setTitleAlpha(float alpha) {
        textTitle.setAlpha(alpha);
    }

    /**
     * Posted to the view's message queue so that it runs on the UI thread after pending work.
     * INVISIBLE keeps the badge's space in the layout. The count goes into the about entry's badge
     * as a decimal string, and null removes that badge.
     */
    public void setVisibilityBadge(boolean visible, int count) {
        if (textBadge != null) {
            post(() -> {
                textBadge.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                BadgeUtil.createInstance().setPopupMenuBadge(mPopupMenu, (visible) ? String.format("%d", count) : null, R.id.menu_aboutpage);
            });
        }
    }


    /**
     * Entering delete mode swaps the left and right button groups for the checkbox row, and
     * leaving it swaps them back. isDeleteMode and the accessibility handling depend on the row's
     * visibility.
     */
    public void changeDeleteMode(boolean isDeleteMode) {
        if (isDeleteMode) {
            if (leftActionbarLayout != null) {
                leftActionbarLayout.setVisibility(View.GONE);
            }
            if (rightActionbarLayout != null) {
                rightActionbarLayout.setVisibility(View.GONE);
            }
            if (checkboxActionbarLayout != null) {
                checkboxActionbarLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (leftActionbarLayout != null) {
                leftActionbarLayout.setVisibility(View.VISIBLE);
            }
            if (rightActionbarLayout != null) {
                rightActionbarLayout.setVisibility(View.VISIBLE);
            }
            if (checkboxActionbarLayout != null) {
                checkboxActionbarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The count is stored even when the text view is missing, so the spoken description stays
     * current. A count of 2 shows the plural count string formatted with 2, and a count of zero or
     * less shows the select-items prompt.
     */
    public void setDeleteCount(int count) {
        this.mSeletedCount = count;
        if (textSelectItem != null) {
            if (count > 0) {
                // The quantity string is fetched without format arguments, so String.format
                // inserts the count in the next line.
                String str = mContext.getResources().getQuantityString(
                        R.plurals.history_check_count, count);
                textSelectItem.setText(String.format(str, count));
            } else {
                textSelectItem.setText(R.string.select_items_text);
            }
        }
    }

    public void setDeleteChecked(boolean checked) {
        if (mCheckBox != null) {
            mCheckBox.setChecked(checked);
        }
    }


    public boolean isDeleteMode() {
        return checkboxActionbarLayout != null && checkboxActionbarLayout.getVisibility() == VISIBLE;
    }


    /**
     * Because setChecked notifies this listener when the state changes, setDeleteChecked and
     * accessibility toggles also reach it.
     */
    public void setCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        if (mCheckBox != null) {
            mCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    public void setVisibilityCountView(boolean visible) {
        if (textDeteteCount != null) {
            textDeteteCount.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setVisibilitySelectText(boolean visible) {
        if (textSelectItem != null) {
            textSelectItem.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * With no popup built the flag is forced to false, so callers never see a popup as shown
     * before setMenu runs.
     */
    public boolean isShowPopupMore() {
        if (mPopupMenu == null) {
            isShowPopup = false;
        }
        return isShowPopup;
    }

    /**
     * Closes any open popup and then goes through onClick. The analytics event and the
     * finishing-activity check apply just as for a tap, and the menu reopens showing any changes.
     */
    public void showPopupMore() {
        post(() -> {
            if (mPopupMenu != null) {
                mPopupMenu.dismiss();
            }
            if (mPopupMenu != null && bt_More != null) {
                onClick(bt_More);
            }
        });
    }

    public void dismissMore() {
        post(() -> {
            if (mPopupMenu != null) {
                mPopupMenu.dismiss();
            }
        });
    }

    /**
     * Posted so that the change runs on the UI thread after queued work; an id that is not in the
     * menu is ignored.
     */
    public void setVisibilityPopupmenu(final int resourceId, final boolean isVisible) {
        post(() -> {
            if (mPopupMenu != null) {
                MenuItem item = mPopupMenu.getMenu().findItem(resourceId);
                if (item != null) {
                    item.setVisible(isVisible);
                }
            }
        });
    }
}
