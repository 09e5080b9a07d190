/*
 * Stand-in for the framework class ilog.views.io.IlvFieldNotFoundException, which can't be had here.
 * Written from its callers in this project: thrown when the object being read has no (more)
 * field of the asked name; callers catch it for optional fields.
 */
package ilog.views.io;

public class IlvFieldNotFoundException extends IlvReadFileException {
    public IlvFieldNotFoundException(String field) {
        super(field);
    }
}
