package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharacterDataArea;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps one pool of idle AS400Enhanced connections per key built from system, user and password;
 * only one instance exists, created lazily by instance().
 */
public class AS400ConnectionManager {

	private Hashtable as400Connections = new Hashtable();
	private Hashtable leasedObjects = new Hashtable();
	private Hashtable leasedKeys = new Hashtable(); // leased connection -> key of its pool
	private static AS400ConnectionManager singleton = null;
	private int pooledConnections = 0;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, so a pooled connection idle for more than 30 minutes is
	 * disconnected by the idle-time manager.
	 */
	private long maximumIdleTime = 30 * 60 * 1000; // idletime (miliseconds)
	private Thread itm = null;
	private IdleTimeManager idleTimemanager = null;
	/**
	 * Once pooledConnections exceeds this value, returned connections are disconnected instead of
	 * pooled.
	 */
	private int iMaxPoolsize = 20;
	private int leasedConnections = 0;
	private boolean debug = false;

	private AS400ConnectionManager() {
		idleTimemanager = new IdleTimeManager();
		itm = new Thread(idleTimemanager);
		// Daemon thread, so the idle-time manager does not keep the JVM alive on exit.
		itm.setDaemon(true);
		itm.start();
	}

	public static synchronized AS400ConnectionManager instance() {
		if (singleton == null) {
			singleton = new AS400ConnectionManager();
		}

		return singleton;
	}

	/**
	 * getConnection should only be used to create a special or
	 * environment-independend AS400 connection. Use the getConnection(s,u,p)
	 */
	public synchronized AS400Enhanced getConnection() {
		AS400Enhanced as400 = new AS400Enhanced();
		return as400;
	}

	/**
	 * Please note: All AS400 objects with a valid User-Id/password combined
	 * is capable of aquiring its own connection.
	 */
	public AS400Enhanced getConnection(String systemName, String userProfile,
			String passWord) {
		try {
			// Any failure is printed and turned into null, so callers of this method must check
			// for null.
			return getNonNullConnection(systemName, userProfile, passWord);
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			return null;
		}
	}

	public AS400Enhanced getNonNullConnection(String systemName,
			String userProfile, String password) throws Exception {
		// The key upper-cases and trims system and user; the password is kept exactly as given.
		String key = createKey(systemName, userProfile, password);

		AS400Enhanced as = null;

		Vector connectionPool = null; // Vector containing AS400Enhanced objects
		synchronized (as400Connections) {
			// Retrieve the connection-pool
			if (as400Connections.containsKey(key)) {
				connectionPool = (Vector) (as400Connections.get(key));
				if (!connectionPool.isEmpty()) {

					// Check if the pooled connection is still alive; otherwise start a new pool
					try {
						AS400Enhanced ast = (AS400Enhanced) connectionPool
								.elementAt(0);
						// Probes the first pooled connection by creating and deleting a data area
						// in QTEMP; if either call fails, the whole pool for this key is replaced
						// by an empty one.
						CharacterDataArea da = new CharacterDataArea(ast,
						"/QSYS.LIB/QTEMP.LIB/CHKCONN.dtaara");
						da.create();
						da.delete();
					}
					catch (Exception e1) {
						// The discarded connections are disconnected and subtracted from
						// pooledConnections.
						for (int i = 0; i < connectionPool.size(); i++) {
							((AS400Enhanced) connectionPool.elementAt(i)).disconnectAllServices();
						}
						pooledConnections -= connectionPool.size();
						connectionPool = new Vector();
						putAs400Connections(key, connectionPool);
					}
				}
			}
			else {
				connectionPool = new Vector();
				putAs400Connections(key, connectionPool);
			}

			// Retrieve the requested connection for that user
			if (connectionPool.isEmpty()) {
				as = new AS400Enhanced(systemName, userProfile, password);

				// Put password in password cache so we are capable of reconnecting the service too
				AS400.addPasswordCacheEntry(systemName, userProfile, password);
			}
			else {
				as = (AS400Enhanced) (connectionPool.elementAt(0));
				connectionPool.removeElement(as);

				// pooledConnections counts idle connections in the pools, so handing one out lowers it.
				pooledConnections--;

				if (debug) {
					System.out.println("AS400ConnectionManager- Recycled connection for " + systemName + "," + userProfile + " ActiveConnections=" + pooledConnections);
				}
			}
		}

		// Eventually testrun DetectCallerClass
		if (debug) {
			// Only filled in debug mode; the idle-time manager uses it to report connections
			// leased for more than 5 minutes.
			leasedObjects.put(as, new LeaseInformation(
					DetectCallerClass.detectCaller()));
		}

		leasedKeys.put(as, key);
		// Updated outside any lock, so the count is approximate under concurrent use.
		leasedConnections++;
		// Return connection
		return as;
	}

