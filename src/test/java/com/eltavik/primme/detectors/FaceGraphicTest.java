/*
 * Checks that FaceGraphic draws nothing until it has a face, then draws one green outlined
 * rectangle at the face's position and size. CanvasGravado records each drawRect call instead of
 * painting, and GraphicOverlay's scale and translate methods return their input unchanged, so the
 * expected coordinates are the face's own.
 */
package com.eltavik.primme.detectors;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.eltavik.primme.detectors.camera.GraphicOverlay;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.google.android.gms.vision.face.Contour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FaceGraphicTest {

    /** Keeps each rectangle drawn, with its paint. */
    static class CanvasGravado extends Canvas {
        /**
         * Each rectangle drawn is kept, while paint holds only the most recent one.
         */
        final List<RectF> retangulos = new ArrayList<>();
        Paint paint;

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            retangulos.add(new RectF(left, top, right, bottom));
            this.paint = paint;
        }
    }

    @Test
    public void desenhaACaixaEmVoltaDoRosto() {
        FaceGraphic graphic = new FaceGraphic(new GraphicOverlay(RuntimeEnvironment.getApplication(), null));
        CanvasGravado canvas = new CanvasGravado();
        graphic.draw(canvas);
        // Before updateFace there is no face, so draw makes no drawRect call.
        assertEquals(0, canvas.retangulos.size());

        // The rectangle expected below uses 100 and 50 from this constructor as the width and the
        // height.
        Face face = new Face(1, new PointF(60, 45), 100, 50, 0, 0, 0, new Landmark[0], new Contour[0], 1, 1, 1, 1);
        graphic.updateFace(face);
        graphic.draw(canvas);
        assertEquals(1, canvas.retangulos.size());
        PointF canto = face.getPosition();
        // With the position at (60, 45) the box is (60, 45)-(160, 95); it is read from getPosition
        // so the expectation follows how Face reports its corner.
        assertEquals(new RectF(canto.x, canto.y, canto.x + 100, canto.y + 50), canvas.retangulos.get(0));
        assertEquals(Color.GREEN, canvas.paint.getColor());
        assertEquals(Paint.Style.STROKE, canvas.paint.getStyle());
    }
}
