package lorrodor.common.codec;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.batik.parser.DefaultPointsHandler;
import org.apache.batik.parser.ParseException;

/**
 * <code>PointCollector</code> is a PointsHandler that adds each
 * point to a list.
 */
class PointCollector extends DefaultPointsHandler {

  private ArrayList points = new ArrayList();

  private PointCollector() {
  }

  /** Returns the points this handler has parsed. */
  public Collection getPoints() {
    return points;
  }

  /**
   * Called when a coordinate is matched.
   */
  public void point(float x, float y) throws ParseException {
    points.add(new Point2D.Double(x, y));
  }

  PointCollector(PrivateCtorTag tag) {
    this();
  }
}
