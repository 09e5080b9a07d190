/*
 * Tracks the temporary files behind raster mapped buffers and deletes them. `bufferFiles` weakly
 * maps each buffer to its file: `createTempFileFor` adds entries, and `releaseFile`,
 * `removeAllFiles` and the idle timer remove them. Loading the class sweeps the temp directory for
 * files with the prefix and suffix, as does `removeAllFiles`. `scheduleIdleRelease` queues
 * buffer/file pairs in `idleBufferFiles` and restarts one non-repeating Swing timer. When it
 * fires, the timer closes each queued map, frees memory, deletes the files and empties the queue.
 */
package ilog.views.maps.raster;

import ilog.views.maps.IlvMapUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.Timer;

public class IlvRasterTemporaryFileManager {

  // The sweep of files left by a previous application deletes every temporary file with this
  // prefix and the suffix below, so the prefix is this library's own.
  static final String TEMP_FILE_PREFIX = "ilvraster";
  static final String TEMP_FILE_SUFFIX = ".tmp";

  /**
   * Weak keys let a buffer that is no longer referenced drop out of the map.
   */
  static final WeakHashMap bufferFiles;

  static {
    bufferFiles = new WeakHashMap();
    // delete files from a previous application
    deleteStaleTempFiles();
    // Assigned after the sweep, which does not use it.
    idleBufferFiles = new WeakHashMap();
  }

  static File createTempFileFor(IlvRasterMappedBuffer buffer,
                                String nameSuffix) throws IOException {
    File f = File.createTempFile(TEMP_FILE_PREFIX, nameSuffix + TEMP_FILE_SUFFIX);
    // A fallback so the file is deleted at JVM exit if no release runs.
    f.deleteOnExit();
    synchronized (bufferFiles) {
      bufferFiles.put(buffer, f);
    }
    return f;
  }

  private static void deleteFile(File file) {
    try {
      if (file != null) {
        if (file.exists()) {
          // The result of delete is ignored, and a SecurityException is swallowed.
          file.delete();
        }
      }
    } catch (SecurityException e) {
    }
  }

  /**
   * Each call restarts the countdown, so every queued file is released delayMillis after the
   * latest call; the first call creates the timer.
   */
  static void scheduleIdleRelease(final IlvRasterMappedBuffer buffer, File file, int delayMillis) {
    synchronized(idleBufferFiles) {
      if (cleanupTimer == null) {
        cleanupTimer = new Timer(delayMillis, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            synchronized (idleBufferFiles) {
              // Every queued map is closed, and memory freed, before any file is deleted.
              for (IlvRasterMappedBuffer buffer : (Set<IlvRasterMappedBuffer>) idleBufferFiles.keySet()) {
                buffer.closeMap();
              }              
              IlvMapUtil.freeMemoryNow(null);
              for (IlvRasterMappedBuffer buffer : (Set<IlvRasterMappedBuffer>) idleBufferFiles.keySet()) {
                File f = (File) idleBufferFiles.get(buffer);
                if (f != null) {
                  deleteFile(f);
                  synchronized (bufferFiles) {
                    bufferFiles.remove(buffer);
                  }
                }
              }
              idleBufferFiles.clear();
              // another pass to free unused IlvRasterMappedBuffer
              IlvMapUtil.freeMemoryNow(null);
            }
          }
        });
        synchronized (idleBufferFiles) {
          idleBufferFiles.put(buffer, file);
        }
        cleanupTimer.setRepeats(false);
        cleanupTimer.setInitialDelay(delayMillis);
        cleanupTimer.start();
      } else {
        // Stopping before setting the delay makes the countdown start again from the new delay.
        cleanupTimer.stop();
        cleanupTimer.setInitialDelay(delayMillis);
        synchronized (idleBufferFiles) {
          idleBufferFiles.put(buffer, file);
        }
        cleanupTimer.start();
      }
    }
  }

  /**
   * A null file does nothing; otherwise the map is closed and memory freed before the file is
   * deleted.
   */
  static void releaseFile(IlvRasterMappedBuffer buffer, File file) {
    if (file != null) {
      buffer.closeMap();
      IlvMapUtil.freeMemoryNow(null);
      deleteFile(file);
      synchronized (bufferFiles) {
        bufferFiles.remove(buffer);
      }
    }
  }

  /**
   * Closes all tracked maps and forgets them, then deletes by name pattern every matching file in
   * the temp directory.
   */
  public static void removeAllFiles() {
    synchronized (bufferFiles) {
      for (IlvRasterMappedBuffer buffer : (Set<IlvRasterMappedBuffer>) bufferFiles.keySet()) {
        buffer.closeMap();
      }
      bufferFiles.clear();
    }
    IlvMapUtil.freeMemoryNow(null);
    deleteStaleTempFiles();
  }

  static void deleteStaleTempFiles() {
    File tmpDir = null;
    try {
      // A throwaway file used only to find the temp directory; its name matches the filter, so the
      // sweep below deletes it too.
      File tmpFile = File.createTempFile(TEMP_FILE_PREFIX, 'a' + TEMP_FILE_SUFFIX);
      tmpDir = tmpFile.getParentFile();
      tmpFile = null;
    } catch (IOException e) {
    } catch (SecurityException e) {
    }
    // If the probe file could not be created, no sweep happens.
    if (tmpDir != null) {
      File[] staleFiles = tmpDir.listFiles(new FileFilter() {
        public boolean accept(File pathname) {
          return pathname.getName().startsWith(TEMP_FILE_PREFIX) &&
            pathname.getName().endsWith(TEMP_FILE_SUFFIX);
        }
      });
      IlvMapUtil.freeMemoryNow(null);
      for (int i = 0; i < staleFiles.length; i++) {
        try {
          deleteFile(staleFiles[i]);
        } catch (Throwable t) {
        }
      }
    }
  }

  static WeakHashMap idleBufferFiles;

  private static Timer cleanupTimer;

  /**
   * Only static members are used, so no instances are made.
   */
  private IlvRasterTemporaryFileManager() {
  }

}
