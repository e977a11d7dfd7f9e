/*
 * Builds one java.awt AffineTransform from the callbacks of a Batik transform-list parser. Each
 * SVG operation is concatenated onto the running transform in the order it is parsed, so for
 * "translate(10) scale(2)" a point x maps to 2x + 10.
 */
package lorrodor.common.codec;

import java.awt.geom.AffineTransform;

import org.apache.batik.parser.DefaultTransformListHandler;
import org.apache.batik.parser.ParseException;

class TransformBuilder
    extends DefaultTransformListHandler
{

        private AffineTransform transform;

        /**
         * Returns the computed affine transform.
         */
        public AffineTransform getTransform()
        {
            return transform;
        }

        public void startTransformList()
            throws ParseException
        {
            // Resets to identity at the start of every list; the operation callbacks need this to
            // run first, since transform is null before it.
            transform = new AffineTransform();
        }

        public void matrix(float a, float b, float c, float d, float e, float f)
            throws ParseException
        {
            AffineTransform transformAux = new AffineTransform(a, b, c, d, e, f);
            transform.concatenate(transformAux);
        }

        public void rotate(float theta)
            throws ParseException
        {
            transform.rotate(theta);
        }

        public void rotate(float theta, float cx, float cy)
            throws ParseException
        {
            transform.rotate(theta, cx, cy);
        }

        public void translate(float tx)
            throws ParseException
        {
            // A single-argument translate means no vertical shift, as SVG defines it.
            translate(tx, 0);
        }

        public void translate(float tx, float ty)
            throws ParseException
        {
            transform.translate(tx, ty);
        }

        public void scale(float sx)
            throws ParseException
        {
            // A single-argument scale scales both axes by the same factor.
            scale(sx, sx);
        }

        public void scale(float sx, float sy)
            throws ParseException
        {
            transform.scale(sx, sy);
        }



}
