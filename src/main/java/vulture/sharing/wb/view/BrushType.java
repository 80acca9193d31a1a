/*
 * Drawing modes the whiteboard view applies when a stroke begins.
 */
package vulture.sharing.wb.view;

/**
 * The whiteboard's tools: the pencil draws opaque lines, the marker wide translucent ones, the
 * eraser rubs out.
 */
public enum BrushType {
    OPAQUE, TRANSLUCENT, ERASER
}
