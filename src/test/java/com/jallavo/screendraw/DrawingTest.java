/*
 * Robolectric tests that draw on the overlay canvas with synthetic touches and check single pixels
 * of a full render. Native graphics mode makes the canvas really rasterize, so getPixel reads what
 * was painted. With no colour chosen, strokes come out red, and 0 means a transparent pixel.
 */
package com.jallavo.screendraw;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import k5.BrushType.BrushStyle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    private FloatingService service;
    private MyDrawingView view;

    @Before
    public void start() {
        service = ServiceHost.start().get();
        view = service.drawingView;
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Touches down at the first point, moves through the others and lifts at the last. */
    private void drag(float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Pairs are (x, y): the first pair is a down, the last an up and any between are
            // moves, so drag(40, 100, 280, 100) sends one down and one up.
            touch(i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
    }

    private int pixel(int x, int y) {
        // Renders the whole view into a fresh bitmap on each call, so every check sees the current
        // state, including a shape still being dragged.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private void click(int id) {
        service.floatingHead.findViewById(id).performClick();
    }

    @Test
    public void drawsWithTheBrushChosenInTheDialog() {
        click(R.id.draw_btn);
        // btn6: the brush stamping set 7, squares 2.2 widths wide.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn6).performClick();
        drag(40, 100, 160, 100, 280, 100);
        assertEquals(Color.RED, pixel(160, 100));
        // Red at y 106 but none at y 112 pins how far this brush paints below the line at y 100.
        assertEquals(Color.RED, pixel(200, 106));
        assertEquals(0, pixel(160, 112));
        assertEquals(0, pixel(160, 300));
    }

    @Test
    public void undoRedoAndClear() {
        drag(40, 100, 280, 100);
        drag(40, 300, 280, 300);
        click(R.id.undo_btn);
        assertEquals(Color.RED, pixel(160, 100));
        assertEquals(0, pixel(160, 300));
        click(R.id.redo_btn);
        assertEquals(Color.RED, pixel(160, 300));
        click(R.id.clear_btn);
        assertEquals(0, pixel(160, 100));
        assertEquals(0, pixel(160, 300));
        // Clear is itself an undo step: undoing it brings back the stroke at y 300.
        click(R.id.undo_btn);
        assertEquals(Color.RED, pixel(160, 300));
        // A new stroke after an undo drops the redo steps.
        click(R.id.undo_btn);
        drag(160, 20, 160, 60);
        click(R.id.redo_btn);
        // The redo after the new stroke does nothing, so the stroke undone just before it stays
        // gone.
        assertEquals(0, pixel(160, 300));
        assertEquals(Color.RED, pixel(160, 40));
    }

    @Test
    public void eraserRemovesPaint() {
        drag(40, 100, 280, 100);
        view.setStyle(view.createStyle(BrushStyle.ERASER));
        // The vertical eraser stroke crosses the red line only at x 160, so paint at x 60 stays.
        drag(160, 50, 160, 150);
        assertEquals(0, pixel(160, 100));
        assertEquals(Color.RED, pixel(60, 100));
    }

    @Test
    public void shapeIsReplacedWhileDraggingAndKeptOnce() {
        view.setStyle(view.createStyle(BrushStyle.SHAPE_RECTANGLE));
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 250, 250);
        assertEquals(Color.RED, pixel(250, 150));
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        // The square now spans 50 to 100, so its earlier edge at x 250 was removed rather than
        // drawn over.
        assertEquals(0, pixel(250, 150));
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(Color.RED, pixel(100, 75));
        assertEquals(0, pixel(250, 150));
        // One undo clears the shape, so the whole drag left a single step.
        click(R.id.undo_btn);
        assertEquals(0, pixel(100, 75));
    }
}
