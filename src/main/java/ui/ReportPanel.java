/*
 * Lays out a grid with one row per entry of rows and one column per test plus a label column.
 * GridLayout fills row by row, so each test's figures are computed first into an array in row
 * order, and the cells are then added row by row. Only the first time of each response counts
 * toward the mean and toward the variability, which is a population standard deviation. scaleToFit
 * is optional and makes the font follow the panel's size.
 */
package ui;

import data.Response;
import data.SessionInfo;
import data.TestInfo;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The tests side by side: row names in the first column, then one column a test.
 */
public class ReportPanel extends JPanel
{
    /**
     * The order here has to match the order of the array that figures returns.
     */
    private static final String[] rows =
    {
        "Subject", "Date", "Medications", "Responses", "Mean response time (ms)",
        "Variability (ms)"
    };

    public ReportPanel(List<TestInfo> tests)
    {
        super(new GridLayout(rows.length, tests.size() + 1));
        List<String[]> columns = new ArrayList<String[]>();
        for (TestInfo test : tests)
        {
            columns.add(figures(test));
        }
        for (int row = 0; row < rows.length; ++row)
        {
            add(new JLabel(rows[row]));
            for (String[] column : columns)
            {
                // A test contributes one cell per row, so the cell for column c of a row comes
                // right after the cells of the earlier tests.
                add(new JLabel(column[row]));
            }
        }
    }

    /**
     * The figures of one test, one a row; mean and variability are of each response's first
     * time.
     */
    private static String[] figures(TestInfo test)
    {
        List<Integer> firsts = new ArrayList<Integer>();
        for (Response r : test.getRawData().getResponses())
        {
            if (r != null)
            {
                // get(0) relies on a non-empty list, which Tova7File ensures by storing null
                // instead of an empty one.
                firsts.add(r.getTime().get(0));
            }
        }
        String mean = "-";
        String variability = "-";
        if (!firsts.isEmpty())
        {
            double sum = 0;
            double squares = 0;
            for (int time : firsts)
            {
                sum += time;
                // Squares are summed as doubles, so large times can't overflow an int.
                squares += (double) time * time;
            }
            double average = sum / firsts.size();
            mean = "" + Math.round(average);
            // Computed as the square root of mean square minus squared mean: times 200 and 400
            // give mean 300 and sqrt(100000 − 90000) = 100.
            variability = "" + Math.round(Math.sqrt(squares / firsts.size() - average * average));
        }
        // List.toString gives "[a, b]", and cutting the first and last characters leaves "a, b".
        String medications = test.getMedications().toString();
        return new String[]
        {
            test.getSubject().getName(),
            new SimpleDateFormat(SessionInfo.DATE_FORMAT).format(test.getDate()),
            medications.substring(1, medications.length() - 1), "" + firsts.size(), mean,
            variability
        };
    }

    /**
     * From now on the labels' font grows or shrinks with the panel.
     */
    public void scaleToFit()
    {
        addComponentListener(new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e)
                {
                    GridLayout grid = (GridLayout) getLayout();
                    // The size is the smaller of half a row's height and a fifteenth of a column's
                    // width: a 600 by 300 panel with 6 rows and 3 columns gets min(25, 13.3) =
                    // 13.3.
                    float size = Math.min(getHeight() / (2f * grid.getRows()),
                                          getWidth() / (15f * grid.getColumns()));
                    for (Component label : getComponents())
                    {
                        // The floor of 1 keeps a very small panel from deriving a font of size
                        // zero.
                        label.setFont(label.getFont().deriveFont(Math.max(size, 1f)));
                    }
                }
            });
    }
}
