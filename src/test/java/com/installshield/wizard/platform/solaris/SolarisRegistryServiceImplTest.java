/*
 * Drives SolarisRegistryServiceImpl against the real /var/sadm/pkg through the example's
 * openRegistry, createKey and createSoftwareObject, so every test sets up the registry the way the
 * command line does. setUp points user.home at a temporary folder, which keeps each test's vpd.ser
 * private; tearDown restores the system properties and deletes every directory recorded in made.
 * Most steps open a fresh registry, so what a test checks must survive finalizeRegistry and a
 * later initializeRegistry. Package names are expected to be IS plus the first seven characters of
 * the UID, with .2 appended for instance 2.
 */
package com.installshield.wizard.platform.solaris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
Registers, removes, updates and scores through SolarisRegistryServiceImpl, opened as the
example opens it, one registry object per run. Needs root: it writes to /var/sadm/pkg.
*/
public class SolarisRegistryServiceImplTest {
    /**
     * Writing here needs root access.
     */
    private static final File PKG = new File("/var/sadm/pkg");

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Restored after each test, because tests change user.home, user.name and os.name.
     */
    private Properties saved;
    private Vector made = new Vector();

    @Before
    public void setUp() {
        // Cloned because System.getProperties returns the live table; without a copy, the later
        // setProperty calls would change the saved values as well.
        saved = (Properties)System.getProperties().clone();
        System.setProperty("user.home", home.getRoot().getAbsolutePath());
    }

    @After
    public void tearDown() throws IOException {
        System.setProperties(saved);
        for (int i = 0; i < made.size(); i++)
            delete((File)made.elementAt(i));
    }

    @Test
    public void registerWritesOnePackagePerObject() throws Exception {
        // B shares A's UID and version but is instance 2. setSoftwareObject replaces only an entry
        // that is equal including the instance, so B does not replace A, and each must get its own
        // package.
        String uid = newUID(), requiredUid = newUID(), parentUid = newUID();
        GenericSoftwareObject a = SolarisRegistryExample.createSoftwareObject(uid, "1.2", "Demo Suite");
        SoftwareObjectReference required = new SoftwareObjectReference();
        required.setKey(SolarisRegistryExample.createKey(requiredUid, "3.0"));
        required.setResolutionPreference(1);
        required.setDisplayName("Runtime");
        a.setRequired(new SoftwareObjectReference[] {required});
        a.setParents(new SoftwareObjectKey[] {SolarisRegistryExample.createKey(parentUid, "1.0")});
        GenericSoftwareObject b = SolarisRegistryExample.createSoftwareObject(uid, "1.2", "Second Copy");
        b.getKey().setInstance(2);

        SolarisRegistryServiceImpl registry = SolarisRegistryExample.openRegistry();
        registry.setSoftwareObject(a);
        registry.setSoftwareObject(b);
        registry.finalizeRegistry();

        // Example: a UID starting 3f2a9c1b gives the package IS3f2a9c1.
        String name = "IS" + uid.substring(0, 7);
        Properties info = pkginfo(name);
        // createKey turns "1.2" into parts 1, 2, 0, 0 with the formatted text "1.2"; the test
        // expects the four numbers, then DSP=, then the formatted text.
        assertEquals("1.2.0.0.DSP=1.2", info.getProperty("VERSION"));
        assertEquals("Demo Suite", info.getProperty("ISJE_NAME"));
        assertEquals(name, info.getProperty("PKGINST"));
        assertEquals(uid, info.getProperty("ISJE_UID"));
        assertEquals("1", info.getProperty("ISJE_REQUIRED_COUNT"));
        // The reference key appears as UID, version and instance joined by colons, the same form
        // the parent entry uses. The reference's other fields follow, ending with preference 1 and
        // the display name.
        assertEquals(requiredUid + ":3.0.0.0.DSP=3.0:1||1|Runtime", info.getProperty("ISJE_REQUIRED.1"));
        // Each parent key is followed by a space, so a single parent leaves a trailing space.
        assertEquals(parentUid + ":1.0.0.0.DSP=1.0:1 ", info.getProperty("ISJE_PARENTS"));
        String[] lines = new String(Files.readAllBytes(new File(PKG, name + "/pkginfo").toPath())).split("\n");
        // The first comparison is lines[2] against lines[3], so the first two lines are exempt.
        // From there on, keys must rise strictly, which also rules out a key written twice.
        for (int i = 3; i < lines.length; i++)
            assertTrue(lines[i - 1].split("=")[0].compareTo(lines[i].split("=")[0]) < 0);
        assertTrue(new String(Files.readAllBytes(new File(PKG, name + "/install/preremove").toPath())).endsWith("exit 1\n"));
        assertTrue(new File(PKG, name + "/save").isDirectory());

        // Instance 2 gets its own directory with a .2 suffix, while PKG still names the base
        // package.
        Properties second = pkginfo(name + ".2");
        assertEquals(name + ".2", second.getProperty("PKGINST"));
        assertEquals(name, second.getProperty("PKG"));
        assertEquals("Second Copy", second.getProperty("ISJE_NAME"));

        // A new registry rereads vpd.ser from the temporary home, and both keys are found because
        // lookup compares the instance too.
        registry = SolarisRegistryExample.openRegistry();
        assertNotNull(registry.getSoftwareObject(a.getKey()));
        assertNotNull(registry.getSoftwareObject(b.getKey()));
    }

