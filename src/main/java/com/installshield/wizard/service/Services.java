package com.installshield.wizard.service;

import java.util.Hashtable;

/**
This class holds the services of a wizard by name.
*/
public class Services {
    private Hashtable services = new Hashtable();

    /**
     * Setting a name again replaces the earlier service. Hashtable throws NullPointerException for
     * a null name or service.
     */
    public void setService(String name, Object service) {
        services.put(name, service);
    }

    /**
     * Returns the service set under the name.
     * @exception ServiceException no service was set under the name
     */
    public Object getService(String name) throws ServiceException {
        Object service = services.get(name);
        // A Hashtable cannot hold null, so null here can only mean that nothing was set under the
        // name.
        if (service == null)
            throw new ServiceException(new StringBuffer().append("service not found: ").append(name).toString());

        return service;
    }
}
