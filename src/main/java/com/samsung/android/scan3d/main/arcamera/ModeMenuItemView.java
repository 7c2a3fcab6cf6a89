/*
 * Draws one upper-cased mode name as a custom View, centred in its padded area and squeezed
 * horizontally when it does not fit. A focus rectangle in parent coordinates splits the drawing:
 * text outside it uses the normal-size paint, text inside it the larger focus-size paint, each
 * pass clipped to its own side. setMenuName measures the text bounds once per name change, and
 * onMeasure and onDraw reuse them. The measured width grows with how far the focus rectangle
 * reaches into the text span, so moving the focus triggers a new layout. Static helpers let
 * callers size an item without creating the view.
 */
package com.samsung.android.scan3d.main.arcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.scan3d.R;

import java.util.Objects;

public class ModeMenuItemView extends View {

  private static final String TAG = ModeMenuItemView.class.getSimpleName();
  private static final boolean DEBUG = false;

  public static Typeface getRobotoMedium() {
    return Typeface.create("sec-roboto-light", Typeface.BOLD);
  }

  public static Typeface getRobotoRegular() {
    return Typeface.create("sec-roboto-light", Typeface.NORMAL);
  }

  /**
   * Sizes the widest variant, the focus-size bold paint, and measures menuName exactly as passed,
   * without the upper-casing setMenuName applies.
   */
  public static Size calculateMaxViewSize(@NonNull Context context,
      @NonNull String menuName) {
    final Rect tmpTextBound = new Rect();
    final TextPaint tmpTextPaint = new TextPaint();
    setFocusTextPaint(context, tmpTextPaint, true);
    tmpTextPaint.getTextBounds(menuName, 0, menuName.length(), tmpTextBound);

    final int paddingHorizontal =
        context.getResources().getDimensionPixelSize(
            R.dimen.camera_ui_menu_text_padding_horizontal);
    return calculateViewSize(context,
        tmpTextBound.width(), paddingHorizontal, paddingHorizontal);
  }

  /**
   * Height is a fixed dimension whatever the text, and width is text plus both paddings, e.g. text
   * 80 with padding 12 on each side gives 104.
   */
  public static Size calculateViewSize(@NonNull Context context,@IntRange int textWidth,
                                       @IntRange int paddingStart,
                                       @IntRange int paddingEnd) {
    Resources resources = context.getResources();
    int heightPx = resources.getDimensionPixelSize(R.dimen.camera_ui_menu_text_height);
    return new Size(textWidth + paddingStart + paddingEnd, heightPx);
  }

  private static void setNormalTextPaint(@NonNull Context context,
                                         @NonNull TextPaint textPaint,
                                         boolean bold) {

    Resources resources = context.getResources();
    textPaint.setTypeface(bold ? getRobotoMedium() : getRobotoRegular());
    textPaint.setTextSize(resources.getDimension(R.dimen.camera_ui_menu_normal_text_size));
    textPaint.setAntiAlias(true);
    textPaint.setColor(resources.getColor(R.color.camera_ui_menu_text_color, null));
  }

  /**
   * Differs from setNormalTextPaint only in the text size dimension; both use the same colour.
   */
  private static void setFocusTextPaint(@NonNull Context context,
                                        @NonNull TextPaint textPaint,
                                         boolean bold) {

    Resources resources = context.getResources();
    textPaint.setTypeface(bold ? getRobotoMedium() : getRobotoRegular());
    textPaint.setTextSize(resources.getDimension(R.dimen.camera_ui_menu_focused_text_size));
    textPaint.setAntiAlias(true);
    textPaint.setColor(resources.getColor(R.color.camera_ui_menu_text_color, null));
  }

  public ModeMenuItemView(Context context) {
    this(context, null);
  }

  public ModeMenuItemView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ModeMenuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // set paints
    setNormalTextPaint(context, normalTextPaint, false);
    setNormalTextPaint(context, normalBoldTextPaint, true);
    setFocusTextPaint(context, focusTextPaint, false);
    setFocusTextPaint(context, focusBoldTextPaint, true);

    // With both debug paints null, the outline branches in onDraw are skipped.
    tmpOutlinePaint = null;
    tmpInnerOutlinePaint = null;

