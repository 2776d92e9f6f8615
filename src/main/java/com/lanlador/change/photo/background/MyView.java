package com.lanlador.change.photo.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The eraser view of Edit: shows the photo centred and, in eraser mode, clears its pixels under
 * the finger. Strokes are kept in the photo's coordinates so they can be undone and redone.
 */
public class MyView extends View {
    /** True for the eraser tool, false for the pointer tool, which moves and zooms this view. */
    public static boolean move;
    /**
     * Set together with redo: showHistory checks only undo for null.
     */
    public ImageView undo;
    public ImageView redo;

    /**
     * Replayed in order onto a fresh copy of the photo whenever the history changes. Each stroke
     * keeps its own paint, so a later size change leaves older strokes as they were drawn.
     */
    private final List<Pair<Path, Paint>> strokes = new ArrayList<Pair<Path, Paint>>();
    /**
     * Undone strokes, the latest last; any new stroke clears them.
     */
    private final List<Pair<Path, Paint>> undone = new ArrayList<Pair<Path, Paint>>();
    private Bitmap original;
    private Bitmap result;
    private Canvas canvas;
    private Pair<Path, Paint> stroke;
    private SeekBar sizeBar;
    private int brushSize = 20;

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new screen starts with the pointer tool, as its buttons show.
        move = false;
    }

    /**
     * A new photo drops all strokes and their history.
     */
    public void getbitmap(Bitmap bitmap) {
        original = bitmap;
        Reset();
    }

    public void gone_view(SeekBar seekBar) {
        sizeBar = seekBar;
    }

    public void brushSize(int size) {
        brushSize = size;
    }

    public void onClickUndo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            redraw();
        }
    }

    public void onClickRedo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redraw();
        }
    }

    /**
     * Needs the photo set, since it rebuilds the picture from it.
     */
    public void Reset() {
        strokes.clear();
        undone.clear();
        redraw();
    }

    /** A new bitmap of the photo's size with the strokes applied: erased parts transparent. */
    public Bitmap cropimage() {
        // A copy, so later strokes do not change a picture already handed out.
        return result == null ? null : result.copy(Bitmap.Config.ARGB_8888, false);
    }

    private void redraw() {
        result = original.copy(Bitmap.Config.ARGB_8888, true);
        // A camera photo has no alpha channel: erased pixels must show as transparent all the same.
        result.setHasAlpha(true);
        canvas = new Canvas(result);
        for (Pair<Path, Paint> s : strokes) {
            canvas.drawPath(s.first, s.second);
        }
        showHistory();
        invalidate();
    }

    /** Undo and redo are enabled only while there is something to undo or redo. */
    private void showHistory() {
        if (undo != null) {
            undo.setEnabled(!strokes.isEmpty());
            redo.setEnabled(!undone.isEmpty());
        }
    }

    private float left() {
        // Centres the photo: a 400 wide view and a 300 wide photo give 50. A photo wider than the
        // view gives a negative offset.
        return (getWidth() - result.getWidth()) / 2f;
    }

    private float top() {
        return (getHeight() - result.getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (result != null) {
            c.drawBitmap(result, left(), top(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (result == null) {
            // Returning false lets the touch go on to the parent while no photo is loaded.
            return false;
        }
        // Event points already arrive in this view's own coordinates, with its move and zoom
        // undone. Subtracting the offset puts strokes in photo pixels.
        float x = event.getX() - left();
        float y = event.getY() - top();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(brushSize);
                stroke = new Pair<Path, Paint>(new Path(), paint);
                stroke.first.moveTo(x, y);
                // The stroke joins the history on touch down, and a new stroke ends the redo
                // chain.
                strokes.add(stroke);
                undone.clear();
                // Invisible, not gone, so the layout and the photo under the finger stay put.
                if (sizeBar != null) {
                    sizeBar.setVisibility(INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.first.lineTo(x, y);
                // Redrawing the whole path on each move is harmless: clearing a pixel twice leaves
                // it clear.
                canvas.drawPath(stroke.first, stroke.second);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sizeBar != null) {
                    sizeBar.setVisibility(VISIBLE);
                }
                showHistory();
                break;
        }
        return true;
    }
}
