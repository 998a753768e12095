/*
 * Callback that receives the files a user picked; MainFrame imports through LoadHandler this way.
 */
package ui;

import java.io.File;

public interface FileHandler
{
    void handleFiles(File[] files);
}
