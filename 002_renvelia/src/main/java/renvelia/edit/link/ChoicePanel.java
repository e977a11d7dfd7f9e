package renvelia.edit.link;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import renvelia.border.SizedItem;
import renvelia.item.BasicFigure;
import renvelia.node.ComponentNode;
import renvelia.node.SceneNode;
import renvelia.shape.DashedRectShape;
import renvelia.shape.RectShape;
import renvelia.toolbar.CommandToolBar;
import renvelia.toolbar.ContextPopupMenu;
import renvelia.toolbar.FillOptionsPanel;
import renvelia.toolbar.ImageTransformMenu;
import renvelia.v.xml.XmlElement;
import renvelia.v.xml.XmlUtil;

import org.jdom.Element;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.xml.AttributeReader;

/**
 * A multiple choice frame: a question, a list of answers each with a box
 * to tick, and a button that checks the ticked boxes against the answers
 * marked as correct.
 */
public class ChoicePanel extends LinkEdge {

   private static final int BOX_SIZE = 14;
   private static final int LINE_HEIGHT = 30;

   protected ComponentNode titleNode;
   protected ComponentNode checkNode;
   protected Vector pairs = new Vector();
   protected int currentPair = -1;

   public ChoicePanel() {
      super();
      titleNode = createText("quiz.question");
      titleNode.setLocation(10.0, 10.0);
      addChild(titleNode);
      checkNode = createText("quiz.check");
      addChild(checkNode);
      addDefaultPair();
   }

   public ChoicePanel(Element element, Map map) {
      super(map);
      fromXml(element, map);
   }

   /**
    * The frame; the question, the answers and the button (the children after
    * the three of the link) move with it, and go back with it when its move is undone.
    */
   protected ComponentNode createNode(Map map) {
      startHandle = new ComponentNode(new DashedRectShape(150.0, 75.0)) {
         public void translate(double x, double y) {
            super.translate(x, y);
            moveParts(x, y);
         }

         public void restoreState(Hashtable state) {
            double x = getPosition().getX(), y = getPosition().getY();
            super.restoreState(state);
            moveParts(getPosition().getX() - x, getPosition().getY() - y);
         }

         private void moveParts(double x, double y) {
            for (int i = 3; getParent() != null && i < getParent().getChildCount(); i++) {
               ((SceneNode) getParent().getChild(i)).translate(x, y);
            }
         }
      };
      return startHandle;
   }

   /**
    * A text box showing the text of the key, sized to it.
    */
   private static ComponentNode createText(String key) {
      SizedItem item = new SizedItem();
      item.setText(Localizer.getInstance().getString(key));
      item.getTextPane().setSize(item.getTextPane().getPreferredSize());
      return new ComponentNode(item);
   }

   public CommandToolBar getSettings() {
      CommandToolBar bar = FillOptionsPanel.getInstance14();
      bar.setActionHandler(this);
      return bar;
   }

   /**
    * The menu of the quiz's toolbar: Correct Answer, Add an Answer and Remove the Answer.
    */
   public ContextPopupMenu getMenu() {
      return ImageTransformMenu.getInstance10();
   }

   public ComponentNode getTitleNode() {
      return titleNode;
   }

   /**
    * The button that checks the answers.
    */
   public ComponentNode getCheckStates() {
      return checkNode;
   }

   public ComponentNode checkStates() {
      return getCheckStates();
   }

   public Vector getPairs() {
      return pairs;
   }

   /**
    * Adds an answer, not marked as correct, below the others, and makes it
    * the current one.
    */
   public void addDefaultPair() {
      RectShape box = new RectShape(BOX_SIZE, BOX_SIZE);
      box.setLineColor(Color.white);
      ComponentNode boxNode = new ComponentNode(box);
      ComponentNode answerNode = createText("quiz.answer");
      Point2D frame = startHandle.getPosition();
      double y = frame.getY() + 50.0 + pairs.size() * LINE_HEIGHT;
      boxNode.setLocation(frame.getX() + 10.0, y);
      answerNode.setLocation(frame.getX() + 10.0 + 2 * BOX_SIZE, y - 4.0);
      addPair(boxNode, answerNode, false);
      placeCheckButton();
   }

   private void addPair(ComponentNode boxNode, ComponentNode answerNode, boolean correct) {
      addChild(boxNode);
      addChild(answerNode);
      pairs.add(new EndpointPair(this, boxNode, answerNode, correct));
      currentPair = pairs.size() - 1;
   }

   /**
    * Picking an answer on the page, its box or its text, makes it the current one.
    */
   public void setTrack(ComponentNode node) {
      super.setTrack(node);
      for (int i = 0; i < pairs.size(); i++) {
         EndpointPair pair = (EndpointPair) pairs.get(i);
         if (pair.getStartNode() == node || pair.getEndNode() == node) {
            currentPair = i;
         }
      }
   }

   /**
    * Removes the current answer.
    */
   public void removeCurrentPair() {
      if (!hasPair(false)) {
         return;
      }
      EndpointPair pair = (EndpointPair) pairs.remove(currentPair);
      removeChild(pair.getStartNode());
      removeChild(pair.getEndNode());
      for (int i = currentPair; i < pairs.size(); i++) {
         ((EndpointPair) pairs.get(i)).getStartNode().translate(0.0, -LINE_HEIGHT);
         ((EndpointPair) pairs.get(i)).getEndNode().translate(0.0, -LINE_HEIGHT);
      }
      currentPair = pairs.isEmpty() ? -1 : Math.min(currentPair, pairs.size() - 1);
      placeCheckButton();
   }

