/*
 * Bridges a Lisp process and this Java program over two loopback TCP sockets, each carrying a
 * tagged text protocol. On the first socket a background reader thread runs processLisp in a loop.
 * It decodes commands from Lisp (static or instance method calls, constructor calls, field reads),
 * performs them by reflection, optionally on the Swing event thread, and writes the result back
 * encoded by returnToLisp. On the second socket the synchronized callLisp methods send
 * Java-initiated requests to Lisp and block on readLispData for the answer. Java objects cross the
 * link as integer ids kept in two tables shared by both directions.
 */
package IDE.LispConnection;

import IDE.Messaging.MessageHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.SwingUtilities;

public class LispConnection implements Runnable {

   /**
    * The call* streams and sockets carry requests that Java sends to Lisp through callLisp, and
    * they use the second port.
    */
   private BufferedOutputStream callOut;
   private BufferedInputStream callIn;
   private ServerSocket callServer;
   private Socket callClient;
   /**
    * The called* streams and sockets carry requests that Lisp sends to Java; the background thread
    * reads them and answers on calledOut. They use the first port.
    */
   private BufferedOutputStream calledOut;
   private BufferedInputStream calledIn;
   private ServerSocket calledServer;
   private Socket calledClient;
   private Thread thread;
   /**
    * Maps each id handed to Lisp back to its Java object, so an 'O' item read from Lisp resolves
    * to the same instance.
    */
   private Hashtable integerToObject;
   /**
    * Reverse table, looked up by equals and hashCode, so an object already known, or one equal to
    * it, is sent again under its existing id.
    */
   private Hashtable objectToInteger = new Hashtable(100);
   /**
    * Last id given out. Id 0 is this connection and the counter starts at 1, so the first exported
    * object gets id 2 and id 1 is never used.
    */
   private int objectcounter;

   /**
    * Blocks until the Lisp side connects to socket1 and then to socket2, in that order, since each
    * accept waits before the next port is even opened. Both servers listen only on the loopback
    * address with a backlog of 50.
    */
   public LispConnection(int socket1, int socket2) throws LispConnectionException {
	   
      integerToObject = new Hashtable(100);
      objectcounter = 0;
      try {
         calledServer = new ServerSocket(socket1, 50, InetAddress.getLoopbackAddress());
      } catch (IOException e) {
         throw new LispConnectionException("Could not listen on port", socket1, socket2);
      }
      try {
         calledClient = calledServer.accept();
         // Disables Nagle's algorithm so each small flushed message goes out at once rather than
         // waiting to be coalesced.
         calledClient.setTcpNoDelay(true);
         calledOut = new BufferedOutputStream(calledClient.getOutputStream());
         calledIn = new BufferedInputStream(calledClient.getInputStream());
      } catch (IOException e) {
         throw new LispConnectionException("Accept on port " + socket1 + " failed", socket1, socket2);
      }

      try {
         callServer = new ServerSocket(socket2, 50, InetAddress.getLoopbackAddress());
      } catch (IOException e) {
         throw new LispConnectionException("Could not listen on port" + socket2, socket1, socket2);
      }
      try {
         callClient = callServer.accept();
         callClient.setTcpNoDelay(true);
         callOut = new BufferedOutputStream(callClient.getOutputStream());
         callIn = new BufferedInputStream(callClient.getInputStream());
      } catch (IOException e) {
         throw new LispConnectionException("Accept on port " + socket2 + " failed", socket1, socket2);
      }
      // Registers this connection under id 0 so Lisp can address it as an object before any other
      // has been exported.
      integerToObject.put(new Integer(0), this);
      objectToInteger.put(this, new Integer(0));
      objectcounter = 1;
      // The reader thread starts only after both stream pairs exist, because processLisp replies
      // on calledOut.
      thread = new Thread(this, "processLISP");
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
   }
   
   /**
    * Probes ports from begin to end inclusive by binding a server socket on all interfaces and
    * closing it at once, returning the first that binds. It returns -1 when begin exceeds end or
    * when no port binds. For example, with begin 5000, end 5002 and 5000 in use, the result is
    * 5001.
    */
   public static int getFreeSocketPort(int begin,int end) {
      if(begin>end)
           return -1;
       int socketnr = begin;
       ServerSocket socket = null;

       while(socketnr<=end) {
            try {
                  socket = new ServerSocket(socketnr);
                  socket.close();
                  return socketnr;
            }
            catch(Exception e) { 
                  try {
                        socket.close();
                  }
                  catch(Exception f) {
                  }
                  socketnr++;
            }
      }
      return -1;
   }

