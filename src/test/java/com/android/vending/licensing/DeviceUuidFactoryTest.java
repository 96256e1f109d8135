/*
 * Checks that two DeviceUuidFactory instances, each built after its static uuid is cleared, give
 * the same UUID, and that its text is stored under "UUID" in the licensing preferences.
 */
package com.android.vending.licensing;

import static org.junit.Assert.*;

import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidFactoryTest {
	@Test
	public void sameUuidTwiceFromTheStoredPreference() {
		DeviceUuidFactory.uuid = null;
		UUID first = new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid();
		assertNotNull(first);
		// Cleared again so that the equality can't rest on the static value alone.
		DeviceUuidFactory.uuid = null;
		UUID second = new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid();
		assertEquals(first, second);
		assertEquals(first.toString(), RuntimeEnvironment.getApplication()
				.getSharedPreferences("com.android.vending.licensing", 0).getString("UUID", null));
	}
}
