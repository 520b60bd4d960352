package nl.quarara.util;

import java.util.Properties;

import com.ibm.as400.access.AS400;

import host400.Host400Server;

/**
 * Starts the IBM i stand-in (stubs/host400) on free loopback ports and points jt400's service
 * port table for system SYSTEM at it, so no port mapper on 449 is needed.
 */
public class Host400StandIn {

	public static final String SYSTEM = "127.0.0.1";

	public static Host400Server start(String... userPasswordPairs) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < userPasswordPairs.length; i += 2) {
			p.setProperty("host400.user." + userPasswordPairs[i], userPasswordPairs[i + 1]);
		}
		p.setProperty("host400.portMapperPort", "0");
		p.setProperty("host400.signonPort", "0");
		p.setProperty("host400.commandPort", "0");
		Host400Server server = new Host400Server(p);
		server.start();
		AS400 ports = new AS400(SYSTEM);
		ports.setServicePort(AS400.SIGNON, server.getSignonPort());
		ports.setServicePort(AS400.COMMAND, server.getCommandPort());
		return server;
	}
}