   public Thread getThread() {
      return thread;
   }

   /**
    * Shuts down both directions. It sends 'A' to Lisp first and ignores a failure to do so, then
    * closes streams, client sockets and server sockets, reporting the first IOException and
    * skipping the closes after it.
    */
   public void cleanup() {
      try {
         // signal the lisp side before closing the streams
         try {
            callOut.write('A');
            callOut.flush();
         } catch (IOException e) {}
         // A read that fails once the streams close is swallowed inside processLisp, so this
         // interrupt flag is what ends run's loop at its next check.
         thread.interrupt();
         callOut.close();
         callIn.close();
         calledOut.close();
         calledIn.close();
         callClient.close();
         callServer.close();
         calledClient.close();
         calledServer.close();
      } catch (IOException e) {
         // The Lisp may have closed its side already, for instance after (USER::quit).
         MessageHandler.report("Error closing the connection to lisp", e);
      }
   }

   /**
    * Processes one command per iteration; Thread.interrupted clears the flag it reads. An
    * IOException escaping processLisp comes from writing an error reply in one of its handlers,
    * and it ends the thread after being reported.
    */
   public void run() {

      while (!Thread.interrupted()) {
         try {
            processLisp();
         } catch (IOException e) {
            MessageHandler.report("IO errors during processing LISP input", e);
            return;
         }
      }
   }

   /**
    * Runs the reflective call on the Swing event thread and, from there, writes to calledOut its
    * result or the false value on any failure. invokeAndWait blocks the reader thread meanwhile,
    * so no other reply is written to calledOut at the same time and replies keep their order.
    */
   private void callInSwingThread(final Method method, final Object object, final Object[] arglist) {

      Runnable caller = new Runnable() {
         public void run() {
            try {
               returnToLisp(method.invoke(object, arglist), calledOut);
            } catch (Exception e) {
               MessageHandler.report("Error processing lisp function", e);
               // Lisp waits for an answer, so it gets the error value.
               try {
                  returnToLisp(null, calledOut);
               } catch (IOException e2) {}
            }
         }
      };
      try {
         SwingUtilities.invokeAndWait(caller);
      } catch (Exception e) {
      }
   }

