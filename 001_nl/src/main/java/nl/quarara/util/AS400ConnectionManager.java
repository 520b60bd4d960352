package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharacterDataArea;

import java.util.Hashtable;
import java.util.Vector;

public class AS400ConnectionManager {


private Hashtable as400Connections = new Hashtable();
private static AS400ConnectionManager singleton = null;
private int pooledConnections = 0;
public static int iMaxPoolsize = 20;

private AS400ConnectionManager() {
}  

public static synchronized AS400ConnectionManager instance() {
    if (AS400ConnectionManager.singleton==null) {
      AS400ConnectionManager.singleton = new AS400ConnectionManager();
    }
    return AS400ConnectionManager.singleton;
}  

/**
 * This method returns a new AS/400, even if there are connection available in the connectionpool. 
 * 
 * @return AS400Enhanced
 */
public synchronized AS400Enhanced getConnection() {
  return new AS400Enhanced();
}

/**
 * This method returns a new AS/400 connection by the given parameters. 
 * Only if no connection is available will a new connection be made. <br>
 * WARNING: The user is responsible for closing this connection after usage!!!!!
 * 
 * @param systemName The host name of the system
 * @param userProfile The user name to be used for the connection
 * @param passWord The plain text password to be cached for the connection
 * @return The connection, or null if it could not be made
 */
public synchronized AS400Enhanced getConnection(String systemName, String userProfile, String passWord) {
  try {
    return this.getNonNullConnection(systemName,userProfile,passWord);
  }
  catch (Exception e) {
      System.out.println(e.getMessage());
      return null;
  }

}


/*
 * Returns a pooled connection if a valid one is available, otherwise
 * a new one; throws an exception if no connection can be made.
 */


public synchronized AS400Enhanced getNonNullConnection(String systemName, String userProfile, String passWord) throws Exception {
  String key = systemName.toUpperCase().trim() + ";" + userProfile.toUpperCase().trim();
  AS400Enhanced as = null;
  Vector connectionPool = null;
  // Does a connection pool for the given key already exists
  if (this.as400Connections.containsKey(key)) {
    connectionPool = (Vector)this.as400Connections.get(key);
    // Check validity of the first pooled connection
    if  (!connectionPool.isEmpty()) {
      try {
        AS400Enhanced ast = (AS400Enhanced)connectionPool.elementAt(0);
        CharacterDataArea da = new CharacterDataArea(ast,"/QSYS.LIB/QTEMP.LIB/CHKCONN.dtaara");
        da.create();
        da.delete();
      } catch (Exception ian) {
          for (int i = 0; i < connectionPool.size(); i++) {
            ((AS400Enhanced)connectionPool.elementAt(i)).disconnectAllServices();
          }
          pooledConnections -= connectionPool.size();
          connectionPool.removeAllElements();
      }
    }
  }
  else {
    // Create a new pool for the given key
    connectionPool = new Vector();
    this.putAs400Connections(key,connectionPool);

  }
  if (connectionPool.isEmpty() ) { /* Make new Connection*/
    try {
      as = new AS400Enhanced(systemName,userProfile,passWord);
      /*
       * Adding user to PasswordCache so we can make the same connection
       * without a prompt even if we don't have an AS400 instance.
       */
      AS400.addPasswordCacheEntry(systemName,userProfile,passWord);
    } catch(Exception ianex) {
      ianex.printStackTrace();
      throw new Exception("AS400ConnectionManager- authentication failed for " + systemName + "," + userProfile + ". Reason: " + ianex.getMessage());
    }
  } else {
    /*Retrieve Connection and exit */
     as = (AS400Enhanced)connectionPool.elementAt(0);
     connectionPool.removeElement(as);
     pooledConnections--;
  }
  return as;
}

/**
 * Will put back the connection objects in the connectionpool.
 * If the pool already holds the maximum number of connections,
 * the connection is disconnected instead.
 */
public synchronized void returnConnection(String systemName, String userProfile, String passWord,AS400Enhanced connection) {
  this.returnConnection(connection);
}

/**
 * Will put back the connection objects in the connectionpool.
 * If the pool already holds the maximum number of connections,
 * the connection is disconnected instead.
 */
public synchronized void returnConnection(AS400Enhanced connection) {
  // Add the connection to the connection pool
  String key =  connection.getSystemName().toUpperCase().trim() + ";" + connection.getUserId().toUpperCase().trim();
  Vector connectionPool = null;
  // Does a connection pool for the given key already exists
  if (this.as400Connections.containsKey(key)) {
    connectionPool = (Vector)this.as400Connections.get(key);
    } else
    {
      // Create a new pool for the given key
      connectionPool = new Vector();
      this.putAs400Connections(key,connectionPool);
    }
    if ( pooledConnections < iMaxPoolsize) {
     connectionPool.addElement(connection);
     pooledConnections++;
    } else {
     connection.disconnectAllServices();
    }
 }


/**
 * Will put back the connection objects in the connectionpool.
 * If the pool already holds the maximum number of connections,
 * the connection is disconnected instead.
 */
public synchronized void returnConnection(AS400Enhanced connection, String passWord) {
  // Add the connection to the connection pool
  String key =  connection.getSystemName().toUpperCase().trim() + ";" + connection.getUserId().toUpperCase().trim();
  Vector connectionPool = null;

  // Does a connection pool for the given key already exists
  if (this.as400Connections.containsKey(key)) {
   connectionPool = (Vector)this.as400Connections.get(key);
    } else {
      // Create a new pool for the given key
      connectionPool = new Vector();
      this.putAs400Connections(key,connectionPool);
    }
    if ( pooledConnections < iMaxPoolsize) {
      connectionPool.addElement(connection);
      pooledConnections++;
    } else {
        connection.disconnectAllServices();
    }
}

public void setMaxPoolsize(int maxSize) {
  iMaxPoolsize = maxSize;
}

private synchronized void putAs400Connections(String string,Vector vector) {
   this.as400Connections.put(string,vector);
}

}
