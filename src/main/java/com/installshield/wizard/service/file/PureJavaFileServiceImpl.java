/*
 * Deletes a directory using java.io only, first recursing into its subdirectories when asked, and
 * judges success by whether the directory still exists afterwards.
 */
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;

/**
This class implements the FileService with java.io only.
*/
public class PureJavaFileServiceImpl implements FileService {
    public void deleteDirectory(String directory, boolean onlyIfEmpty, boolean deleteContents) throws ServiceException {
        File dir = new File(directory);

        if (deleteContents) {
            File[] contents = dir.listFiles();
            // listFiles returns null for a path that is not a readable directory, and then the
            // loop is skipped. A file that cannot be deleted is passed over, which makes the final
            // existence check throw.
            for (int i = 0; contents != null && i < contents.length; i++) {
                if (contents[i].isDirectory())
                    deleteDirectory(contents[i].getAbsolutePath(), false, true);
                else
                    contents[i].delete();
            }
        }

        String[] left = dir.list();
        if (onlyIfEmpty && left != null && left.length > 0)
            return;

        dir.delete();
        if (dir.exists())
            throw new ServiceException(new StringBuffer().append("directory could not be deleted: ").append(directory).toString());
    }
}
