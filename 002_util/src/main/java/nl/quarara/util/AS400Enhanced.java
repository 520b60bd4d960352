package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.SignonEvent;
import com.ibm.as400.access.SignonHandlerAdapter;

import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.Vector;

/**
 * AS400Enhanced enhances the basic AS400 object with extra functionality like a UserSpace-object pool for retrieving good performance on creating a lot of userspace areas.
 */
public class AS400Enhanced extends AS400 {
	private static final long serialVersionUID = 8634764526722408145L;

	private Vector userSpaceCollection = new Vector(); // Collection for user
														// spaces

	private int nameCounter = 0;
	private long startIdleTime = 0; // Indicates when the connection
									// stote/retrieved from the connection pool

	private byte[] initSpace = null; // bytearray containing binary zero's at
										// size of the user space

	// Keeps track of days remaining till password expiration
	private int daysUntilExpiration;
	/**
	 * Created per instance, and holds this object so the expiry callback can write
	 * daysUntilExpiration.
	 */
	private MySignonHandler signonHandler = new MySignonHandler(this);

	public AS400Enhanced(String systemName, String userProfile, String passWord) {
		super(systemName, userProfile, passWord);
		initialize();
	}

	public AS400Enhanced() {
		super();
		initialize();
	}

	private void initialize() {
		// We never want to see a GUI-popup on the console! Gui's are not
		// allowed when working on the commandline.
		try {
			// Must be false so the toolbox never opens sign-on or error dialogs; failure is only
			// logged.
			setGuiAvailable(false);
		}
		catch (PropertyVetoException pve) {
			System.err.print("ERROR: AS400 connection cannot"
					+ " set GUIAvailable to false!!"
					+ " This might cause problems due to "
					+ "(error)prompt windows"
					+ " that are not mionitored on consoles!");
			pve.printStackTrace();
		}

		setSignonHandler(signonHandler);
	}

	/**
	 * getUserSpace. Returns pooled userspace
	 * 
	 * @return UserSpace
	 */
	public synchronized UserSpaceEnhanced getUserSpace() {

		UserSpaceEnhanced space = null;

		if (userSpaceCollection.isEmpty()) {
			// Throws IllegalStateException if creation fails.
			space = createNewUserSpace();
		}
		else {
			// Get the firstelement from the collection and
			// remove it from the collection.
			space = getPooledUserSpace();

			if (space == null) {
				space = createNewUserSpace();
			}
		}

		return space;
	}

	private synchronized UserSpaceEnhanced createNewUserSpace()
	{
		// Create a new uniquely named UserSpace.
		UserSpaceEnhanced space = null;
		// Names are IBS0, IBS1, ... per connection; QTEMP is job-scoped, so equal names in other
		// connections do not clash.
		String spaceName = new StringBuffer("IBS").append(nameCounter++).
		toString();
		String libraryName = "QTEMP";

		try {
			// Create the user space that will be used to communicate between the
			// client and the server.
			space = new UserSpaceEnhanced(this, spaceName, libraryName);
			space.setAutoExtendible(true);
		}
		catch (Exception e) {
			System.out.println(new StringBuffer(
					"AS400Enhanced::getUserSpace- "
					+ "Error while creating UserSpace. Error=")
					.append(e.getMessage()).toString());
			throw new IllegalStateException("AS400Enhanced::getUserSpace- Error while creating UserSpace " + libraryName + "/" + spaceName, e);
		}

		return space;
	}

	private synchronized UserSpaceEnhanced getPooledUserSpace() {
		UserSpaceEnhanced space = null;
		// Attempt to get a Userspace from pool.
		while (userSpaceCollection.size() > 0 && space == null)
		{
			space = (UserSpaceEnhanced) userSpaceCollection.firstElement();
			userSpaceCollection.removeElementAt(0);

			try {
				// The buffer is sized from the first pooled space and reused for all later ones,
				// so each space is overwritten only up to that length.
				if (initSpace == null) {
					// Only functional on extendible UserSpace
					// Create a byte array which may contain an initial value
					initSpace = new byte[space.getLength()];
				}

				// Zero-fills the reused space before it is handed out; a space that fails this is
				// dropped and the next one is tried.
				space.write(initSpace, 0);
			}
			catch (Exception e) {
				// Connection lost? Do nothing
				space = null;
			}
		}

		return space;
	}

	public synchronized void returnUserSpace(UserSpaceEnhanced us) {
		try {
			// Shrinking to 1 byte makes the later zero-fill extend it again to the cached buffer
			// length.
			us.setLength(1); // will reduce the userspace size yielding better
								// performance
		}
		catch (Exception e) {
			System.out.println(new StringBuffer(
					"AS400Enhanced::returnUserSpace- "
					+ "Error while setting UserSpace aatribute Autoextendible."
					+ " Error=").append(e.getMessage()).toString());
		}

		userSpaceCollection.addElement(us);
	}

	public long getStartIdleTime() {
		return startIdleTime;
	}

	public void setStartIdleTime(long startIdleTime) {
		this.startIdleTime = startIdleTime;
	}

	/**
	 * @return Days until the password of this connection will expire
	 */
	public int getDaysUntilExpiration() {
		return daysUntilExpiration;
	}

	private static class MySignonHandler extends SignonHandlerAdapter implements
			Serializable {

		private static final long serialVersionUID = 5515222941215961695L;
		final AS400Enhanced owner;

		private MySignonHandler(AS400Enhanced enhanced) {
			owner = enhanced;
		}

		public boolean passwordAboutToExpire(SignonEvent event, int days) {
			owner.daysUntilExpiration = days;
			// Returning true lets the sign-on continue despite the upcoming expiry.
			return true;
		}
	}

	public StringBuffer getJobMessages(StringBuffer sb) throws Exception
	{				
		ProgramCall pc = new ProgramCall(this);
		// Runs on the host server job, which getServerJob then identifies for reading its
		// messages.
		pc.setThreadSafe(true);

		JobMessageHelper.getJobMessages (pc.getServerJob(), sb);
		
        return sb;
	}	
}