    final int paddingHorizontal =
        getResources().getDimensionPixelSize(R.dimen.camera_ui_menu_text_padding_horizontal);
    // Only horizontal padding is set; every vertical padding read later is zero.
    setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
  }

  private final TextPaint normalTextPaint = new TextPaint();
  private final TextPaint normalBoldTextPaint = new TextPaint();
  private final TextPaint focusTextPaint = new TextPaint();
  private final TextPaint focusBoldTextPaint = new TextPaint();

  /**
   * Only two bounds are kept: onDraw reuses normalTextBound for the bold normal paint and
   * focusBoldTextBound for the regular focus paint.
   */
  private final Rect normalTextBound = new Rect();
  private final Rect focusBoldTextBound = new Rect();

  /**
   * Held in parent coordinates; onDraw compares it with getLeft()/getTop() and subtracts them to
   * get local coordinates.
   */
  private final RectF focusArea = new RectF();

  private boolean bold = false;

  /**
   * Before any setMenuName call the bound is empty, so this returns just the two paddings.
   */
  public float getMaxWidth() {
    return (focusBoldTextBound.width() + getPaddingLeft() + getPaddingRight());
  }

  public RectF getFocusArea() {
    return focusArea;
  }

  /**
   * Copies the values, so later changes to the caller's RectF have no effect. requestLayout is
   * needed because onMeasure's width depends on the focus area through getStrExpansionWidth.
   */
  public void setFocusArea(@NonNull RectF focusArea) {
    this.focusArea.set(focusArea);

    invalidate();
    requestLayout();
  }

  // for debugging
  private final Paint tmpOutlinePaint;
  private final Paint tmpInnerOutlinePaint;

  @Nullable
  private String menuName;

  public String getMenuName() {
    return menuName;
  }

  public void setMenuName(@Nullable String menuName) {
    Log.v(TAG, "setMenuName(menuName=" + menuName + ")");

    // Null becomes an empty string, so both bounds are still measured; toUpperCase() follows the
    // default locale.
    if (menuName == null) {
      menuName = "";
    } else {
      menuName = menuName.toUpperCase();
    }

    // Compared after normalisation, so setting "abc" while "ABC" is shown returns early without
    // re-measuring.
    if (Objects.equals(menuName, this.menuName)) {
      return; // not changed
    }

    this.menuName = menuName;
    normalTextPaint.getTextBounds(menuName, 0, menuName.length(), normalTextBound);
    focusBoldTextPaint.getTextBounds(menuName, 0, menuName.length(), focusBoldTextBound);

    invalidate();
    requestLayout();
  }

  public boolean isBold() {
    return bold;
  }

  /**
   * Only a redraw is needed: the paint weight changes, but onMeasure reads normalTextBound, which
   * bold does not affect.
   */
  public void setBold(boolean bold) {
    this.bold = bold;
    invalidate();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final int wantedWidth = normalTextBound.width();
    final Size wantedSize = calculateViewSize(getContext(), wantedWidth, getPaddingLeft(), getPaddingRight());
    // Example: normal text 80 and padding 12 + 12 give 104; an expansion of 10 makes 114.
    // getStrExpansionWidth reads getLeft()/getRight() from the previous layout pass.
    final int expectedWidth = ((int) Math.ceil(wantedSize.getWidth() + getStrExpansionWidth()));
    final int expectedHeight = wantedSize.getHeight();

    final int width = measureDimension(expectedWidth, widthMeasureSpec);
    final int height = measureDimension(expectedHeight, heightMeasureSpec);

    setMeasuredDimension(width, height);
  }

  /**
   * EXACTLY takes the spec size, AT_MOST caps the default at it, and UNSPECIFIED keeps the
   * default, e.g. default 114 under AT_MOST 100 gives 100.
   */
  protected int measureDimension(int defaultSize,
      int measureSpec) {
    int result = defaultSize;

    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);

    if (specMode == MeasureSpec.EXACTLY) {
      result = specSize;
    } else if (specMode == MeasureSpec.AT_MOST) {
      result = Math.min(defaultSize, specSize);
    }

    return result;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (tmpOutlinePaint != null) {
      canvas.drawRect(0, 0, getWidth(), getHeight(), tmpOutlinePaint);
    }

    if (tmpInnerOutlinePaint != null) {
      canvas.drawRect(getPaddingLeft(), getPaddingTop(),
          getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(),
          tmpInnerOutlinePaint);
    }

    // With no focus, or a focus that misses this view's bounds in parent coordinates, the whole
    // name is drawn once with the normal paint.
    if (focusArea.isEmpty() ||  !focusArea.intersects(getLeft(), getTop(), getRight(), getBottom())) {
      drawTextCenter(canvas, menuName,
          bold ? normalBoldTextPaint : normalTextPaint, normalTextBound);
      return;
    }

    float focusLeft = focusArea.left - getLeft();
    float focusTop = focusArea.top - getTop();
    float focusRight = focusArea.right - getLeft();
    float focusBottom = focusArea.bottom - getTop();

    // Each save/restoreToCount keeps one clip to one pass. Without the restore, the clipRect below
    // would intersect the clip-out and the focus text would not appear.
    int normalTextCanvasSnapshot = canvas.save();
    canvas.clipOutRect(focusLeft, focusTop, focusRight, focusBottom);
    drawTextCenter(canvas, menuName,
        bold ? normalBoldTextPaint : normalTextPaint, normalTextBound);
    canvas.restoreToCount(normalTextCanvasSnapshot);

    int focusTextCanvasSnapshot = canvas.save();
    canvas.clipRect(focusLeft, focusTop, focusRight, focusBottom);
    drawTextCenter(canvas, menuName,
        bold ? focusBoldTextPaint : focusTextPaint, focusBoldTextBound);
    canvas.restoreToCount(focusTextCanvasSnapshot);
  }

  private void drawTextCenter(@NonNull Canvas canvas,
      @Nullable String text, @NonNull TextPaint textPaint, @NonNull Rect textBound) {

    // The save undoes the possible horizontal scale before the next draw.
    int canvasSnapshot = canvas.save();

    final int availableWidth = getWidth() - (getPaddingLeft() + getPaddingRight());

    float leftStartPx;
    // Example: available 100, text 80, left bearing 2, padding 12 gives (100 - 80) / 2 - 2 + 12 =
    // 20.
    if (availableWidth >= textBound.width()) {
      leftStartPx = (availableWidth - textBound.width()) / 2f - textBound.left + getPaddingLeft();
    } else {
      // A name wider than the padded area is squeezed only horizontally to fit; height is
      // untouched.
      canvas.scale(((float) availableWidth) / ((float) textBound.width()), 1.0f);
      leftStartPx = getPaddingLeft();
    }

    // textBound.top is negative (above the baseline), so subtracting it lowers the baseline.
    // Example: height 40 with bounds -20..4 gives (40 - 24) / 2 + 20 = 28.
    float topStartPx = (getHeight() - textBound.height()) / 2.0f + getPaddingTop() - textBound.top;
    canvas.drawText(text, leftStartPx, topStartPx, textPaint);
    canvas.restoreToCount(canvasSnapshot);
  }

  /**
   * Returns how much wider than the normal text the view should be, scaled by how much of the
   * focus-bold text span the focus rectangle covers.
   */
  private float getStrExpansionWidth() { // 제어 중앙 + 측정 중앙 + 리사이징(확대) 비율 산출
    // 제어 중앙 (뷰의 가로 중앙)
    float controlCenterWidth = (getLeft() + getRight()) / 2.0F;
    // 측정 중앙 (UI 한계)
    float uiCenterLeft = controlCenterWidth - (focusBoldTextBound.width() / 2.0F) - getPaddingLeft();
    // The span is centred on the view's current horizontal centre in parent coordinates, e.g.
    // centre 150, focus-bold width 100 and padding 10 give 90..210.
    float uiCenterRight = controlCenterWidth + (focusBoldTextBound.width() / 2.0F) + getPaddingRight();

    // 리사이징(확대) 비율 산출 : The ℝ ⟺ [0, 1] 반올림
    float focusLeft = focusArea.left;
    float focusRight = focusArea.right;

    final float focusRatioCenter;
    // With span 90..210 and focusLeft 150, the ratio is (210 - 150) / 120 = 0.5.
    if (uiCenterLeft <= focusLeft && focusLeft <= uiCenterRight) {
      // 기준이 좌측끝
      focusRatioCenter = (uiCenterRight - focusLeft) / (uiCenterRight - uiCenterLeft);
    } else {
      // 기준이 우측끝
      focusRatioCenter = (focusRight - uiCenterLeft) / (uiCenterRight - uiCenterLeft);
    }

    // 비율을 소수 둘째 자리로 반올림, [0, 1] 밖이면 0
    float focusRatioCenterRoundDown = Math.round(focusRatioCenter * 100.0F) / 100.0F;
    // A focus area at (0,0,0,0) far left of the span gives a negative ratio, so it adds no width.
    float focusRatioCenterRounded = ((focusRatioCenterRoundDown < 0.0F) || (focusRatioCenterRoundDown > 1.0F)) ? 0.0F : focusRatioCenterRoundDown;

    // 이동 길이 산출
    float resizingWidth = Math.abs((float) (focusBoldTextBound.width() - normalTextBound.width()) * focusRatioCenterRounded);

    // Example: focus-bold width 100, normal width 80 and ratio 0.5 give |100 - 80| × 0.5 = 10.
    return resizingWidth;
  }
}
