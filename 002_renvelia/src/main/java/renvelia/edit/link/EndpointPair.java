package renvelia.edit.link;

import renvelia.node.ComponentNode;

public class EndpointPair {

   private ComponentNode startNode;
   private ComponentNode endNode;
   private boolean flag;
   private final ChoicePanel owner;

   public EndpointPair(ChoicePanel figure) {
      this.owner = figure;
      flag = false;
   }

   /**
    * Creates a pair with both handles and the flag.
    *
    * @param figure
    *    the choice panel figure
    * @param startNode
    *    the start handle
    * @param endNode
    *    the end handle
    * @param flag
    *    the flag value
    */
   public EndpointPair(ChoicePanel figure,
                       ComponentNode startNode,
                       ComponentNode endNode,
                       boolean flag) {
      this.owner = figure;
      this.flag = false;
      setStartNode(startNode);
      setEndNode(endNode);
      setFlag(flag);
   }

   /**
    * Creates a duplicate of the content of this object.
    *
    * @return
    *    the cloned settings
    */
   public Object clone() throws CloneNotSupportedException {
      ComponentNode start = (ComponentNode) startNode.clone();
      ComponentNode end = (ComponentNode) endNode.clone();
      return new EndpointPair(owner, start, end, flag);
   }

   /**
    * Sets the internal start handle.
    *
    * @param start
    *    the start handle
    */
   public void setStartNode(ComponentNode start) {
      startNode = start;
   }

   /**
    * Sets the internal end handle.
    *
    * @param end
    *    the end handle
    */
   public void setEndNode(ComponentNode end) {
      endNode = end;
   }

   /**
    * Sets the flag.
    *
    * @param newValue
    *    the flag value
    */
   public void setFlag(boolean newValue) {
      flag = newValue;
   }

   /**
    * Retrieves a reference to the start handle.
    *
    * @return
    *    the start connector
    */
   public ComponentNode getStartNode() {
      return startNode;
   }

   /**
    * Retrieves a reference to the end handle.
    *
    * @return
    *    the end connector
    */
   public ComponentNode getEndNode() {
      return endNode;
   }

   /**
    * Tests whether the flag is set.
    *
    * @return true if the flag is set, otherwise false
    */
   public boolean isFlag() {
      return flag;
   }
}
