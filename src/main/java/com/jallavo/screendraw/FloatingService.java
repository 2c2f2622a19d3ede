/*
 * Runs a started service that draws over other apps. It adds four overlay windows through the
 * WindowManager: a full-screen drawing view, a full-screen sticker layer, a control panel, and a
 * floating icon owned by FloatingHeadManager. onStartCommand builds these once through
 * showFloatingUi and puts the service in the foreground. After that, the public click handlers and
 * the sticker and size listeners change the drawing view's brush, size and color, the text
 * sticker, or window visibility. Brush, size, color and text style live in the "QuickDrawOnScreen"
 * preferences: they are restored at start-up and written when the brush dialog closes or the text
 * dialog is confirmed. Two receivers registered in onCreate handle outside commands and hide or
 * show the overlays around screenshot editing.
 */
package com.jallavo.screendraw;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallavo.screendraw.common.CustomSeekBar;
import com.jallavo.screendraw.screenshot2.Screenshot2VirtualActivity;
import com.jallavo.screenrecorder.ui.MainActivity2;
import com.xiaopo.flying.sticker.StickerDeleteAction;
import com.xiaopo.flying.sticker.StickerFlipAction;
import com.xiaopo.flying.sticker.StickerIcon;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.Arrays;

import k5.BrushType;
import p5.FloatingHeadListener;
import p5.FloatingHeadManager;
import q5.PermissionHelper;
import r5.AppConstants;
import r5.BrushBitmaps;
import r5.BrushPrefs;
import s5.OverlayHelper;
import u5.ScreenshotEventHandler;
import x5.FontSpinnerAdapter;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements FloatingHeadListener so the icon manager can report where a drag ended
 * (onTouchFinished) and ask for the service to stop (onRemoveRequested).
 */