	/**
	 * Returns the AS400 connection
	 */
	public void returnConnection(String systemName, String userProfile,
			String passWord, AS400Enhanced connection) {
		String key = createKey(systemName, userProfile, passWord);

		returnConnection(key, connection);
	}

	/**
	 * Returns the AS400 connection
	 */
	public void returnConnection(AS400Enhanced connection) {
		// The connection does not tell its password: it goes back to the pool it was leased from.
		String key = (String) leasedKeys.get(connection);
		returnConnection(key != null ? key : createKey(connection, "????"), connection);
	}

	/**
	 * Returns the AS400 connection
	 */
	public void returnConnection(AS400Enhanced connection,
			String password)
	{
		String key = createKey(connection, password);

		returnConnection(key, connection);
	}

	/**
	 * Returns the connection to the pool. If the pool already holds more than
	 * the maximum number of connections, the <code>AS400</code> connection
	 * will be disconnected.
	 */
	private void returnConnection(String key, AS400Enhanced connection) {

		// Decremented even when the connection is disconnected below, as it is no longer leased
		// either way.
		leasedConnections--;
		leasedKeys.remove(connection);

		// Testrun DetectCallerClass
		if (debug) {
			leasedObjects.remove(connection);
		}

		// Compares the total of idle connections across all pools, not the size of this key's
		// pool.
		if (pooledConnections > iMaxPoolsize) {
			// AS400 connection not be held in the connection pool at this time
			connection.disconnectAllServices();
			connection = null;

			return;
		}

		Vector connectionPool = null;

		// Retrieve the connection-pool
		synchronized (as400Connections) {
			if (as400Connections.containsKey(key)) {
				connectionPool = (Vector) (as400Connections.get(key));
			}
			else {
				connectionPool = new Vector();
				putAs400Connections(key, connectionPool);
			}

			// Add connection to connection-pool
			connection.setStartIdleTime(System.currentTimeMillis());
			connectionPool.addElement(connection); // Add to connection-pool

			pooledConnections++;
		}
	}

	/**
	 * Set the maximum size of the connection pool.
	 * <code>AS400</code> connections will not be put in 
	 * the pool when it exceeds the maximum size.  
	 * 
	 * @param iMaxPoolsize
	 */
	public void setMaxPoolsize(int iMaxPoolsize) {
		this.iMaxPoolsize = iMaxPoolsize;
	}

	/**
	 * Synchronizes on the manager, while callers already hold the as400Connections lock.
	 */
	private synchronized void putAs400Connections(String key,
			Vector connectionpool)
	{
		as400Connections.put(key, connectionpool);
	}

	private String createKey(AS400Enhanced connection, String password) {
		return createKey(connection.getSystemName(), connection.getUserId(),
				password);
	}

	private String createKey(String system, String userId, String password)
	{
		// Example: system " sys1", user "usr", password "Pw" gives "SYS1;USR;Pw".
		return new StringBuffer(system.toUpperCase().trim()).append(";").append(
				userId.toUpperCase().trim()).append(";").append(
						password).toString();
	}

	/**
	 * @return the maximumIdleTime
	 */
	public long getMaximumIdleTime() {
		return maximumIdleTime;
	}

	/**
	 * @param maximumIdleTime the maximumIdleTime to set
	 */
	public void setMaximumIdleTime(long maximumIdleTime) {
		this.maximumIdleTime = maximumIdleTime;
	}

	/**
	 * @see java.lang.Object.finalize()
	 */
	protected void finalize() throws Throwable {
		// Disconnects pooled connections and stops the idle-time manager when the manager is
		// collected.
		disconnectAll();
	}

	/*
	 * Disconnect everything
	 */
	public void disconnectAll() {
		synchronized (as400Connections) {
			Iterator pools = as400Connections.entrySet().iterator();
			while (pools.hasNext()) {
				Map.Entry entry = (Map.Entry) pools.next();
				Vector pool = (Vector) entry.getValue();
				if (pool != null) {
					Iterator cons = pool.iterator();
					while (cons.hasNext()) {
						AS400Enhanced ast = (AS400Enhanced) cons.next();
						ast.disconnectAllServices();
						if (debug) {
							System.out.println("Disconnected: " + ast);
						}
					}
				}
			}
			// Leased connections are not touched; returning one later re-creates its pool.
			as400Connections.clear();
		}
		// The flag is only read after the current sleep ends, so the thread can run up to one more
		// check interval.
		idleTimemanager.shutDown();
	}

	/**
	 * The IdleTIme manager disconnects the <code>AS400</code> sessions after x minutes
	 *
	 */
	public class IdleTimeManager implements Runnable {

		/**
		 * 5 * 60 * 1000 = 300,000 ms between checks.
		 */
		long checkInterval = 5 * 60 * 1000; // check every xx. minutes

		private boolean shutDown = false;

		public IdleTimeManager() {
			// Empty constructor
		}

