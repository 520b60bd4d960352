/*
 * Shows a borderless window centered on the screen. It holds an image loaded from the class path,
 * or a text label naming the file when that resource is absent. Clicking the window hides and
 * disposes it. The constructors that take a wait time also start a thread that closes it after
 * that many milliseconds. The Frame argument only sets the window's owner.
 */
package nl.quarara.gaf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

  class Splash extends JWindow {
  
	static Class splashClass;

    public Splash(String filename, Frame f, int waitTime) {
        super(f);
        init(filename);
        setTimer(waitTime);
    } 
     
    public Splash(String filename, int waitTime) {
        init(filename);
        setTimer(waitTime);
    } 
     
    public Splash(String filename, Frame f) {
        super(f);
        init(filename);
    } 
     
    public Splash(String filename) {
        init(filename);
    } 
     
    public void init(String filename) {
      	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Class cls = splashClass;

        if (cls == null) {
			try {
				cls = Class.forName("nl.quarara.gaf.Splash");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			splashClass = cls;
        }
        
        URL url = cls.getClassLoader().getResource(filename);
        JLabel label;
        
        if (url == null) {
			label = new JLabel(
				"Couldn\u00b4t find file Spash image: " + filename
			);
        }
        else {
			ImageIcon icon = new ImageIcon(url);
			// The width is min(390, half the screen width), and a height of -1 keeps the aspect
			// ratio. A 1920-pixel-wide screen gives 390, and a 640-pixel screen gives 320.
			icon = new ImageIcon(
				icon.getImage().getScaledInstance(Math.min(390,screenSize.width/2),-1,Image.SCALE_SMOOTH));
			label = new JLabel(icon);
			
        }
        BevelBorder border = new BevelBorder(BevelBorder.RAISED);
        label.setBorder(border);
     
        getContentPane().add(label, BorderLayout.CENTER);
        // pack() sizes the window before the label's preferred size is used for centering. For
        // example, a 390x200 label on a 1920x1080 screen is placed at (765, 440).
        pack();
        Dimension labelSize = label.getPreferredSize();
        setLocation(screenSize.width/2 - (labelSize.width/2), 
                    screenSize.height/2 - (labelSize.height/2));
        setVisible(true);
	    repaint();
	    labelSize = screenSize = null;
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Returns at once, and the window closes later from another thread; an earlier click disposes
     * it first.
     */
    public void setTimer(int waitTime) {

        final int pause = waitTime;

        final Runnable closerRunner = new Runnable() {
            public void run() {
                setVisible(false);
                dispose();
            }
        };

        Runnable waitRunner = new Runnable() {
            public void run() {
                try {
                    // The sleep runs off the event thread, and invokeAndWait then hides and
                    // disposes the window on the event dispatch thread.
                    Thread.sleep(pause);
                    SwingUtilities.invokeAndWait(closerRunner);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

	Thread splashThread = new Thread(waitRunner, "SplashThread");
        splashThread.start();
    
    }

  }
