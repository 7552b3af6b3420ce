/*
 * Command-line driver that runs one registry operation from start to finish. main checks the
 * argument count, opens a SolarisRegistryServiceImpl with a file service attached, runs score,
 * register, remove or update, then finalizes the registry and prints one line. createKey and
 * createSoftwareObject turn text arguments into keys and objects; the test calls these and
 * openRegistry too, so it sets up the registry the same way. A ServiceException prints its message
 * and exits with status 1; when the operation itself fails, finalizeRegistry is skipped.
 */
package com.installshield.wizard.platform.solaris;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.PureJavaFileServiceImpl;

import java.util.StringTokenizer;

/**
Plays the part of the installer that loads the Solaris registry service: it hands the
service its file service, initializes it, does one sub-command and finalizes it.
*/
public class SolarisRegistryExample {
    private static final String USAGE = "usage: score | register UID VERSION NAME | remove UID VERSION | update UID FROMVERSION TOVERSION";

    public static void main(String[] args) {
        String command = args.length > 0 ? args[0] : "";
        // The count includes the command itself: score needs 1, register and update need 4, remove
        // needs 3. An unknown command gets -1, which no array length can equal, so it prints the
        // usage too. Example: "remove ABC 1.2" has length 3 and passes.
        int expected = command.equals("score") ? 1 : command.equals("register") || command.equals("update") ? 4 : command.equals("remove") ? 3 : -1;
        if (args.length != expected) {
            System.err.println(USAGE);
            // Status 2 marks a usage error, kept apart from status 1 for a failed service call.
            System.exit(2);
        }

        try {
            SolarisRegistryServiceImpl registry = openRegistry();

            String result;
            if (command.equals("score"))
                result = new StringBuffer().append("system compatibility: ").append(registry.getSystemCompatibility()).toString();
            else if (command.equals("register")) {
                GenericSoftwareObject so = createSoftwareObject(args[1], args[2], args[3]);
                registry.setSoftwareObject(so);
                result = new StringBuffer().append("registered ").append(describe(so.getKey())).toString();
            }
            else if (command.equals("remove")) {
                registry.removeSoftwareObject(createKey(args[1], args[2]));
                result = new StringBuffer().append("removed ").append(args[1]).append(" ").append(args[2]).toString();
            }
            else
                result = new StringBuffer().append("updated to ").append(describe(registry.updateSoftwareObjectKeyVersion(createKey(args[1], args[2]), createKey(args[1], args[3])))).toString();

            // Reached only after the operation succeeded, and the result is printed only after the
            // write succeeded.
            registry.finalizeRegistry();
            System.out.println(result);
        }
        catch (ServiceException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Creates the registry service, hands it the file service and initializes it.
     */
    static SolarisRegistryServiceImpl openRegistry() throws ServiceException {
        SolarisRegistryServiceImpl registry = new SolarisRegistryServiceImpl();
        // Set before initializeRegistry so the service is in place from the first call on;
        // Services.getService throws for a name that was never set.
        registry.getServices().setService("fileService", new PureJavaFileServiceImpl());
        registry.initializeRegistry();
        return registry;
    }

    /**
     * Creates the software object that register records: NAME is its name and display name.
     */
    static GenericSoftwareObject createSoftwareObject(String uid, String version, String name) {
        GenericSoftwareObject so = new GenericSoftwareObject();
        so.setKey(createKey(uid, version));
        so.setName(name);
        so.setDisplayName(name);
        return so;
    }

    /**
     * Builds the key of instance 1 for a UID and a version such as "1.2" or "1.2.0.3".
     */
    static SoftwareObjectKey createKey(String uid, String version) {
        // StringTokenizer drops empty pieces, so "1..2" gives 1 and 2. Missing parts stay "0" and
        // any part past the fourth is ignored: "1.2" gives 1, 2, 0, 0.
        StringTokenizer parts = new StringTokenizer(version, ".");
        String[] numbers = new String[] {"0", "0", "0", "0"};
        for (int i = 0; i < numbers.length && parts.hasMoreTokens(); i++)
            numbers[i] = parts.nextToken();

        SoftwareVersion softwareVersion = new SoftwareVersion();
        softwareVersion.setMajor(numbers[0]);
        softwareVersion.setMinor(numbers[1]);
        softwareVersion.setUpdate(numbers[2]);
        softwareVersion.setMaintenance(numbers[3]);
        softwareVersion.setFormatted(version);

        // The instance keeps its default of 1.
        SoftwareObjectKey key = new SoftwareObjectKey();
        key.setUID(uid);
        key.setVersion(softwareVersion);
        return key;
    }

    /**
     * Example: UID X with version "1.2" and instance 1 gives "X 1.2 instance 1".
     */
    private static String describe(SoftwareObjectKey key) {
        return new StringBuffer().append(key.getUID()).append(" ").append(key.getVersion().getFormatted()).append(" instance ").append(key.getInstance()).toString();
    }
}
