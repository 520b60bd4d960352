/*
 * Extends the AS400 connection so that it never opens GUI prompts, and keeps its own pool of user
 * spaces in QTEMP. getUserSpace reuses a pooled space after overwriting it with zero bytes, or
 * creates a new auto-extendible space named from a counter. returnUserSpace truncates a space and
 * puts it back in the pool. The synchronized methods guard the shared pool, the counter and the
 * clearing buffer.
 */
package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.UserSpace;

import java.beans.PropertyVetoException;
import java.util.Vector;

public class AS400Enhanced extends AS400 {
    
    /**
     * Idle user spaces waiting for reuse; returnUserSpace adds to the end and getPooledUserSpace
     * takes from the front.
     */
    private Vector userSpaceCollection = new Vector();
    /**
     * Appended to "IBS" so that each new space created by this connection gets a distinct name:
     * IBS0, IBS1, and so on.
     */
    private int nameCounter = 0;
    
    /**
     * Zero-filled buffer used to clear a reused space; it is allocated once from the length of the
     * first space cleared.
     */
    private byte[] initSpace = null;

    /**
     * Constructor for AS400Enhanced.
     * @param systemName
     * @param userProfile
     * @param passWord
     */
    public AS400Enhanced(String systemName, String userProfile, String passWord) {
        super(systemName,userProfile,passWord);
        // Both constructors end here, so every instance has GUI prompts turned off.
        initialize();
    }

    public AS400Enhanced() {
        super();
        initialize();
    }
    
    private void initialize() {
        // The library consuming the connection does not expect dialog boxes etc
        try {
            super.setGuiAvailable(false);
        } catch (PropertyVetoException pve) {
            System.err.print("ERROR: AS400 connection cannot set GUIAvailable to false!! This might cause problems due to (error)prompt windows that are not mionitored on consoles!");
            pve.printStackTrace();
        }
    }

    public synchronized UserSpaceEnhanced getUserSpace() {
     UserSpaceEnhanced space = null;

     if (this.userSpaceCollection.isEmpty()) {
       space = this.createNewUserSpace();
     } else {
       // A null result means every pooled space failed to clear, so a new one is created.
       space = this.getPooledUserSpace();
       if (space==null) {
        space = this.createNewUserSpace();
       }
     }
     return space;
    } 

   private synchronized UserSpaceEnhanced createNewUserSpace() {
     UserSpaceEnhanced space = null;
     String spaceName = "IBS" + nameCounter++;
     String libraryName = "QTEMP";
     try {
      space = new UserSpaceEnhanced(this, spaceName, libraryName);
      space.setAutoExtendible(true);
     } catch ( Exception e) {
         System.out.println("AS400Enhanced::getUserSpace- Error while creating UserSpace. Error=" + e.getMessage());
         // Any creation failure is rethrown unchecked, with the cause kept, so getUserSpace never
         // returns null.
         throw new IllegalStateException("AS400Enhanced::getUserSpace- Error while creating UserSpace " + libraryName + "/" + spaceName, e);
     }
     return space;
   }


   private synchronized UserSpaceEnhanced getPooledUserSpace() {
     UserSpaceEnhanced space = null;
      // Take pooled spaces until one can be cleared successfully
      while (userSpaceCollection.size() > 0 && space == null) {
       space = (UserSpaceEnhanced) this.userSpaceCollection.firstElement();
       // Each space is removed before the clearing attempt, so a space that fails to clear is
       // dropped from the pool rather than retried.
       this.userSpaceCollection.removeElementAt(0);
       try {
        if (initSpace == null) {
          initSpace = new byte[space.getLength()];
        }
        space.write(initSpace,0);
       }
       catch (Exception e) {
         // Setting null keeps the loop going with the next pooled space.
         space = null;
       }
     }   
    return space;
  } 

/**
 * This method will return the UserSpace to this AS/400, resetting its length to 1.
 * @param us the user space to return
 */
  public synchronized void returnUserSpace(UserSpaceEnhanced us) {
   try {
    // A failed truncation is only logged; the space is still returned to the pool.
    us.setLength(1); // reset the space by truncating it
   } catch ( Exception e) {
        System.out.println("AS400Enhanced::returnUserSpace- Error while setting UserSpace aatribute Autoextendible. Error=" + e.getMessage());
   }   
   this.userSpaceCollection.addElement(us);  
  } 

}
