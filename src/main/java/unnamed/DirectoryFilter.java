package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * A file filter to filter out regular files, and only accept folders.
 */
public final class DirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        // Missing paths also return false, so they are dropped.
        return pathname.isDirectory();
    }
}