		public IdleTimeManager(long checkInterval) {
			this.checkInterval = checkInterval;
		}

		public void shutDown() {
			shutDown = true;
		}

		public void run() {
			while (!shutDown) {
				// try to sleep..
				try {
					// An interrupt just ends the sleep early and a check runs at once.
					Thread.sleep(checkInterval);
				}
				catch (Exception e) {
					// Do nothing
				}

				long currentTime = System.currentTimeMillis();

				// Check Idle-time of the <code>AS400</code> connections

				synchronized (as400Connections) {
					Enumeration pools = as400Connections.elements();

					int closedConnections = 0;

					while (pools.hasMoreElements()) {

						Vector all = (Vector) pools.nextElement();
						Enumeration connections = all.elements();

						while (connections.hasMoreElements()) {
							AS400Enhanced as400 = (AS400Enhanced) connections.nextElement();

							if ((currentTime - as400.getStartIdleTime()) > maximumIdleTime)
							{
								// Remove from pool
								if (debug) {
									System.out.println(" ..connection removed by Idletime manager due to exceeding the Idle time limit. Idle time was "	+
											(currentTime - as400.getStartIdleTime()));
								}

								// Removes from the Vector while enumerating it; Vector's
								// enumeration is index based, so the next element shifts into the
								// removed slot and is skipped until the following check.
								all.removeElementAt(all.indexOf(as400));
								as400.disconnectAllServices();

								pooledConnections--;
								closedConnections++;

							}

						}

					}
					if (debug) {
						System.out.println("IdleTimeManager has checked live connections:");
						System.out.println("         " + closedConnections	+ " connections are closed.");
						System.out.println("         " + pooledConnections +	" connections residing in the pool.");
						System.out.println("         " + leasedConnections +	" connections are currently in use by applications.");
					}
				} // End of idle-time manager
				if (debug) {
					System.out.println("Warning!!!" +
					" AS400ConnectionManager is running in debug mode. This will slow down performance significant!!");
					// DetectCallerClass			
					synchronized (leasedObjects) {
						Enumeration lo = leasedObjects.elements();
						while (lo.hasMoreElements()) {
							LeaseInformation li = (LeaseInformation) lo
							.nextElement();
							// Leases older than 5 minutes (300,000 ms) are reported with the stack
							// captured when they were handed out.
							int minutes = 5;
							if ((currentTime - li.getLeaseStartTime()) > (minutes * 60 * 1000)) {
								System.out.println("\n========= Warning!" +
										" leased connection older than "
										+ minutes + " minutes." +
										" Callstack was :" +
										li.leaseStackInformation);
							}
						}
					}
				}
			}
		}

		protected void finalize() throws Throwable {
			System.out.println("Idletime manager is shutting down now.");
		}
	}

	/**
	 * Retrieves the information provided by the detectCaller section of the
	 * DetectCallerClass
	 * @see nl.quarara.util.DetectCallerClass
	 */
	public class LeaseInformation {
		long leaseStartTime = 0;
		String leaseStackInformation = null;

		public LeaseInformation(String leaseStackInformation) {
			this.leaseStackInformation = leaseStackInformation;
			leaseStartTime = System.currentTimeMillis();
		}

		public String getLeaseStackInformation() {
			return leaseStackInformation;
		}

		public long getLeaseStartTime() {
			return leaseStartTime;
		}
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	private static final String LINESEPARATOR = System
	.getProperty("line.separator");

	/**
	 * Builds semicolon-separated text with a header line, then appends the job messages of each
	 * pooled idle connection for the key; leased connections are not included.
	 */
	public String getJobLogs (String systemName, String userProfile, String password) throws Exception {
		StringBuffer sb = new StringBuffer();
		{
			// File header line
			sb.append("Id");
			sb.append(';');
			sb.append("Type");
			sb.append(';');
			sb.append("Severity");
			sb.append(';');
			sb.append("Time");
			sb.append(';');
			sb.append("FromProgram");
			sb.append(';');
			sb.append("Text");
			sb.append(';');
			sb.append("Help");
			sb.append(';');
			sb.append("SubstitutionData");
			sb.append(';');
			sb.append(LINESEPARATOR);
		}

		synchronized (as400Connections) {
			Vector connections = getConnections(systemName, userProfile, password);
			if (connections != null) {
				for (int i = 0; i < connections.size(); i++) {
					AS400Enhanced as400 = (AS400Enhanced) connections.get(i);
					sb = as400.getJobMessages(sb);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the pooled connections for the given system and user, or null if there are none.
	 */
	private Vector getConnections(String systemName, String userProfile, String password) throws Exception {
		String key = createKey(systemName, userProfile, password);
		// getJobLogs holds the as400Connections lock while it reads the table and walks the Vector.
		if (as400Connections.containsKey(key)) {
			return (Vector)(as400Connections.get(key));
		} else {
			return null;
		}
	}

}
