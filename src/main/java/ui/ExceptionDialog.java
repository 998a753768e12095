package ui;

import javax.swing.JOptionPane;

/**
 * Prints the exception's stack trace and shows its message in a modal error dialog.
 */
public class ExceptionDialog
{
    public ExceptionDialog(Exception e)
    {
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
}