   /**
    * Reads one command byte from calledIn and its operands as tagged items, performs the request
    * by reflection and answers with a tagged item on calledOut. End of stream and unknown command
    * bytes get no answer.
    */
   protected void processLisp() throws IOException {
      String classname = "";
      String methodname = "";
      String membername = "";
      Class[] arglistclass = null;
      char c;

      try {
         switch (c = (char) calledIn.read()) {
            /******************
            static method call
            ********************/
            case 'C' :
            // 'C' runs the static method on this thread and 'S' runs it on the Swing thread; both
            // read the same operands.
            case 'S' :
               // CLASSNAME METHOD NRARGS ARG0, ..., ARGn
               classname = (String) readLispData(calledIn);
               methodname = (String) readLispData(calledIn);

               // The count is a tagged number, so it must be integer text to arrive as a Long;
               // e.g. N2 then a NUL gives two arguments.
               long nrargs = ((Long) readLispData(calledIn)).longValue();

               Object[] arglist = new Object[(int) nrargs];
               arglistclass = new Class[(int) nrargs];
               Object data;

               // An argument wrapped by a cast item supplies its primitive class, so getMethod
               // matches primitive parameters. A 'C','I' cast around N5 yields Integer 5 with
               // int.class and finds foo(int), while a bare N5 yields a Long with Long.class and
               // finds only foo(Long). A null argument, such as an unknown object id, fails at
               // getClass and is answered by the RuntimeException handler.
               for (int i = 1; i <= nrargs; i++) {
                  data = readLispData(calledIn);
                  if (data instanceof BaseType) {
                     arglist[i -1]  = ((BaseType) data).getValue();
                     arglistclass[i - 1] = ((BaseType) data).getType();
                  } else {
                     arglist[i -1]  = data;
                     arglistclass[i - 1] = data.getClass();
                   }
               }

               // do the actual Java call
               Class cls = Class.forName(classname);
               // getMethod finds public methods only and needs an exact parameter-type match, with
               // no widening or boxing between the classes built above.
               Method method = cls.getMethod(methodname, arglistclass);

               if (c=='S') {  // Do the actual call in the Swing thread
                  callInSwingThread(method, null, arglist);
               } else {  // Do the actual call in this thread
                  // A null receiver is what invoke takes for a static method. A void method
                  // returns null, which goes back as the false value.
                  returnToLisp(method.invoke(null, arglist), calledOut);
               }
               break;

            /**********
            constructor call
            ************/
            case 'N' :
               // CLASSNAME NRARGS ARG0 ... ARGn
               classname = (String) readLispData(calledIn);

               long nrargs2 = ((Long) readLispData(calledIn)).longValue();

               Object[] arglist2 = new Object[(int) nrargs2];
               arglistclass = new Class[(int) nrargs2];
               Object data2;

               for (int i = 1; i <= nrargs2; i++) {
                  data2 = readLispData(calledIn);
                  if (data2 instanceof BaseType) {
                     arglist2[i -1]  = ((BaseType) data2).getValue();
                     arglistclass[i - 1] = ((BaseType) data2).getType();
                  } else {
                     arglist2[i -1]  = data2;
                     arglistclass[i - 1] = data2.getClass();
                   }
               }

               Class cls2 = Class.forName(classname);
               // Same exact-type lookup as for methods, limited to public constructors. The new
               // instance goes back by reference id unless returnToLisp encodes its class
               // directly.
               Constructor constructor = cls2.getConstructor(arglistclass);
               returnToLisp(constructor.newInstance(arglist2), calledOut);
               break;

            case 'O' :
            case 's' :
               // OBJECT METHOD NRARGS ARG0, ..., ARGn
               Object object = readLispData(calledIn);
               methodname = (String) readLispData(calledIn);
               long nrargs3 = ((Long) readLispData(calledIn)).longValue();

               Object[] arglist3 = new Object[(int) nrargs3];
               arglistclass = new Class[(int) nrargs3];
               Object data3;

               for (int i = 1; i <= nrargs3; i++) {
                  data3 = readLispData(calledIn);
                  if (data3 instanceof BaseType) {
                     arglist3[i -1]  = ((BaseType) data3).getValue();
                     arglistclass[i - 1] = ((BaseType) data3).getType();
                  } else {
                     arglist3[i -1]  = data3;
                     arglistclass[i - 1] = data3.getClass();
                   }
               }

               // The method is looked up on the runtime class of the receiver. classname is set
               // only for the error messages below and holds the "class X" form produced by
               // toString.
               Class cls3 = object.getClass();
               classname = cls3.toString();
               Method method3 = cls3.getMethod(methodname, arglistclass);

               if (c=='s') {  // Do the actual call in the Swing thread
                  callInSwingThread(method3,object,arglist3);
               } else {  // Do the actual call in this thread
                  returnToLisp(method3.invoke(object, arglist3), calledOut);
               }
               break;

            case 'c' :
               // CLASS MEMBERNAME
               classname = (String) readLispData(calledIn);
               membername = (String) readLispData(calledIn);
               Class cls4 = Class.forName(classname);
               // Reads a public static field; getField also finds public fields inherited from
               // superclasses and interfaces.
               returnToLisp(cls4.getField(membername).get(null), calledOut);
               break;

            case 'o' :
               // OBJECT MEMBERNAME
               Object object5 = readLispData(calledIn);
               membername = (String) readLispData(calledIn);
               Class cls5 = object5.getClass();
               // Same lookup for an instance field of the object's runtime class.
               returnToLisp(cls5.getField(membername).get(object5), calledOut);
               break;

            case (char) -1 :
               // End of stream: the Lisp closed the connection, so the loop of run ends.
               Thread.currentThread().interrupt();
               break;

            // Unknown command bytes are consumed and ignored without an answer.
            default:
               break;

         }
      } catch (ClassNotFoundException e) {
         // The handlers from here down to the RuntimeException one each send the false value
         // before reporting, so the waiting Lisp side gets an answer.
         returnToLisp(null, calledOut); // return with error
         MessageHandler.report("Could not find class = " + classname + " to call a static method from", e);
      } catch (NoSuchMethodException e) {
         // Parameter class names are joined with no separator, e.g. "(intjava.lang.String)".
         String args = "(";
         if (arglistclass != null) {
            for (int i = 0; i < arglistclass.length; i++) {
               args += arglistclass[i].getName();
            }
         }
         args += ")";
         returnToLisp(null, calledOut); // return with error
         MessageHandler.report("Could not find method " + classname + "." + methodname + args, e);
      } catch (SecurityException e) {
         returnToLisp(null, calledOut); // return with error
         MessageHandler.report("You are not allowed to call method " + classname + "." + methodname, e);
      } catch (IllegalAccessException e) {
         returnToLisp(null, calledOut); // return with error
         MessageHandler.report("Illegal Access Exception when calling method " + classname + "." + methodname, e);
      } catch (InvocationTargetException e) {
         returnToLisp(null, calledOut); // return with error
         // InvocationTargetException wraps whatever the called method threw, and the report
         // carries it.
         MessageHandler.report("Invocation Target Exception", e);
      } catch (InstantiationException e) {
         returnToLisp(null, calledOut); // return with error
         MessageHandler.report("Instantiation Exception", e);
      } catch (NoSuchFieldException e) {
         returnToLisp(null, calledOut); // return with error
         MessageHandler.report("Could not find member = " + membername, e);
      } catch (RuntimeException e) {
         returnToLisp(null, calledOut); // return with error
         MessageHandler.report("Error calling " + classname + "." + methodname, e);
      } catch (Exception e) {}

   }

