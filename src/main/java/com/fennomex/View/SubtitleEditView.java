/*
 * Keeps an editable subtitle on screen. A draggable inner layout holds an EditText, a zoom handle
 * and a hidden animated HTextView, while delete and confirm buttons sit at the left and right
 * edges of the outer layout. Touches go to a ViewDragHelper, which moves the inner layout and
 * records its position in locationX/locationY, or, after a press on the zoom handle, to scaleText,
 * which resizes the text. onLayout places the children from those stored coordinates.
 * changeToAnimModel and changeToEditModel swap the editor for the animated preview and back, and
 * the getters expose the state for saving.
 */
package com.fennomex.View;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.ViewDragHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyvetec.xpro.R;
import com.fennomex.common.FontCache;
import com.fennomex.tools.htextview.AnimType;
import com.fennomex.tools.htextview.HTextView;
import com.fennomex.ui2_0.bean.Subtitle;

public class SubtitleEditView extends RelativeLayout {

    /**
     * Built in the constructors after initViews, because its callbacks read dragView, which
     * createViews sets.
     */
    private ViewDragHelper       dragHelper          = null;
    /**
     * Copied from the editor only by changeToAnimModel, reset and setInitSubtitle, so the preview
     * plays this value rather than the live editor contents.
     */
    private String               text                = getContext().getResources().getString(R.string.subtitle);
    /**
     * TextView.setTextSize(float) treats this as scaled pixels; scaleText changes it in steps of
     * 0.5 and never leaves it below 5.
     */
    private float                textSize            = 25;
    private int                  defaultTextSize     = 25;
    /**
     * Opaque green in ARGB.
     */
    private int                  textColor           = 0xFF00FF00;
    /**
     * Side length in pixels of the zoom handle; the delete and ok buttons use 3 * 50 / 2 = 75, and
     * the editor's minimum width is 50 / 2 * 3 = 75.
     */
    private int                  buttonSize          = 50;
    private Drawable             okDrawable;
    private Drawable             deleteDrawable;
    private Drawable             zoomDrawable;
    private Button               okButton;
    private Button               deleteButton;
    private Button               zoomButton;
    private EditText             editText;
    /**
     * The only child the drag helper may capture and the one onLayout places at
     * locationX/locationY.
     */
    private View                 dragView;
    private RelativeLayout       dragLayout          = null;
    /**
     * -1 when idle, 1 while the zoom handle is pressed (scaling); onInterceptTouchEvent also
     * routes mode 2 to rotateView.
     */
    private int                  touchMode           = -1;
    /**
     * Left and top of dragView in this view's coordinates, written by the clamp callbacks, reset
     * and setInitSubtitle and read by onLayout.
     */
    private int                  locationX;
    private int                  locationY;
    private Typeface             typeface;
    private InputMethodManager   inputMethodManager  = null;
    /**
     * Used by startAnimation only when effectId is negative; effectId defaults to 0, so until it
     * is set the preview uses AnimType.values()[0].
     */
    private AnimType             animType            = AnimType.NULL;
    private HTextView            animView;
    private int                  effectId;

    /**
     * Delivers listener callbacks on the looper of the thread that built the view: what 1 means
     * confirm and what 2 means delete, each posted 200 ms after the matching click, once
     * hideKeyboard has been requested.
     */
    private Handler              handler             = new Handler() {

                                                         @Override
                                                         public void handleMessage(Message msg) {
                                                             switch (msg.what) {
                                                                 case 1:
                                                                     if (listener != null) {
                                                                         listener.onConfirm();
                                                                     }
                                                                     break;
                                                                 case 2:
                                                                     if (listener != null) {
                                                                         listener.onDelete();
                                                                     }
                                                                     break;
                                                             }
                                                         }

                                                     };

    private OnItemButtonClickListener listener            = null;
    /**
     * Rotations in degrees: rotateH is the in-plane rotation (setRotation), and rotateX and
     * rotateY are the tilts.
     */
    private float                rotateX;
    private float                rotateY;
    private float                rotateH;
    /**
     * True from a zoom-handle ACTION_DOWN until that handle's ACTION_UP or the next event reaching
     * onTouchEvent; while true, intercepted events go to scaling instead of the drag helper.
     */
    private boolean              touching             = false;
    /**
     * Pointer position from the previous event; scaleText and rotateView compare against it.
     */
    private Point                lastPoint           = new Point();
    private String               typefaceName;

    /**
     * The children must exist before createDragHelper, so initViews runs first in both
     * constructors.
     */
    public SubtitleEditView(Context context) {
        super(context);
        initViews();
        createDragHelper();
    }

