/*
 * Runs one UndoableAction's execute method on its own thread once the thread is started.
 */
package renvelia.command;

class CommandRunner extends Thread
{

  private UndoableAction command;

  private final UndoableAction owner;

  public CommandRunner(UndoableAction owner, UndoableAction command)
  {
    super();
    this.owner = owner;
    this.command = command;
  }

  @Override
  public void run()
  {
    command.execute();
  }

}
