/*
 * Exception whose message appends both port numbers, one per line, to the given text.
 */
package IDE.LispConnection;

public class LispConnectionException extends Exception {

   public LispConnectionException(String message, int socket1, int socket2) {
      super(message + "\n" + "Listening port=" + socket1 + "\n" + "Command port=" + socket2);
   }

}
