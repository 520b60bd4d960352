/*
 * A PrintStream that forwards bytes to a wrapped stream and also decodes them with the platform
 * default charset for write(String). That method gathers text into lines and passes each
 * completed, non-empty line without its newline to the abstract writeln.
 */
package nl.quarara.gaf.io;

import java.io.PrintStream;

public abstract class PrintStreamLineWriter extends PrintStream {

    public Object object;
    /**
     * The leading newline marks where the next unfinished line begins.
     */
    StringBuffer sBuffer = new StringBuffer("\n");
	
	public PrintStreamLineWriter(PrintStream pstrm, Object obj) {
		super(pstrm);
		object = obj;
	}

    public void write(int b) {
        super.write(b);
        write(new String(new byte[] { (byte) b }));
	}

    public void write(byte[] buf, int off, int len) {
        super.write(buf,off,len);
        write(new String(buf,off,len));
    }    

    public synchronized void write(String _str) {
        int newline=0;

        sBuffer.append(_str);
        String text = sBuffer.toString();

		int start=0;
		// Example: the buffer "\nab" plus "c\n" gives "\nabc\n". The segment after index 0 yields
		// writeln("abc"), the segment after index 4 is empty, and delete(0, 4) leaves "\n". Text
		// with no newline after the marker stays buffered.
		if ((newline = text.indexOf("\n")) > -1) {
			wrkout(sBuffer.substring(start=newline+1));
			while((newline = text.indexOf("\n",start)) > -1) {
				wrkout(sBuffer.substring(start=newline+1));
			}
			sBuffer.delete(0, start-1);
		}

    }
     
    public void wrkout(String text) {
        int index;
        // Requiring index > 0 means a segment that starts with a newline is skipped, so empty
        // lines never reach writeln.
        if ((index = text.indexOf("\n")) > 0) {
 			text.replace('\t','\t');
			writeln(text.substring(0,index));
		}
    }

    public abstract void writeln(String line);
	
}
