/*
 * Keeps the pure-Java registry in step with the Solaris package database in var/sadm/pkg under the
 * file-system root. On initialization, readVPD parses each package's pkginfo file that carries an
 * ISJE_NAME entry into a GenericSoftwareObject and caches it in nativeSoftwareObjects, keyed by
 * HashKey so that the instance number counts. removeSoftwareObject queues the cached native object
 * in deleted unless an update is running. On finalization, writeVPD deletes the queued package
 * directories, then writes a pkginfo file, an install directory with a preremove script, and a
 * save directory for each modified object. Paired load and write helpers turn keys, versions and
 * references into delimited strings and back.
 */
package com.installshield.wizard.platform.solaris;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.registry.PureJavaRegistryServiceImpl;
import com.installshield.wizard.platform.solaris.extra.SolarisPkginfoExtra;
import com.installshield.wizard.platform.solaris.util.GenericTokenizer;
import com.installshield.wizard.platform.solaris.util.SystemCompatability;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
This class manages the registration of software objects in the native software 
product registry on Solaris.
*/
public class SolarisRegistryServiceImpl extends PureJavaRegistryServiceImpl {
    /* native software objects whose package directories are removed on finalize */
    private Vector deleted = new Vector();

    /**
     * Appended after each parent key in writeParents; loadParents reads the list back with a
     * default StringTokenizer.
     */
    private static final String spaceSeparator = new String(new byte[] {(byte)32});
    private static final String DISPLAY = "DSP";
    /**
     * Marker placed before the formatted version text in a VERSION value; writeSoftwareVersion
     * always emits it after the four numeric parts, and loadSoftwareVersion searches the remaining
     * text for it.
     */
    private static final String DISPLAY_DELIM = DISPLAY + "=";
    /**
     * True only while updateSoftwareObjectKeyVersion is running; removeSoftwareObject reads it to
     * decide whether to queue a deletion.
     */
    private boolean removeForUpdate = false;
    /**
     * Objects read from disk by readVPD, keyed by HashKey; only the first object seen for a key is
     * kept, and later duplicates are ignored.
     */
    private Hashtable nativeSoftwareObjects = new Hashtable();

    /* directory of the native package database */
    private static final String solarisProductRegistry = new File(new StringBuffer().append(File.separator).append("var").append(File.separator).append("sadm").append(File.separator).append("pkg").toString()).getAbsolutePath();

    /**
     * Initialize the RegistryService implementation.
     * @exception ServiceException cannot initialize the registry
     */
    public void initializeRegistry() throws ServiceException {
        // readVPD fills nativeSoftwareObjects, which removeSoftwareObject consults, so the cache
        // exists before any removal is requested.
        super.initializeRegistry();
        readVPD();
    }

    /**
     * Finalize the RegistryService implementation. Commit changes to the
     * registry.
     * @exception ServiceException cannot finalize the registry
     */
    public void finalizeRegistry() throws ServiceException {
        // After the superclass finishes, writeVPD deletes the queued package directories and
        // writes every object returned by getModifiedSoftwarePackages.
        super.finalizeRegistry();
        writeVPD();
    }

    /**
     * Computes score indicating how well this RegistryService implementation
     * supports the current system.
     * @return the system compatibility score when running as root, otherwise 0
     */
    public int getSystemCompatibility() {
        // Only the root user gets a nonzero score; any other user scores 0, and so does an unset
        // user.name, which defaults to notroot.
        if (System.getProperty("user.name", "notroot").equals("root"))
            return SystemCompatability.getScore();
        else
            return 0;
    }

    public SoftwareObjectKey updateSoftwareObjectKeyVersion(SoftwareObjectKey fromKey, SoftwareObjectKey toKey) throws ServiceException {
        // While this flag is set, removeSoftwareObject does not queue the native package for
        // deletion, so an update does not delete its own package directory. It is reset even if
        // the super call throws.
        removeForUpdate = true;
        try {
            return super.updateSoftwareObjectKeyVersion(fromKey, toKey);
        }
        finally {
            removeForUpdate = false;
        }
    }

    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        // Only objects known to the registry are queued, and what is queued is the native object
        // read from disk; when the package was not in the native registry there is nothing to
        // delete, and queuing null would stop writeVPD.
        if (getSoftwareObject(key) != null && !removeForUpdate && getNativeSoftwareObject(key) != null)
            deleted.addElement(getNativeSoftwareObject(key));

