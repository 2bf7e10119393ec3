package Install;

import java.io.IOException;
import java.io.InputStream;

class MergedStream extends InputStream
{
	private volatile boolean endstrm1 = false;
	private volatile boolean endstrm2 = false;

	private MergedQueue queue = new MergedQueue();
	public MergedStream(final InputStream strm1, final InputStream strm2)
	{
		Thread run1 = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					int c;
					while((c = strm1.read()) != -1)
					{
						queue.add(c);
					}
				}
				catch(IOException ioe)
				{
				}
				finally
				{
					try{strm1.close();}catch(Exception e){}
					// Set in finally so a read error still counts as end of stream.
					endstrm1 = true;
				}
			}
		});

		Thread run2 = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					int c;
					while((c = strm2.read()) != -1)
					{
						queue.add(c);
					}
				}
				catch(IOException ioe)
				{
				}
				finally
				{
					try{strm2.close();}catch(Exception e){}
					endstrm2 = true;
				}
			}
		});

		run1.start();
		run2.start();
	}
	
	public int read() throws IOException
	{
		try
		{
			int c;
			// Loop keeps polling while either reader thread is still running, even if the queue is
			// momentarily empty; -1 is returned only once both streams had ended before the queue
			// gave -1, so the flags are read before the queue (the | evaluates both sides).
			while(!(endstrm1 && endstrm2) | (c = queue.read()) != -1)
			{
				if(c != -1) return c;
				// Sleeping 10 ms between empty polls avoids a busy spin.
				Thread.sleep(10);
			}
		}
		catch(InterruptedException ie)
		{
			return -1;
		}
		return -1;
	}
}
