package src;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Timer;

/**
 * Watches the file open in the editor for changes made outside of it. The file is polled about
 * once a second by a Swing timer, so the owner is called on the event thread, where it may open
 * dialogs.
 */
public class FileListener {
    private IntelOfflineCompiler owner;
    private File file;
    private long lastModified;
    private Timer timer;

    public FileListener(IntelOfflineCompiler owner) {
        this.owner = owner;
        timer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                checkFile();
            }
        });
    }

    /**
     * Starts watching the file; changes made before this call are not reported.
     */
    public void start(File file) {
        this.file = file;
        lastModified = file.lastModified();
        timer.start();
    }

    /**
     * Ends the watching; harmless when nothing is watched.
     */
    public void stop() {
        timer.stop();
    }

    private void checkFile() {
        if (!file.exists()) {
            // A deletion is reported once: the watching ends before the owner is told.
            timer.stop();
            owner.fileRemoved(file);
        } else if (file.lastModified() != lastModified) {
            // Taken before the owner is told, so an open dialog does not see the same change again.
            lastModified = file.lastModified();
            owner.fileModified(file);
        }
    }
}