    @Test
    public void scoreNeedsRootOnSolaris() throws Exception {
        SolarisRegistryServiceImpl registry = SolarisRegistryExample.openRegistry();
        // The properties are set after openRegistry, so the test expects the score to be worked
        // out from them on each call. Only user root on SunOS should score 100; any other OS or
        // user should score 0.
        System.setProperty("user.name", "root");
        System.setProperty("os.name", "SunOS");
        assertEquals(100, registry.getSystemCompatibility());
        System.setProperty("os.name", "Linux");
        assertEquals(0, registry.getSystemCompatibility());
        System.setProperty("user.name", "someone");
        System.setProperty("os.name", "SunOS");
        assertEquals(0, registry.getSystemCompatibility());
    }

    @Test
    public void removeInLaterRunDeletesOnlyThatPackage() throws Exception {
        String uidA = newUID(), uidB = newUID();
        // Removing A must delete A's whole directory and leave B's pkginfo byte for byte as it
        // was.
        GenericSoftwareObject a = SolarisRegistryExample.createSoftwareObject(uidA, "1.2", "Product A");
        SoftwareObjectReference required = new SoftwareObjectReference();
        required.setKey(SolarisRegistryExample.createKey(newUID(), "2"));
        a.setRequired(new SoftwareObjectReference[] {required});
        a.setParents(new SoftwareObjectKey[] {SolarisRegistryExample.createKey(newUID(), "1")});
        register(a);
        register(SolarisRegistryExample.createSoftwareObject(uidB, "2.0.1", "Product B"));
        File dirA = new File(PKG, "IS" + uidA.substring(0, 7));
        File infoB = new File(PKG, "IS" + uidB.substring(0, 7) + "/pkginfo");
        byte[] before = Files.readAllBytes(infoB.toPath());
        assertTrue(dirA.isDirectory());

        remove(SolarisRegistryExample.createKey(uidA, "1.2"));
        assertFalse(dirA.exists());
        assertEquals(new String(before), new String(Files.readAllBytes(infoB.toPath())));

        // Removing a key that is already gone is expected to raise nothing and to leave B alone.
        remove(SolarisRegistryExample.createKey(uidA, "1.2"));
        assertTrue(infoB.isFile());
        SolarisRegistryServiceImpl registry = SolarisRegistryExample.openRegistry();
        assertNull(registry.getSoftwareObject(SolarisRegistryExample.createKey(uidA, "1.2")));
        assertNotNull(registry.getSoftwareObject(SolarisRegistryExample.createKey(uidB, "2.0.1")));
    }

    @Test
    public void readsOnlyPackagesWithIsjeName() throws Exception {
        String uid = newUID(), other = newUID();
        // The name does not start with IS, so writePkginfo records the directory for cleanup
        // itself. Its PKGINST ends in .2 to match instance 2 of so.
        String pkg = "MY" + uid.substring(0, 5);
        // Holds lines that a reader must get past: comments starting with # and !, a line without
        // =, and a value that itself contains =.
        File mine = writePkginfo(pkg + ".2", "# comment\n! also a comment\nno equals sign here\nDESC=a=b\nPKG=" + pkg + "\nPKGINST=" + pkg + ".2\n"
            + "ISJE_NAME=Mine\nISJE_PARENTS=\nISJE_UID=" + uid + "\nVERSION=4.1.0.0.DSP=4.1\n");
        // This package has no ISJE_NAME line. The test expects it to survive even though an object
        // with its UID and version is registered and then removed.
        File others = writePkginfo("OT" + other.substring(0, 5), "PKG=OT\nPKGINST=OT\nISJE_PARENTS=\nISJE_UID=" + other + "\nVERSION=4.1.0.0.DSP=4.1\n");

        GenericSoftwareObject so = SolarisRegistryExample.createSoftwareObject(uid, "4.1", "Mine");
        so.getKey().setInstance(2);
        GenericSoftwareObject otherSo = SolarisRegistryExample.createSoftwareObject(other, "4.1", "Other");
        SolarisRegistryServiceImpl registry = SolarisRegistryExample.openRegistry();
        registry.setSoftwareObject(so);
        registry.setSoftwareObject(otherSo);
        registry.removeSoftwareObject(otherSo.getKey());
        registry.removeSoftwareObject(so.getKey());
        registry.finalizeRegistry();

        assertFalse(mine.exists());
        assertTrue(others.isDirectory());
    }

