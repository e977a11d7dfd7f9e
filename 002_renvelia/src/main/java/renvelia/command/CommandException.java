package renvelia.command;

/**
 * Indicates a command could not be performed.
 */
class CommandException extends Exception {

  /**
   * Constructs a command exception with the specified message.
   *
   * @param message the message
   */
  public CommandException(String message) {
    super(message);
  }

  /**
   * Constructs a command exception with the specified message and cause.
   *
   * @param message the message
   * @param cause   the cause
   */
  public CommandException(String message, Throwable cause) {
    super(message, cause);
  }

}