   /**
    * Encodes a Java value as one tagged item. Null and false both become BNIL, numbers become N
    * plus their decimal text, and objects with no encoding go by reference id. Dispatch uses exact
    * classes, so a subclass of LinkedList is sent as a reference, not as a list.
    */
   protected void returnToLisp(Object obj, BufferedOutputStream out) throws IOException {

      if (obj == null) {
         returnToLispBool(false, out);
      } else {
         Class objclass = obj.getClass();
         if (objclass.isArray()) {
            // An array of a primitive type goes as its boxed elements.
            Object[] array = new Object[Array.getLength(obj)];
            for (int i = 0; i < array.length; i++) {
               // For example, an int[] {1,2} becomes A2 followed by N1 and N2, each on its own
               // line; nested arrays recurse.
               array[i] = Array.get(obj, i);
            }
            returnToLispArray(array, out);
         } else if (objclass == LinkedList.class) {
            returnToLispList((LinkedList) obj, out);
         } else if (objclass == Boolean.class) {
            returnToLispBool((Boolean) obj, out);
         } else if (objclass == Short.class) {
            returnToLispNumber(((Short) obj).toString(), out);
         } else if (objclass == Integer.class) {
            returnToLispNumber(((Integer) obj).toString(), out);
         } else if (objclass == Long.class) {
            returnToLispNumber(((Long) obj).toString(), out);
         } else if (objclass == Float.class) {
            returnToLispNumber(((Float) obj).toString(), out);
         } else if (objclass == Double.class) {
            returnToLispNumber(((Double) obj).toString(), out);
         } else if (objclass == Byte.class) {
            returnToLispNumber(((Byte) obj).toString(), out);
         } else if (objclass == Character.class) {
            returnToLispChar(((Character) obj).charValue(), out);
         } else if (objclass == String.class) {
            returnToLispString((String) obj, out);
         } else if (objclass == LispObject.class) {
            // A LispObject goes back as its own Lisp-side id under tag 'l', not as a Java
            // reference.
            returnToLispLispObject((LispObject) obj, out);
         } else { // any other java object is passed by reference id
            returnToLispObject(obj, out);
         }
      }
   }

   protected void returnToLispArray(Object[] obj, BufferedOutputStream out) throws IOException {
      int len = obj.length;
      // The header is 'A', the element count in decimal and a newline; each element then follows
      // as its own tagged item.
      out.write('A');
      out.write(String.valueOf(len).getBytes());
      out.write('\n');
      out.flush();
      for (int i = 0; i < len; i++) {
         returnToLisp(obj[i], out);
      }
   }