   /**
    * With any set, whether there is an answer at all; else whether there is
    * a current answer.
    */
   public boolean hasPair(boolean any) {
      return any ? !pairs.isEmpty() : currentPair >= 0 && currentPair < pairs.size();
   }

   /**
    * 0 without a current answer, 1 when it is not marked as correct, 2 when it is.
    */
   public int getPairState() {
      if (!hasPair(false)) {
         return 0;
      }
      return ((EndpointPair) pairs.get(currentPair)).isFlag() ? 2 : 1;
   }

   public void setPairSelected(boolean correct) {
      if (hasPair(false)) {
         ((EndpointPair) pairs.get(currentPair)).setFlag(correct);
      }
   }

   /**
    * Whether the ticked boxes are exactly the answers marked as correct.
    */
   public boolean isStateUnchanged() {
      for (int i = 0; i < pairs.size(); i++) {
         EndpointPair pair = (EndpointPair) pairs.get(i);
         boolean ticked = ((BasicFigure) pair.getStartNode().getComponent()).isHighlighted();
         if (ticked != pair.isFlag()) {
            return false;
         }
      }
      return true;
   }

   /**
    * The button goes below the answers, the frame holds the answers and the
    * link's two boxes stay under the frame, as they are with the first answer.
    */
   private void placeCheckButton() {
      Point2D frame = startHandle.getPosition();
      double y = frame.getY() + 50.0 + pairs.size() * LINE_HEIGHT;
      checkNode.setLocation(frame.getX() + 10.0, y);
      Rectangle2D bounds = startHandle.getBounds();
      startHandle.setSize(bounds.getWidth(), y - 5.0 - frame.getY());
      endHandle.translate(0.0, y - 5.0 - bounds.getMaxY());
      middleHandle.translate(0.0, y - 5.0 - bounds.getMaxY());
   }

   /**
    * After the link's frame: the question, each answer with its box and its
    * correct mark, and the button.
    */
   protected void writeContent(XmlElement element) {
      super.writeContent(element);
      element.addContent(writePart("question", titleNode));
      for (int i = 0; i < pairs.size(); i++) {
         EndpointPair pair = (EndpointPair) pairs.get(i);
         XmlElement answer = writePart("answer", pair.getStartNode());
         answer.addContent(pair.getEndNode().toXml(answer));
         XmlUtil.setElementAttribute(answer, "correct", Boolean.toString(pair.isFlag()));
         element.addContent(answer);
      }
      element.addContent(writePart("button", checkNode));
   }

   private static XmlElement writePart(String name, ComponentNode node) {
      XmlElement part = new XmlElement(name);
      part.addContent(node.toXml(part));
      return part;
   }

   /**
    * The parts are added in the order restoreState takes them: the question,
    * the button, then a box and an answer for each pair.
    */
   public void fromXml(Element element, Map map) {
      super.fromXml(element, map);
      titleNode = readText(element.getChild("question"), "quiz.question", map);
      addChild(titleNode);
      checkNode = readText(element.getChild("button"), "quiz.check", map);
      addChild(checkNode);
      for (Iterator i = element.getChildren("answer").iterator(); i.hasNext();) {
         Element answer = (Element) i.next();
         Element shape = answer.getChild("shape");
         ComponentNode boxNode = new ComponentNode(new RectShape(shape, map));
         boxNode.setTransformString(shape.getAttributeValue("transform"));
         addPair(boxNode, readText(answer, "quiz.answer", map),
               AttributeReader.getBooleanAttribute(answer, "correct", false));
      }
   }

   private static ComponentNode readText(Element part, String key, Map map) {
      ComponentNode node = createText(key);
      Element text = part == null ? null : part.getChild("text");
      if (text != null) {
         node.setTransformString(text.getAttributeValue("transform"));
         ((SizedItem) node.getComponent()).load(text, map);
      }
      return node;
   }

   public void storeState(Hashtable h1) {
      super.storeState(h1);
      Vector flags = new Vector();
      for (int i = 0; i < pairs.size(); i++) {
         flags.add(Boolean.valueOf(((EndpointPair) pairs.get(i)).isFlag()));
      }
      h1.put("pairs", flags);
      h1.put("currentPair", new Integer(currentPair));
   }

   /**
    * The children are restored in the order they were added: the three of
    * the link, the question, the button, then a box and an answer for each pair.
    */
   public void restoreState(Hashtable h1) {
      super.restoreState(h1);
      Vector flags = (Vector) h1.get("pairs");
      if (flags == null || getChildCount() < 5 + 2 * flags.size()) {
         return;
      }
      titleNode = (ComponentNode) getChild(3);
      checkNode = (ComponentNode) getChild(4);
      pairs = new Vector();
      for (int i = 0; i < flags.size(); i++) {
         pairs.add(new EndpointPair(this, (ComponentNode) getChild(5 + 2 * i),
               (ComponentNode) getChild(6 + 2 * i), ((Boolean) flags.get(i)).booleanValue()));
      }
      currentPair = ((Integer) h1.get("currentPair")).intValue();
   }
}