    public SubtitleEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        createDragHelper();
    }

    /**
     * The drawables are loaded before createViews, which sets them as button backgrounds, and
     * bindListeners needs the buttons to exist.
     */
    private void initViews() {
        okDrawable = getContext().getResources().getDrawable(R.mipmap.subtitle_ok);
        zoomDrawable = getContext().getResources().getDrawable(R.mipmap.subtitle_zoom_1);
        deleteDrawable = getContext().getResources().getDrawable(R.mipmap.subtitle_delete);
        createViews();
        bindListeners();
    }


    /**
     * Only the sign of the summed x and y movement counts, not its size: from (10,10) to (14,8),
     * dx = 4 - 2 = 2, so the size goes from 25 to 25.5.
     */
    private void scaleText(MotionEvent event) {
        Point mPointNow = new Point((int) event.getX(), (int) event.getY());
        int dx = mPointNow.x - lastPoint.x + mPointNow.y - lastPoint.y;
        if (dx > 0) {
            textSize += 0.5;
        } else if (dx < 0) {
            textSize -= 0.5;
        }

        if (textSize <= 5) {
            textSize = 5;
        }
        // Saved so the next event measures movement from this one instead of from the gesture
        // start.
        lastPoint = mPointNow;
        editText.setTextSize(textSize);
    }

    private void createDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0f,
                new ViewDragHelper.Callback() {

                    @Override
                    public void onViewReleased(View releasedChild, float xvel, float yvel) {
                        super.onViewReleased(releasedChild, xvel, yvel);
                    }

                    @Override
                    public int clampViewPositionHorizontal(View child, int left, int dx) {
                        // Stored as well as returned, so the next onLayout keeps the dragged
                        // position; e.g. a width of 1000, a dragView 300 wide and left 800 exceed
                        // the width, giving 700.
                        locationX = left;
                        if (left < 0) {
                            locationX = 0;
                        } else if (dragView.getWidth() + left > getMeasuredWidth()) {
                            locationX = getWidth() - dragView.getWidth();
                        }
                        return locationX;
                    }

                    @Override
                    public int clampViewPositionVertical(View child, int top, int dy) {
                        // Same clamp vertically, so the layout stays fully inside this view.
                        locationY = top;
                        if (top < 0) {
                            locationY = 0;
                        } else if (dragView.getHeight() + top > getMeasuredHeight()) {
                            locationY = getHeight() - dragView.getHeight();
                        }

                        return locationY;
                    }

                    @Override
                    public int getViewHorizontalDragRange(View child) {
                        // A positive range tells ViewDragHelper that the child can move on this
                        // axis when it checks touch slop.
                        return getMeasuredWidth() - child.getMeasuredHeight();
                    }

                    @Override
                    public int getViewVerticalDragRange(View child) {
                        return getMeasuredHeight() - child.getMeasuredHeight();
                    }

                    @Override
                    public boolean tryCaptureView(View child, int pointerId) {
                        // The buttons are never captured, so only the subtitle box can be dragged.
                        return child == dragView;
                    }
                });
    }

    /**
     * Tracks movement the way scaleText does, stepping rotateH by 0.5 per event from the sign of
     * the combined x and y change.
     */
    private void rotateView(MotionEvent event) {
        Point mPointNow = new Point((int) event.getX(), (int) event.getY());
        int dx = mPointNow.x - lastPoint.x + mPointNow.y - lastPoint.y;
        if (dx > 0) {
            rotateH += 0.5;
        } else if (dx < 0) {
            rotateH -= 0.5;
        }

        if (textSize <= 5) {
            textSize = 5;
        }
        lastPoint = mPointNow;
        dragLayout.setRotation(rotateX);
        System.out.println(rotateH + "??????????????????");
    }

    /**
     * Builds dragLayout (editor centred, zoom handle on the editor's bottom-right corner, hidden
     * preview centred) and adds it to this view with the delete and ok buttons.
     */
    private void createViews() {
        dragLayout = new RelativeLayout(getContext());
        editText = new EditText(getContext());
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit and passes the current colour along with the text.
                if (listener != null) {
                    listener.onTextChanged(s.toString(), textColor);
                }
            }
        });

        editText.setTextSize(textSize);
        editText.setTextColor(textColor);
        // Triggers afterTextChanged, but during construction listener is still null, so no
        // callback goes out.
        editText.setText(text);
        editText.setSingleLine();
        if (typeface != null) {
            editText.setTypeface(typeface);
        }
        editText.setMinWidth(buttonSize / 2 * 3);
        editText.setPadding(0, 0, 0, 0);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textParams.setMargins(1, 1, 1, 1);
        editText.setLayoutParams(textParams);
        // The zoom handle's ALIGN_BOTTOM and ALIGN_RIGHT rules refer to this id.
        editText.setId(R.id.subtitle_edit_view_text_id);
        editText.setBackgroundResource(R.drawable.edit_text_border);
        dragLayout.addView(editText);
        deleteButton = new Button(getContext());
        deleteButton.setBackground(deleteDrawable);
        deleteButton.setWidth(3 * buttonSize / 2);
        deleteButton.setHeight(3 * buttonSize / 2);
        // No layout rules are added, because this view's onLayout positions the delete and ok
        // buttons itself.
        LayoutParams buttonParams = new RelativeLayout.LayoutParams(3 * buttonSize / 2, 3 * buttonSize / 2);
        deleteButton.setLayoutParams(buttonParams);
        okButton = new Button(getContext());
        okButton.setBackground(okDrawable);
        okButton.setWidth(3 * buttonSize / 2);
        okButton.setHeight(3 * buttonSize / 2);

        buttonParams = new RelativeLayout.LayoutParams(3 * buttonSize / 2, 3 * buttonSize / 2);
        okButton.setLayoutParams(buttonParams);
        zoomButton = new Button(getContext());
        zoomButton.setBackground(zoomDrawable);
        zoomButton.setWidth(buttonSize);
        zoomButton.setHeight(buttonSize);
        buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buttonParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.subtitle_edit_view_text_id);
        buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.subtitle_edit_view_text_id);
        zoomButton.setLayoutParams(buttonParams);
        dragLayout.addView(zoomButton);
        // onFinishInflate finds the drag layout by this id. For views created in code, that
        // callback never runs, so dragView is set here directly.
        dragLayout.setId(R.id.subtitle_edit_view_drag_id);
        dragView = dragLayout;

        // Kept GONE until startAnimation; the initial width is text.length() * (textSize + 2),
        // e.g. 8 characters at 25 give 216 px, and startAnimation later replaces it with
        // dragLayout's width.
        animView = new HTextView(getContext());
        animView.setTextSize(textSize);
        animView.setTextColor(textColor);
        animView.setAnimateType(AnimType.ANVIL);
        // A ColorDrawable with colour 0 is fully transparent.
        animView.setBackgroundDrawable(new ColorDrawable(0));
        animView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(text.length() * ((int) textSize + 2), LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        animView.setLayoutParams(params);
        dragLayout.addView(animView, params);

        // onLayout recognises these three children by identity, so the order of addView does not
        // affect where they go.
        addView(dragLayout);
        addView(deleteButton);
        addView(okButton);
        // Before any layout, getLeft and getTop return 0, so the box starts at the top-left corner
        // until reset or setInitSubtitle moves it.
        locationX = dragLayout.getLeft();
        locationY = dragLayout.getTop();

    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Delete hides the keyboard and then notifies onDelete 200 ms later through
                // handler message 2.
                handler.sendEmptyMessageDelayed(2, 200);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Confirm also removes the border, buttons and editing before onConfirm arrives
                // through message 1.
                disableEditing();
                handler.sendEmptyMessageDelayed(1, 200);
            }
        });
        // ACTION_DOWN enters scaling mode and records the start point; returning true keeps the
        // rest of the gesture, and while touching is true this view's onInterceptTouchEvent sends
        // those events to scaleText.
        zoomButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        touching = true;
                        lastPoint.x = (int) event.getX();
                        lastPoint.y = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        touchMode = -1;
                        break;

                }
                return true;
            }
        });

    }

    private void hideKeyboard() {
        if (inputMethodManager == null) {
            // Fetched once on first use and then reused.
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Leaves only the text visible and uneditable; reset makes the border, buttons and editor
     * active again.
     */
    private void disableEditing() {
        editText.setBackground(null);
        deleteButton.setVisibility(INVISIBLE);
        okButton.setVisibility(INVISIBLE);
        zoomButton.setVisibility(INVISIBLE);
        editText.setEnabled(false);
    }

    private void startAnimation() {
        // The preview is widened to the box's current width so it covers the editor.
        LayoutParams params = (LayoutParams) animView.getLayoutParams();
        params.width = dragLayout.getWidth();
        animView.setLayoutParams(params);
        animView.setVisibility(VISIBLE);
        // INVISIBLE keeps the editor's space in the layout, so dragLayout does not shrink while
        // the preview plays.
        editText.setVisibility(INVISIBLE);
        animView.setTextSize(textSize);
        animView.setTypeface(typeface);
        animView.setTextColor(textColor);
        animView.setText(text);
        // A non-negative effectId is an AnimType ordinal (0 selects the first constant); a
        // negative one falls back to animType.
        if (effectId >= 0) {
            animView.setAnimateType(AnimType.values()[effectId]);
        } else {
            animView.setAnimateType(animType);
        }
        animView.animateText(text);
    }

    public void changeToAnimModel() {
        // The text is copied first because startAnimation plays the field, not the editor.
        text = editText.getText().toString();
        zoomButton.setVisibility(INVISIBLE);
        startAnimation();
    }

    /**
     * Restores the editor and zoom handle only; the delete and ok buttons and the editor's enabled
     * state stay as they were.
     */
    public void changeToEditModel() {
        animView.setVisibility(View.GONE);
        zoomButton.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
        editText.setTypeface(typeface);
    }

    /**
     * Runs ViewDragHelper's settle animation: while continueSettling reports more frames, another
     * draw is requested, and that draw calls computeScroll again.
     */
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public int getEffect() {
        return effectId;
    }

    public int getLocationX() {
        return locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public float getRotateH() {
        return rotateH;
    }

    public float getRotateX() {
        return rotateX;
    }

    public float getRotateY() {
        return rotateY;
    }

    /**
     * Reads the live editor, which can differ from the text field that the preview uses.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Laid-out size of the editor in pixels; it is 0 before the first layout.
     */
    public int getTitleViewHeight() {
        return editText.getHeight();
    }

    public int getTitleViewWidth() {
        return editText.getWidth();
    }

    public String getTypefaceName() {
        return typefaceName;
    }

    /**
     * createViews already gave dragLayout this id, so after XML inflation the lookup finds that
     * same layout.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = findViewById(R.id.subtitle_edit_view_drag_id);
    }


    /**
     * While the zoom handle is held, each event goes to the scale or rotate step, and View's own
     * onTouchEvent result decides interception; otherwise the drag helper intercepts once a drag
     * on dragView begins.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if (touching) {
            if (touchMode == 1) {
                scaleText(event);
            } else if (touchMode == 2) {
                rotateView(event);
            }

            result = super.onTouchEvent(event);

        } else {
            result = dragHelper.shouldInterceptTouchEvent(event);
        }

        return result;
    }


    /**
     * Replaces RelativeLayout's positioning: dragView goes at the stored coordinates with its
     * measured size, delete is centred vertically on the left edge and ok on the right; with a
     * height of 600 and 75 px buttons, top = 300 - 37 = 263 and bottom = 337.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = 0, t = 0, r = 0, b = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == dragView) {
                // Reading locationX/locationY here is what keeps a dragged position across later
                // layout passes.
                l = locationX;
                t = locationY;
                r = l + child.getMeasuredWidth();
                b = t + child.getMeasuredHeight();
                child.layout(l, t, r, b);
            } else if (child == deleteButton) {
                l = 0;
                t = getHeight() / 2 - child.getMeasuredHeight() / 2;
                r = child.getMeasuredWidth();
                b = getHeight() / 2 + child.getMeasuredHeight() / 2;
                child.layout(l, t, r, b);
            } else if (child == okButton) {
                l = getWidth() - child.getMeasuredWidth();
                t = getHeight() / 2 - child.getMeasuredHeight() / 2;
                r = getWidth();
                b = getHeight() / 2 + child.getMeasuredHeight() / 2;
                child.layout(l, t, r, b);
            }
        }
    }


    /**
     * Both switch branches clear touching, so the first event that reaches here ends scaling mode;
     * otherwise the drag helper tracks the gesture, and returning true keeps the events coming.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (touching) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    touching = false;
                    break;
                default:
                    touching = false;
                    break;
            }
            result = super.onTouchEvent(event);

        } else {
            dragHelper.processTouchEvent(event);
            result = true;
        }
        return result;
    }

    //reset to initState
    public void reset() {
        // Centring uses the current sizes: with a width of 1000 and a box 300 wide, locationX
        // becomes 350; before layout all sizes are 0, so the box goes to 0,0.
        editText.setEnabled(true);
        text = getResources().getString(R.string.subtitle);
        locationX = getWidth() / 2 - dragView.getWidth() / 2;
        locationY = getHeight() / 2 - dragView.getHeight() / 2;
        editText.setBackgroundResource(R.drawable.edit_text_border);
        deleteButton.setVisibility(VISIBLE);
        okButton.setVisibility(VISIBLE);
        zoomButton.setVisibility(VISIBLE);
        // The text colour comes from ColorView.getHSVColor(0) rather than the green set at
        // construction.
        textColor = ColorView.getHSVColor(0);
        textSize = defaultTextSize;
        typeface = null;
        editText.setTextSize(textSize);
        editText.setTypeface(Typeface.DEFAULT);
        editText.setText(text);
        editText.setTextColor(textColor);
        rotateH = 0;
        rotateX = 0;
        rotateY = 0;
        dragLayout.setRotation(rotateH);
        dragLayout.setRotationX(rotateX);
        dragLayout.setRotationY(rotateY);
        // The margins are written too, but onLayout positions dragView from locationX/locationY.
        LayoutParams params = (LayoutParams) dragView.getLayoutParams();
        params.leftMargin = locationX;
        params.topMargin = locationY;
        dragView.setLayoutParams(params);
    }

    /**
     * Only stores the drawables; the buttons got their backgrounds in createViews during
     * construction.
     */
    public void setEditView(Drawable okDrawable, Drawable deleteDrawable, Drawable zoomDrawable) {
        this.okDrawable = okDrawable;
        this.deleteDrawable = deleteDrawable;
        this.zoomDrawable = zoomDrawable;
    }

    /**
     * Restores a saved Subtitle: text, position, colour, size, rotations, effect and font;
     * position takes effect at the next layout, which setLayoutParams requests.
     */
    public void setInitSubtitle(Subtitle subtitle) {
        text = subtitle.subtitle;
        locationX = subtitle.locationX;
        locationY = subtitle.locationY;
        textColor = subtitle.color;
        textSize = subtitle.textSize;
        editText.setTextSize(textSize);
        typefaceName = subtitle.typefaceName;
        effectId = subtitle.effectId;
        // With a null name the previous typeface stays, and a lookup returning null leaves the
        // editor's font unchanged.
        if (subtitle.typefaceName != null) {
            this.typeface = FontCache.getInstance(getContext().getAssets()).getTypeface(subtitle.typefaceName);
        }

        if (typeface != null) {
            editText.setTypeface(typeface);
        }
        editText.setText(text);
        editText.setTextColor(textColor);
        rotateH = subtitle.rotateH;
        rotateY = subtitle.rotateY;
        rotateX = subtitle.rotateX;
        dragLayout.setRotation(subtitle.rotateH);
        dragLayout.setRotationX(subtitle.rotateX);
        dragLayout.setRotationY(subtitle.rotateY);
        LayoutParams params = (LayoutParams) dragView.getLayoutParams();
        params.leftMargin = locationX;
        params.topMargin = locationY;
        dragView.setLayoutParams(params);
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Applies all three rotations to the whole box, so the editor and preview turn together.
     */
    public void setRotate(float h, float x, float y) {
        rotateH = h;
        rotateX = x;
        rotateY = y;
        dragLayout.setRotation(rotateH);
        dragLayout.setRotationX(rotateX);
        dragLayout.setRotationY(rotateY);
    }

    /**
     * The preview receives the new colour only the next time startAnimation copies it.
     */
    public void setTextColor(int color) {
        textColor = color;
        editText.setTextColor(textColor);
    }

    /**
     * Applies the font to the editor at once when it is non-null, whereas setTypeface below only
     * stores it until changeToEditModel or startAnimation reads it.
     */
    public void setTypeFace(Typeface typeFace) {
        this.typeface = typeFace;
        if (this.typeface != null) {
            editText.setTypeface(this.typeface);
        }
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Replays the preview with the new effect and records its ordinal, so startAnimation and
     * getEffect use it from then on.
     */
    public void updateAnimType(AnimType type) {
        animView.setAnimateType(type);
        animView.animateText(text);
        effectId = type.ordinal();
        animType = type;
    }

    /**
     * Looks the font up by asset name and replays the preview with it; the editor receives it on
     * the next changeToEditModel.
     */
    public void updateTypeface(String typefaceName) {
        this.typefaceName = typefaceName;
        this.typeface = FontCache.getInstance(getContext().getAssets()).getTypeface(typefaceName);
        animView.setTypeface(typeface);
        if (animType != null) {
            animView.setAnimateType(animType);
        }
        animView.animateText(text);
    }

    /**
     * onConfirm and onDelete arrive 200 ms after their buttons are clicked; onTextChanged fires on
     * every edit.
     */
    public static interface OnItemButtonClickListener {
        void onDelete();

        void onConfirm();

        void onTextChanged(String text, int color);
    }
}