   protected void returnToLispList(LinkedList lst, BufferedOutputStream out) throws IOException {
      long len = lst.size();
      // Same layout as arrays, under tag 'L'. len is the size taken when the header was written,
      // and the iterator supplies that many elements.
      out.write('L');
      out.write(String.valueOf(len).getBytes());
      out.write('\n');
      out.flush();
      ListIterator lstiterator = lst.listIterator();
      for (int i = 1; i <= len; i++) {
         returnToLisp(lstiterator.next(), out);
      }
   }

   protected void returnToLispBool(boolean bool, BufferedOutputStream out) throws IOException {
      out.write('B');
      if (bool) {
         // True is sent as BT and false as BNIL, Lisp's spelling of the two values, each ended by
         // a newline.
         out.write('T');
      } else {
         out.write("NIL".getBytes());
      }
      out.write('\n');
      out.flush();
   }

   protected void returnToLispNumber(String number, BufferedOutputStream out) throws IOException {
      out.write('N');
      out.write(number.getBytes());
      out.write('\n');
      out.flush();
   }

   protected void returnToLispChar(char chr, BufferedOutputStream out) throws IOException {
      out.write('C');
      // The character goes in Lisp reader syntax, e.g. 'x' is sent as C#\x followed by a newline.
      String str = "#\\" + chr;
      out.write(str.getBytes());
      out.write('\n');
      out.flush();
   }

   protected void returnToLispString(String str, BufferedOutputStream out) throws IOException {
      out.write('S');
      // The length in chars comes first, then a newline, then the text with no terminator, e.g.
      // "hello" becomes S5, a newline, then hello; the length is all that marks where the text
      // ends.
      out.write(String.valueOf(str.length()).getBytes());
      out.write('\n');
      out.write(str.getBytes());
      out.flush();
   }
   /**
    * Reuses the id already recorded for the object, otherwise takes the next counter value and
    * records it in both tables. No entry is removed anywhere in this class, so exported objects
    * stay referenced by this connection.
    */
   protected void returnToLispObject(Object obj, BufferedOutputStream out) throws IOException {
      int objectid;
      Integer integer = (Integer) objectToInteger.get(obj);
      if (integer == null) {
         objectcounter++;
         objectid = objectcounter;
         integerToObject.put(new Integer(objectcounter), obj);
         objectToInteger.put(obj, new Integer(objectcounter));
      } else {
         objectid = integer.intValue();
      }
      out.write('O');
      out.write(String.valueOf(objectid).getBytes());
      out.write('\n');
      out.flush();
   }

   protected void returnToLispLispObject(LispObject obj, BufferedOutputStream out) throws IOException {
      out.write('l');
      out.write(String.valueOf(obj.getId()).getBytes());
      out.write('\n');
      out.flush();
   }

   /**
    * Like the other two callLisp methods, it is synchronized, so only one request at a time is
    * outstanding on callOut and each reads its own answer from callIn. It sends 'S' when nodisplay
    * is true and 's' otherwise, then the command as a string item, and blocks until one tagged
    * item comes back.
    */
   public synchronized Object callLisp(String lispcmd, boolean nodisplay) throws IOException {
      if (nodisplay) {
         callOut.write('S');
      } else {
         callOut.write('s');
      }
      returnToLisp(lispcmd, callOut);
      callOut.flush();
      return readLispData(callIn);
   }
   /**
    * The first element is the function and the rest are its arguments, so the count written is
    * size minus one. A list of f, a and b gives C or c, then 2 and a newline, then three items. An
    * empty list makes next throw NoSuchElementException after the header is written.
    */
   public synchronized Object callLisp(LinkedList lst, boolean nodisplay) throws IOException {
      ListIterator lstiterator = lst.listIterator();
      if (nodisplay) {
         callOut.write('C');
      } else {
         callOut.write('c');
      }
      callOut.write(String.valueOf(lst.size() - 1).getBytes());
      callOut.write('\n');
      Object function = lstiterator.next();
      returnToLisp(function, callOut);
      while (lstiterator.hasNext()) {
         returnToLisp(lstiterator.next(), callOut);
      }
      return readLispData(callIn);
   }


