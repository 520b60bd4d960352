/*
 * Tests MethodInvoker on a private method that is declared in a superclass and reached through a
 * subclass instance. It also checks the signature cache and the message for an unknown parameter
 * list.
 */
package nl.quarara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MethodInvokerTest {

	static class Base {
		private String greet(String name, int times) {
			return name.repeat(times);
		}
	}

	static class Child extends Base {
	}

	@Test
	public void invokesPrivateInheritedMethodAndCachesIt() throws Exception {
		Class[] types = { String.class, int.class };
		assertEquals("abab", MethodInvoker.invoke(new Child(), "greet", new Object[] { "ab", 2 }, types));
		// Two lookups with the same class, name and types return the identical object, so
		// signatures are cached.
		assertSame(MethodInvoker.getInstance().getSignature(Child.class, "greet", types),
				MethodInvoker.getInstance().getSignature(Child.class, "greet", types));
		try {
			MethodInvoker.invoke(new Child(), "greet", new Object[] { "ab" }, new Class[] { String.class });
			fail("no such method");
		} catch (Exception e) {
			assertEquals("Method greet not found!", e.getMessage());
		}
	}

}
