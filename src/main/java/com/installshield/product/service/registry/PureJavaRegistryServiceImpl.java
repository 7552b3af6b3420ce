package com.installshield.product.service.registry;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.Services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
This class keeps the registered software objects in a file of its own, vpd.ser in the user's
home directory, written with Java serialization. Platform registries extend it.
*/
public class PureJavaRegistryServiceImpl {
    private Services services = new Services();
    /* all registered software objects */
    private Vector softwareObjects = new Vector();
    /* software objects set or updated since initializeRegistry */
    private Vector modified = new Vector();
    private File registryFile;

    /**
     * Loads the registered software objects; a missing file is an empty registry.
     * @exception ServiceException the registry file cannot be read
     */
    public void initializeRegistry() throws ServiceException {
        // The path is read from user.home on every call, so changing that property between runs
        // points to another file.
        registryFile = new File(System.getProperty("user.home"), "vpd.ser");
        // Both lists are reset, so a second initialize drops the earlier state and starts with
        // nothing modified.
        softwareObjects = new Vector();
        modified = new Vector();

        // With no file the registry stays empty, and finalizeRegistry creates the file.
        if (!registryFile.exists())
            return;

        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(registryFile));
            // The file holds a single Vector. Any failure, a wrong type included, becomes the
            // ServiceException below with the file name and the cause's text.
            softwareObjects = (Vector)in.readObject();
            in.close();
        }
        catch (Exception e) {
            throw new ServiceException(new StringBuffer().append("cannot read ").append(registryFile).append(": ").append(e).toString());
        }
    }

    /**
     * Writes the registered software objects back to the registry file. The modified ones
     * are still enumerated afterwards.
     * @exception ServiceException the registry file cannot be written
     */
    public void finalizeRegistry() throws ServiceException {
        try {
            // Overwrites the whole file. initializeRegistry must have run first, because it sets
            // registryFile.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(registryFile));
            out.writeObject(softwareObjects);
            out.close();
        }
        catch (Exception e) {
            throw new ServiceException(new StringBuffer().append("cannot write ").append(registryFile).append(": ").append(e).toString());
        }
    }

    /**
     * Registers a software object, replacing one with the same key and instance.
     */
    public void setSoftwareObject(SoftwareObject so) throws ServiceException {
        // The old entry is removed first, so each key and instance is held at most once. A
        // replaced object moves to the end of both lists.
        removeFrom(softwareObjects, so.getKey());
        removeFrom(modified, so.getKey());
        softwareObjects.addElement(so);
        modified.addElement(so);
    }

    /**
     * @return the software object with the key and instance, or null
     */
    public SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        int index = indexOf(softwareObjects, key);
        return index == -1 ? null : (SoftwareObject)softwareObjects.elementAt(index);
    }

    public Enumeration getModifiedSoftwarePackages() {
        return modified.elements();
    }

    /**
     * Removing a key that is not registered does nothing.
     */
    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        removeFrom(softwareObjects, key);
        removeFrom(modified, key);
    }

    /**
     * Moves the software object registered under fromKey to the version of toKey.
     * @return the new key
     * @exception ServiceException nothing is registered under fromKey
     */
    public SoftwareObjectKey updateSoftwareObjectKeyVersion(SoftwareObjectKey fromKey, SoftwareObjectKey toKey) throws ServiceException {
        SoftwareObject so = getSoftwareObject(fromKey);
        if (so == null)
            throw new ServiceException(new StringBuffer().append("software object not registered: ").append(fromKey.getUID()).append(" ").append(fromKey.getVersion().getFormatted()).toString());

        // This must happen before setKey, because removal matches the stored object's key against
        // fromKey and would miss it once the key has changed.
        removeSoftwareObject(fromKey);

        // Only the version comes from toKey. The stored object keeps its UID and instance, and
        // toKey's UID and instance are ignored.
        SoftwareObjectKey newKey = new SoftwareObjectKey();
        newKey.setUID(so.getKey().getUID());
        newKey.setInstance(so.getKey().getInstance());
        newKey.setVersion(toKey.getVersion());
        ((GenericSoftwareObject)so).setKey(newKey);

        // Adding it again also puts the object among the modified ones.
        setSoftwareObject(so);
        return newKey;
    }

    public Services getServices() {
        return services;
    }

    /**
     * Prints one line to standard error: the type, the source's class and the message.
     */
    public void logEvent(Object source, String type, Object message) {
        // source must not be null.
        System.err.println(new StringBuffer().append(type).append(" ").append(source.getClass().getName()).append(": ").append(message).toString());
    }

    private static int indexOf(Vector objects, SoftwareObjectKey key) {
        for (int i = 0; i < objects.size(); i++) {
            // The instance counts, so instance 2 of the same UID and version is a separate entry.
            if (((SoftwareObject)objects.elementAt(i)).getKey().equalsWithInstance(key))
                return i;
        }
        return -1;
    }

    private static void removeFrom(Vector objects, SoftwareObjectKey key) {
        int index = indexOf(objects, key);
        if (index != -1)
            objects.removeElementAt(index);
    }
}
