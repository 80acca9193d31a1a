/*
 * Shows a whiteboard as one cell of the call screen. It implements ConversationCell so the layout
 * code can treat it as a non-video cell. initViews inflates the layout, finds the child views and
 * wires each button to the board's brush type, pen colour or clear action. The colorSelecting flag
 * and updateToolbar together choose between the drawing toolbar and the colour toolbar. The host
 * feeds touches into handleDrawTouch, which shifts them into board coordinates and ends or
 * restarts strokes as the finger leaves or re-enters the board, using outOfBounds, lastX and
 * lastY. After releaseVideoView sets textureView to null, the null-checked forwarding methods do
 * nothing.
 */
package com.valvirex.vulture.activity.call.whiteboard;

import android.app.FragmentManager;
import android.content.Context;
import android.log.L;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valvirex.android.dialog.CommonAlertDialog;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.vulture.activity.call.view.svc.CellRectView;
import com.valvirex.vulture.activity.call.widget.ConversationCell;
import com.valvirex.vulture.activity.call.widget.MuteImageView;
import com.zaijia.master.R;

import vulture.sharing.wb.view.BrushType;
import vulture.sharing.wb.view.WhiteBoardTextureView;

public class WhiteBoardCell extends RelativeLayout implements ConversationCell {

    private static final String TAG = WhiteBoardCell.class.getSimpleName();

    /**
     * Pixel sizes for the inline clear-confirmation view, used by layoutClearDialog.
     */
    private static final int CLEAR_DIALOG_WIDTH = 400;
    private static final int CLEAR_DIALOG_HEIGHT = 750;
    private static final int CLEAR_DIALOG_MARGIN = 25;

    private static final int CLEAR_DIALOG_TITLE_TOP = 90;
    /**
     * Pen colours passed to setPenColor; each colour button pairs one of these with its matching
     * drawable for the picker icon.
     */
    private static final int YELLOW_COLOR = 0xFFC766;
    private static final int BLACK_COLOR = 0x181818;
    private static final int BLUE_COLOR = 0x2081BF;
    private static final int RED_COLOR = 0xFF6666;

    private WhiteBoardTextureView textureView;
    private CellRectView rectView;
    private View textureViewBg;
    /**
     * Board size last set by setResolution; 1024 by 768 is also the fallback when parsing fails.
     */
    private int canvasWidth = 1024;
    private int canvasHeight = 768;

    /**
     * outOfBounds is true while the finger is outside the board; lastX and lastY hold the last
     * point inside it, in board coordinates, and start at -1.
     */
    private boolean outOfBounds = false;
    private float lastX = -1;
    private float lastY = -1;

    /**
     * While true and the cell is selected, updateToolbar shows the colour toolbar instead of the
     * drawing toolbar.
     */
    private boolean colorSelecting = false;
    private View drawToolbar;
    private View colorSelectToolbar;

    private MuteImageView pencilButton;
    private MuteImageView markerButton;
    private MuteImageView eraserButton;
    private ImageButton clearButton;
    private ImageButton colorSelectButton;
    private ImageButton yellowButton;
    private ImageButton blackButton;
    private ImageButton blueButton;
    private ImageButton redButton;
    private ImageButton colorBackButton;
    private View clearConfirmView;
    private View maskView;
    private FragmentManager fragmentManager;
    private boolean locked = false;

    private enum CellState {
        STOPPED, INIT, STARTING, STARTED
    };

    public WhiteBoardCell(Context context) {
        super(context);
        initViews(context);
    }

