/*
 * Keeps the drawing in an offscreen ARGB bitmap at a fixed board resolution and maps touches given
 * in view pixels into board coordinates, so strokes do not depend on the on-screen size.
 * handleTouch draws onto boardCanvas. onDraw paints a white background, then the optional picture
 * stretched to the view, then the board scaled to the view. setResolution rebuilds the bitmap and
 * rescales the old drawing into it; release frees it, and touches are ignored until setResolution
 * builds a new one. Brush type and colour are read only when a stroke begins.
 */
package vulture.sharing.wb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The whiteboard: strokes are drawn on a bitmap of the board's resolution (1024x768 until
 * setResolution), shown scaled into the view, which keeps the board's aspect ratio. Touches come
 * in view pixels through handleTouch.
 */
public class WhiteBoardTextureView extends View {

    /** Told when the board's bitmap is ready for drawing. */
    public interface DrawListener {
        void onDrawReady(WhiteBoardTextureView view);
    }

    /**
     * One paint serves every stroke; applyBrush resets its colour, width and transfer mode on each
     * ACTION_DOWN.
     */
    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Filtering smooths the board and the picture when they are scaled.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect viewRect = new Rect();
    /**
     * Null after release; every drawing path checks it before using boardCanvas.
     */
    private Bitmap board;
    private Canvas boardCanvas;
    private Bitmap image;
    private BrushType brushType = BrushType.OPAQUE;
    private int penColor = Color.BLACK;
    private int boardWidth = 1024;
    private int boardHeight = 768;
    private boolean paused;
    /**
     * True from a DOWN until that stroke ends. MOVE and UP draw only while it is set, so a stroke
     * cut short by pauseDrawing or an unknown action is not joined to the next touch.
     */
    private boolean stroking;
    /**
     * The last touch in board coordinates, which starts the next line segment.
     */
    private float lastX;
    private float lastY;
    private DrawListener drawListener;

    public WhiteBoardTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        createBoard();
    }

    private void createBoard() {
        // The old bitmap is drawn stretched into the new one, so the drawing survives a resolution
        // change: going from 1024x768 to 2048x1536 doubles every stroke. The old bitmap is
        // recycled only after the copy.
        Bitmap old = board;
        board = Bitmap.createBitmap(boardWidth, boardHeight, Bitmap.Config.ARGB_8888);
        boardCanvas = new Canvas(board);
        if (old != null) {
            boardCanvas.drawBitmap(old, null, new Rect(0, 0, boardWidth, boardHeight), bitmapPaint);
            old.recycle();
        }
        // During construction the listener is still null, so only bitmaps created later by
        // setResolution are announced.
        if (drawListener != null) {
            drawListener.onDrawReady(this);
        }
        invalidate();
    }

    public void setBrushType(BrushType brushType) {
        this.brushType = brushType;
    }

    /** The colour is taken as RGB: its alpha byte is forced to full. */
    public void setPenColor(int color) {
        // For example, 0x00FF0000 becomes 0xFFFF0000, opaque red.
        this.penColor = color | 0xFF000000;
    }

    public void setResolution(int width, int height) {
        // Non-positive sizes are ignored. An unchanged size still rebuilds the bitmap when the
        // board was released, and this is the only way to draw again after release.
        if (width > 0 && height > 0 && (width != boardWidth || height != boardHeight || board == null)) {
            boardWidth = width;
            boardHeight = height;
            createBoard();
            // The aspect ratio may have changed, and onMeasure depends on it.
            requestLayout();
        }
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void pauseDrawing() {
        // Ends any stroke in progress, so resuming does not draw a line from the old point.
        stroking = false;
        paused = true;
    }

    public void resumeDrawing() {
        paused = false;
    }

    public void clearAll() {
        if (board != null) {
            board.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    /** Frees the board's bitmap; drawing does nothing until setResolution makes a new one. */
    public void release() {
        stroking = false;
        if (board != null) {
            board.recycle();
            board = null;
            boardCanvas = null;
        }
        invalidate();
    }

    /** Shows the picture under the drawing, fitted to the board. */
    public void showImage(String imagePath) {
        // When the file cannot be decoded the result is null, and onDraw then skips the picture.
        image = BitmapFactory.decodeFile(imagePath);
        invalidate();
    }

    /** Replaces the drawing with a saved one. */
    public void restoreDrawing(String imagePath) {
        Bitmap saved = BitmapFactory.decodeFile(imagePath);
        if (saved != null && board != null) {
            board.eraseColor(Color.TRANSPARENT);
            // The saved image is stretched to the board size, whatever its own size is.
            boardCanvas.drawBitmap(saved, null, new Rect(0, 0, boardWidth, boardHeight), bitmapPaint);
            saved.recycle();
            invalidate();
        }
    }

    /** action is a MotionEvent action; x and y are pixels of this view. */
    public void handleTouch(int action, float x, float y) {
        // With a zero view size before layout, the scaling below would give infinite coordinates.
        if (paused || board == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Maps view pixels to board pixels: in a 512x384 view with the default 1024x768 board, a
        // touch at (100, 50) lands at (200, 100).
        float bx = x * boardWidth / getWidth();
        float by = y * boardHeight / getHeight();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Brush settings are taken only here, so a change of type or colour mid-stroke
                // takes effect at the next touch.
                applyBrush();
                // The dot marks a tap even when no MOVE follows.
                boardCanvas.drawPoint(bx, by, penPaint);
                stroking = true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (stroking) {
                    boardCanvas.drawLine(lastX, lastY, bx, by, penPaint);
                }
                // Only MOVE keeps the stroke going, so UP draws its last segment and then ends the
                // stroke.
                stroking = stroking && action == MotionEvent.ACTION_MOVE;
                break;
            // CANCEL and any other action end the stroke without drawing.
            default:
                stroking = false;
        }
        lastX = bx;
        lastY = by;
        invalidate();
    }

    private void applyBrush() {
        penPaint.setXfermode(null);
        switch (brushType) {
            case OPAQUE:
                penPaint.setColor(penColor);
                penPaint.setStrokeWidth(4);
                break;
            case TRANSLUCENT:
                // Keeps the RGB and sets alpha to half: 0xFF0000FF becomes 0x800000FF.
                penPaint.setColor((penColor & 0x00FFFFFF) | 0x80000000);
                penPaint.setStrokeWidth(16);
                break;
            case ERASER:
                // CLEAR makes the pixels under the stroke transparent, so the picture or the white
                // background shows through.
                penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                penPaint.setStrokeWidth(32);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Shrinks one side to match the board's ratio. For 1000x1000 offered with a 1024x768
        // board, 1000*768 is not greater than 1000*1024, so the height becomes 1000*768/1024 =
        // 750.
        if (width * boardHeight > height * boardWidth) {
            width = height * boardWidth / boardHeight;
        } else {
            height = width * boardHeight / boardWidth;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture fills the whole view, while the board is scaled by its own width and height
        // ratios.
        viewRect.set(0, 0, getWidth(), getHeight());
        canvas.drawColor(Color.WHITE);
        if (image != null) {
            canvas.drawBitmap(image, null, viewRect, bitmapPaint);
        }
        if (board != null) {
            canvas.save();
            // Scales board pixels to view pixels, the inverse of the mapping in handleTouch.
            canvas.scale((float) getWidth() / boardWidth, (float) getHeight() / boardHeight);
            canvas.drawBitmap(board, 0, 0, bitmapPaint);
            canvas.restore();
        }
    }
}