   /**
    * Same frame as the list form, with args.length as the count; returnToLisp flushes each item as
    * it is written.
    */
   public synchronized Object callLisp(Object function, Object[] args, boolean nodisplay) throws IOException {
      if (nodisplay) {
         callOut.write('C');
      } else {
         callOut.write('c');
      }
      callOut.write(String.valueOf(args.length).getBytes());
      callOut.write('\n');
      returnToLisp(function, callOut);
      for (int i=0; i < args.length; i++) {
         returnToLisp(args[i], callOut);
      }
      return readLispData(callIn);
   }


   /**
    * Reads one tag byte and decodes the item that follows. An unknown tag, end of stream included,
    * is warned about and read as Integer 0, and that byte is lost.
    */
   protected Object readLispData(BufferedInputStream strm) throws IOException {
      char c;
      switch (c = (char) strm.read()) {
         case 'A' :
            return readLispDataArray(strm);
         case 'B' :
            return readLispDataBool(strm);
         case 'C' :
            // 'C' introduces a cast: a type letter followed by a full tagged item, decoded into a
            // BaseType subclass that processLisp turns into a primitive argument.
            return readLispDataCast(strm);
         case 'L' :
            return readLispDataList(strm);
         case 'N' :
            return readLispDataNumber(strm);
         case 'O' :
            return readLispDataObject(strm);
         case 'S' :
            return readLispDataString(strm);
         case 'l' :
            return readLispDataLispObject(strm);
         default :
            MessageHandler.warn("Expected a character N,B,S,A,L,I,O or C " + "but received a <" + c + ">");
            return new Integer(0);
      }
   }

   protected Object readLispDataCast(BufferedInputStream strm) throws IOException {
      // Letters B, C, D, F, I, L and S select byte, char, double, float, int, long and short, and
      // lowercase b selects boolean. Any other letter yields Integer 0 without reading the value,
      // which stays in the stream.
      switch ((char) strm.read()) {
         case 'B' :
            return new ByteType(readLispData(strm));
         case 'C' :
            return new CharType(readLispData(strm));
         case 'D' :
            return new DoubleType(readLispData(strm));
         case 'F' :
            return new FloatType(readLispData(strm));
         case 'I' :
             return new IntType(readLispData(strm));
         case 'L' :
             return new LongType(readLispData(strm));
         case 'S' :
            return new ShortType(readLispData(strm));
         case 'b' :
            return new BooleanType(readLispData(strm)); 
         default:
            return new Integer(0);
      }
   }

   protected Object[] readLispDataArray(BufferedInputStream strm) throws IOException {
      Object[] res;
      // The length is untagged digits ended by a NUL and must be an integer, since the result is
      // cast to Long; e.g. A2, a NUL, then two items gives a two-element array.
      long len = ((Long) readLispDataNumber(strm)).longValue();
      res = new Object[(int) len];
      for (int i = 0; i < len; i++) {
         res[i] = readLispData(strm);
      }
      return res;

   }
   protected LinkedList readLispDataList(BufferedInputStream strm) throws IOException {
      // Same length rule as arrays; elements are appended in the order they arrive.
      long len = ((Long) readLispDataNumber(strm)).longValue();
      LinkedList lst = new LinkedList();
      for (int i = 0; i < len; i++) {
         lst.add(readLispData(strm));
      }
      return lst;
   }

   /**
    * The id is untagged digits narrowed to int for the lookup. An id never handed out resolves to
    * null, since Hashtable.get finds no entry.
    */
   protected Object readLispDataObject(BufferedInputStream strm) {
      long id = ((Long) readLispDataNumber(strm)).longValue();
      return integerToObject.get(new Integer((int) id));
   }

   protected Object readLispDataLispObject(BufferedInputStream strm) throws IOException {
      // Expects a tagged Long, e.g. N7 then a NUL, and wraps it together with this connection as
      // the LispObject for id 7.
      return new LispObject(((Long) readLispData(strm)).longValue(), this);
   }

   // reads digits up to a NUL terminator; returns a Long or, failing that, a Double
   protected Object readLispDataNumber(BufferedInputStream strm) {
      StringBuffer buffer = new StringBuffer(10);
      char c;

      try {
         // The end of the stream ends the number too.
         while ((c = (char) strm.read()) != (char) 0x0 && c != (char) -1) {
            buffer.append(c);
         }

         String str = buffer.toString();
         try {
            // Integer text such as 42 gives a Long and text such as 1.5 gives a Double. Anything
            // else, empty text included, is reported and read as Long 0, as is an IOException.
            return Long.valueOf(str);
         } catch (NumberFormatException e) {
            try {
               return Double.valueOf(str);
            } catch (NumberFormatException f) {
               MessageHandler.report("Data from lisp is not a number when it should be, data=" + str, f);
            }
         }
      } catch (IOException e) {}
      return new Long(0);
   }

