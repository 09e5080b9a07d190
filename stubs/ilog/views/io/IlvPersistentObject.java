/*
 * Stand-in for the framework interface ilog.views.io.IlvPersistentObject, which can't be had here.
 * Written from its callers in this project: objects that a stream writes with their class
 * name and rebuilds through their public (IlvInputStream) constructor.
 */
package ilog.views.io;

import java.io.IOException;

public interface IlvPersistentObject {
    /** Writes this object's fields to the stream. */
    void write(IlvOutputStream stream) throws IOException;
}