public class FloatingService
        extends Service
        implements FloatingHeadListener {

    /**
     * The index in this array is the brush number stored under CURRENT_BRUSH and used to index
     * BrushPrefs.KEYS, so entry i must be the button whose case in brushClicked sets currentBrush
     * to i. There are 18 entries, for brushes 0 to 17.
     */
    private static final int[] brushButtonIds = {
            R.id.btn0, R.id.btn1, R.id.btn2,
            R.id.btn3, R.id.btn4, R.id.btn5,
            R.id.btn6, R.id.btn7, R.id.btn8,
            R.id.btn9, R.id.btn10, R.id.btn11,
            R.id.btn12, R.id.btn13, R.id.btn14,
            R.id.btn15, R.id.btn16, R.id.btn17
    };

    /**
     * Parallel to colorValues: findColorButton finds a color at index i and returns the button at
     * that same index, so both arrays must keep the same order and length (19 each).
     */
    private static final int[] colorButtonIds = {
            R.id.fff6546a, R.id.ffff0000, R.id.ff800000,
            R.id.ffff4500, R.id.ffffa500, R.id.ffffff00,
            R.id.ff00ff00, R.id.ff008000, R.id.ff00ffff,
            R.id.ff008080, R.id.ff0000ff, R.id.ff800080,
            R.id.ff999999, R.id.ff404040, R.id.ff000000,
            R.id.fffff68f, R.id.ffffffff, R.id.ffffc0cb,
            R.id.ffffe4e1
    };

    /**
     * Full ARGB ints compared exactly against the stored color, so a color that differs in any
     * channel, alpha included, falls through to the custom picker button.
     */
    private static final int[] colorValues = {
            0xfff6546a, 0xffff0000, 0xff800000,
            0xffff4500, 0xffffa500, 0xffffff00,
            0xff00ff00, 0xff008000, 0xff00ffff,
            0xff008080, 0xff0000ff, 0xff800080,
            0xff999999, 0xff404040, 0xff000000,
            0xfffff68f, 0xffffffff, 0xffffc0cb,
            0xffffe4e1
    };

    /**
     * Static, so the selected brush number (0 to 17) stays in the process after the service
     * instance is destroyed. restoreBrushState and refreshBrushIcons overwrite it from
     * preferences.
     */
    private static int currentBrush = 1;

    /**
     * Created once by addDrawingView and set back to null by removeViews; almost every handler
     * dereferences it, so they assume the UI has been built.
     */
    public MyDrawingView drawingView;

    private ImageView floatingIconView;
    private StickerView stickerView;

    /**
     * Spinner positions index this array directly, and the saved key_text_font value is such a
     * position, so reordering the fonts changes which font a stored index restores.
     */
    String[] fontFiles = {"OpenSans.ttf", "Jellee_Roman.otf", "DancingScript.otf", "AlexBrush.ttf", "Chunkfive.otf", "KaushanScript.otf", "Rancho.ttf", "Rubik.ttf"};
    /**
     * Passed to FontSpinnerAdapter next to fontFiles, index for index, as the second name array.
     */
    String[] fontLabels = {"OpenSans.ttf", "Jellee_Roman.otf", "DancingScript.otf", "AlexBrush.ttf", "Chunkfive.otf", "KaushanScript.otf", "Rancho.ttf", "Rubik.ttf"};

    EditText textInput;

    Spinner fontSpinner;

    /**
     * Root of the sticker overlay window; its visibility is how the sticker layer is shown and
     * hidden.
     */
    private View stickerLayout;
    /**
     * Replaced with a fresh sticker each time showTextDialog runs; the font, color and OK handlers
     * all act on the latest one.
     */
    private TextSticker textSticker;
    /**
     * Inflated anew for each text dialog; colorTextClicked looks up the custom color button in it.
     */
    private View textDialogView;

    private Button colorPickerButton;
    private ImageButton colorPickerImage;

    /**
     * Reassigned only when a bitmap-based brush is chosen; other brushes leave the last loaded
     * array in place, and it is passed to setBrushData all the same.
     */
    private Bitmap[] brushBitmaps;

    /**
     * Its progress is ten times the stroke width, limited to 1..100 in bindSizeControls, which
     * gives widths from 0.1 to 10.0. It is null until the brush dialog has been opened once.
     */
    private CustomSeekBar sizeSeekBar;
    private TextView sizeText;
    private View brushesView;
    /**
     * The three fields below each hold the button that currently shows the pressed drawable; a new
     * selection swaps the drawables between the old and new button, then stores the new one.
     */
    private ImageButton textColorButton;
    private ImageButton paintButton;
    private ImageButton brushButton;

    /**
     * Set in showFloatingUi; AmbilWarnaDialog receives it as its context.
     */
    private Context context;

    /**
     * Static mirror of the drawing view's colorful mode. brushClicked reapplies it after a brush
     * change, and the color pickers clear it.
     */
    private static boolean colorfulMode = false;
    /**
     * Name of the string extra that screenshotEventReceiver reads to choose its action.
     */
    public static String screenshotMessageKey = "screenshot_message";

    private ImageButton drawButton;

    private ImageButton undoButton;

    private ImageButton redoButton;

    private ImageButton visibilityButton;

    private ImageButton clearButton;

    private ImageButton stopServiceButton;

    /**
     * Current text sticker color, kept apart from the drawing color so saveTextStyle can store it
     * under key_text_color.
     */
    private int textColor;

    public View floatingHead;
    /**
     * Set from the latest onStartCommand call.
     */
    public int startId;
    public FloatingHeadManager floatingHeadManager;
    /**
     * Horizontal place of the icon after its last drag; clickListener puts the icon back there
     * when the panel opens.
     */
    int iconX;
    /**
     * Raw y from the last drag end, stored next to iconX.
     */
    int iconBottomOffset;
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    /**
     * Kept so onTouchFinished and onConfigurationChanged can move the panel window by editing
     * these params and calling updateViewLayout.
     */
    WindowManager.LayoutParams floatingHeadParams;

    /**
     * Created in onCreate, before any start command, and builds the text and brush dialogs.
     */
    private OverlayHelper dialogFactory;

    /**
     * Created in onCreate; it builds the foreground notification and handles every broadcast
     * commandReceiver gets.
     */
    private ScreenshotEventHandler broadcastHandler;

    /**
     * Builds the dialog shown when a restricted brush is picked while
     * PermissionHelper.needsPermission is true.
     */
    private PermissionHelper permissionHelper;

    /**
     * Records whether the sticker layer was visible when the visibility button hid the drawing, so
     * showing the drawing again brings the stickers back only if they had been on screen.
     */
    private boolean stickersWereShown;

    /**
     * Filled again from the default display before each use, so size values follow rotation.
     */
    DisplayMetrics displayMetrics;

    /**
     * Toggles the control panel on a tap of the floating icon. When opening, it shows the panel,
     * moves the icon back to iconX at the manager's bottom offset, shows the manager and switches
     * to the up arrow; when closing, it sets the panel GONE, switches to the down arrow and hides
     * the manager.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(AppConstants.TAG, FloatingService.this.getString(R.string.chathead_click_message) + " : " + FloatingService.this.floatingHead.getVisibility());
            if (FloatingService.this.floatingHead.getVisibility() != View.VISIBLE) {
                FloatingService.this.floatingHead.setVisibility(View.VISIBLE);
                FloatingService.this.floatingHeadManager.setPosition(FloatingService.this.iconX, FloatingService.this.floatingHeadManager.getBottomOffset());
                FloatingService.this.floatingIconView.setImageResource(R.drawable.ic_arrow_up);
                FloatingService.this.floatingHeadManager.show();
                return;
            }
            FloatingService.this.floatingHead.setVisibility(View.GONE);
            FloatingService.this.floatingIconView.setImageResource(R.drawable.ic_arrow_down);
            FloatingService.this.floatingHeadManager.hide();
        }
    };

    /**
     * Only the brush size bar has an effect here; other seek bars pass through.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == sizeSeekBar) {
                Log.d("FloatingService", "onProgressChanged: " + sizeSeekBar.getCurrentProgress());
                sizeText.setText(getString(R.string.size, sizeSeekBar.getCurrentProgress()));
                // Converts progress to stroke width by dividing by ten, so progress 25 gives width
                // 2.5. This matches saveBrushState, which divides the same progress.
                drawingView.setStrokeWidth(progress / 10.0f);
            }
        }
    };

    /**
     * Set on the brush dialog in controlbutton_click, so closing it by cancel still saves brush,
     * size and color.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            saveBrushState();
        }
    };

    /**
     * Brushes that brushClicked refuses while PermissionHelper.needsPermission returns true.
     * Checked by view id, not by brush number.
     */
    private final int[] restrictedBrushIds = {
            R.id.btn2, R.id.btn8, R.id.btn10, R.id.btn11, R.id.btn16, R.id.btn17
    };

    /**
     * Returning null means the service cannot be bound and runs only through startService and
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // region Button finder helpers

    private ImageButton findColorButton(View layout, int color) {
        // Linear search of the palette. If the color is not in colorValues, the custom picker
        // button is returned with its background painted in that color, so a color picked earlier
        // still shows as selected.
        for (int i = 0; i < colorValues.length; i++) {
            if (colorValues[i] == color) {
                return layout.findViewById(colorButtonIds[i]);
            }
        }
        ImageButton fallback = layout.findViewById(R.id.imgColorPicker);
        fallback.setBackgroundColor(color);
        return fallback;
    }

    /**
     * Caches the panel buttons. It needs floatingHead to exist, so showFloatingUi calls it only
     * after addFloatingHead.
     */
    private void bindDrawButtons() {
        drawButton = floatingHead.findViewById(R.id.draw_btn);
        undoButton = floatingHead.findViewById(R.id.undo_btn);
        redoButton = floatingHead.findViewById(R.id.redo_btn);
        visibilityButton = floatingHead.findViewById(R.id.visibility_btn);
        clearButton = floatingHead.findViewById(R.id.clear_btn);
        stopServiceButton = floatingHead.findViewById(R.id.stopservice_btn);

        ImageButton captureButton = floatingHead.findViewById(R.id.capture_btn);
        ImageButton recordButton = floatingHead.findViewById(R.id.recorder_btn);

        // Hide screenshot and recorder buttons on Android 9+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            captureButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
        }
    }
    // endregion

    // region Brush state management

    private void restoreBrushState() {
        // All brush and text settings in this class share the "QuickDrawOnScreen" file in private
        // mode.
        SharedPreferences prefs = getSharedPreferences("QuickDrawOnScreen", MODE_PRIVATE);

        // A stored brush 0 is swapped for PREV_BRUSH (default 1) and written back. For example, a
        // saved 0 with PREV_BRUSH 6 restores brush 6 and saves 6 as current.
        currentBrush = prefs.getInt("CURRENT_BRUSH", 1);
        if (currentBrush == 0) {
            currentBrush = prefs.getInt("PREV_BRUSH", 1);
            prefs.edit().putInt("CURRENT_BRUSH", currentBrush).apply();
        }

        // Clears cached bitmaps before the switch below may load a new set for the restored brush.
        BrushBitmaps.clearCache();

        // Maps a brush number to a drawing style and, for numbers 3 to 11, a bitmap set from
        // BrushBitmaps.loadBitmaps. The same mapping is repeated in brushClicked, so both must
        // change together. Any number above 17 falls back to the simple style.
        switch (currentBrush) {
            case 0:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.ERASER));
                break;
            case 1:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SIMPLE));
                break;
            case 2:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.HIGHLIGHT));
                break;
            case 3:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.PENCIL_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 1);
                break;
            case 4:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.CRAYON_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 3);
                break;
            case 5:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.PENCIL_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 4);
                break;
            case 6:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.BRUSH_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 7);
                break;
            case 7:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.BRUSH_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 8);
                break;
            case 8:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.CRAYON_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 9);
                break;
            case 9:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.PENCIL_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 10);
                break;
            case 10:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.BRUSH_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 11);
                break;
            case 11:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.BRUSH_BITMAP));
                brushBitmaps = BrushBitmaps.loadBitmaps(this, 12);
                break;
            case 12:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_LINE));
                break;
            case 13:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_CIRCLE));
                break;
            case 14:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_RECTANGLE));
                break;
            case 15:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_ROUND_RECTANGLE));
                break;
            case 16:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_OVAL));
                break;
            case 17:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_ARROW));
                break;
            default:
                drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SIMPLE));
                break;
        }
        // For shape and simple brushes brushBitmaps may still be null here, or still hold a set
        // loaded earlier.
        drawingView.setBrushData(brushBitmaps);

        // Each brush keeps its own width, defaulting to 2.0. The restored brush number must be a
        // valid index into BrushPrefs.KEYS, even though the switch above tolerates any number.
        float strokeWidth = prefs.getFloat(BrushPrefs.KEYS[currentBrush], 2.0F);
        drawingView.setStrokeWidth(strokeWidth);

        // Colorful mode takes precedence; when it is on, the stored CURRENT_COLOR_F is not applied
        // to the view.
        colorfulMode = prefs.getBoolean("COLORFUL_MODE", false);
        if (colorfulMode) {
            drawingView.setColorfulMode(true);
        } else {
            int color = prefs.getInt("CURRENT_COLOR_F", Color.RED);
            drawingView.setColorfulMode(false);
            drawingView.setPaintColor(color);
        }
        // Opacity is read separately and defaults to 0xFF when never saved.
        int opacity = prefs.getInt("CURRENT_OPACITY", 0xFF);
        drawingView.setOpacity(opacity);
    }

    /**
     * Brings the brush dialog's widgets in line with the stored preferences: it highlights the
     * brush button, sets the size bar and label, and highlights the colorful toggle or the
     * matching color. It runs from bindSizeControls each time the dialog opens.
     */
    private void refreshBrushIcons() {
        SharedPreferences prefs = getSharedPreferences("QuickDrawOnScreen", MODE_PRIVATE);

        // Read raw here, without the eraser substitution in restoreBrushState, and then used as an
        // index into brushButtonIds.
        currentBrush = prefs.getInt("CURRENT_BRUSH", 1);
        ImageButton currentBtn = brushesView.findViewById(brushButtonIds[currentBrush]);
        // Clears the pressed look from the previously highlighted brush, if any, before marking
        // the new one.
        if (brushButton != null) {
            brushButton.setImageDrawable(getResources().getDrawable(R.drawable.brush));
        }
        currentBtn.setImageDrawable(getResources().getDrawable(R.drawable.brush_pressed));
        brushButton = currentBtn;

        float strokeWidth = prefs.getFloat(BrushPrefs.KEYS[currentBrush], 2.0F);
        // Width to progress is width times ten, truncated by the cast: 2.0 gives 20 and 0.25 gives
        // 2.
        int progress = (int) (strokeWidth * 10);
        sizeSeekBar.setCurrentProgress(progress);
        sizeText.setText(getString(R.string.size, progress));

        colorfulMode = prefs.getBoolean("COLORFUL_MODE", false);
        if (colorfulMode) {
            if (paintButton != null) {
                paintButton.setImageDrawable(getResources().getDrawable(R.drawable.color_material));
            }
            // In colorful mode the colorful toggle, not a palette color, becomes the highlighted
            // paint button.
            ImageButton pressed = brushesView.findViewById(R.id.ibColorfulMode);
            pressed.setImageDrawable(getResources().getDrawable(R.drawable.color_pressed_material));
            paintButton = pressed;
        } else {
            int currentColor = prefs.getInt("CURRENT_COLOR_F", Color.RED);
            // A stored color outside the palette highlights the custom picker button, via the
            // fallback in findColorButton.
            ImageButton colorBtn = findColorButton(brushesView, currentColor);
            if (paintButton != null) {
                paintButton.setImageDrawable(getResources().getDrawable(R.drawable.color_material));
            }
            colorBtn.setImageDrawable(getResources().getDrawable(R.drawable.color_pressed_material));
            paintButton = colorBtn;
        }
    }

    /**
     * Saves the current brush with the width read from the size bar, not from the view, so
     * bindSizeControls must have run first. Color and colorful flag come from the drawing view.
     */
    private void saveBrushState() {
        int currentColor = drawingView.getPaintColor();
        float strokeWidth = sizeSeekBar.getCurrentProgress() / 10f;
        boolean colorful = drawingView.getColorfulMode();
        BrushPrefs.save(this, currentBrush, strokeWidth, colorful, currentColor);
    }

    /**
     * Saves the width of the brush being left. brushClicked calls it before changing currentBrush,
     * so each brush keeps its own size.
     */
    private void saveBrushSize(int brush) {
        SharedPreferences.Editor prefEditor = getSharedPreferences("QuickDrawOnScreen", MODE_PRIVATE).edit();
        float strokeWidth = sizeSeekBar.getCurrentProgress() / 10f;
        prefEditor.putFloat(BrushPrefs.KEYS[brush], strokeWidth);
        prefEditor.apply();
    }

    /**
     * Reverse of saveBrushSize. It updates the bar, the view and the label together, so a
     * never-saved brush shows 2.0 as progress 20.
     */
    private void loadBrushSize(int brush) {
        SharedPreferences prefs = getSharedPreferences("QuickDrawOnScreen", MODE_PRIVATE);
        float strokeWidth = prefs.getFloat(BrushPrefs.KEYS[brush], 2.0F);
        sizeSeekBar.setCurrentProgress((int)(strokeWidth * 10));
        drawingView.setStrokeWidth(strokeWidth);
        sizeText.setText(getString(R.string.size, (int)(strokeWidth * 10)));
    }
    // endregion

    // region Text style management

    private void loadTextStyle(View layout) {
        // Text style defaults are black and font 0 when nothing is stored yet.
        SharedPreferences prefs = getSharedPreferences("QuickDrawOnScreen", MODE_PRIVATE);
        textColor = prefs.getInt("key_text_color", Color.BLACK);
        int fontIndex = prefs.getInt("key_text_font", 0);

        // Highlights the stored text color, or the custom picker painted with it, and clears the
        // previous highlight.
        ImageButton textColorBtn = findColorButton(layout, textColor);

        if (textColorButton != null) {
            textColorButton.setImageDrawable(getResources().getDrawable(R.drawable.color_material));
        }
        textColorBtn.setImageDrawable(getResources().getDrawable(R.drawable.color_pressed_material));
        textColorButton = textColorBtn;

        // The stored font index must be below fontFiles.length (8), since it indexes that array
        // directly.
        fontSpinner.setSelection(fontIndex);
        // Applies the font and color straight to the new sticker, so the first text uses the
        // stored style even before the user changes anything.
        Typeface typeface = Typeface.createFromAsset(getAssets(), fontFiles[fontIndex]);
        textSticker.setTypeface(typeface);
        textSticker.setTextColor(textColor);
    }

    /**
     * The font is saved as the spinner position, which is the same index loadTextStyle reads back
     * into fontFiles.
     */
    private void saveTextStyle() {
        SharedPreferences.Editor editor = getSharedPreferences("QuickDrawOnScreen", MODE_PRIVATE).edit();
        editor.putInt("key_text_color", textColor);
        editor.putInt("key_text_font", fontSpinner.getSelectedItemPosition());
        editor.apply();
    }
    // endregion

    // region Overlay show/hide

    private void showOverlays() {
        // Restores the panel, the drawing and the icon after screenshot editing; the sticker
        // layer's visibility is left as it was.
        floatingHead.setVisibility(View.VISIBLE);
        drawingView.setVisibility(View.VISIBLE);
        floatingHeadManager.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel, drawing and icon while a screenshot is being edited, so they are not in the
     * image.
     */
    private void hideOverlays() {
        floatingHead.setVisibility(View.GONE);
        drawingView.setVisibility(View.GONE);
        floatingHeadManager.setVisibility(View.GONE);
    }

    private void showFloatingHead() {
        // Shows only the panel and icon; the drawing view keeps whatever visibility it had.
        floatingHead.setVisibility(View.VISIBLE);
        floatingHeadManager.setVisibility(View.VISIBLE);
    }

    private void hideFloatingHead() {
        // Used before a screenshot starts so the controls stay out of the capture.
        floatingHead.setVisibility(View.GONE);
        floatingHeadManager.setVisibility(View.GONE);
    }
    // endregion

    // region View setup helpers

    private void addDrawingView() {
        // The null check makes the call idempotent; a second call adds no second window. The
        // drawing window fills the screen, is translucent and is anchored top-left, with flags
        // from OverlayHelper.
        if (drawingView == null) {
            drawingView = (MyDrawingView) layoutInflater.inflate(R.layout.drawing_layout, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.type = OverlayHelper.overlayType();
            params.flags = OverlayHelper.OVERLAY_FLAGS;
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(drawingView, params);
        }
    }

    /**
     * The control panel is added once, wrapping its content at the given position. It starts
     * GONE and is shown by a tap on the floating icon.
     */
    private void addFloatingHead(int layoutResId, int x_init, int y_init) {
        if (floatingHead == null) {
            floatingHead = layoutInflater.inflate(layoutResId, null);
            floatingHeadParams = new WindowManager.LayoutParams();
            floatingHeadParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            floatingHeadParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            floatingHeadParams.type = OverlayHelper.overlayType();
            floatingHeadParams.flags = OverlayHelper.OVERLAY_FLAGS;
            floatingHeadParams.format = PixelFormat.TRANSLUCENT;
            floatingHeadParams.gravity = Gravity.TOP | Gravity.LEFT;
            // With top-left gravity these are pixel offsets from the screen's top-left corner.
            floatingHeadParams.x = x_init;
            floatingHeadParams.y = y_init;
            Log.d(AppConstants.TAG, "x - y: " + floatingHeadParams.x + " - " + floatingHeadParams.y);
            windowManager.addView(floatingHead, floatingHeadParams);
            floatingHead.setVisibility(View.GONE);
        }
    }

    private void addStickerView() {
        // The sticker layer is a second full-screen window above the drawing and starts hidden;
        // showTextDialog makes it visible.
        if (stickerLayout == null) {
            stickerLayout = layoutInflater.inflate(R.layout.stickerview_layout, null);
            stickerView = stickerLayout.findViewById(R.id.stickerView);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.type = OverlayHelper.overlayType();
            params.flags = OverlayHelper.OVERLAY_FLAGS;
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            windowManager.addView(stickerLayout, params);
            stickerLayout.setVisibility(View.GONE);
            // Needs stickerView, so it runs only after the findViewById above.
            setupStickerIcons();
        }
    }

    // endregion

    // region Sticker delete/flip

    private void setupStickerIcons() {
        // Handle icons that delete, zoom and flip a sticker; the second constructor argument is
        // passed to the sticker library unchanged.
        StickerIcon deleteIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new StickerDeleteAction());

        StickerIcon scaleIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());

        StickerIcon flipIcon = new StickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new StickerFlipAction());

        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // Unlocked so stickers can be moved and edited; sticker_OnClick locks it only for the
        // duration of commitSticker.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    // endregion

    // region Cleanup and notification

    private void createForegroundChannel() {
        // A silent channel with no lights or vibration for the foreground notification. It is
        // created only on API 26 and later, where NotificationChannel exists.
        NotificationChannel channel = new NotificationChannel(
                "com.ptdlib.audiorecorder.NotificationId",
                "Default", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    private void removeViews() {
        // Each window is removed only if it was added, and its field is then nulled. This runs
        // from onDestroy even when no start command ever built the UI.
        if (floatingHeadManager != null) {
            floatingHeadManager.destroy();
            floatingHeadManager = null;
        }

        if (floatingHead != null) {
            windowManager.removeView(floatingHead);
            floatingHead = null;
        }

        if (drawingView != null) {
            windowManager.removeView(drawingView);
            drawingView = null;
        }

        if (stickerLayout != null) {
            windowManager.removeView(stickerLayout);
            stickerLayout = null;
        }
    }

    // endregion

    public void showTextDialog() {
        // The drawing and sticker layers must be visible for the new text sticker to appear.
        drawingView.setVisibility(View.VISIBLE);
        stickerLayout.setVisibility(View.VISIBLE);

        // A fresh sticker with a transparent background; the spinner, color buttons and OK handler
        // below all act on this instance.
        textSticker = new TextSticker(this);
        textSticker.setDrawable(
                ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.sticker_transparent_background));

        textDialogView = layoutInflater.inflate(R.layout.text_custom_dialog, null);
        // Built from OverlayHelper so it can show from a service; focus on the input is requested
        // after show.
        final Dialog dialog = dialogFactory.createTextDialog(this, textDialogView);

        textInput = textDialogView.findViewById(R.id.et_view);
        dialog.show();
        textInput.requestFocus();

        fontSpinner = textDialogView.findViewById(R.id.spinner_text_style);
        FontSpinnerAdapter fontSpinnerAdapter = new FontSpinnerAdapter(this, R.layout.spinner_row, fontFiles, fontLabels);
        fontSpinner.setAdapter(fontSpinnerAdapter);
        // Each spinner choice loads the font asset at that position and applies it to the sticker
        // right away.
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Typeface selected_font = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                textSticker.setTypeface(selected_font);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Cancel still saves the chosen style, then closes the dialog and hides the empty sticker
        // layer.
        textDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTextStyle();
                dialog.dismiss();
                stickerLayout.setVisibility(View.GONE);
            }
        });

        textDialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTextStyle();
                // Trimmed, so input made only of spaces counts as empty: no sticker is added and
                // the layer is hidden again.
                String content = textInput.getText().toString().trim();
                textInput.setText("");
                if (content.length() > 0) {
                    textSticker.setText(content);
                    textSticker.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    textSticker.updateLayout();
                    // The added sticker stays on the visible layer until sticker_OnClick commits
                    // or discards it.
                    stickerView.addSticker(textSticker);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    stickerLayout.setVisibility(View.GONE);
                }
            }
        });

        // Runs last because it needs fontSpinner and textSticker, both set up above.
        loadTextStyle(textDialogView);
    }

    public void showFloatingUi() {
        // The window manager and inflater must be ready before any overlay window is added below.
        displayMetrics = new DisplayMetrics();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        layoutInflater = LayoutInflater.from(this);
        context = FloatingService.this;
        brushesView = layoutInflater.inflate(R.layout.brushes_selector, null);
        floatingIconView = (ImageView) layoutInflater.inflate(R.layout.floating_button, null, false);
        floatingIconView.setOnClickListener(clickListener);

        floatingHeadManager = new FloatingHeadManager(this, this);
        floatingHeadManager.setAnchor(1);
        floatingHeadManager.setTrashIcon(R.drawable.ic_trash_fixed);
        floatingHeadManager.setTrashActiveIcon(R.drawable.ic_trash_action);

        FloatingHeadManager.Params params = new FloatingHeadManager.Params();
        // A negative margin of five density-independent pixels; at density 2.0 this gives -10.
        params.margin = -((int) (displayMetrics.density * 5.0f));
        Log.d(AppConstants.TAG,
                "Margin: " + (displayMetrics.density * 5.0f));

        // Order matters: restoreBrushState needs the drawing view, and bindDrawButtons needs the
        // panel from addFloatingHead.
        addDrawingView();
        restoreBrushState();
        addStickerView();
        floatingHeadManager.attach(floatingIconView, params);
        floatingHeadManager.setDragEnabled(false);
        // The panel is placed under the icon: the icon's y plus its height, its bottom padding and
        // 40 pixels.
        addFloatingHead(R.layout.control_layout, params.x, params.y + floatingIconView.getHeight() + floatingIconView.getPaddingBottom() + 40);
        bindDrawButtons();
        // The notification is built before the channel, and the service enters the foreground with
        // it after all windows are added.
        Notification foregroundNotification = broadcastHandler.createNotification(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundChannel();
        }

        startForeground(9083150, foregroundNotification);
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {
        if (isFinishing) {
            Log.d(AppConstants.TAG, getString(R.string.deleted_soon));
        } else if (floatingHeadParams != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int newY = displayMetrics.heightPixels - y;
            floatingHeadParams.x = x;
            floatingHeadParams.y = newY;
            Log.d(AppConstants.TAG, getString(R.string.touch_finished_position, x, newY));
            Log.d(AppConstants.TAG, "Icon: " + x + " - " + y + " - " + floatingHeadManager.describe());
            windowManager.updateViewLayout(floatingHead, floatingHeadParams);
            iconX = x;
            iconBottomOffset = y;
        }
    }

    public void launchScreenshot() {
        // The panel and icon stay hidden until screenshotEventReceiver gets msg_screenshot_done.
        hideFloatingHead();
        Intent intent = new Intent(this, Screenshot2VirtualActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    public void brushClicked(View view) {
        // A tap on the brush already selected does nothing.
        if (view != brushButton) {
            int nextBrush = view.getId();

            // A brush switch happens when no permission is needed, or when the brush is not in
            // restrictedBrushIds; otherwise only the permission dialog is shown.
            if ((!PermissionHelper.needsPermission(this)) || !isRestrictedBrush(nextBrush)) {
                BrushBitmaps.clearCache();
                // Saves the outgoing brush's width before currentBrush changes; the new brush's
                // width is then loaded below.
                saveBrushSize(currentBrush);
                ImageButton newBrush = (ImageButton) view;

                // Same number-to-style and bitmap mapping as restoreBrushState; currentBrush is
                // set to the button's index in brushButtonIds.
                switch (view.getId()) {
                    case R.id.btn0:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.ERASER));
                        currentBrush = 0;
                        break;
                    case R.id.btn1:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SIMPLE));
                        currentBrush = 1;
                        break;
                    case R.id.btn2:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.HIGHLIGHT));
                        currentBrush = 2;
                        break;
                    case R.id.btn3:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.PENCIL_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 1);
                        currentBrush = 3;
                        break;
                    case R.id.btn4:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.CRAYON_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 3);
                        currentBrush = 4;
                        break;
                    case R.id.btn5:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.PENCIL_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 4);
                        currentBrush = 5;
                        break;
                    case R.id.btn6:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.BRUSH_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 7);
                        currentBrush = 6;
                        break;
                    case R.id.btn7:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.BRUSH_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 8);
                        currentBrush = 7;
                        break;
                    case R.id.btn8:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.CRAYON_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 9);
                        currentBrush = 8;
                        break;
                    case R.id.btn9:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.PENCIL_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 10);
                        currentBrush = 9;
                        break;
                    case R.id.btn10:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.BRUSH_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 11);
                        currentBrush = 10;
                        break;
                    case R.id.btn11:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.BRUSH_BITMAP));
                        brushBitmaps = BrushBitmaps.loadBitmaps(this, 12);
                        currentBrush = 11;
                        break;
                    case R.id.btn12:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_LINE));
                        currentBrush = 12;
                        break;
                    case R.id.btn13:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_CIRCLE));
                        currentBrush = 13;
                        break;
                    case R.id.btn14:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_RECTANGLE));
                        currentBrush = 14;
                        break;
                    case R.id.btn15:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_ROUND_RECTANGLE));
                        currentBrush = 15;
                        break;
                    case R.id.btn16:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_OVAL));
                        currentBrush = 16;
                        break;
                    case R.id.btn17:
                        drawingView.setStyle(drawingView.createStyle(BrushType.BrushStyle.SHAPE_ARROW));
                        currentBrush = 17;
                        break;
                    default:
                        break;
                }

            // Loads the stored width of the new brush into the bar, the view and the label.
            loadBrushSize(currentBrush);

            // Colorful mode and bitmap data are applied again after setStyle, for the new brush.
            drawingView.setColorfulMode(FloatingService.colorfulMode);
            drawingView.setBrushData(brushBitmaps);

            // Moves the pressed drawable from the old brush button to the new one.
            newBrush.setImageDrawable(getResources().getDrawable(R.drawable.brush_pressed));
            brushButton.setImageDrawable(getResources().getDrawable(R.drawable.brush));
            brushButton = newBrush;
            } else {
                permissionHelper.createDialog(this).show();
            }
        }
    }

    public void change_brush_options(View view) {
        int id = view.getId();
        // The plus and minus buttons step progress by one, which is 0.1 in width, clamped to
        // 1..100: at 100, plus leaves it at 100, and at 1, minus leaves it at 1.
        if (id == R.id.ibPlusSize || id == R.id.ibMinusSize) {
            int size = sizeSeekBar.getCurrentProgress();
            if (id == R.id.ibMinusSize) {
                size = size > 1 ? size - 1 : size;
            } else {
                size = size < 100 ? size + 1 : size;
            }
            sizeSeekBar.setCurrentProgress(size);
            sizeText.setText(getString(R.string.size, sizeSeekBar.getCurrentProgress()));
            drawingView.setStrokeWidth(size / 10.0F);
        } else if (id == R.id.close_button || id == R.id.close_icon_button) {
            // Closing the brush dialog by its own buttons saves the state just as cancelling does,
            // then dismisses the dialog returned by createBrushDialog.
            saveBrushState();
            Dialog brushDialog = dialogFactory.createBrushDialog(this, brushesView);
            brushDialog.dismiss();
        }
    }

    public void paintClicked(View view) {
        // A tap on the paint button already selected does nothing.
        if (view != paintButton) {
            if (view.getId() == R.id.ibColorfulMode) {
                drawingView.setColorfulMode(true);
                colorfulMode = true;

                ImageButton newPaint = (ImageButton) view;

                newPaint.setImageDrawable(getResources().getDrawable(R.drawable.color_pressed_material));
                paintButton.setImageDrawable(getResources().getDrawable(R.drawable.color_material));
                paintButton = newPaint;
            } else {
                colorfulMode = false;
                drawingView.setColorfulMode(false);

                ImageButton newPaint = (ImageButton) view;

                // Palette buttons carry their color as a tag string that Color.parseColor must
                // accept; a malformed tag makes it throw IllegalArgumentException.
                String color = view.getTag().toString();
                drawingView.setPaintColor(Color.parseColor(color));

                newPaint.setImageDrawable(getResources().getDrawable(R.drawable.color_pressed_material));
                paintButton.setImageDrawable(getResources().getDrawable(R.drawable.color_material));
                paintButton = newPaint;
            }
        }
    }

    public void colorTextClicked(View view) {
        if (view.getId() == R.id.btnColorPicker) {
            // The picker opens with the drawing view's paint color. On OK, the custom button takes
            // the chosen color, becomes the highlighted text color and recolors the sticker.
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, drawingView.getPaintColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    ImageButton newColorImgBtn = textDialogView.findViewById(R.id.imgColorPicker);
                    newColorImgBtn.setBackgroundColor(color);
                    newColorImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.color_pressed_material));
                    textColor = color;
                    if (textColorButton != null)
                        textColorButton.setImageDrawable(getResources().getDrawable(R.drawable.color_material));
                    textColorButton = newColorImgBtn;
                    textSticker.setTextColor(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            });
            // The dialog window is given the overlay type so it can show from the service, above
            // other apps.
            dialog.getDialog().getWindow().setType(OverlayHelper.overlayType());
            dialog.show();
        } else {
            // Palette taps for text work like paintClicked, but change only the sticker color and
            // textColor.
            if (view != textColorButton) {
                ImageButton newColor = (ImageButton) view;
                String color = view.getTag().toString();
                textColor = Color.parseColor(color);
                textSticker.setTextColor(textColor);
                newColor.setImageDrawable(getResources().getDrawable(R.drawable.color_pressed_material));
                if (textColorButton != null)
                    textColorButton.setImageDrawable(getResources().getDrawable(R.drawable.color_material));
                textColorButton = newColor;
            }
        }

    }

    public void controlbutton_click(View view) {
        Log.d(AppConstants.TAG, "Floating button click!!!");
        switch (view.getId()) {
            case R.id.draw_btn:
                // The brush dialog is shown first; then its cancel listener is set and the size
                // controls are bound and synced to preferences.
                final Dialog dialog = dialogFactory.createBrushDialog(this, brushesView);
                dialog.show();
                dialog.setOnCancelListener(cancelListener);
                bindSizeControls();
                break;
            case R.id.capture_btn:
                launchScreenshot();
                break;
            case R.id.recorder_btn:
                Intent intent = new Intent(this, MainActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(getString(R.string.app_shortcut_action));
                startActivity(intent);
                break;
            case R.id.text_btn:
                showTextDialog();
                break;
            case R.id.undo_btn:
                drawingView.undo();
                break;
            case R.id.redo_btn:
                drawingView.redo();
                break;
            case R.id.clear_btn:
                // Clears the drawing and redraws it at once.
                drawingView.clearDrawing();
                drawingView.invalidate();
                break;
            case R.id.visibility_btn:
                // Hiding the drawing also hides the sticker layer and records whether it was
                // visible, so showing the drawing again restores the stickers only if they had
                // been on screen.
                if (drawingView.getVisibility() == View.VISIBLE) {
                    drawingView.setVisibility(View.GONE);
                    visibilityButton.setImageResource(R.drawable.ic_visibility);
                    visibilityButton.setBackgroundResource(R.drawable.image_button_orange_light);
                    if (stickerLayout.getVisibility() == View.VISIBLE)
                        stickersWereShown = true;
                    else
                        stickersWereShown = false;
                    stickerLayout.setVisibility(View.GONE);
                } else {
                    drawingView.setVisibility(View.VISIBLE);
                    visibilityButton.setImageResource(R.drawable.ic_visibility_off);
                    visibilityButton.setBackgroundResource(R.drawable.image_button_orange);
                    if (stickersWereShown)
                        stickerLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.stopservice_btn:
                // Stopping leads to onDestroy, which removes all windows and unregisters the
                // receivers.
                this.stopSelf();
                break;
            case R.id.btnColorPicker:
                // A color picked in the brush dialog becomes the paint color, turns colorful mode
                // off and moves the highlight to the custom picker button.
                AmbilWarnaDialog dialog2 = new AmbilWarnaDialog(context, drawingView.getPaintColor(), new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        FloatingService.this.colorPickerImage.setBackgroundColor(color);
                        FloatingService.this.colorPickerImage.setImageDrawable(FloatingService.this.getResources().getDrawable(R.drawable.color_pressed_material));
                        FloatingService.this.paintButton.setImageDrawable(FloatingService.this.getResources().getDrawable(R.drawable.color_material));
                        FloatingService.this.paintButton = FloatingService.this.colorPickerImage;
                        FloatingService.this.drawingView.setPaintColor(color);
                        FloatingService.this.drawingView.setColorfulMode(false);
                        FloatingService.colorfulMode = false;
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                dialog2.getDialog().getWindow().setType(OverlayHelper.overlayType());
                dialog2.show();
                break;
            default:
                break;
        }
    }

    public void sticker_OnClick(View view) {
        switch (view.getId()) {
            // Cancel discards every sticker on the layer and hides it.
            case R.id.tvCancel:
                stickerView.removeAllStickers();
                stickerLayout.setVisibility(View.GONE);
                break;
            case R.id.tvDone:
                // The layer is locked while commitSticker copies the stickers into the drawing,
                // then unlocked, cleared and hidden for the next text.
                stickerView.setLocked(true);
                drawingView.commitSticker(stickerView);
                stickerView.setLocked(false);
                stickerView.removeAllStickers();
                stickerLayout.setVisibility(View.GONE);
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the screen size again after rotation so the panel height below fits the new
        // orientation.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int heightScreen = displayMetrics.heightPixels;
        // The icon is the root of its own window, so its place on screen is in its window's params.
        WindowManager.LayoutParams iconParams = (WindowManager.LayoutParams) floatingIconView.getLayoutParams();
        // Puts the panel below the icon, just as showFloatingUi does.
        int iconY = iconParams.y + floatingIconView.getHeight() + floatingIconView.getPaddingBottom() + 40;
        floatingHeadParams.x = iconParams.x + floatingIconView.getPaddingLeft();
        floatingHeadParams.y = iconY;
        // Limits the panel to the space left below it: with a 1080 px tall screen and iconY 300,
        // the height is 780.
        floatingHeadParams.height = heightScreen - iconY;
        Log.d(AppConstants.TAG,
                this.getString(R.string.touch_finished_position, android.R.attr.x, iconY));
        windowManager.updateViewLayout(floatingHead, floatingHeadParams);
        floatingHead.requestLayout();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helpers are made here so they exist before any start command or broadcast uses them.
        broadcastHandler = new ScreenshotEventHandler(this);
        dialogFactory = new OverlayHelper();
        permissionHelper = new PermissionHelper();
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("capture_screenshot");
        commandFilter.addAction("active_program");
        commandFilter.addAction("exit_program");

        // On API 33 and later, the receiver only gets broadcasts from inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, commandFilter);
        }
        // Screenshot progress arrives through LocalBroadcastManager under
        // "screenshot_event_filter", apart from the command receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(screenshotEventReceiver, new IntentFilter("screenshot_event_filter"));
    }

    @Override
    public void onDestroy() {
        // Windows are removed before the receivers are unregistered; both receivers were
        // registered in onCreate, so unregistering them here always matches.
        removeViews();
        unregisterReceiver(commandReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(screenshotEventReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-null floatingHeadManager means the UI is already built, so a repeat start only
        // records startId and returns START_NOT_STICKY.
        this.startId = startId;
        Log.d(AppConstants.TAG, "onStartCommand : " + (this.floatingHeadManager == null));
        if (this.floatingHeadManager != null) {
            return START_NOT_STICKY;
        }
        // The first start builds the UI and returns START_STICKY, so the system may recreate the
        // service after killing it.
        showFloatingUi();
        return START_STICKY;
    }

    /**
     * Linear scan by view id over the six restricted brushes.
     */
    private boolean isRestrictedBrush(int id) {
        for (int restrictedId : restrictedBrushIds) {
            if (id == restrictedId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRemoveRequested() {
        // Called through FloatingHeadListener when the icon manager asks for removal; stopping
        // leads to onDestroy and the window cleanup.
        stopSelf();
    }

    private void bindSizeControls() {
        // Runs each time the brush dialog opens; it binds the size controls in brushesView, limits
        // the bar to 1..100, attaches seekBarListener and then syncs the widgets to preferences.
        sizeText = brushesView.findViewById(R.id.tvSize);
        colorPickerButton = brushesView.findViewById(R.id.btnColorPicker);
        colorPickerImage = brushesView.findViewById(R.id.imgColorPicker);
        sizeSeekBar = brushesView.findViewById(R.id.sbBrushSize);
        sizeSeekBar.setMinProgress(1);
        sizeSeekBar.setMaxProgress(100);
        Log.d("FloatingService", "TextViewSize: " + (sizeText == null));
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        refreshBrushIcons();
    }

    /**
     * Receives the "capture_screenshot", "active_program" and "exit_program" actions registered in
     * onCreate, and hands each to ScreenshotEventHandler.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FloatingService.this.broadcastHandler.handle(context, intent);
        }
    };

    private BroadcastReceiver screenshotEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // msg_edit_start hides the panel, drawing and icon; msg_edit_stop shows all three;
            // msg_screenshot_done shows only the panel and icon that launchScreenshot hid. Any
            // other message is ignored.
            String message = intent.getStringExtra(FloatingService.screenshotMessageKey);
            switch (message) {
                case "msg_edit_start":
                    FloatingService.this.hideOverlays();
                    return;
                case "msg_edit_stop":
                    FloatingService.this.showOverlays();
                    return;
                case "msg_screenshot_done":
                    FloatingService.this.showFloatingHead();
                    return;
                default:
                    return;
            }
        }
    };
}
