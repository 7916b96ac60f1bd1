package installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import topLevel.Security;

public class LicenceFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void call(String name, Class<?> type, Object arg) throws Exception {
		Method m = type == null ? InstallerTop.class.getDeclaredMethod(name)
				: InstallerTop.class.getDeclaredMethod(name, type);
		m.setAccessible(true);
		if (type == null) m.invoke(null); else m.invoke(null, arg);
	}

	@Test
	public void licenceWrittenAtFinishStartsTheTrial() throws Exception {
		File lic = new File(tmp.getRoot(), "RAScal.lic");
		call("setLicenseFile", String.class, lic.getAbsolutePath());
		call("setInstallTime", long.class, System.currentTimeMillis());
		call("saveSecurityFile", null, null);
		Thread.sleep(5); // the program starts after its install

		Security.setLicenseFile(lic.getAbsolutePath());
		Security.getSecurityFile();
		assertTrue(Security.isFreshInstall());
		assertTrue(Security.isTrialPeriod());
		assertEquals(30, Security.daysRemaining());
	}
}
