/*
 * Builds a titled panel with three bottom tabs of text areas: a log that output() fills, and two
 * that show everything the process writes to System.out and System.err. The constructor installs
 * the redirecting streams, so creating a panel replaces the process-wide streams. The previous
 * streams still receive the text, and each append scrolls its area to the end.
 */
package nl.quarara.gaf;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import nl.quarara.gaf.io.PrintStreamLineWriter;

  public class InfoPanel extends JPanel {
	
	JTextArea output;
	JTextArea out;
	JTextArea err;
	
    public InfoPanel() {
      
      JTabbedPane jtp = new JTabbedPane(JTabbedPane.BOTTOM);
      
      // create an scrollpane for the output
      output = new JTextArea();
      JScrollPane outputsp = new JScrollPane(output);
	  outputsp.setBorder(new BevelBorder(BevelBorder.LOWERED));
      jtp.add("Log",outputsp);
      

      // create an scrollpane for System out
      out = new JTextArea();
      JScrollPane outsp = new JScrollPane(out);
	  outsp.setBorder(new BevelBorder(BevelBorder.LOWERED));
      jtp.add("System out",outsp);
      

      // create an scrollpane for System error
      err = new JTextArea();
      JScrollPane errsp = new JScrollPane(err);
	  errsp.setBorder(new BevelBorder(BevelBorder.LOWERED));
      jtp.add("System error",errsp);
      
      
      setLayout(new java.awt.GridLayout(1,1));
	  setBorder(BorderFactory.createTitledBorder("Information "));
      add(jtp);
      

      // Overriding write(String) bypasses the base class's line buffering, so each chunk is
      // appended as it arrives and the empty writeln is never needed.
      System.setOut(
		new PrintStreamLineWriter(System.out,this) {
			public void writeln(String line) { }

			public void write(String text) { 
				InfoPanel ip = (InfoPanel)object;
				ip.out.append(text);
					try {
						// modelToView gives the rectangle of the position after the last
						// character, and scrolling to it keeps the newest text in view; any
						// failure is dropped instead of reaching the printing code.
						ip.out.scrollRectToVisible(
							  ip.out.modelToView(ip.out.getDocument().getLength()));
					} catch(Exception e) { }
	        }
      });
				

      System.setErr(
		new PrintStreamLineWriter(System.err,this) {
			public void writeln(String line) { }

			public void write(String text) { 
				InfoPanel ip = (InfoPanel)object;
				ip.err.append(text);
					try {
						ip.err.scrollRectToVisible(
								ip.err.modelToView(ip.err.getDocument().getLength()));
					} catch(Exception e) { }
	        }
      });

    }

    /**
     * Adds one line to the Log tab, appending the newline itself, then scrolls to the end as the
     * stream tabs do.
     */
    public void output(String s) {
      output.append(s);
      output.append("\n");
		try {
			output.scrollRectToVisible(
					output.modelToView(output.getDocument().getLength()));
		} 
		catch(Exception e) { }
	}

	
}
