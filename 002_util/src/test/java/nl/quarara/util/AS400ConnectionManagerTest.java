package nl.quarara.util;

import static nl.quarara.util.Host400StandIn.SYSTEM;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.as400.access.CharacterDataArea;

import host400.Host400Server;

public class AS400ConnectionManagerTest {

	private static Host400Server host;
	private final AS400ConnectionManager manager = AS400ConnectionManager.instance();

	@BeforeClass
	public static void startHost() throws Exception {
		host = Host400StandIn.start("POOLUSR", "pool1pw", "LOGUSR", "log1pw", "SPACEUSR", "space1pw");
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	@Test
	public void leaseReturnLeaseAgainWrongPasswordDisconnectAll() throws Exception {
		// Leasing as lowercase poolusr and returning as POOLUSR still gives back the same object
		// on the next lease, so user name case does not split the pool.
		AS400Enhanced c = manager.getConnection(SYSTEM, "poolusr", "pool1pw");
		assertNotNull(c);
		manager.returnConnection(SYSTEM, "POOLUSR", "pool1pw", c);
		assertSame(c, manager.getConnection(SYSTEM, "POOLUSR", "pool1pw"));
		// returned without the password: back into the same pool
		manager.returnConnection(c);
		assertSame(c, manager.getConnection(SYSTEM, "POOLUSR", "pool1pw"));

		// A wrong password yields null from getConnection, while getNonNullConnection is expected
		// to throw.
		assertNull(manager.getConnection(SYSTEM, "POOLUSR", "wrong"));
		try {
			manager.getNonNullConnection(SYSTEM, "POOLUSR", "wrong");
			fail("wrong password accepted");
		}
		catch (Exception expected) {
			// refused by the sign-on server
		}

		manager.returnConnection(SYSTEM, "POOLUSR", "pool1pw", c);
		// Asking for the upper-cased password finds nothing, so unlike the user name, password
		// case matters. disconnectAll then closes the pooled c.
		assertNull(manager.getConnection(SYSTEM, "POOLUSR", "POOL1PW"));
		manager.disconnectAll();
		assertFalse(c.isConnected());
	}

	@Test
	public void pooledConnectionFailingTheLivenessCheckIsReplaced() throws Exception {
		AS400Enhanced c = manager.getConnection(SYSTEM, "POOLUSR", "pool1pw");
		// the check's data area already in the job's QTEMP: creating it fails
		new CharacterDataArea(c, "/QSYS.LIB/QTEMP.LIB/CHKCONN.DTAARA").create();
		// At the next lease the pooled c fails its liveness check, so the manager hands out a
		// different connection d.
		manager.returnConnection(SYSTEM, "POOLUSR", "pool1pw", c);
		AS400Enhanced d = manager.getConnection(SYSTEM, "POOLUSR", "pool1pw");
		assertNotNull(d);
		assertNotSame(c, d);
		manager.returnConnection(SYSTEM, "POOLUSR", "pool1pw", d);
	}

	@Test
	public void userSpaceWriteReadReturnAndGetBackZeroFilled() throws Exception {
		// This connection is built directly, not leased, so it never enters the manager's pool.
		// disconnectAllServices ends it at the close of the test.
		AS400Enhanced c = new AS400Enhanced(SYSTEM, "SPACEUSR", "space1pw");
		UserSpaceEnhanced space = c.getUserSpace();
		// The API name is a 10-character object name followed by a 10-character library, each
		// blank-padded: IBS0 plus six spaces, then QTEMP plus five.
		assertEquals("IBS0      QTEMP     ", space.getNameForAS400UserSpaceApi());
		space.write("hello".getBytes("US-ASCII"), 0);
		byte[] read = new byte[5];
		space.read(read, 0);
		assertEquals("hello", new String(read, "US-ASCII"));

		// Returning shrinks the space to length 1, and getUserSpace hands back the same object. A
		// one-byte read at offset 0 gives 0 and leaves the length at 1.
		c.returnUserSpace(space);
		assertEquals(1, space.getLength());
		assertSame(space, c.getUserSpace());
		space.read(read, 0, 0, 1);
		assertEquals(0, read[0]);
		assertEquals(1, space.getLength());
		c.disconnectAllServices();
	}

	@Test
	public void jobLogsGiveHeaderAndOneLinePerMessageOfEachPooledConnection() throws Exception {
		// Both connections are leased before either is returned, so two jobs exist and each logs
		// its own CPIAD02 message.
		AS400Enhanced first = manager.getConnection(SYSTEM, "LOGUSR", "log1pw");
		AS400Enhanced second = manager.getConnection(SYSTEM, "LOGUSR", "log1pw");
		manager.returnConnection(SYSTEM, "LOGUSR", "log1pw", first);
		manager.returnConnection(SYSTEM, "LOGUSR", "log1pw", second);
		// liveness check of the first one: CRTDTAARA and DLTDTAARA in its job
		manager.returnConnection(SYSTEM, "LOGUSR", "log1pw", manager.getConnection(SYSTEM, "LOGUSR", "log1pw"));

		// The job logs come as one string split on the platform line separator, with the header
		// line first.
		String[] lines = manager.getJobLogs(SYSTEM, "LOGUSR", "log1pw").split(System.getProperty("line.separator"));
		assertEquals("Id;Type;Severity;Time;FromProgram;Text;Help;SubstitutionData;", lines[0]);
		List ids = new ArrayList();
		for (int i = 1; i < lines.length; i++) {
			// Keeps each line's text up to its first semicolon, which is the message id.
			ids.add(lines[i].substring(0, lines[i].indexOf(';')));
		}
		// the second connection's job, then the first one's (checked and returned last)
		assertArrayEquals(new Object[] { "CPIAD02", "CPIAD02", "CPC0904", "CPC2191" }, ids.toArray());
		// The fourth line is the CPC0904 message. A limit of -1 keeps trailing empty fields, so
		// index 7 (SubstitutionData) is present.
		String[] created = lines[3].split(";", -1);
		assertEquals("1", created[1]);
		assertEquals("QZRCSRVS", created[4]);
		assertEquals("Data area CHKCONN created in library QTEMP.", created[5]);
		// CHKCONN and QTEMP, each padded to 10, in EBCDIC
		assertEquals("c3c8d2c3d6d5d5404040d8e3c5d4d74040404040", created[7]);
	}
}
