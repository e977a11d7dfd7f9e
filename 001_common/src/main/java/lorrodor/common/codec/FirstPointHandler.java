package lorrodor.common.codec;

import java.awt.geom.Point2D;

import org.apache.batik.parser.DefaultPointsHandler;
import org.apache.batik.parser.ParseException;

class FirstPointHandler
    extends DefaultPointsHandler
{

        private Point2D firstPoint;


        /**
         * Returns the first point of previous handled points.
         *
         * @return - the first handled point.
         */
        public Point2D getFirstPoint()
        {
            return firstPoint;
        }



        /**
         * Invoked when a new point is parsed
         *
         * @param x the x coordinate of the point
         * @param y the y coordinate of the point
         */
        public void point(float x, float y)
            throws ParseException
        {
            if ( firstPoint == null )
            {
                //keeps only the first point
                firstPoint = new Point2D.Double(x, y);
            }
        }
                
    }