    public WhiteBoardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WhiteBoardCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(final Context context) {
        // The layout must be inflated into this cell before any findViewById below can find its
        // children.
        inflate(context, R.layout.conversation_whiteboard_cell, this);

        textureView = (WhiteBoardTextureView) findViewById(R.id.whiteboard_video_view);
        rectView = (CellRectView) findViewById(R.id.whiteboard_rect_view);
        textureViewBg = findViewById(R.id.whiteboard_video_view_bg);
        drawToolbar = findViewById(R.id.whiteboard_draw_toolbar);
        colorSelectToolbar = findViewById(R.id.whiteboard_color_select_toolbar);
        pencilButton = (MuteImageView) findViewById(R.id.whiteboard_cell_pencil);
        markerButton = (MuteImageView) findViewById(R.id.whiteboard_cell_marker);
        eraserButton = (MuteImageView) findViewById(R.id.whiteboard_cell_eraser);

        clearConfirmView = findViewById(R.id.white_board_clear_all_confirm_view);
        maskView = findViewById(R.id.mask_view);
        // The pencil, marker and eraser act as one group: each click sets the brush and leaves
        // exactly the clicked button unmuted.
        pencilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textureView.setBrushType(BrushType.OPAQUE);
                pencilButton.setMuted(false);
                markerButton.setMuted(true);
                eraserButton.setMuted(true);
            }
        });

        markerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textureView.setBrushType(BrushType.TRANSLUCENT);
                markerButton.setMuted(false);
                pencilButton.setMuted(true);
                eraserButton.setMuted(true);
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textureView.setBrushType(BrushType.ERASER);
                eraserButton.setMuted(false);
                pencilButton.setMuted(true);
                markerButton.setMuted(true);
            }
        });

        clearButton = (ImageButton) findViewById(R.id.whiteboard_cell_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClear();
            }
        });

        colorSelectButton = (ImageButton) findViewById(R.id.whiteboard_color_select);
        colorSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the picker assumes the cell is selected, so updateToolbar(true) swaps in
                // the colour toolbar.
                colorSelecting = true;
                updateToolbar(true);
            }
        });

        yellowButton = (ImageButton) findViewById(R.id.whiteboard_color_yellow);
        yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each colour button sets the picker icon, closes the colour toolbar back to the
                // drawing toolbar and then sets the pen colour.
                colorSelectButton.setBackgroundResource(R.drawable.whiteboard_yellow);
                colorSelecting = false;
                updateToolbar(true);
                textureView.setPenColor(YELLOW_COLOR);
            }
        });

        blackButton = (ImageButton) findViewById(R.id.whiteboard_color_black);
        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorSelectButton.setBackgroundResource(R.drawable.whiteboard_black);
                colorSelecting = false;
                updateToolbar(true);
                textureView.setPenColor(BLACK_COLOR);
            }
        });

        blueButton = (ImageButton) findViewById(R.id.whiteboard_color_blue);
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorSelectButton.setBackgroundResource(R.drawable.whiteboard_blue);
                colorSelecting = false;
                updateToolbar(true);
                textureView.setPenColor(BLUE_COLOR);
            }
        });

        redButton = (ImageButton) findViewById(R.id.whiteboard_color_red);
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorSelectButton.setBackgroundResource(R.drawable.whiteboard_red);
                colorSelecting = false;
                updateToolbar(true);
                textureView.setPenColor(RED_COLOR);
            }
        });

        colorBackButton = (ImageButton) findViewById(R.id.whiteboard_color_back);
        colorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the colour toolbar without changing the pen colour.
                colorSelecting = false;
                updateToolbar(true);
            }
        });

        findViewById(R.id.clear_white_board_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideClearDialog();
            }
        });

        // Confirm on the inline view clears the whole board before hiding the view; cancel only
        // hides it.
        findViewById(R.id.clear_white_board_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textureView.clearAll();
                hideClearDialog();
            }
        });

        // Pen colour in use before the user picks one.
        textureView.setPenColor(BLUE_COLOR);

    }

    @Override
    public boolean isVideoCell() {
        // Marks this as a non-video cell with no participant; it returns -1 in getParticipantId.
        return false;
    }

    @Override
    public View getCellView() {
        return this;
    }

    @Override
    public View getVideoView() {
        return textureView;
    }

    @Override
    public int getParticipantId() {
        return -1;
    }

    @Override
    public void setLayoutInfo(SDKLayoutInfo layoutInfo) {

    }

    @Override
    public SDKLayoutInfo getLayoutInfo() {
        return null;
    }

    @Override
    public void pauseRender() {
        // Pausing also hides the inline clear-confirmation view.
        textureView.pauseDrawing();
        hideClearDialog();
    }

    @Override
    public void resumeRender() {
        textureView.resumeDrawing();
    }

    /**
     * After this, textureView is null, so showImage, setResolution, setDrawListener,
     * handleDrawTouch and restoreDrawing skip the board.
     */
    @Override
    public void releaseVideoView() {
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
    }

    public interface ClearListener {
        void onClear();
    }

    public interface TouchListener {
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, WhiteBoardCell cell);

        boolean onTap(MotionEvent e, WhiteBoardCell cell);
    }

    private ClearListener clearListener;

    /**
     * Releases the board's resources but keeps the reference and the child view in place.
     */
    public void releaseTexture() {
        if (textureView != null) {
            textureView.release();
        }
    }

    @Override
    public void setRectVisible(boolean isSelected) {
        // INVISIBLE rather than GONE keeps the frame's space in the layout when it is hidden.
        if (rectView != null) {
            if (isSelected) {
                rectView.setVisibility(View.VISIBLE);
            } else {
                rectView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static final int TOOLBAR_WIDTH = 550;
    private static final int TOOLBAR_HEIGHT = 110;
    private static final int TOOLBAR_BOTTOM_MARGIN = 18;
    private static final int TOOLBAR_TOP_PADDING = 15;

    private static final int TOOL_BUTTON_WIDTH = 94;
    private static final int COLOR_BUTTON_HEIGHT = 110;

    private static final int COLOR_BUTTON_LEFT_MARGIN = 25;

    @SuppressWarnings("UnusedDeclaration")
    private static final int TOOL_BUTTON_RIGHT_EDGE = 102;

    private static final int PENCIL_LEFT_MARGIN = 35;

    /**
     * Centres both toolbars horizontally and puts them above the bottom edge; for example, l=0,
     * r=1920, b=1080 gives left (0+1920-550)/2=685 and top 1080-110-18=952.
     */
    private void layoutToolbar(int l, int t, int r, int b) {

        int toolbarLeft = (l + r - TOOLBAR_WIDTH) / 2;
        int toolbarTop = b - TOOLBAR_HEIGHT - TOOLBAR_BOTTOM_MARGIN;

        drawToolbar.layout(toolbarLeft, toolbarTop, toolbarLeft + TOOLBAR_WIDTH, toolbarTop + TOOLBAR_HEIGHT);
        colorSelectToolbar.layout(toolbarLeft, toolbarTop, toolbarLeft + TOOLBAR_WIDTH, toolbarTop + TOOLBAR_HEIGHT);

        // Drawing tools sit at fixed x ranges with a 15 px gap between them (101 to 116, 192 to
        // 207, 309 to 324, 426 to 441), and the picker ends at 535.
        pencilButton.layout(PENCIL_LEFT_MARGIN, 0, 101,
                COLOR_BUTTON_HEIGHT);
        markerButton.layout(116, 0, 192,
                COLOR_BUTTON_HEIGHT);
        eraserButton.layout(207, 0, 309,
                COLOR_BUTTON_HEIGHT);
        clearButton.layout(324, 0, 426,
                COLOR_BUTTON_HEIGHT);
        colorSelectButton.layout(441, 0, 441 + TOOL_BUTTON_WIDTH,
                COLOR_BUTTON_HEIGHT);

        // Colour buttons are 94 px wide and placed edge to edge: 25 to 119, 119 to 213, 213 to
        // 307, 307 to 401 and 401 to 495.
        yellowButton.layout(COLOR_BUTTON_LEFT_MARGIN, 0, COLOR_BUTTON_LEFT_MARGIN + TOOL_BUTTON_WIDTH,
                COLOR_BUTTON_HEIGHT);
        blackButton.layout(119, 0, 119 + TOOL_BUTTON_WIDTH,
                COLOR_BUTTON_HEIGHT);
        blueButton.layout(213, 0, 213 + TOOL_BUTTON_WIDTH,
                COLOR_BUTTON_HEIGHT);
        redButton.layout(307, 0, 307 + TOOL_BUTTON_WIDTH,
                COLOR_BUTTON_HEIGHT);
        colorBackButton.layout(401, 0, 401 + TOOL_BUTTON_WIDTH,
                COLOR_BUTTON_HEIGHT);

    }

    private void layoutClearDialog(int l, int t, int r, int b) {
        // Right-aligns the dialog with a 25 px margin; for example, r=1920 gives left
        // 1920-400-25=1495, and the dialog spans y 25 to 775.
        int clearDialogLeft = r - CLEAR_DIALOG_WIDTH - CLEAR_DIALOG_MARGIN;
        clearConfirmView.layout(clearDialogLeft, CLEAR_DIALOG_MARGIN, clearDialogLeft + CLEAR_DIALOG_WIDTH,
                CLEAR_DIALOG_HEIGHT + CLEAR_DIALOG_MARGIN);
        // Children of the dialog get fixed pixel bounds inside it.
        findViewById(R.id.clear_white_board_title).layout(140, CLEAR_DIALOG_TITLE_TOP,
                540, 140);
        findViewById(R.id.clear_white_board_content).layout(50, 200, 350, 400);
        findViewById(R.id.clear_white_board_cancel_button).layout(45, 548, 179, 712);
        findViewById(R.id.clear_white_board_confirm_button).layout(245, 548, 379, 712);
        findViewById(R.id.clear_white_board_cancel_title).layout(45, 692, 179, 721);
        findViewById(R.id.clear_white_board_confirm_title).layout(245, 692, 379, 721);
    }

    public void showImage(String imagePath) {
        if (textureView != null) {
            textureView.showImage(imagePath);
        }
    }

    public void resumeDrawing() {
        resumeRender();
    }

    /**
     * Parses "WIDTHxHEIGHT"; "1280x720" gives 1280 by 720, and extra parts such as "1280x720x3"
     * are ignored. A string with no "x" or a non-numeric part throws inside the try, so the size
     * falls back to 1024 by 768.
     */
    public void setResolution(String resolution) {
        int width, height;
        String[] wh = resolution.split("x");
        try {
            width = Integer.parseInt(wh[0]);
            height = Integer.parseInt(wh[1]);
        } catch (Exception e) {
            width = 1024;
            height = 768;
        }
        // The canvas size is stored even when the board has already been released.
        this.canvasWidth = width;
        this.canvasHeight = height;
        if (textureView != null) {
            textureView.setResolution(width, height);
        }
    }

    public void setInteractive(boolean interactive) {

    }

    public void setDrawListener(WhiteBoardTextureView.DrawListener readyListener) {
        if (textureView != null) {
            textureView.setDrawListener(readyListener);
        }
    }

    public void setClearListener(ClearListener listener) {
        this.clearListener = listener;
    }

    /**
     * Called by the host with touches in this cell's coordinates; it is not invoked from
     * onTouchEvent.
     */
    public void handleDrawTouch(MotionEvent event) {
        L.i(TAG, "onTouch event: " + event.toString());
        if (textureView != null) {
            float eventX = event.getX();
            float eventY = event.getY();

            // The board is centered in the cell; map the touch into its coordinates
            int offsetX = (this.getWidth() - textureView.getWidth()) / 2;
            int offsetY = (this.getHeight() - textureView.getHeight()) / 2;

            float x = eventX - offsetX;
            float y = eventY - offsetY;

            // The edges themselves count as inside the board.
            if (x < 0 || x > textureView.getWidth() || y < 0 || y > textureView.getHeight()) {
                // Leaving the board ends the stroke at the last point inside it
                if (!outOfBounds) {
                    textureView.handleTouch(MotionEvent.ACTION_UP, lastX, lastY);
                }
                outOfBounds = true;
            } else {
                lastX = x;
                lastY = y;
                if (outOfBounds) {
                    // Re-entering the board starts a new stroke
                    if (MotionEvent.ACTION_MOVE == event.getAction() || event.getAction() == MotionEvent.ACTION_DOWN) {
                        textureView.handleTouch(MotionEvent.ACTION_DOWN, x, y);
                    }
                    outOfBounds = false;
                } else {
                    textureView.handleTouch(event.getAction(), x, y);
                }
            }
        }
    }

    public void restoreDrawing(String imagePath) {
        if (textureView != null) {
            textureView.restoreDrawing(imagePath);
        }
    }

    public void setPinned(boolean pinned) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        L.i(TAG, "onTouchEvent " + event.toString());
        if (maskView.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * The clear listener is told as soon as clear is pressed, before the user answers. The dialog
     * cannot be cancelled by dismissing it; only "sure" clears the board, and both buttons also
     * hide the inline confirmation view.
     */
    private void confirmClear() {
        if (clearListener != null) {
            clearListener.onClear();
        }

        new CommonAlertDialog(getContext())
                .builder()
                .setTitle(getContext().getString(R.string.clear_white_board_title))
                .setMessage(getContext().getString(R.string.clear_white_board_content))
                .setPositiveButton(getContext().getString(R.string.sure), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        textureView.clearAll();
                        hideClearDialog();
                    }
                })
                .setNegativeButton(getContext().getString(R.string.cancel), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideClearDialog();
                    }
                }).setCancelable(false).show();
    }

    private void hideClearDialog() {
        if (clearConfirmView != null) {
            clearConfirmView.setVisibility(View.GONE);
        }
    }

    /**
     * With the cell selected, colorSelecting chooses which toolbar is shown; when it is not
     * selected, both are hidden. It does nothing until both toolbars have been found.
     */
    public void updateToolbar(boolean isSelected) {
        if (drawToolbar == null || colorSelectToolbar == null) {
            return;
        }
        L.i(TAG, "showWhiteboardToolBar " + isSelected + " colorSelecting " + colorSelecting);
        if (isSelected && colorSelecting) {
            drawToolbar.setVisibility(View.GONE);
            colorSelectToolbar.setVisibility(View.VISIBLE);
        } else if (isSelected && !colorSelecting) {
            drawToolbar.setVisibility(View.VISIBLE);
            colorSelectToolbar.setVisibility(View.GONE);
        } else {
            drawToolbar.setVisibility(View.GONE);
            colorSelectToolbar.setVisibility(View.GONE);
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