        super.removeSoftwareObject(key);
    }

    /**
     * Wraps the key in a HashKey, so the lookup only matches keys that equalsWithInstance accepts;
     * returns null when readVPD found no such package.
     */
    private SoftwareObject getNativeSoftwareObject(SoftwareObjectKey key) {
        HashKey nativeKey = new HashKey(key);
        return nativeSoftwareObjects.containsKey(nativeKey) ? (SoftwareObject)nativeSoftwareObjects.get(nativeKey) : null;
    }

    /**
     * Each entry of the package database is checked for a pkginfo file. Entries without that file
     * are skipped, and so are packages without ISJE_NAME, an entry that writeSoftwareObject always
     * writes. A failure on one package is logged and the loop goes on to the next.
     */
    private void readVPD() 
    {
        File root = new File(solarisProductRegistry);
        String[] packages = root.list();
        // File.list returns null when the path is not a readable directory; then no native
        // packages are cached.
        if (packages == null)
            return;

        SoftwareObject so = null;
        Properties pds = new Properties();
        File pkginfo = null;
        FileInputStream in;

        for (int i = 0; i < packages.length; i++) {
            try {
                // One Properties object is reused for every package, so it is cleared to keep
                // entries from the previous pkginfo out of this one.
                pds.clear();

                pkginfo = new File(new File(root.getAbsolutePath(), packages[i]).getAbsolutePath(), "pkginfo");

                if (!(pkginfo.exists() && pkginfo.isFile())) 
                    continue;

                in = new FileInputStream(pkginfo);
                try {
                    load(pds, in);
                }
                finally {
                    // Closed in finally so that a parse error does not leave the file open; the
                    // exception still reaches the catch below and only this package is skipped.
                    in.close();
                }

                if (pds.getProperty("ISJE_NAME") == null) 
                    continue;

                so = loadSoftwareObject(pds);
    
                // When two packages yield the same key, the one listed first is kept.
                addToNativeSoftwareObjects(so.getKey(), so);
            }
            catch (Exception e) {
                logEvent(this, "err", e);
            }
        }
    }

    private void addToNativeSoftwareObjects(SoftwareObjectKey key, SoftwareObject so) {
        HashKey nativeKey = new HashKey(key);
        if (!nativeSoftwareObjects.containsKey(nativeKey))
            nativeSoftwareObjects.put(nativeKey, so);
    }

    /**
     * Works in two passes: first it removes the queued packages, then it creates or updates the
     * modified ones. An exception that escapes either pass is logged and ends the method.
     */
    private void writeVPD() {
        try {
            FileService fileService = (FileService)getServices().getService("fileService");

            /* delete all marked packages */
            GenericSoftwareObject so;
            String packageName = "";
            int instance = 1;
            
            for (Enumeration allSoftwareObjects = deleted.elements(); allSoftwareObjects.hasMoreElements(); ) {
                so = (GenericSoftwareObject)allSoftwareObjects.nextElement();

                packageName = getSolarisPackageName(so);
                // Rebuilds the directory name the same way writeSoftwareObjectKey builds PKGINST:
                // the PKG stored at load time, or else IS plus the first seven UID characters. For
                // example, UID abcdef1234 gives ISabcdef1, and instance 3 then gives ISabcdef1.3.
                if (packageName.length() == 0)
                    packageName = new StringBuffer().append("IS").append(so.getKey().getUID().substring(0, 7)).toString();

                instance = so.getKey().getInstance();
                if (instance > 1)
                    packageName = new StringBuffer().append(packageName).append(".").append(instance).toString();

                fileService.deleteDirectory(new File(solarisProductRegistry, packageName).getAbsolutePath(), false, true);
            }

            /* create/update */
            Properties pds = new Properties();

            // Each modified object starts from an empty Properties, so entries such as
            // ISJE_REQUIRED.3 from an earlier object with more references cannot leak into its
            // pkginfo.
            for (Enumeration allSos = getModifiedSoftwarePackages(); allSos.hasMoreElements(); ) {
                pds.clear();
                writeSoftwareObject(pds, (SoftwareObject)allSos.nextElement());
            }
        }
        catch (Exception e) {
            logEvent(this, "err", e);
        }
    }

    /**
     * Maps pkginfo entries onto a GenericSoftwareObject. Missing text entries become empty
     * strings; a missing ISJE_IS_PUBLICLY_SHAREABLE reads as false, ISJE_IS_ACTIVE as true and
     * ISJE_INSTALL_STATUS as 0, while ISJE_UNINSTALLER stays null. PKG is kept as the
     * solaris_pkginfo extra, so writeVPD can find the directory again.
     */
    private SoftwareObject loadSoftwareObject(Properties pds) {
        GenericSoftwareObject gso = new GenericSoftwareObject();

        //associated with solaris "NAME" property 
        gso.setName(pds.getProperty("NAME", ""));

        //associated with solaris "ISJE_NAME" property - the name displayed to the user
        gso.setDisplayName(pds.getProperty("ISJE_NAME", ""));

        gso.setDescription(pds.getProperty("DESC", ""));
        gso.setVendor(pds.getProperty("VENDOR", ""));
        gso.setVendorWebsite(pds.getProperty("ISJE_WEB", ""));
        gso.setProductNumber(pds.getProperty("ISJE_PRODUCT_NUMBER", ""));
        gso.setInstallLocation(pds.getProperty("BASEDIR", ""));
        gso.setSources(loadSources(pds.getProperty("ISJE_SOURCES")));
        gso.setRequired(loadRequired(pds));
        gso.setParents(loadParents(pds));
        gso.setCompatibleVersions(loadCompatibleVersions(pds));
        gso.setPubliclyShareable(Boolean.valueOf(pds.getProperty("ISJE_IS_PUBLICLY_SHAREABLE", new Boolean(false).toString())));
        gso.setUninstaller(pds.getProperty("ISJE_UNINSTALLER"));
        gso.setActive(Boolean.valueOf(pds.getProperty("ISJE_IS_ACTIVE", new Boolean(true).toString())));
        // A non-numeric ISJE_INSTALL_STATUS throws NumberFormatException, which readVPD catches,
        // so that package is skipped.
        gso.setInstallStatus(Integer.parseInt(pds.getProperty("ISJE_INSTALL_STATUS", Integer.toString(0))));
        gso.setKey(loadSoftwareObjectKey(pds));
        setSolarisPackageName(pds, gso);

        return gso;
    }

    /**
     * Objects already queued for deletion are not written. Null strings go through assertNotNull
     * because Properties rejects null values, and every file also gets the fixed CATEGORY, ARCH,
     * ISJE_VPD_VERSION and CLASSES entries.
     */
    private void writeSoftwareObject(Properties pds, SoftwareObject so) {
        if (deleted.contains(so))
            return;

        pds.put("NAME", assertNotNull(so.getName()));
        pds.put("ISJE_NAME", assertNotNull(so.getDisplayName()));
        pds.put("DESC", assertNotNull(so.getDescription()));
        pds.put("VENDOR", assertNotNull(so.getVendor()));
        pds.put("ISJE_WEB", assertNotNull(so.getVendorWebsite()));
        pds.put("ISJE_PRODUCT_NUMBER", assertNotNull(so.getProductNumber()));
        pds.put("BASEDIR", assertNotNull(so.getInstallLocation()));
        pds.put("ISJE_SOURCES", writeSources(so.getSources()));

        writeRequired(pds, so.getRequired());
        writeParents(pds, so.getParents());
        writeCompatibleVersions(pds, so.getCompatibleVersions());

        pds.put("ISJE_IS_PUBLICLY_SHAREABLE", new Boolean(so.isPubliclyShareable()).toString());
        pds.put("ISJE_UNINSTALLER", assertNotNull(so.getUninstaller()));
        pds.put("ISJE_IS_ACTIVE", new Boolean(so.isActive()).toString());
        pds.put("ISJE_INSTALL_STATUS", Integer.toString(so.getInstallStatus()));
        // Also sets PKGINST and PKG, and the file paths below are built from PKGINST, so this call
        // must come before them.
        writeSoftwareObjectKey(pds, so.getKey());

        pds.put("CATEGORY", "application");
        pds.put("ARCH", System.getProperty("os.arch"));
        pds.put("ISJE_VPD_VERSION", "4.5");
        pds.put("CLASSES", "none");

        try {
            // PKGINST names the package directory, for example ISabcdef1.2 for a second instance;
            // pkginfo, install and save all live inside it.
            File pkginfo = new File(new File(solarisProductRegistry, pds.getProperty("PKGINST")).getAbsolutePath(), "pkginfo");

            File pkgDir = new File(pkginfo.getParent());
            if (!pkgDir.exists())
                pkgDir.mkdirs();

            FileOutputStream out = new FileOutputStream(pkginfo.getAbsolutePath());
            // save writes two # header lines and then the entries sorted by key.
            save(pds, out, "VPD created by InstallShield MultiPlatform Installer");
            out.close();

            File install = new File(new File(solarisProductRegistry, pds.getProperty("PKGINST")).getAbsolutePath(), "install");
            // mkdir returns false when the directory already exists, so the result is checked with
            // exists and isDirectory instead; an existing install directory is reused and its
            // preremove script rewritten.
            install.mkdir();
            if (install.exists() && install.isDirectory()) 
                writePreremoveScript(install, so.getUninstaller());
            else 
                logEvent(this, "wrn", new StringBuffer().append("'install' directory can't be created while registering the solaris software package - ").append(so.getName()).toString());

            File save = new File(new File(solarisProductRegistry, pds.getProperty("PKGINST")).getAbsolutePath(), "save");
            save.mkdir(); 
        }
        catch (Exception e) {
            logEvent(this, "wrn", e);
        }
    }

    /**
     * Writes install/preremove, a shell script that prints a notice and exits with status 1. The
     * uninstaller path appears in the notice only when that file exists on disk.
     */
    private void writePreremoveScript(File install, String uninstaller) throws IOException {
        StringBuffer preremove = new StringBuffer();
        preremove.append("#!/bin/sh").append('\n');
        preremove.append("echo \"InstallShield MultiPlatform...\"").append('\n');

        if (uninstaller != null && (new File(uninstaller)).exists())
            preremove.append(new StringBuffer().append("echo \"This Solaris Package should be uninstalled only using the Universal product uninstaller located at ").append(uninstaller).append("\"").toString()).append('\n');
        else
            preremove.append("echo \"This Solaris Package should be uninstalled only using the Universal product uninstaller\"").append('\n');

        preremove.append("exit 1").append('\n');

        FileOutputStream out = new FileOutputStream(new File(install, "preremove"));
        // getBytes encodes the script with the platform default charset.
        ByteArrayInputStream in = new ByteArrayInputStream(preremove.toString().getBytes());

        CoreFileUtils.copy(in, out);
        in.close();
        out.flush();
        out.close();
    }

    private String[] loadSources(String sourcesText) {
        return (new String[0]);
    }

    private String writeSources(String[] sources) {
        return "";
    }

    /**
     * Reads ISJE_REQUIRED_COUNT, default 0, and then entries ISJE_REQUIRED.1 through
     * ISJE_REQUIRED.n; a count of 2, for example, reads ISJE_REQUIRED.1 and ISJE_REQUIRED.2, each
     * parsed by loadSoftwareObjectReference.
     */
    private SoftwareObjectReference[] loadRequired(Properties pds) {
        SoftwareObjectReference[] result;
        int numRequired = Integer.parseInt(pds.getProperty("ISJE_REQUIRED_COUNT", Integer.toString(0)));

        if (numRequired == 0) {
            result = new SoftwareObjectReference[0];
        }
        else {
            result = new SoftwareObjectReference[numRequired];

            for (int i = 0; i < numRequired; i++) 
                result[i] = loadSoftwareObjectReference(pds.getProperty(new StringBuffer().append("ISJE_REQUIRED").append(".").append((i + 1)).toString()));
        }

        return result;
    }

    /**
     * Inverse of loadRequired: numbering starts at 1, and the count is always written, as 0 for an
     * empty array.
     */
    private void writeRequired(Properties pds, SoftwareObjectReference[] required) {
        if (required.length > 0) {
            pds.put("ISJE_REQUIRED_COUNT", Integer.toString(required.length));

            for (int i = 0; i < required.length; i++) 
                pds.put(new StringBuffer().append("ISJE_REQUIRED").append(".").append((i + 1)).toString(), writeSoftwareObjectReference(required[i]));
        }
        else
            pds.put("ISJE_REQUIRED_COUNT", Integer.toString(0));
    }

    /**
     * Parses the four |-separated fields written by writeSoftwareObjectReference, in order: key,
     * sources, resolution preference and display name.
     */
    private SoftwareObjectReference loadSoftwareObjectReference(String referenceText) {
        GenericTokenizer parser = new GenericTokenizer(referenceText, 4, "|");
        SoftwareObjectReference result = new SoftwareObjectReference();

        result.setKey(loadSoftwareObjectKey(parser.nextToken()));
        result.setSources(loadSources(parser.nextToken()));

        try {
            result.setResolutionPreference(Integer.parseInt(parser.nextToken()));
        }
        catch (NumberFormatException e) {
            // Fallback when the preference field is not a number, for example when it is empty.
            result.setResolutionPreference(2);
        }

        // the last token is the display name
        result.setDisplayName(parser.nextToken());

        return (result);
    }

    private String writeSoftwareObjectReference(SoftwareObjectReference ref) {
        StringBuffer result = new StringBuffer();
        result.append(writeSoftwareObjectKey(ref.getKey())).append("|");
        result.append(writeSources(ref.getSources())).append("|");
        result.append(Integer.toString(ref.getResolutionPreference())).append("|");
        result.append(ref.getDisplayName());
        return (result.toString());
    }

    /**
     * Splits ISJE_PARENTS into uid:version:instance strings; an empty value gives an empty array.
     */
    private SoftwareObjectKey[] loadParents(Properties pds) {
        StringTokenizer parser = new StringTokenizer(pds.getProperty("ISJE_PARENTS"));
        Vector temp = new Vector();
        while (parser.hasMoreTokens()) 
            temp.addElement(loadSoftwareObjectKey(parser.nextToken()));

        SoftwareObjectKey[] result = new SoftwareObjectKey[temp.size()];
        temp.copyInto(result);
        return result;
    }

    /**
     * Every key, the last one included, is followed by the separator; loadParents ignores the
     * trailing one.
     */
    private void writeParents(Properties pds, SoftwareObjectKey[] parents) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < parents.length; i++) 
            result.append(writeSoftwareObjectKey(parents[i])).append(spaceSeparator);

        pds.put("ISJE_PARENTS", result.toString());
    }

    /**
     * getNextToken returns an empty string for a missing field, and an empty or non-numeric
     * instance falls back to 1, so abc:1.0.0.0.DSP= yields UID abc and instance 1.
     */
    private SoftwareObjectKey loadSoftwareObjectKey(String keyText) {
        StringTokenizer parser = new StringTokenizer(keyText, ":");
        SoftwareObjectKey result = new SoftwareObjectKey();

        result.setUID(getNextToken(parser));
        result.setVersion(loadSoftwareVersion(getNextToken(parser)));
        try {
            result.setInstance(Integer.parseInt(getNextToken(parser)));
        }
        catch (NumberFormatException e) {
            result.setInstance(1);
        }
        return result;
    }

    private String writeSoftwareObjectKey(SoftwareObjectKey key) {
        StringBuffer result = new StringBuffer();
        result.append(key.getUID()).append(":");
        result.append(writeSoftwareVersion(key.getVersion())).append(":");
        result.append(Integer.toString(key.getInstance()));

        return result.toString();
    }

    /**
     * Reads the UID from ISJE_UID and the version from VERSION.
     */
    private SoftwareObjectKey loadSoftwareObjectKey(Properties pds) {
        SoftwareObjectKey result = new SoftwareObjectKey();

        result.setUID(pds.getProperty("ISJE_UID"));
        result.setVersion(loadSoftwareVersion(pds.getProperty("VERSION")));

        /* the instance follows the '.' in PKGINST; defaults to 1 */
        String PKGINST = pds.getProperty("PKGINST");
        int instanceDelim = PKGINST.indexOf(".");
        int instance = 1;

        // A '.' at position 0 is ignored. ISabcdef1.3 yields 3, while a suffix that is not a
        // number is dropped by the empty catch and leaves the instance at 1.
        if (instanceDelim > 0) {
            try {
                instance = Integer.parseInt(PKGINST.substring(instanceDelim + 1));
            }
            catch (NumberFormatException e) { }
        }

        result.setInstance(instance);
        return result;
    }

    /**
     * Writes ISJE_UID, VERSION, PKGINST and PKG. PKGINST gets a .instance suffix only when the
     * instance is above 1, for example ISabcdef1.2, while PKG never has one.
     */
    private void writeSoftwareObjectKey(Properties pds, SoftwareObjectKey key) {
        pds.put("ISJE_UID", key.getUID().trim());
        pds.put("VERSION", writeSoftwareVersion(key.getVersion()));

        try {
            /* package name of the registered object, or one derived from the UID */
            String packageName = getSolarisPackageName(getSoftwareObject(key));
            if (packageName.length() == 0)
                packageName = new StringBuffer().append("IS").append(key.getUID().substring(0, 7)).toString();

            if (key.getInstance() > 1)
                pds.put("PKGINST", new StringBuffer().append(packageName).append(".").append(key.getInstance()).toString());
            else 
                pds.put("PKGINST", packageName);

            pds.put("PKG", packageName);
        }
        catch (ServiceException se) { }
    }

    /**
     * The four numeric parts are read from the tokenizer; everything after DSP= in the text the
     * tokenizer reports as remaining becomes the formatted version. A remainder of DSP=2.1 gives
     * 2.1, and a remainder without DSP= gives an empty formatted version.
     */
    private SoftwareVersion loadSoftwareVersion(String versionText) {
        SoftwareVersion result = new SoftwareVersion();
        GenericTokenizer tokens = new GenericTokenizer(versionText, 5, ".");

        result.setMajor(tokens.nextToken());
        result.setMinor(tokens.nextToken());
        result.setUpdate(tokens.nextToken());
        result.setMaintenance(tokens.nextToken());

        // there may or may not be a formatted version in the string
        String formattedVersion = "";
        String remaining = tokens.remaining();
        int delimLoc = remaining.indexOf(DISPLAY_DELIM);
        if (delimLoc != -1)
            formattedVersion = remaining.substring(delimLoc + DISPLAY_DELIM.length());

        result.setFormatted(formattedVersion);

        return result;
    }

    /**
     * Swallows the exception from an exhausted tokenizer and returns an empty string, so missing
     * trailing fields do not stop parsing.
     */
    private String getNextToken(StringTokenizer parser) {
        String result = "";
        try {
            result = parser.nextToken();
        } catch (Exception e) {}
        return result;
    }

    /**
     * The DSP= marker is written even when the formatted version is empty, for example
     * 1.2.0.0.DSP=, and loadSoftwareVersion then reads an empty formatted version.
     */
    private String writeSoftwareVersion(SoftwareVersion version) {
        StringBuffer result = new StringBuffer();
        result.append(version.getMajor()).append(".");
        result.append(version.getMinor()).append(".");
        result.append(version.getUpdate()).append(".");
        result.append(version.getMaintenance()).append(".").append(DISPLAY_DELIM);
        result.append(version.getFormatted());
        return result.toString();
    }

    private SoftwareVersion[] loadCompatibleVersions(Properties pds) {
        return new SoftwareVersion[0];
    }

    private void writeCompatibleVersions(Properties pds, SoftwareVersion[] compatible) {
    }

    /**
     * Properties extends Hashtable, which throws on null values, so null fields are stored as
     * empty strings.
     */
    private Object assertNotNull(Object obj) {
        return (obj != null ? obj : "");
    }
    
    /**
     * Scans the extended properties for the solaris_pkginfo entry set by setSolarisPackageName and
     * returns its package name. It returns an empty string for null or non-generic objects or when
     * the entry is missing, and callers then derive the name from the UID.
     */
    private String getSolarisPackageName(SoftwareObject so) {
        String result = "";

        if (so != null && so instanceof GenericSoftwareObject) {
            Dictionary ext = ((GenericSoftwareObject)so).getExtendedProperties();
            Object key, val;
            
            for (Enumeration obs = ext.keys(); obs.hasMoreElements(); ) {
                key = obs.nextElement();
                val = ext.get(key);

                if (key.equals("solaris_pkginfo") && val instanceof SolarisPkginfoExtra)
                    result = ((SolarisPkginfoExtra)val).getPkg();
            }
        }

        return result;
    }

    /**
     * The cast needs a GenericSoftwareObject, which loadSoftwareObject always passes;
     * getSolarisPackageName reads the value back later.
     */
    private void setSolarisPackageName(Properties pds, SoftwareObject so) {
        SolarisPkginfoExtra pkginfo = new SolarisPkginfoExtra();
        pkginfo.setPkg(pds.getProperty("PKG"));
        ((GenericSoftwareObject)so).getExtendedProperties().put("solaris_pkginfo", pkginfo);
    }

    /**
     * reads pkginfo files
     */
    private void load(Properties pds, InputStream in) throws IOException {
        // Lines starting with # or !, and lines whose first '=' is missing or in column 0, are
        // skipped. Other lines are split at the first '=' and both sides are trimmed, so
        // VERSION=1.0.0.0.DSP=1.0 keeps 1.0.0.0.DSP=1.0 as its value.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String aLine = reader.readLine().trim();

        int delim = -1;
        while (aLine != null) {
            delim = aLine.indexOf("=");

            if (aLine.startsWith("#") || aLine.startsWith("!") || delim <= 0) {
                aLine = reader.readLine();
                continue;
            }

            pds.put(aLine.substring(0, delim).trim(), aLine.substring(delim + 1).trim());

            aLine = reader.readLine();
        }

        reader.close();
    }

    /**
     * writes out pkginfo files, sorting everything alphabetically
     */
    private void save(Properties pds, OutputStream out, String comment) {
        /* written by hand instead of pds.save(out, comment) so that the keys come out sorted */
        PrintWriter writer = new PrintWriter(out);
        // Header lines start with #, so load skips them when the file is read back.
        writer.println(new StringBuffer().append("# ").append(comment).toString());
        writer.println(new StringBuffer().append("# ").append(Calendar.getInstance().getTime().toString()).toString());

        String key;
        Enumeration allKeys = pds.keys();

        // Insertion sort into an array sized to the entry count: each key is placed before the
        // first filled slot holding a larger key, and the later slots shift up by one. For
        // example, keys B, A, C fill the array as [B], [A,B], [A,B,C].
        String[] keyBuffer = new String[pds.size()];
        for (int i = 0; i < keyBuffer.length; i++) {
            key = (String)allKeys.nextElement();

            for (int k = 0; k < keyBuffer.length; k++) {
                if (keyBuffer[k] == null) {
                    keyBuffer[k] = key;
                    break;
                }
                else if (key.compareTo(keyBuffer[k]) >= 0)
                    continue;
                else {
                    /* insert and upshift */
                    for (int c = (keyBuffer.length - 1); c > k; c--)
                        keyBuffer[c] = keyBuffer[c - 1];

                    keyBuffer[k] = key;
                    break;
                }
            }
        }

        // Values are written unescaped as key=value, which load parses by splitting at the first
        // '='.
        for (int i = 0; i < keyBuffer.length; i++)
            writer.println(new StringBuffer().append(keyBuffer[i]).append("=").append(pds.getProperty(keyBuffer[i])).toString());

        writer.flush();
        writer.close();
    }

    /**
     * Hashtable key wrapping a SoftwareObjectKey, with the instance taken into
     * account by hashCode and equals
     */
    private class HashKey {
        private SoftwareObjectKey key;

        HashKey(SoftwareObjectKey key) {
            this.key = key;
        }

        public SoftwareObjectKey getKey() {
            return (key);
        }

        public int hashCode() {
            // Adds the hash of the instance as text to the key's hash; instance 2, for example,
            // adds "2".hashCode(), which is 50.
            return (key.hashCode() + String.valueOf(key.getInstance()).hashCode());
        }

        public boolean equals(Object obj) {
            boolean val = false;
            // A HashKey that wraps null is never equal to anything, not even itself.
            if (obj instanceof HashKey && key != null) 
                val = key.equalsWithInstance(((HashKey)obj).getKey());

            return val;
        }
    }
}
