package ilog.views.maps.beans;

import ilog.views.maps.IlvMapUtil;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Reports an exception to the user: creating an instance shows an error
 * dialog with the message (or, without one, the exception's own text). With
 * no display the report goes to the standard error stream.
 */
public class IlvExceptionMessage {

    /**
     * Reports an exception.
     * @param exception The exception.
     * @param message The message to show, or null for the exception's text.
     */
    public IlvExceptionMessage(Throwable exception, String message) {
        String text = message != null ? message
            : exception.getMessage() != null ? exception.getMessage() : exception.toString();
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(text);
            exception.printStackTrace();
        } else {
            JOptionPane.showMessageDialog(null, text,
                IlvMapUtil.getString(IlvExceptionMessage.class, "IlvExceptionMessage.Title"),
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
