package renvelia.swf;

import com.anotherbigidea.flash.movie.Actions;

import java.io.IOException;

/**
 * Writes the ActionScript that sets a variable, either in the current timeline or as a
 * member of the object that a target path names.
 */
public final class ScriptVariables {

  private ScriptVariables() {
  }

  public static void set(Actions actions, String name, String value) throws IOException {
    actions.push(name);
    actions.push(value);
    actions.setVariable();
  }

  public static void set(Actions actions, String name, int value) throws IOException {
    actions.push(name);
    actions.push(value);
    actions.setVariable();
  }

  public static void set(Actions actions, String name, boolean value) throws IOException {
    actions.push(name);
    actions.push(value);
    actions.setVariable();
  }

  public static void set(Actions actions, String target, String name, String value) throws IOException {
    if (pushTarget(actions, target, name)) {
      actions.push(value);
      actions.setMember();
    } else {
      set(actions, name, value);
    }
  }

  public static void set(Actions actions, String target, String name, int value) throws IOException {
    if (pushTarget(actions, target, name)) {
      actions.push(value);
      actions.setMember();
    } else {
      set(actions, name, value);
    }
  }

  public static void set(Actions actions, String target, String name, boolean value) throws IOException {
    if (pushTarget(actions, target, name)) {
      actions.push(value);
      actions.setMember();
    } else {
      set(actions, name, value);
    }
  }

  // pushes the target object and the member name; false when there is no target
  private static boolean pushTarget(Actions actions, String target, String name) throws IOException {
    if (target == null || target.length() == 0) {
      return false;
    }
    actions.push(target);
    actions.getVariable();
    actions.push(name);
    return true;
  }
}