   /**
    * Consumes a single byte after the tag: 'T' reads as true and any other byte as false.
    */
   protected Boolean readLispDataBool(BufferedInputStream strm) throws IOException {
      char c = (char) strm.read();
      if (c == 'T') {
         return new Boolean(true);
      } else {
         return new Boolean(false);
      }
   }

   protected String readLispDataString(BufferedInputStream strm) throws IOException {
      StringBuffer buffer = new StringBuffer(10);
      int length = 0;
      char c;

      while ((c = (char) strm.read()) != (char) 0x0 && c != (char) -1) {
         buffer.append(c);
      }
      // The length digits end at a NUL, and empty or non-numeric digits throw
      // NumberFormatException. Each following byte becomes one char, so S5, a NUL, then hello
      // reads as hello.
      length = Integer.parseInt(buffer.toString());
      buffer = new StringBuffer(100);
      for (int i = 1; i <= length; i++) {
         buffer.append((char) strm.read());
      }
      return buffer.toString();
   }

   /**
    * Supplies the value and primitive class used for a cast argument; each subclass below converts
    * the decoded item to its wrapper type.
    */
   private class BaseType {
	   protected Object getValue(){return new Integer(0);}
	   protected Class getType(){return Integer.TYPE;}
   }

   private class BooleanType extends BaseType {
	   Boolean value;
	   /**
	    * Expects the item to be a boolean item read under tag 'B'.
	    */
	   BooleanType(Object val){value=(Boolean)val;}
	   protected Object getValue(){return value;}
	   protected Class getType() {return Boolean.TYPE;}
	   }

   /**
    * An empty string throws at charAt(0).
    */
   private class CharType extends BaseType {
	   Character value;
	   // The Lisp sends a character as a string of one character.
	   CharType(Object val){value=new Character(((String)val).charAt(0));}
	   protected Object getValue(){return value;}
	   protected Class getType() {return Character.TYPE;}
	   }

   private class DoubleType extends BaseType {
	   Double value;
	   /**
	    * The value must have arrived as a Double, so its text needs a decimal point or an
	    * exponent; integer text arrives as a Long and fails the cast.
	    */
	   DoubleType(Object val){value=(Double)val;}
	   protected Object getValue(){return value;}
	   protected Class getType() {return Double.TYPE;}
	   }

   private class FloatType extends BaseType {
	   Float value;
	   /**
	    * Narrows the Double, so precision beyond float is lost.
	    */
	   FloatType(Object val){value=new Float(((Double)val).doubleValue());}
	   protected Object getValue(){return value;}
	   protected Class getType(){return Float.TYPE;}
	   }

   private class LongType extends BaseType {
	   Long value;
	   /**
	    * Expects integer text; a decimal value arrives as a Double and fails the cast.
	    */
	   LongType(Object val){value=(Long)val;}
	   protected Object getValue(){return value;}
	   protected Class getType() {return Long.TYPE;}
	   }

   private class IntType extends BaseType {
	   Integer value;
	   /**
	    * Keeps the low 32 bits, e.g. 4294967297 becomes 1.
	    */
	   IntType(Object val){value=new Integer(((Long)val).intValue());}
	   protected Object getValue(){return value;}
	   protected Class getType() {return Integer.TYPE;}
	   }

   private class ShortType extends BaseType {
	   Short value;
	   /**
	    * Keeps the low 16 bits, e.g. 70000 becomes 4464.
	    */
	   ShortType(Object val){value=new Short((short)(((Long)val).intValue()));}
	   protected Object getValue(){return value;}
	   protected Class getType(){return Short.TYPE;}
	   }

   private class ByteType extends BaseType {
	   Byte value;
	   /**
	    * Keeps the low 8 bits, e.g. 300 becomes 44.
	    */
	   ByteType(Object val){value=new Byte((byte)(((Long)val).intValue()));}
	   protected Object getValue(){return value;}
	   protected Class getType(){return Byte.TYPE;}
	   }

}
