/*
 * Draws a green rectangle around one detected face on a GraphicOverlay. The detector side calls
 * updateFace with each frame's result, which stores the Face in a volatile field and asks the
 * overlay to redraw. draw, run when the overlay repaints, reads that field once and maps the
 * face's position and size through the inherited scaleX, scaleY, translateX and translateY.
 */
package com.eltavik.primme.detectors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.face.Face;
import com.eltavik.primme.detectors.camera.GraphicOverlay;

public class FaceGraphic extends GraphicOverlay.Graphic {
    private static final float FACE_POSITION_RADIUS = 10.0f;
    private static final float ID_TEXT_SIZE = 40.0f;
    private static final float ID_Y_OFFSET = 50.0f;
    private static final float ID_X_OFFSET = -50.0f;
    private static final float BOX_STROKE_WIDTH = 5.0f;

    private Paint mFacePositionPaint;
    private Paint mIdPaint;
    private Paint mBoxPaint;

    /**
     * Written by updateFace and read by draw; volatile makes a newly stored Face visible to the
     * drawing thread without locking.
     */
    private volatile Face mFace;
    private int mFaceId;


    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);

        mFacePositionPaint = new Paint();
        mFacePositionPaint.setColor(Color.BLUE);

        mIdPaint = new Paint();
        mIdPaint.setColor(Color.BLUE);
        mIdPaint.setTextSize(ID_TEXT_SIZE);

        mBoxPaint = new Paint();
        mBoxPaint.setColor(Color.GREEN);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(BOX_STROKE_WIDTH);
    }

    public void setId(int id) {
        mFaceId = id;
    }


    /**
     * Updates the face instance from the detection of the most recent frame.  Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    public void updateFace(Face face) {
        mFace = face;
        postInvalidate();
    }

    public Face getFace(){
        return mFace;
    }

    /**
     * Draws the face annotations for position on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // Copying to a local keeps one Face for the whole draw even if updateFace replaces it
        // meanwhile; null means no face yet, so nothing is drawn.
        Face face = mFace;
        if (face == null) {
            return;
        }

        // Draws a bounding box around the face.
        float xOffset = scaleX(face.getWidth() / 2.0f);
        float yOffset = scaleY(face.getHeight() / 2.0f);
        // The box is built around the face's centre: position (100, 200) with size 80 by 60 gives
        // centre (140, 230) before translation and half-sizes 40 and 30 before scaling, which are
        // then added and subtracted to get the four edges.
        float left = translateX(face.getPosition().x + face.getWidth() / 2.0f);
        float top = translateY(face.getPosition().y + face.getHeight() / 2.0f);
        float right = left + xOffset;
        float bottom = top + yOffset;
        left = left - xOffset;
        top = top - yOffset;
        canvas.drawRect(left, top, right, bottom, mBoxPaint);
    }


}
