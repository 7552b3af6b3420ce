package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

/**
The file operations that the registry services use.
*/
public interface FileService {
    /**
     * Deletes a directory.
     * @param directory the directory to delete
     * @param onlyIfEmpty leave the directory alone when it is not empty
     * @param deleteContents delete everything below the directory first
     * @exception ServiceException the directory is still there
     */
    public void deleteDirectory(String directory, boolean onlyIfEmpty, boolean deleteContents) throws ServiceException;
}
