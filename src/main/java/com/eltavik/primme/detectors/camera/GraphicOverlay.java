package com.eltavik.primme.detectors.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View over the camera preview on which graphics such as FaceGraphic are drawn. Frame coordinates
 * map 1:1 to the view's, since nothing here gives a camera frame size.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One item drawn on the overlay; subclasses draw it in draw(Canvas).
     */
    public abstract static class Graphic {
        private GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Maps a horizontal length from the frame's scale to the view's.
         */
        public float scaleX(float horizontal) {
            return horizontal;
        }

        public float scaleY(float vertical) {
            return vertical;
        }

        /**
         * Maps an x coordinate from the frame to the view.
         */
        public float translateX(float x) {
            return scaleX(x);
        }

        public float translateY(float y) {
            return scaleY(y);
        }

        /**
         * Asks the overlay to redraw.
         */
        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }
}