    @Test
    public void updateInLaterRunRewritesTheSamePackage() throws Exception {
        String uid = newUID();
        register(SolarisRegistryExample.createSoftwareObject(uid, "1.0", "Product"));
        File dir = new File(PKG, "IS" + uid.substring(0, 7));
        // A marker file: if it still exists afterwards, the update rewrote the package in place
        // instead of deleting and recreating it.
        File kept = new File(dir, "save/kept");
        assertTrue(kept.createNewFile());

        SolarisRegistryServiceImpl registry = SolarisRegistryExample.openRegistry();
        SoftwareObjectKey newKey = registry.updateSoftwareObjectKeyVersion(SolarisRegistryExample.createKey(uid, "1.0"), SolarisRegistryExample.createKey(uid, "2.1"));
        registry.finalizeRegistry();

        // SoftwareObjectKey.equals compares only the UID and version; the new key's instance is
        // copied from the old entry, here 1.
        assertEquals(SolarisRegistryExample.createKey(uid, "2.1"), newKey);
        assertTrue(kept.exists());
        assertEquals("2.1.0.0.DSP=2.1", pkginfo(dir.getName()).getProperty("VERSION"));
        registry = SolarisRegistryExample.openRegistry();
        assertNotNull(registry.getSoftwareObject(newKey));
        assertNull(registry.getSoftwareObject(SolarisRegistryExample.createKey(uid, "1.0")));
    }

    @Test
    public void updateOfUnknownKeyFails() throws Exception {
        String uid = newUID();
        SolarisRegistryServiceImpl registry = SolarisRegistryExample.openRegistry();
        try {
            registry.updateSoftwareObjectKeyVersion(SolarisRegistryExample.createKey(uid, "1.0"), SolarisRegistryExample.createKey(uid, "2.0"));
            fail("updated a key that is not registered");
        }
        catch (ServiceException expected) {
            // The message must name the UID of the key that was not found.
            assertTrue(expected.getMessage().indexOf(uid) >= 0);
        }
    }

    private String newUID() {
        // Produces 32 hex characters. The directories that its derived names would use, for
        // instances 1 and 2, are recorded for cleanup before any package is written.
        String uid = UUID.randomUUID().toString().replace("-", "");
        made.addElement(new File(PKG, "IS" + uid.substring(0, 7)));
        made.addElement(new File(PKG, "IS" + uid.substring(0, 7) + ".2"));
        return uid;
    }

    /**
     * Opens, changes and finalizes its own registry, so each call acts like a separate installer
     * run.
     */
    private void register(GenericSoftwareObject so) throws ServiceException {
        SolarisRegistryServiceImpl registry = SolarisRegistryExample.openRegistry();
        registry.setSoftwareObject(so);
        registry.finalizeRegistry();
    }

    private void remove(SoftwareObjectKey key) throws ServiceException {
        SolarisRegistryServiceImpl registry = SolarisRegistryExample.openRegistry();
        registry.removeSoftwareObject(key);
        registry.finalizeRegistry();
    }

    private File writePkginfo(String name, String text) throws IOException {
        File dir = new File(PKG, name);
        made.addElement(dir);
        dir.mkdirs();
        Files.write(new File(dir, "pkginfo").toPath(), text.getBytes());
        return dir;
    }

    private static Properties pkginfo(String name) throws IOException {
        Properties info = new Properties();
        FileInputStream in = new FileInputStream(new File(PKG, name + "/pkginfo"));
        info.load(in);
        in.close();
        return info;
    }

    /**
     * Depth first, so the children are gone before the directory itself; failed deletions are
     * ignored.
     */
    private static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        file.delete();
    }
}
