/*
 * Stand-in for the framework class ilog.views.io.IlvReadFileException, which can't be had here.
 * Written from its callers in this project: a fault in a stream being read. It is not an
 * IOException (IlvMapInputStream catches both apart).
 */
package ilog.views.io;

public class IlvReadFileException extends Exception {
    public IlvReadFileException(String message) {
        super(message);
    }
}
