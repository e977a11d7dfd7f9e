/*
 * Parses SVG points text but reports at most one coordinate pair to the handler. It skips leading
 * spaces, reads x, skips a comma or spaces, reads y, and ignores anything after that first pair.
 */
package lorrodor.common.codec;

import java.io.IOException;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsParser;

/**
 * SVG points parser: parser for <code>points</code> expressed as text.
 */

class PointsDataParser 
    extends PointsParser
{


        /**
         * Creates a new Points Parser.
         */
        public PointsDataParser()
        {
        }



        // Parsing ///////////////////////////////////////////////////////////

        protected void doParse()
            throws ParseException, IOException
        {
            pointsHandler.startPoints();
            float x, y;

            //read cur character
            current = reader.read();

            // Empty or whitespace-only input reports no point, only the start and end callbacks.
            skipSpaces();
            if ( current!= -1 )
            {
                x=parseFloat();
                skipCommaSpaces();
                if ( current!=-1 )
                {
                    y=parseFloat();
                }
                else
                {
                    // Input that ends right after x, such as "5", yields the point (5, 0).
                    y=0;
                }

                pointsHandler.point(x, y);
            }

            pointsHandler.endPoints();
        }



}
