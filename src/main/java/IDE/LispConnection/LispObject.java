package IDE.LispConnection;

/**
 * Handle of an object living in Lisp, known by the id Lisp gave it on one connection.
 */
public final class LispObject
{
  private long id;
  private LispConnection connection;

  LispObject(long id, LispConnection connection)
  {
    this.id = id;
    this.connection = connection;
  }

  public long getId()
  {
    return id;
  }

  public LispConnection getLispConnection()
  {
    return connection;
  }
}
